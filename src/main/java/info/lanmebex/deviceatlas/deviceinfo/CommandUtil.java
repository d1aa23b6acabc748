package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the output of a command via a shell.
 */
class CommandUtil {

    private static final String TAG = CommandUtil.class.getName();

    /**
     * Gets the output of a shell command.
     * @param cmd The command to execute on the shell.
     * @return The command output as a list of lines.
     */
    @SuppressLint("LongLogTag")
    public static List<String> getCommandOutput(String cmd) {
        List<String> commandOutput = new ArrayList<>();
        Process process = null;
        try {
            // exec splits cmd on whitespace and starts the program directly, so pipes and
            // redirects in cmd are not interpreted.
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Log.d(TAG, "Could not execute command: " + cmd);
        }
        // If exec failed the result is an empty list, the same as a command that prints nothing.
        if (process != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // Only standard output is collected; standard error is not read.
                while ((line = reader.readLine()) != null) {
                    commandOutput.add(line);
                }
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // Ends the process in case it is still running after its output closed.
            process.destroy();
        }
        return commandOutput;
    }
}
