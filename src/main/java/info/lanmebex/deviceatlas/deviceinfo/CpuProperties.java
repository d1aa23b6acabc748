package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the device's cpu properties.<br>
 * Collects the cpu properties such as the devices CPU name and number of cores,
 * minimum and maximum frequencies in KHz, usage statistics, and other properties.
 */
class CpuProperties {

    private static final String NUM_CORES = "numCores";
    private static final String CPU_INFO = "cpuInfo";
    private static final String AVAILABLE_PROCESSORS = "availableProcessors";
    private static final String CPU_MIN_FREQ_KHZ = "cpuMinFreqKhz";
    private static final String CPU_MAX_FREQ_KHZ = "cpuMaxFreqKhz";
    private static final String ARCH = "arch";
    private static final String HISTORY = "history";
    private static final String STATES = "states";
    private static final String CPU_NAME = "cpuName";
    private static final String STATE_NAME = "stateName";
    private static final String STATE_TIME = "stateTime";
    private static final String STATE_USAGE = "stateUsage";
    private static final String NUM_EMPTY_CORES = "numEmptyCores";

    private static final String TAG = CpuProperties.class.getName();

    private static final String SYSTEM_CPU_PATH = "/sys/devices/system/cpu/";

    /**
     * Gets the Cpu properties.
     * @throws JSONException if JSON fails to be created.
     * @return The JSON-formatted properties of the device's cpu.
     */
    public static JSONObject getProperties() throws JSONException {
        JSONObject cpuProperties = new JSONObject();
        JSONArray history = getHistory();
        cpuProperties.put(AVAILABLE_PROCESSORS, Runtime.getRuntime().availableProcessors());
        // numCores counts only cpuN directories with entries; empty ones go to numEmptyCores, and
        // availableProcessors comes from the runtime, so the figures can differ.
        cpuProperties.put(NUM_CORES, history.length());
        cpuProperties.put(CPU_INFO, FileUtil.loadAsString("/proc/cpuinfo"));
        // Frequencies are read from cpu0 only and stored as the raw first line of each file, in
        // kHz, not parsed.
        cpuProperties.put(CPU_MIN_FREQ_KHZ, FileUtil.loadFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        cpuProperties.put(CPU_MAX_FREQ_KHZ, FileUtil.loadFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
        cpuProperties.put(ARCH, StrUtil.asString(System.getProperty("os.arch")));
        cpuProperties.put(HISTORY, history);
        cpuProperties.put(NUM_EMPTY_CORES, getNumEmptyCores());
        return cpuProperties;
    }

    /**
     * Gets cpu history information.
     * @return The historical information as a JSONArray.
     * @throws JSONException if JSON fails to be created.
     */
    private static JSONArray getHistory() throws JSONException {
        JSONArray history = new JSONArray();
        File[] cpuFiles = getSystemCpuDirFiles();
        // A null listing leaves history empty, and numCores is then 0.
        if (null != cpuFiles) {
            for (File cpuFile: cpuFiles) {
                if (isValidCpuCoreDir(cpuFile)) {
                    history.put(getHistoryItem(cpuFile));
                }
            }
        }
        return history;
    }

    /**
     * Gets the files within the system Cpu directory.
     * @return The cpu files as an array.
     */
    private static File[] getSystemCpuDirFiles() {
        File cpuDir = new File(SYSTEM_CPU_PATH);
        File[] cpuFiles = null;
        // A SecurityException is logged and treated like an unreadable directory, returning null.
        try {
            cpuFiles = cpuDir.listFiles();
        } catch (SecurityException e) {
            Log.d(TAG, "Could not access dir " + cpuDir.toString());
        }
        return cpuFiles;
    }

    /**
     * Validates whether a given file is a valid cpu core directory.
     * @param dir The directory to validate.
     * @return Boolean of whether or not the directory is a valid cpu core directory.
     */
    private static boolean isValidCpuCoreDir(File dir) {
        // Mirrors isEmptyCpuCoreDir: together they split cpuN entries into those with entries and
        // those without.
        return isCpuCoreDir(dir) && dir.listFiles() != null && dir.listFiles().length > 0;
    }

    /**
     * Validates whether a file is a uniquely identifiable Cpu core directory.
     * @param dir The directory to uniquely identify.
     * @return whether or not the directory is an identifiable Cpu core directory.
     */
    private static boolean isCpuCoreDir(File dir) {
        // Whole-name match: "cpu0" and "cpu12" qualify, "cpufreq" and "cpuidle" do not.
        return Pattern.matches("cpu[0-9]+", dir.getName());
    }

    /**
     * Gets an item (JSONObject) within the object array representing CPU usage history.
     * @param cpuCoreDir An individual CPU core directory.
     * @return An object of CPU core usage.
     * @throws JSONException if JSON fails to be created.
     */
    private static JSONObject getHistoryItem(File cpuCoreDir) throws JSONException {
        JSONObject historyMetadata = new JSONObject();
        historyMetadata.put(CPU_NAME, cpuCoreDir.getName());
        historyMetadata.put(STATES, getStates(cpuCoreDir));
        return historyMetadata;
    }

    /**
     * Gets all the states of an individual CPU core.
     * @param cpuCoreDir The core to get the states of.
     * @return The core states as an array.
     * @throws JSONException if JSON fails to be created.
     */
    private static JSONArray getStates(File cpuCoreDir) throws JSONException {
        JSONArray states = new JSONArray();
        // A core without a readable cpuidle directory gets an empty states array.
        File[] subdirs = new File(cpuCoreDir.getAbsolutePath() + "/cpuidle").listFiles();
        if (subdirs != null) {
            for (File subdir : subdirs) {
                String filename = subdir.getName();
                // Only stateN entries, e.g. "state0", are kept; any other entry in cpuidle is
                // ignored.
                if (Pattern.matches("state[0-9]+", filename)) {
                    states.put(getStateItem(subdir));
                }
            }
        }
        return states;
    }

    /**
     * Gets a state (JSONObject) of a CPU core.
     * @param stateDir The stateDir directory to translate to a JSONObject.
     * @return A JSONObject of the CPU state.
     * @throws JSONException if JSON fails to be created.
     */
    private static JSONObject getStateItem(File stateDir) throws JSONException {
        JSONObject stateMetadata = new JSONObject();
        stateMetadata.put(STATE_NAME, stateDir.getName());
        // time and usage are stored as the raw first lines of their files, not parsed to numbers.
        stateMetadata.put(STATE_TIME, FileUtil.loadFirstLine(stateDir.getAbsolutePath() + "/time"));
        stateMetadata.put(STATE_USAGE, FileUtil.loadFirstLine(stateDir.getAbsolutePath() + "/usage"));
        return stateMetadata;
    }

    /**
     * Gets the number of empty cores of the CPU.
     * @return Returns the number of empty cores, as an integer.
     */
    private static int getNumEmptyCores() {
        int emptyCores = 0;
        File[] cpuDirFiles = getSystemCpuDirFiles();
        if (null != cpuDirFiles) {
            for (File cpuFile : cpuDirFiles) {
                if (isEmptyCpuCoreDir(cpuFile)) {
                    emptyCores++;
                }
            }
        }
        return emptyCores;
    }

    /**
     * Validates whether a file is an empty Cpu core directory.
     * @param dir The directory to check for emptiness.
     * @return Whether or not the core is empty.
     */
    private static boolean isEmptyCpuCoreDir(File dir) {
        // Also counts cpuN entries that are plain files or unreadable, since listFiles returns
        // null for those.
        return isCpuCoreDir(dir) && (dir.listFiles() == null || dir.listFiles().length == 0);
    }
}
