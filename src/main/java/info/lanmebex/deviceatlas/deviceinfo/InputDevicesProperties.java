/*
 * Builds a JSON array describing the input devices the kernel exposes under /sys/class/input.
 * getProperties lists that directory, keeps only subdirectories whose whole name matches the
 * input-plus-digits pattern, and passes each one to getDeviceProperties. That method reads the
 * device name and the four id attribute files into one object per device. Nothing is cached, so
 * each call reads sysfs again.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDevicesProperties {
    private static final String SYS_CLASS_INPUT_DIR_PATH = "/sys/class/input/";
    /**
     * Pattern.matches needs the entire name to match, so input3 qualifies while input3x or event0
     * does not.
     */
    private static final String SYS_CLASS_INPUT_INPUT_DIR_REGEX = "input[0-9]+";
    private static final String NAME = "name";
    private static final String IDENTIFIER = "identifier";
    private static final String BUS_TYPE = "busType";
    private static final String PRODUCT = "product";
    private static final String VENDOR = "vendor";
    private static final String VERSION = "version";



    public static JSONArray getProperties() throws JSONException {
        JSONArray inputDevices = new JSONArray();

        File sysClassInputDir = new File(SYS_CLASS_INPUT_DIR_PATH);
        File[] inputDirs = sysClassInputDir.listFiles();

        // listFiles gives null when the directory is missing or unreadable, and the result is then
        // an empty array rather than an error.
        if (inputDirs != null) {
            for (File inputDir : inputDirs) {
                if (inputDir.isDirectory() && Pattern.matches(SYS_CLASS_INPUT_INPUT_DIR_REGEX,
                                                              inputDir.getName())) {
                    inputDevices.put(getDeviceProperties(inputDir));
                }
            }
        }

        return inputDevices;
    }

    private static JSONObject getDeviceProperties(File inputDir) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject identifier = new JSONObject();

        String inputDirPath = inputDir.getPath();

        jsonObject.put(NAME, FileUtil.loadFirstLine(inputDirPath + "/" + NAME));

        // The bus type is read from id/bustype but stored under busType, so this path is spelled
        // out instead of being built from the key.
        identifier.put(BUS_TYPE, FileUtil.loadFirstLine(inputDirPath + "/id/bustype"));
        identifier.put(PRODUCT, FileUtil.loadFirstLine(inputDirPath + "/id/" + PRODUCT));
        identifier.put(VENDOR, FileUtil.loadFirstLine(inputDirPath + "/id/" + VENDOR));
        identifier.put(VERSION, FileUtil.loadFirstLine(inputDirPath + "/id/" + VERSION));
        jsonObject.put(IDENTIFIER, identifier);

        return jsonObject;
    }

}
