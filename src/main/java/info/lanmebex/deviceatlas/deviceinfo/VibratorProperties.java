/*
 * Reports whether the device has a vibrator. The flag is added only from API 11 on, so older
 * releases get an empty JSON object.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link Vibrator} class.
 */
class VibratorProperties {
    private static final String HAS_VIBRATOR = "hasVibrator";



    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            jsonObject.put(HAS_VIBRATOR, vibrator.hasVibrator());
        }

        return jsonObject;
    }

}
