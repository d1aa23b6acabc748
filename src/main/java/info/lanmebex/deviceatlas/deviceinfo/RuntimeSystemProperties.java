/*
 * Gathers raw kernel and platform information into one JSON object: the full text of several /proc
 * files, the entry names under /sys/devices/platform, and the current UI mode type. Each file
 * reader delegates to FileUtil.loadAsString, and this class does no further parsing of the text.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.UiModeManager;
import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeSystemProperties {
    private static final String KERNEL_OS_RELEASE = "kernelOsRelease";
    private static final String SYSTEM_STATS = "systemStats";
    private static final String VERSION = "version";
    private static final String MEM_INFO = "memInfo";
    private static final String DEVICES_PLATFORM_LISTING = "devicePlatformListing";
    private static final String KERNEL_OS_RELEASE_PATH = "/proc/sys/kernel/osrelease";
    private static final String PROC_STAT_PATH = "/proc/stat";
    private static final String VERSION_PATH = "/proc/version";
    private static final String DEVICES_PLATFORM_PATH = "/sys/devices/platform";
    /**
     * This key is not private, so other code in the package can read the key name.
     */
    static final String UI_MODE_TYPE = "uiModeType";

    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        UiModeManager uiModeManager =
            (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        jsonObject.put(KERNEL_OS_RELEASE, getKernelOsRelease());
        jsonObject.put(SYSTEM_STATS, getSystemStats());
        jsonObject.put(VERSION, getVersion());
        jsonObject.put(MEM_INFO, getMemInfo());
        jsonObject.put(DEVICES_PLATFORM_LISTING, getDevicePlatformListing());

        // Stores the raw integer from getCurrentModeType, one of the Configuration UI_MODE_TYPE
        // constants, not a name.
        jsonObject.put(UI_MODE_TYPE, uiModeManager.getCurrentModeType());

        return jsonObject;
    }

    private static String getKernelOsRelease() {
        return FileUtil.loadAsString(KERNEL_OS_RELEASE_PATH);
    }

    private static String getSystemStats() {
        return FileUtil.loadAsString(PROC_STAT_PATH);
    }

    private static String getVersion() {
        return FileUtil.loadAsString(VERSION_PATH);
    }

    private static String getMemInfo() {
        // Reuses the /proc/meminfo path that MemoryProperties scans on old releases; here the
        // whole file is returned.
        return FileUtil.loadAsString(MemoryProperties.MEM_INFO_PATH);
    }

    private static JSONArray getDevicePlatformListing() {
        JSONArray devicePlatformListing = new JSONArray();

        File devicePlatform = new File(DEVICES_PLATFORM_PATH);
        File[] deviceFiles = devicePlatform.listFiles();

        // A missing or unreadable directory makes listFiles return null, which gives an empty
        // array. Only entry names are kept, in the order listFiles returns them.
        if (deviceFiles != null) {
            for (File deviceFile : deviceFiles) {
                devicePlatformListing.put(deviceFile.getName());
            }
        }
        return devicePlatformListing;
    }
}
