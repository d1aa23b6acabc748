package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the device's camera properties.<br>
 * Collects the properties for a camera available on the device such as its width and height
 * in pixels and whether or not a flash is available.
 * Cameras are accessed using the Camera 1 API and Camera 2 API.
 */
class CameraProperties {

    protected static final String WIDTH_PIXELS = "widthPixels";
    protected static final String HEIGHT_PIXELS = "heightPixels";
    protected static final String MEGA_PIXELS = "megaPixels";
    protected static final String FACING = "facing";
    protected static final String FACING_FRONT = "front";
    protected static final String FACING_BACK = "back";
    protected static final String FACING_EXTERNAL = "external";
    protected static final String HAS_FLASH = "hasFlash";

    private static final String TAG = CameraProperties.class.getName();

    /**
     * Gets the cameras available on the device.
     *
     * @param context The Activity or ApplicationContext object for getting system
     *                services.
     * @return Returns a JSONArray with all the cameras available on the device.
     * @throws JSONException if JSON fails to be created.
     */
    public static JSONArray getProperties(Context context) throws JSONException {
        List<Camera> cameras = new ArrayList<>();
        // Lollipop and later use Camera 2, Gingerbread up to KitKat use Camera 1, and anything
        // older reports no cameras, giving an empty array.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cameras = CameraV2.getCameras(context);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            cameras = CameraV1.getCameras();
        }
        JSONArray camerasArray = new JSONArray();
        for (Camera camera : cameras) {
            JSONObject cameraObject = new JSONObject();
            // Every camera gets all five keys; facing may be "id=N" when the platform value is not
            // one of the known constants.
            cameraObject.put(WIDTH_PIXELS, camera.widthPixels)
                        .put(HEIGHT_PIXELS, camera.heightPixels)
                        .put(MEGA_PIXELS, camera.megaPixels)
                        .put(FACING, camera.facing)
                        .put(HAS_FLASH, camera.hasFlash);
            camerasArray.put(cameraObject);
        }
        return camerasArray;
    }
}
