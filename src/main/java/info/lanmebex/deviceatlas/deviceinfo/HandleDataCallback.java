package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the collected data, on the UI thread, once a collection ends.
 */
public interface HandleDataCallback {

    /**
     * @param data The info and data sections as one JSONObject.
     */
    void handleData(JSONObject data);
}
