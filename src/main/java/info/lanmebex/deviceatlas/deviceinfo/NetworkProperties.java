/*
 * Lists each network interface with its name, whether it is up, and its MTU, in the order the
 * enumeration gives them.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link NetworkInterface} class.
 */
class NetworkProperties {
    private static final String TAG = NetworkProperties.class.getName();
    private static final String NAME = "name";
    private static final String IS_UP = "isUp";
    private static final String MTU = "mtu";

    /**
     * One object per network interface. A SocketException is logged and gives an empty array.
     */
    public static JSONArray getProperties() throws JSONException {
        JSONArray interfaces = new JSONArray();

        try {
            for (NetworkInterface networkInterface
                    : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(NAME, networkInterface.getName());
                // isUp and getMTU can also throw SocketException, and that ends the whole loop.
                jsonObject.put(IS_UP, networkInterface.isUp());
                jsonObject.put(MTU, networkInterface.getMTU());
                interfaces.put(jsonObject);
            }
        } catch (SocketException e) {
            Log.d(TAG, e.toString());
            // Returns a fresh empty array, not the one being filled, so a failure on the third
            // interface also drops the two already added.
            return new JSONArray();
        }

        return interfaces;
    }
}
