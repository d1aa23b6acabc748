package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the device's audio properties.<br>
 * Collects information about the audio devices available and their PCM drivers;
 * information about the ALSA driver and the Advanced Linux Sound Architecture;
 * and others.
 */
class AudioProperties {

    private static final String VERSION_FILE_PATH = "/proc/asound/version";
    private static final String DRIVERS_FILE_PATH = "/proc/asound/seq/drivers";
    private static final String PCM_FILE_PATH = "/proc/asound/pcm";
    private static final String CARDS_SUMMARY_FILE_PATH = "/proc/asound/cards";
    private static final String PROC_ASOUND_DIR_PATH = "/proc/asound/";
    /**
     * Whole-name match only: "card0" and "card12" qualify, "cards" does not.
     */
    private static final String PROC_ASOUND_CARD_DIR_REGEX = "card[0-9]+";

    private static final String CARDS = "cards";
    private static final String DRIVER_VERSION = "driverVersion";
    private static final String DRIVERS = "drivers";
    private static final String PCM = "pcm";
    private static final String CARDS_SUMMARY = "cardsSummary";

    /**
     * Gets the devices audio values.
     * @throws JSONException if JSON fails to be created.
     * @return The devices audio properties as a JSONObject.
     */
    public static JSONObject getProperties() throws JSONException {
        JSONObject audioInfo = new JSONObject();
        audioInfo.put(CARDS, getCards());
        audioInfo.put(DRIVER_VERSION, getDriverVersion());
        audioInfo.put(DRIVERS, FileUtil.loadAsString(DRIVERS_FILE_PATH));
        audioInfo.put(PCM, FileUtil.loadAsString(PCM_FILE_PATH));
        audioInfo.put(CARDS_SUMMARY, getCardsSummary());
        return audioInfo;
    }

    /**
     * Gets the card ids as stored in the 'id' file of each /proc/asound card directory.
     * @return the cards array.
     */
    private static JSONArray getCards() {
        JSONArray cards = new JSONArray();

        File procAsoundDir = new File(PROC_ASOUND_DIR_PATH);
        File[] procAsoundDirSubdirs = procAsoundDir.listFiles();
        // listFiles gives null for a missing or unreadable directory, and the result is then an
        // empty array.
        if (procAsoundDirSubdirs != null) {
            for (File subdir : procAsoundDirSubdirs) {
                if (subdir.isDirectory() && Pattern.matches(PROC_ASOUND_CARD_DIR_REGEX, subdir.getName())) {
                    // Card directories without an id file are skipped, so the array can hold fewer
                    // entries than there are card directories.
                    File cardinfoFile = new File(subdir.getPath() + "/id");
                    if (cardinfoFile.exists()) {
                        cards.put(FileUtil.loadFirstLine(cardinfoFile.getPath()));
                    }
                }
            }
        }
        return cards;
    }

    /**
     * Gets the driver version.
     * @return Version of the driver.
     */
    private static String getDriverVersion() {
        String version = "";
        File file = new File(VERSION_FILE_PATH);
        if (file.exists()) {
            // The version is the last whitespace-separated token, e.g. "a b 1.0" gives "1.0";
            // trailing whitespace yields no extra token because split drops trailing empty
            // strings.
            String[] fileContents = FileUtil.loadAsString(file.getPath()).split("\\s+");
            // Whitespace-only content splits to an empty array, which this check guards against.
            if (fileContents.length > 0) {
                version = fileContents[fileContents.length - 1];
            }
        }
        return version;
    }

    /**
     * Gets the cards summary.
     * @return Returns the cards summary.
     */
    private static String getCardsSummary() {
        return FileUtil.loadAsString(CARDS_SUMMARY_FILE_PATH);
    }
}
