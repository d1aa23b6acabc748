package info.lanmebex.deviceatlas.deviceinfo;

import android.hardware.Camera.Size;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the cameras available on the devices through API 1.
 */
@SuppressWarnings("deprecation")
class CameraV1 {

    private static final String TAG = CameraV1.class.getName();

    /**
     * Gets the cameras available on the device.
     *
     * @return Returns a list of cameras available with the largest resolution
     * supported by the camera.
     */
    public static List<Camera> getCameras() {
        List<Camera> cameras = new ArrayList<>();
        int cameraCount = android.hardware.Camera.getNumberOfCameras();
        // Each camera is opened, read and released in turn; a failure on one is logged and the
        // loop moves on to the next.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            android.hardware.Camera cam = null;
            try {
                cam = android.hardware.Camera.open(camIdx);
                android.hardware.Camera.Parameters params = cam.getParameters();
                List<Size> sizes = params.getSupportedPictureSizes();
                Size largestSize = null;
                for (int i = 0; i < sizes.size(); i++) {
                    Size size = sizes.get(i);
                    // Picks the greatest width; height is not compared and on equal widths the
                    // first listed size wins. E.g. 4000x3000 beats 3264x2448.
                    if (largestSize == null || size.width > largestSize.width) {
                        largestSize = size;
                    }
                }
                // A camera that reports no picture sizes is left out.
                if (largestSize != null) {
                    String facing = getFacing(camIdx);
                    boolean hasFlash = CameraV1.hasFlash(params);
                    cameras.add(new Camera(largestSize.width, largestSize.height,
                              facing, hasFlash));
                }
            } catch (RuntimeException e) {
                Log.d(TAG, e.toString());
            } finally {
                // Released even after a failure; an unreleased camera stays held and cannot be
                // opened again.
                if (cam != null) {
                    cam.release();
                }
            }
        }
        return cameras;
    }

    /**
     * Gets whether a flash is available on the device.
     *
     * @param param The camera reference object.
     * @return A Boolean of whether or not a flash is available.
     */
    public static boolean hasFlash(android.hardware.Camera.Parameters param) {
        List<String> flashModes = param.getSupportedFlashModes();
        // True unless modes are null, empty or only "off"; e.g. ["off", "torch"] gives true,
        // ["off"] gives false.
        return flashModes != null && !flashModes.isEmpty()
                && (flashModes.size() != 1
                || !flashModes.get(0).equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF));
    }

    /**
     * Gets the original Camera 1 facing value.
     *
     * @param camIdx The camera identifier index.
     * @return The original equivalent facing value for Camera 1.
     */
    @SuppressWarnings("deprecation")
    private static String getFacing(int camIdx) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(camIdx, info);

        // Fallback for facing values not matched below, e.g. "id=2".
        String facing = "id=" + info.facing;
        switch (info.facing) {
            case android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK:
                facing = CameraProperties.FACING_BACK;
                break;

            case android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT:
                facing = CameraProperties.FACING_FRONT;
                break;
        }
        return facing;
    }
}
