package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GPU properties through a small GL surface that is added to the Activity's window
 * for as long as a GL context is needed.
 */
class GpuLoader {

    private static final int SURFACE_SIZE_PIXELS = 1;

    /**
     * Returns at once; the properties reach the response's completed, on the GL thread.
     */
    void load(final Activity activity, final DataCollectorTask.AsyncResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GLSurfaceView surfaceView = new GLSurfaceView(activity);
                surfaceView.setRenderer(new GLSurfaceView.Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                        // The GL context is current only here, on the GL thread.
                        response.completed(new GpuProperties(gl));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                            }
                        });
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl, int width, int height) {
                    }

                    @Override
                    public void onDrawFrame(GL10 gl) {
                    }
                });
                activity.addContentView(surfaceView,
                    new ViewGroup.LayoutParams(SURFACE_SIZE_PIXELS, SURFACE_SIZE_PIXELS));
            }
        });
    }
}
