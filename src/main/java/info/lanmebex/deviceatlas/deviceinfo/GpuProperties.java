/*
 * Holds the GL vendor and renderer strings read once from a GL10 instance and returns them as JSON
 * through the Properties interface. Because glGetString needs a current GL context, the object has
 * to be built on a thread that owns that context. getProperties then just copies the stored
 * strings, so it can be called from any thread.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class GpuProperties
    implements Properties
{
    // -----------------------------------------------------------------------------------------------------------------
    // Class variables
    // -----------------------------------------------------------------------------------------------------------------
    private static final String TAG = GpuProperties.class.getName();

    // -----------------------------------------------------------------------------------------------------------------
    // Instance variables
    // -----------------------------------------------------------------------------------------------------------------
    private final String vendor;
    /**
     * Captured once in the constructor; later calls to getProperties return the same values.
     */
    private final String renderer;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------
    public GpuProperties(GL10 gl)
    {
        this.vendor = gl.glGetString(GL10.GL_VENDOR); // get the vendor
        this.renderer = gl.glGetString(GL10.GL_RENDERER);// get the renderer
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Class constants
    // -----------------------------------------------------------------------------------------------------------------
    public static final String VENDOR = "vendor";
    public static final String RENDERER = "renderer";

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public JSONObject getProperties()
        throws JSONException
    {
        // Returns a new object on each call, holding the two strings under the VENDOR and RENDERER
        // keys.
        JSONObject props = new JSONObject();
        props.put(VENDOR, this.vendor);
        props.put(RENDERER, this.renderer);
        return props;
    }
}
