/*
 * Builds a JSON object describing the default display. The physical pixel size is found by a
 * different means depending on the Android API level, and a reflection failure or an old API falls
 * back to the current window metrics. DPI, density and the current width and height always come
 * from the DisplayMetrics filled by getMetrics.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayProperties
{
    private final static String TAG = DisplayProperties.class.getName();

    private final static String WIDTH_PIXELS = "widthPixels";
    private final static String HEIGHT_PIXELS = "heightPixels";
    private final static String X_DPI = "xDpi";
    private final static String Y_DPI = "yDpi";

    private final static String CURRENT_WIDTH_PIXELS = "currentWidthPixels";
    private final static String CURRENT_HEIGHT_PIXELS = "currentHeightPixels";
    private final static String PIXEL_DENSITY = "pixelDensity";

    /**
     * Returns the physical and current display size, the dpi and the pixel density.
     * The physical size falls back to the current size when it can't be determined.
     */
    public static JSONObject getProperties(final Context context)
        throws JSONException
    {

        // -1 means the physical size was not determined, which triggers the fallback below.
        int width = -1;
        int height = -1;
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        // From API 23 the display mode gives the physical size; API 17 to 22 use getRealMetrics;
        // API 14 to 16 call the getRawWidth and getRawHeight methods by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final Display.Mode mode = display.getMode();
            height = mode.getPhysicalHeight();
            width = mode.getPhysicalWidth();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                // The reflected results are unboxed from Integer; any reflection failure is logged
                // and leaves both values at -1.
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (NoSuchMethodException exc)
            {
                Log.d(TAG, exc.toString());
            } catch (InvocationTargetException exc)
            {
                Log.d(TAG, exc.toString());
            } catch (IllegalAccessException exc)
            {
                Log.d(TAG, exc.toString());
            }
        }

        // On API levels below 14, or after a failed reflection call, the physical size becomes the
        // current window size, so both key pairs then hold the same numbers.
        if (width == -1 || height == -1)
        {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        final JSONObject props = new JSONObject();

        props.put(WIDTH_PIXELS, width);
        props.put(HEIGHT_PIXELS, height);
        props.put(X_DPI, metrics.xdpi);
        props.put(Y_DPI, metrics.ydpi);

        props.put(CURRENT_WIDTH_PIXELS, metrics.widthPixels);
        props.put(CURRENT_HEIGHT_PIXELS, metrics.heightPixels);
        props.put(PIXEL_DENSITY, metrics.density);
        return props;
    }
}
