/*
 * Turns each parsed thermal zone into an object holding its type and Celsius temperature. A zone
 * whose temperature failed to parse gets no temperatureCelsius key, because JSONObject.put removes
 * a key given null.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermalProperties {

  public static JSONArray getProperties() throws JSONException {
    JSONArray thermalZones = new JSONArray();

    for (ThermalZone thermalZone : ThermalZoneParser.parseThermalZones()) {
      JSONObject thermalZoneJsonObject = new JSONObject();
      thermalZoneJsonObject.put("type", thermalZone.getType());
      thermalZoneJsonObject.put("temperatureCelsius", thermalZone.getTemperatureCelsius());

      thermalZones.put(thermalZoneJsonObject);
    }

    return thermalZones;
  }
}
