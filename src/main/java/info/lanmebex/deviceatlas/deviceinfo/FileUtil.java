/*
 * Reads text files line by line into trimmed strings. The first-line, all-lines and whole-text
 * helpers all go through one private reader. A read failure is logged and yields whatever lines
 * were read before it, never null.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtil
{
    // -----------------------------------------------------------------------------------------------------------------
    // Class variables
    // -----------------------------------------------------------------------------------------------------------------
    private static final String TAG = FileUtil.class.getName();

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------
    public static String loadFirstLine(String path)
    {
        // Reads only one line, and returns an empty string for a missing or empty file.
        List<String> lines = loadLines(path, true);
        return lines != null && !lines.isEmpty() ? lines.get(0) : "";
    }

    public static List<String> loadLines(String path)
    {
        return loadLines(path, false);
    }

    /**
     * Adds a newline after every line, including the last, so lines "a" and "b" give "a\nb\n", and
     * an unreadable file gives "".
     */
    public static String loadAsString(String path)
    {
        List<String> lines = loadLines(path);
        StringBuilder sb = new StringBuilder();
        for(String line : lines) {
            sb.append(line);
            sb.append("\n");
        }
        return sb.toString();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------------------------------------
    private static List<String> loadLines(String path, boolean firstLineOnly)
    {
        // The list is returned even on error, so callers get an empty or partial list rather than
        // null.
        List<String> lines = new ArrayList<>();

        BufferedReader reader = null;
        try
        {

            reader = new BufferedReader(new FileReader(new File(path)));

            String line;
            while ((line = reader.readLine()) != null)
            {
                // Leading and trailing whitespace is removed from each line before it is stored.
                line = line.trim();
                lines.add(line);

                // Stops after the first line, so first-line reads don't scan the rest of the file.
                if (firstLineOnly)
                    break;
            }
        } catch (IOException exc)
        {
            Log.d(TAG, "Could not read file: " + path);
        } finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            } catch (IOException ignored)
            {
            }
        }
        return lines;
    }
}
