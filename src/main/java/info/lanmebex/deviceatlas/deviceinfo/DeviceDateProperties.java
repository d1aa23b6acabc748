/*
 * Reports the last-modified time of the system cache directory as a formatted date string, with an
 * empty string when the time is unavailable.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceDateProperties
{

    private final static String DATA_SYSTEM_CACHE_DIR = "/data/system/cache/";
    private final static String DATA_SYSTEM_CACHE_DATE = "dataSystemCacheDate";
    /**
     * File.lastModified returns 0 when the path is missing or can't be read, so 0 is treated as
     * unknown and mapped to an empty string.
     */
    private final static int INVALID_TIME = 0;

    /**
     * Returns the last modification date of the system cache directory,
     * or an empty string if it is unknown.
     */
    public static JSONObject getProperties()
        throws JSONException
    {
        final JSONObject props = new JSONObject();
        props.put(DATA_SYSTEM_CACHE_DATE, getDataSystemCacheDate());
        return props;
    }

    private static String getDataSystemCacheDate()
    {
        final long date = new File(DATA_SYSTEM_CACHE_DIR).lastModified();
        return dateMillisecondsToDateString(date);
    }

    private static String dateMillisecondsToDateString(final long dateInMilliseconds){
        String result = "";
        if (isValidLongDate(dateInMilliseconds)){
            result = DateUtil.formatDateMilliseconds(dateInMilliseconds);
        }
        return result;
    }

    private static boolean isValidLongDate(final long date){
        return date != INVALID_TIME;
    }
}
