/*
 * Reports whether the package manager lists the GPS feature, and names every location provider the
 * LocationManager knows, as one JSON object.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link LocationManager} class.
 */
class GpsProperties {
    private static final String HAS_GPS = "hasGps";
    private static final String PROVIDERS = "providers";

    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        LocationManager locationManager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        jsonObject.put(HAS_GPS,
            context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        // getAllProviders includes disabled providers too, so this list shows what exists, not
        // what can be used now.
        jsonObject.put(PROVIDERS, new JSONArray(locationManager.getAllProviders()));

        return jsonObject;
    }
}
