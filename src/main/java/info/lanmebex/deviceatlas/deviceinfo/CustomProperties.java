package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section that the app adds to the collected data, under its own name.
 */
public interface CustomProperties {

    /**
     * @return The key of the section under data.
     */
    String getPropertyName();

    /**
     * @throws JSONException if JSON fails to be created.
     * @return The section's properties.
     */
    JSONObject getProperties() throws JSONException;
}
