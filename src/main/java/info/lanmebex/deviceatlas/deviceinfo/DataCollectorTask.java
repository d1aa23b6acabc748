/*
 * Gathers device properties into the shared DataCollector when run as a Callable. It starts the
 * GPU loader, builds the web loader, then computes each synchronous group on the calling thread
 * and adds it through master.addProperties. After that it starts the web load and polls until both
 * asynchronous callbacks have set their completion flags. Caller-supplied custom groups are added
 * last. The two volatile flags are the only state shared with the callback code, and call returns
 * null only once both are true.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class DataCollectorTask
    implements Callable<Void>
{
    // -----------------------------------------------------------------------------------------------------------------
    // Class variables
    // -----------------------------------------------------------------------------------------------------------------
    private static final String TAG = DataCollectorTask.class.getName();

    // -----------------------------------------------------------------------------------------------------------------
    // Interfaces
    // -----------------------------------------------------------------------------------------------------------------
    interface AsyncResponse {
        /**
         * Final delivery for a loader; in this class the completed handlers store the data and set
         * the flag that call waits on.
         */
        void completed(Properties props);

        /**
         * Intermediate delivery; the GPU handler ignores it, while the web handler stores it under
         * the same WEB key that completed later uses.
         */
        void partial(Properties data);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance variables
    // -----------------------------------------------------------------------------------------------------------------
    private volatile boolean gpuComplete = false;
    /**
     * Both flags are written by loader callbacks and read by the polling loop in call, so volatile
     * is what makes those writes visible to the waiting thread.
     */
    private volatile boolean webComplete = false;
    private Activity activityContext;
    private DataCollector master;
    /**
     * Stays null unless the three-argument constructor is used; gatherCustomProperties then adds
     * nothing.
     */
    private List<CustomProperties> customProperties = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------
    public DataCollectorTask(Activity activ, DataCollector master) {
        this.activityContext = activ;
        this.master = master;
    }

    /**
     * Custom groups passed here are added only after every built-in group and both asynchronous
     * groups are stored.
     */
    public DataCollectorTask(Activity activ, DataCollector master, List<CustomProperties> customProperties) {
        this.activityContext = activ;
        this.master = master;
        this.customProperties = customProperties;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Class Constants
    // -----------------------------------------------------------------------------------------------------------------
    protected static final String RUNTIME_SYSTEM = "runtimeSystem";
    /**
     * These strings are the group keys passed to master.addProperties, one per properties object
     * the collector receives.
     */
    protected static final String CUSTOMER_PROPERTIES = "customerProperties";
    protected static final String BUILD = "build";
    protected static final String BUILD_VERSION = "buildVersion";
    protected static final String USB = "usb";
    protected static final String CPU = "cpu";
    protected static final String CPU_NATIVE = "cpuNative";
    protected static final String MEMORY = "memory";
    protected static final String MEMORY_NATIVE = "memoryNative";
    protected static final String ROOT_NATIVE = "rootNative";
    protected static final String DISPLAY = "display";
    protected static final String GPU = "gpu";
    protected static final String GPU_NATIVE = "gpuNative";
    protected static final String TELEPHONY = "telephony";
    protected static final String CAMERA = "camera";
    protected static final String SENSORS = "sensors";
    protected static final String PRIVILEGE_ESCALATION = "privilegeEscalation";
    protected static final String PERMISSIONS = "permissions";
    protected static final String DEVICE_DATES = "deviceDates";
    protected static final String VIBRATOR = "vibrator";
    protected static final String AUDIO = "audio";
    protected static final String AVAILABLE_FEATURES = "availableFeatures";
    protected static final String INPUT_DEVICES_PROPERTIES = "inputDevices";
    protected static final String STORAGE = "storage";
    protected static final String WEB = "web";
    protected static final String GPS = "gps";
    protected static final String THERMAL = "thermal";
    protected static final String NETWORK = "network";
    protected static final String MEDIA_CODECS = "mediaCodecs";

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------
    public Void call()
        throws JSONException, InterruptedException
    {
        // Start loading the GPU properties first and collect the remaining data meanwhile
        handleAsyncGpuData(activityContext);
        // The web loader is only constructed here; its load is not started until
        // handleAsyncWebData runs after the synchronous groups.
        WebPropertiesLoader webPropsLoader = new WebPropertiesLoader(activityContext);

        // Each group is computed and added in turn on the calling thread; a JSONException from any
        // getter leaves call at once, so later groups, the wait and the custom groups are all
        // skipped.
        master.addProperties(BUILD, getBuildProperties());
        master.addProperties(BUILD_VERSION, getBuildVersionProperties());
        master.addProperties(CPU, CpuProperties.getProperties());
        master.addProperties(MEMORY, MemoryProperties.getProperties(activityContext));
        master.addProperties(DISPLAY, DisplayProperties.getProperties(activityContext));
        master.addProperties(TELEPHONY, TelephonyProperties.getProperties(activityContext));

        // StorageProperties is the one getter that also receives the collector itself.
        master.addProperties(STORAGE, StorageProperties.getProperties(activityContext, master));
        master.addProperties(USB, UsbProperties.getProperties());

        master.addProperties(CAMERA, CameraProperties.getProperties(activityContext));
        master.addProperties(SENSORS, SensorProperties.getProperties(activityContext));
        master.addProperties(CUSTOMER_PROPERTIES, CustomerProperties.getProperties());
        master.addProperties(PRIVILEGE_ESCALATION, PrivilegeEscalationProperties.getProperties());
        master.addProperties(PERMISSIONS, PermissionProperties.getProperties(activityContext));

        master.addProperties(DEVICE_DATES, DeviceDateProperties.getProperties());
        master.addProperties(VIBRATOR, VibratorProperties.getProperties(activityContext));
        master.addProperties(AUDIO, AudioProperties.getProperties());
        master.addProperties(INPUT_DEVICES_PROPERTIES, InputDevicesProperties.getProperties());
        master.addProperties(AVAILABLE_FEATURES, AvailableFeatures.getProperties(activityContext));
        master.addProperties(GPS, GpsProperties.getProperties(activityContext));
        master.addProperties(RUNTIME_SYSTEM, RuntimeSystemProperties.getProperties(activityContext));
        master.addProperties(THERMAL, ThermalProperties.getProperties());
        master.addProperties(NETWORK, NetworkProperties.getProperties());
        master.addProperties(MEDIA_CODECS, MediaCodecProperties.getProperties());

        // Web loading begins only after all synchronous groups are in, so the web data is the last
        // built-in group to arrive apart from a slower GPU result.
        handleAsyncWebData(webPropsLoader);

        // Polls every 100 ms and logs what is outstanding, for example "Waiting for GPU WEB
        // data..." when neither has finished. Both callbacks set their flags in finally blocks, so
        // a JSONException while storing their data still ends the wait. An interrupt during sleep
        // propagates out as InterruptedException.
        while (!gpuComplete || !webComplete) {
            StringBuilder builder = new StringBuilder();
            builder.append("Waiting for");
            if(! gpuComplete) {
                builder.append(" GPU");
            }
            if(! webComplete) {
                builder.append(" WEB");
            }
            builder.append(" data...");
            Log.d(TAG, builder.toString());
            Thread.sleep(100);
        }
        // Runs only after both asynchronous groups are stored.
        gatherCustomProperties();
        return null;
    }

    /**
     * Adds groups in list order, each under the key its own getPropertyName returns.
     */
    private void gatherCustomProperties() throws JSONException {
        if(customProperties != null){
            for (CustomProperties cp : customProperties) {
                master.addProperties(cp.getPropertyName(), cp.getProperties());
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------------------------------------
    private void handleAsyncGpuData(Activity activity) {
        // Handle the callback
        new GpuLoader().load(activity, new AsyncResponse() {
            // GPU partial results are ignored; only the completed result is stored.
            @Override
            public void partial(Properties data) {
            }

            @Override
            public void completed(Properties data) {
                Log.d(TAG, "**** GPU success CALLBACK!!!");
                try {
                    // The outer instance is named explicitly because this code runs inside the
                    // anonymous callback class.
                    DataCollectorTask.this.master.addProperties(GPU, data.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Set in finally so the wait in call ends even when storing the GPU data
                    // fails.
                    gpuComplete = true;
                }
            }
        });
    }

    private void handleAsyncWebData(WebPropertiesLoader webPropertiesLoader) {

        // Partial and completed web data both go under WEB; only completed sets webComplete, so
        // call keeps waiting after a partial delivery.
        final AsyncResponse cb = new AsyncResponse() {
            @Override
            public void partial(Properties data) {
                Log.d(TAG, "**** WEB partial CALLBACK!!!");
                try {
                    DataCollectorTask.this.master.addProperties(WEB, data.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }

            @Override
            public void completed(Properties data) {
                Log.d(TAG, "**** WEB success CALLBACK!!!");
                try {
                    DataCollectorTask.this.master.addProperties(WEB, data.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    webComplete = true;
                }
            }
        };

        webPropertiesLoader.load(cb);
    }

    /**
     * Reads every declared field of Build, including non-public ones; a field that can't be read
     * is logged and left out.
     */
    private JSONObject getBuildProperties()
        throws JSONException
    {
        Field[] declaredFields = Build.class.getDeclaredFields();
        return getPropertiesFromFields(declaredFields, null);
    }

    /**
     * Same reflection as for Build, except the field named SDK is excluded.
     */
    private JSONObject getBuildVersionProperties()
        throws JSONException
    {
        Field[] declaredFields = Build.VERSION.class.getDeclaredFields();
        Set<String> filter = new HashSet<>();
        filter.add("SDK");
        return getPropertiesFromFields(declaredFields, filter);
    }

    /**
     * A null filter excludes nothing. The filter is matched against the raw field name before
     * camel-casing, and each value is turned into a string by StrUtil.asString before it is put
     * under the camel-cased key.
     */
    private JSONObject getPropertiesFromFields(Field[] declaredFields, Set<String> filter)
        throws JSONException
    {
        JSONObject props = new JSONObject();
        for (Field f : declaredFields) {
            String key = f.getName();
            if (filter != null && filter.contains(key)) {
                continue;
            }

            try {
                key = StrUtil.toCamelCase(f.getName(), Locale.ROOT);
                final String val = StrUtil.asString(f.get(key));
                props.put(key, val);
            } catch (IllegalAccessException | IllegalArgumentException exc) {
                // The logged key is the camel-cased form because key is reassigned before the read
                // that failed.
                Log.d(TAG, "*** Can't access: " + key);
            }
        }
        return props;
    }
}
