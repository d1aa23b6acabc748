/*
 * Returns the JVM's default locale under locale, in Locale.toString form such as "en_US", and the
 * default time zone ID, such as "UTC", under timeZone.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the user's settings: the locale and the time zone.
 */
class CustomerProperties {
    private static final String LOCALE = "locale";
    private static final String TIME_ZONE = "timeZone";

    public static JSONObject getProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LOCALE, Locale.getDefault().toString());
        jsonObject.put(TIME_ZONE, TimeZone.getDefault().getID());
        return jsonObject;
    }
}
