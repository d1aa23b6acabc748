/*
 * Turns every sensor the SensorManager reports into one JSON object, holding its name, vendor,
 * type, version, maximum range, resolution, power and minimum delay, in the order of the list.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link SensorManager} class.
 */
class SensorProperties {
    private static final String NAME = "name";
    private static final String VENDOR = "vendor";
    private static final String TYPE = "type";
    private static final String VERSION = "version";
    private static final String MAX_RANGE = "maxRange";
    private static final String RESOLUTION = "resolution";
    private static final String POWER = "power";
    private static final String MIN_DELAY = "minDelay";

    /**
     * One object per sensor of the device, of every type.
     */
    public static JSONArray getProperties(Context context) throws JSONException {
        JSONArray sensors = new JSONArray();

        SensorManager sensorManager =
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // TYPE_ALL asks for sensors of every type, so the array is empty only when the device
        // reports none.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NAME, sensor.getName());
            jsonObject.put(VENDOR, sensor.getVendor());
            // The type is the platform's integer constant, e.g. 1 for Sensor.TYPE_ACCELEROMETER,
            // not a readable name.
            jsonObject.put(TYPE, sensor.getType());
            jsonObject.put(VERSION, sensor.getVersion());
            jsonObject.put(MAX_RANGE, sensor.getMaximumRange());
            jsonObject.put(RESOLUTION, sensor.getResolution());
            // Power is in milliamperes, as the platform reports it.
            jsonObject.put(POWER, sensor.getPower());
            // Minimum delay is in microseconds; 0 means the sensor reports only when its value
            // changes.
            jsonObject.put(MIN_DELAY, sensor.getMinDelay());
            sensors.put(jsonObject);
        }

        return sensors;
    }
}
