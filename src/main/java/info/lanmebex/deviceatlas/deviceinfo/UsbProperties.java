package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object per USB device listed under the sysfs USB devices directory.
 */
class UsbProperties {
    private static final String SYS_BUS_USB_DEVICES_DIR_PATH = "/sys/bus/usb/devices/";
    private static final String ID_VENDOR = "idVendor";
    private static final String ID_PRODUCT = "idProduct";
    private static final String MANUFACTURER = "manufacturer";
    private static final String PRODUCT = "product";

    /**
     * Only directories with an idVendor file are devices; interfaces and other entries are
     * skipped. Returns an empty array when the directory cannot be listed.
     */
    public static JSONArray getProperties() throws JSONException {
        JSONArray usbDevices = new JSONArray();

        File[] deviceDirs = new File(SYS_BUS_USB_DEVICES_DIR_PATH).listFiles();

        if (deviceDirs != null) {
            for (File deviceDir : deviceDirs) {
                if (new File(deviceDir, ID_VENDOR).exists()) {
                    usbDevices.put(getDeviceProperties(deviceDir));
                }
            }
        }

        return usbDevices;
    }

    private static JSONObject getDeviceProperties(File deviceDir) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String deviceDirPath = deviceDir.getPath();

        jsonObject.put(ID_VENDOR, FileUtil.loadFirstLine(deviceDirPath + "/" + ID_VENDOR));
        jsonObject.put(ID_PRODUCT, FileUtil.loadFirstLine(deviceDirPath + "/" + ID_PRODUCT));
        jsonObject.put(MANUFACTURER, FileUtil.loadFirstLine(deviceDirPath + "/" + MANUFACTURER));
        jsonObject.put(PRODUCT, FileUtil.loadFirstLine(deviceDirPath + "/" + PRODUCT));

        return jsonObject;
    }
}
