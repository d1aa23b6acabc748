/*
 * Drives DataCollector under Robolectric the way an app would: it registers a HandleDataCallback,
 * calls collectStats, then pumps the main looper until the data arrives, and checks the delivered
 * info and data sections. The shared helpers runUiUntil and collect hold that loop, so each test
 * only arranges its collector or shadows and inspects the result. Some tests call
 * CameraProperties, StrUtil or ActivityLifeCycleCallback directly instead of going through a
 * collection.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import stubs.ShadowGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    /**
     * The keys the test expects under info on every collection.
     */
    private static final String[] INFO_KEYS = {"version", "date", "source", "dataCollectorKey",
        "applicationId", "dataCollectionTotalTime", "dataCollectionBlockingTime"};
    /**
     * The keys expected under data when no section fails; in that case the tests also expect no
     * errors key.
     */
    private static final String[] DATA_KEYS = {"build", "buildVersion", "cpu", "memory",
        "display", "telephony", "storage", "usb", "camera", "sensors", "customerProperties",
        "privilegeEscalation", "permissions", "deviceDates", "vibrator", "audio", "inputDevices",
        "availableFeatures", "gps", "runtimeSystem", "thermal", "network", "mediaCodecs", "gpu",
        "web"};

    /**
     * Runs the main looper, as the app's UI thread would, until the condition holds or the time
     * is up.
     */
    static void runUiUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pass, so a condition that is already true returns
        // without running the looper.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // idle runs the UI tasks posted so far, and the sleep gives the background threads
            // time to post more; with () -> false the loop simply waits out the whole timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Collects, as an app does, and gives what the one callback received.
     */
    static JSONObject collect(DataCollector collector) throws Exception {
        // Filled by the callback below; the size check after the wait only shows that one delivery
        // had arrived when the loop stopped.
        final List<JSONObject> received = new ArrayList<>();
        collector.registerCallback(new HandleDataCallback() {
            @Override
            public void handleData(JSONObject data) {
                received.add(data);
            }
        });
        collector.collectStats();
        // Twenty seconds exceeds the ten-second cut tested below, so even a cut collection is
        // still awaited.
        runUiUntil(20000, () -> !received.isEmpty());
        assertEquals(1, received.size());
        return received.get(0);
    }

    static Activity newActivity() {
        // setup takes the Activity through create, start and resume, which is what the lifecycle
        // tracking records.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void collectsEverySectionForTheTrackedActivity() throws Exception {
        // init is called before the Activity is built, so that its lifecycle events are seen and
        // the key-only constructor below can find it.
        DataCollector.init(RuntimeEnvironment.getApplication());
        Activity activity = newActivity();
        // A named accelerometer is added to the shadow SensorManager so that the first entry under
        // sensors can be checked by name.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setName("test accelerometer");
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
            .addSensor(sensor);

        JSONObject result = collect(new DataCollector("abc-123"));

        JSONObject info = result.getJSONObject("info");
        for (String key : INFO_KEYS) {
            assertTrue(key, info.has(key));
        }
        assertEquals("abc-123", info.getString("dataCollectorKey"));
        assertEquals(activity.getPackageName(), info.getString("applicationId"));
        JSONObject data = result.getJSONObject("data");
        for (String key : DATA_KEYS) {
            assertTrue(key, data.has(key));
        }
        // On failure the message is the whole data section, which shows any errors entry.
        assertFalse(data.toString(), data.has("errors"));
        assertEquals("test accelerometer",
            data.getJSONArray("sensors").getJSONObject(0).getString("name"));
    }

    @Test
    public void fieldValuesThatArePrimitiveArraysAreRenderedAsText() {
        // The test expects a primitive array to be written like Arrays.toString, and nested arrays
        // to be expanded too, as in "[a, [b]]".
        assertEquals("[1, 2]", StrUtil.asString(new int[] {1, 2}));
        assertEquals("[a, [b]]", StrUtil.asString(new Object[] {"a", new String[] {"b"}}));
    }

    @Test
    public void invalidKeyKeepsThePreviousOne() throws Exception {
        DataCollector collector = new DataCollector(newActivity(), "first-key");
        // The test expects this value to be rejected, with the key given to the constructor still
        // reported.
        collector.setDataCollectorKey("Not a key");

        JSONObject result = collect(collector);

        assertEquals("first-key", result.getJSONObject("info").getString("dataCollectorKey"));
    }

    @Test
    public void collectsNothingWithoutACallback() throws Exception {
        DataCollector collector = new DataCollector(newActivity(), "key");
        // Started while no callback is registered; the one registered afterwards must not receive
        // anything.
        collector.collectStats();
        final List<JSONObject> received = new ArrayList<>();
        collector.registerCallback(new HandleDataCallback() {
            @Override
            public void handleData(JSONObject data) {
                received.add(data);
            }
        });

        // An always-false condition pumps the looper for the full two seconds, which gives a late
        // delivery time to appear.
        runUiUntil(2000, () -> false);

        assertTrue(received.isEmpty());
    }

    @Test
    public void customPropertyLandsUnderItsOwnNameAfterTheOtherSections() throws Exception {
        DataCollector collector = new DataCollector(newActivity(), "key");
        // The section's name becomes its key under data.
        collector.registerCustomProperty(new CustomProperties() {
            @Override
            public String getPropertyName() {
                return "shop";
            }

            @Override
            public JSONObject getProperties() throws JSONException {
                return new JSONObject().put("plan", "gold");
            }
        });

        JSONObject data = collect(collector).getJSONObject("data");

        assertEquals("gold", data.getJSONObject("shop").getString("plan"));
        String last = null;
        // Android's JSONObject iterates keys in insertion order, so the last key shows which
        // section was added last.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            last = keys.next();
        }
        assertEquals("shop", last);
    }

    @Test
    public void collectionPastTenSecondsIsCutWithWhatWasGathered() throws Exception {
        DataCollector collector = new DataCollector(newActivity(), "key");
        collector.registerCustomProperty(new CustomProperties() {
            @Override
            public String getPropertyName() {
                return "slow";
            }

            @Override
            public JSONObject getProperties() {
                try {
                    // Sleeps far past the ten-second cut and restores the interrupt flag if it is
                    // woken early.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return new JSONObject();
            }
        });

        JSONObject data = collect(collector).getJSONObject("data");

        // Built-in sections gathered before the cut are still delivered, and the first errors
        // entry starts with the TimeoutException class name.
        assertTrue(data.has("build"));
        assertTrue(data.getJSONArray("errors").getString(0).startsWith(
            "java.util.concurrent.TimeoutException"));
    }

    @Test
    public void gpuSectionComesFromAGlSurfaceThatIsThenRemoved() throws Exception {
        Activity activity = newActivity();

        JSONObject data = collect(new DataCollector(activity, "key")).getJSONObject("data");

        JSONObject gpu = data.getJSONObject("gpu");
        assertEquals(ShadowGLSurfaceView.VENDOR, gpu.getString("vendor"));
        assertEquals(ShadowGLSurfaceView.RENDERER, gpu.getString("renderer"));
        assertFalse(data.has("errors"));
        // After the collection the content view holds no GLSurfaceView, which shows that GpuLoader
        // removed its surface once it had read the GPU.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof GLSurfaceView);
        }
    }

    @Test
    public void webSectionStoresThePartialThenTheCompletedResult() throws Exception {
        final List<JSONObject> webResults = new ArrayList<>();
        // The override records every web section handed to addProperties before passing it on, so
        // the test can count the partial and the completed one.
        DataCollector collector = new DataCollector(newActivity(), "key") {
            @Override
            protected void addProperties(String sensor, Object props) {
                if (DataCollectorTask.WEB.equals(sensor)) {
                    webResults.add((JSONObject) props);
                }
                super.addProperties(sensor, props);
            }
        };

        JSONObject web = collect(collector).getJSONObject("data").getJSONObject("web");

        // Two calls are expected: the first with the user agent alone, and the second being the
        // very object that ends up under data.web.
        assertEquals(2, webResults.size());
        assertTrue(webResults.get(0).has("userAgent"));
        assertSame(webResults.get(1), web);
        assertFalse(web.getString("userAgent").isEmpty());
    }

    @Test
    public void cameraReportsItsActiveArrayInMegaPixels() throws Exception {
        Activity activity = newActivity();
        CameraCharacteristics characteristics =
            ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // A 4000x3000 active array gives 12,000,000 pixels, which is 12.0 megapixels;
        // LENS_FACING_BACK is expected to be reported as "back".
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE))
            .addCamera("0", characteristics);

        // Called directly, without a collection, so only the camera mapping is checked.
        JSONArray cameras = CameraProperties.getProperties(activity);

        JSONObject camera = cameras.getJSONObject(0);
        assertEquals(4000, camera.getInt("widthPixels"));
        assertEquals(3000, camera.getInt("heightPixels"));
        assertEquals(12.0, camera.getDouble("megaPixels"), 0);
        assertEquals("back", camera.getString("facing"));
        assertTrue(camera.getBoolean("hasFlash"));
    }

    @Test
    public void trackedActivityIsLetGoOnlyWhenItIsDestroyed() {
        DataCollector.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();

        // The second Activity was resumed last, so destroying the first leaves the second tracked;
        // destroying the second then clears the tracking to null.
        first.pause().stop().destroy();
        assertSame(second.get(), ActivityLifeCycleCallback.getCurrentActivity());

        second.pause().stop().destroy();
        assertNull(ActivityLifeCycleCallback.getCurrentActivity());
    }
}
