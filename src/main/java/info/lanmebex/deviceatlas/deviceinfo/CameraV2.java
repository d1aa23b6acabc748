package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the cameras available on the devices through API 2.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CameraV2 {

    private static final String TAG = CameraV2.class.getName();

    /**
     * Gets the cameras available on the device.
     *
     * @param context The Activity or ApplicationContext object for getting system
     *                services
     * @return The cameras available on the device.
     */
    public static List<Camera> getCameras(Context context) {
        List<Camera> cameras = new ArrayList<>();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // An access or security failure on any camera ends the loop; cameras read before it
            // are still returned.
            String[] camIds = manager.getCameraIdList();
            for (String camId : camIds) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(camId);
                boolean hasFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // Resolution comes from the sensor's active array rather than a picture size, so
                // it can differ from the Camera 1 figure for the same device.
                Rect camSize = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                int width = camSize.width();
                int height = camSize.height();
                String facing = getFacing(chars);
                cameras.add(new Camera(width, height, facing, hasFlash));
            }
        } catch (CameraAccessException | SecurityException e) {
            Log.d(TAG, e.toString());
        }
        return cameras;
    }

    /**
     * Gets the original Camera 2 facing value.
     *
     * @param chars The characteristics of the camera.
     * @return The original equivalent facing value for Camera 2.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getFacing(CameraCharacteristics chars) {
        Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
        switch (facing) {
            case CameraCharacteristics.LENS_FACING_BACK:
                return CameraProperties.FACING_BACK;
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                return CameraProperties.FACING_EXTERNAL;
            case CameraCharacteristics.LENS_FACING_FRONT:
                return CameraProperties.FACING_FRONT;
            default:
                // Facing values not listed above come back as "id=N", e.g. "id=7".
                return "id=" + facing;
        }
    }
}
