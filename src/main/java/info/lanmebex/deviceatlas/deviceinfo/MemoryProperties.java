/*
 * Reports total RAM as JSON, plus the low-RAM flag from API 19 on. Before API 16 the total is
 * scanned from /proc/meminfo; from API 16 on it comes from ActivityManager.MemoryInfo.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link ActivityManager.MemoryInfo} class.
 */
class MemoryProperties {
    private static final String MEM_TOTAL = "memTotal";
    private static final String MEM_TOTAL_LOWER = "memtotal";
    static final String IS_LOW_RAM_DEVICE = "isLowRamDevice";
    protected static final String MEM_INFO_PATH = "/proc/meminfo";
    private static final long ONE_KILO_BYTE = 1024;


    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);

        // The meminfo branch stores the trimmed, lowercased text after the colon as a string with
        // its unit, e.g. "MemTotal: 1024000 kB" gives "1024000 kb", while the other branch stores
        // a number.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            for (String line : FileUtil.loadLines(MEM_INFO_PATH)) {
                String lowerCaseLine = line.toLowerCase();
                if (lowerCaseLine.contains(MEM_TOTAL_LOWER)) {
                    String[] parts = lowerCaseLine.split(":");

                    // A matching line with more or fewer than one colon is skipped and the scan
                    // goes on; if no line qualifies, memTotal is left out.
                    if (parts.length == 2) {
                        jsonObject.put(MEM_TOTAL, parts[1].trim());
                        break;
                    }
                }
            }
        } else {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, so dividing by 1024 gives kilobytes, e.g. 2147483648 becomes
            // 2097152.
            jsonObject.put(MEM_TOTAL, memInfo.totalMem / ONE_KILO_BYTE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            jsonObject.put(IS_LOW_RAM_DEVICE, activityManager.isLowRamDevice());
        }

        return jsonObject;
    }

}
