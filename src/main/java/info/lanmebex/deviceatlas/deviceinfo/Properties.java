package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section that a loader hands on once it has read it.
 */
interface Properties {

    JSONObject getProperties() throws JSONException;
}
