package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the device's available features.<br>
 * Collects the system available features of the device such as the camera, GPU support,
 * and WiFi support.
 */
public class AvailableFeatures {

    /**
     * Reported as maxSupportedVersion when the platform cannot supply a feature version.
     */
    private static final int UNDEFINED_FEATURE_VERSION = 0;

    /**
     * Gets the device's available features.
     *
     * @param activity The context used to access the package manager.
     * @throws JSONException if JSON fails to be created.
     * @return An array with the device's available features as JSONObjects.
     */
    public static JSONArray getProperties(Context activity) throws JSONException {
        JSONArray propertiesArray = new JSONArray();
        // A null result is guarded below, giving an empty array.
        FeatureInfo[] featuresArray = activity.getPackageManager().getSystemAvailableFeatures();

        if (featuresArray != null) {
            for (FeatureInfo feature : featuresArray) {
                propertiesArray.put(getFeatureProperties(feature));
            }
        }
        return propertiesArray;
    }

    /**
     * Gets the individual properties of an available feature.
     *
     * @param featureInfo Information of an available feature.
     * @return The features' properties as a JSONObject.
     * @throws JSONException if JSON fails to be created.
     */
    private static JSONObject getFeatureProperties(FeatureInfo featureInfo) throws JSONException {

        JSONObject propertiesObject = new JSONObject();
        // Unnamed features still add an element, as an empty object, so the array length always
        // equals the number of reported features.
        if (!StrUtil.isEmpty(featureInfo.name)) {
            int version = UNDEFINED_FEATURE_VERSION;
            // FeatureInfo.version exists only from Android N; earlier platforms report 0.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                version = featureInfo.version;
            }

            propertiesObject.put("name", featureInfo.name);
            propertiesObject.put("maxSupportedVersion", version);
        }

        return propertiesObject;
    }

}
