package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves all of the data from a device.<br>
 * Collects the properties and metrics of a device, including the key, the date
 * at which the operation was made, the source of the data, the application ID,
 * the data collection time, the blocking time, and a collection of the device
 * statistics retrieved.
 */
public class DataCollector {

    private final static String TAG = DataCollector.class.getName();
    private static final String LIBRARY_VERSION = "0.13.8";
    /**
     * Minute precision with a numeric zone; the static block below pins it to UTC, so the zone
     * field is always +0000.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    private static final String VERSION = "version";
    private static final String DATE = "date";
    private static final String SOURCE = "source";
    public static final String DATA = "data";
    public static final String INFO = "info";
    private static final String DATA_COLLECTOR_KEY = "dataCollectorKey";
    private static final String APPLICATION_ID = "applicationId";
    private static final String ERRORS = "errors";
    private static final String DATA_COLLECTION_TOTAL_TIME = "dataCollectionTotalTime";
    private static final String DATA_COLLECTION_BLOCKING_TIME = "dataCollectionBlockingTime";

    static {
        // Set once at class load so every formatted date is in UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final List<HandleDataCallback> registeredCallbacks = new ArrayList<>();
    /**
     * Only replaced by a key that passes the pattern in setDataCollectorKey.
     */
    private String dataCollectorKey = "";

    private JSONObject allData = new JSONObject();

    private final List<CustomProperties> customProperties = new ArrayList<>();

    /**
     * Set at construction, so both reported times count from when this object was created, not
     * from collectStats.
     */
    private long dataCollectionStart = System.nanoTime();
    private long dataCollectionBlockingTime;
    private final Activity activityContext;

    /**
     * Upper bound for the whole collection task; past it the task is cancelled and the callbacks
     * still run with whatever was gathered.
     */
    private static final long TIMEOUT_SEC = 10;

    /**
     * Constructs a DataCollector object with by passing a data key and the Activity
     * context object for which the sensor listeners can be attached.
     *
     * @param activity The Activity context object (calling class should be in an Activity context).
     * @param key The data collector key provided.
     */
    public DataCollector(Activity activity, String key) {
        this.activityContext = activity;
        setDataCollectorKey(key);
    }

    /**
     * Constructs a DataCollector object using the current Activity tracked by the
     * registered lifecycle callback.
     * @param key The data collector key provided.
     */
    public DataCollector(String key) {
        // Takes the Activity tracked by the lifecycle callback that init registers, so init must
        // come first.
        this.activityContext = ActivityLifeCycleCallback.getCurrentActivity();
        setDataCollectorKey(key);
    }

    /**
     * Registers the lifecycle callback to the application so that the current
     * Activity can be tracked.
     *
     * @param context The calling Context.
     */
    public static void init(Context context) {
        Application app = ((Application) context.getApplicationContext());
        app.registerActivityLifecycleCallbacks(new ActivityLifeCycleCallback());
    }

    /**
     * Sets the data collection key. Keys must contain only lower case letters, numbers,
     * and the hyphen symbol with no spaces.
     *
     * @param dataCollectorKey Data collector key.
     */
    public void setDataCollectorKey(String dataCollectorKey) {
        // The whole key must match, e.g. "abc-123" passes and "Abc 1" fails; an invalid key is
        // only logged and the previous key stays.
        if (!Pattern.matches("^[a-z0-9-]+$", dataCollectorKey)) {
            Log.w(TAG, "Invalid data collector key provided.");
        } else {
            this.dataCollectorKey = dataCollectorKey;
        }
    }

    /**
     * Registers the callback that be executed when the data is collected from all of
     * the sensors.
     * This Object returned will be a JSON Object that holds all of the device
     * properties.
     *
     * @param dataCallback Callback interface.
     */
    public void registerCallback(HandleDataCallback dataCallback) {
        registeredCallbacks.add(dataCallback);
    }

    /**
     * Collects all of the properties from a device.
     */
    public void collectStats() {
        // With no callbacks the result would have nowhere to go, so no thread is started.
        if (registeredCallbacks.isEmpty()) {
            Log.e(TAG, "Not collecting data as no callbacks registered.");
            return;
        }
        // Captured for the inner Runnable, where this would refer to the anonymous class.
        DataCollector dataCollector = this;
        // Blocking time runs from construction until the thread is started. It is set before the
        // start, so that the collection thread always sees it.
        long currentTime = System.nanoTime();
        this.dataCollectionBlockingTime = getDataCollectionTimeMilliseconds(currentTime);
        try {
            (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The outer thread waits on the executor so the caller is not blocked;
                            // the executor exists to put a timeout on the task.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            final Future future = executor.submit(new DataCollectorTask(activityContext, dataCollector, customProperties));
                            try {
                                future.get(TIMEOUT_SEC, TimeUnit.SECONDS);
                            } catch (TimeoutException | InterruptedException | ExecutionException ex) {
                                // Interrupts the task on timeout or failure and records the
                                // exception under errors.
                                future.cancel(true);
                                prepareExceptionAndAddError(ex);
                            } finally {
                                executor.shutdownNow();
                                // In finally so the callbacks run once per collection whether the
                                // task finished, failed or timed out.
                                doCallback();
                            }
                        }
                    })).start();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Adds properties into the allData JSONObject that holds all of
     * the sensor information.
     *
     * @param sensor The name of a sensor item to add to the JSONObject.
     * @param props  A JSONObject whose name is sensor and value is props.
     */
    protected void addProperties(String sensor, Object props) {
        try {
            // Locked because the task thread and prepareFinalJson can reach allData at the same
            // time.
            synchronized (allData) {
                allData.put(sensor, props);
            }
        } catch (JSONException e) {
            addError(e.toString());
        }
    }

    /**
     * Adds an error message into the json under errors (to track other exceptions).
     *
     * @param msg The error message to add.
     */
    protected void addError(String msg) {
        Log.d(TAG, msg);
        synchronized (allData) {
            try {
                JSONArray jsonArray;
                // Appends to any existing errors array so earlier errors are kept.
                if (allData.has(ERRORS)) {
                    jsonArray = allData.getJSONArray(ERRORS);
                } else {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(msg);
                allData.put(ERRORS, jsonArray);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Prepares an exception message including its cause, stack trace and method.
     *
     * @param e The throwable object that was thrown from initially.
     * @return Custom message containing the complete error.
     */
    private String prepareException(Throwable e) {
        int causeCount = 0;
        // Walks down to the root cause, capped at 50 steps so a cyclic cause chain cannot loop
        // forever.
        while (e.getCause() != null && causeCount < 50) {
            e = e.getCause();
            causeCount++;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(e.toString());
        sb.append(" - ");
        String packageToRemove = this.getClass().getPackage().getName();
        // Appends only the first frame from this package, with the package prefix and its dot
        // removed, e.g. "CameraV1.getCameras(266)"; with no such frame the message ends in " - ".
        for (StackTraceElement st : e.getStackTrace()) {
            String stackClassNameToPrint = st.getClassName();
            if (stackClassNameToPrint.startsWith(packageToRemove)) {
                stackClassNameToPrint = stackClassNameToPrint.substring(packageToRemove.length()+1);
                sb.append(stackClassNameToPrint);
                sb.append(".");
                sb.append(st.getMethodName());
                sb.append("(");
                sb.append(st.getLineNumber());
                sb.append(")");
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Calls the registered callback on UIThread.
     */
    private void doCallback() {
        final JSONObject toReturn = prepareFinalJson();
        Activity activity = this.activityContext;
        for (final HandleDataCallback callback : registeredCallbacks) {
            // One Runnable is posted to the UI thread per callback, and every callback receives
            // the same JSONObject.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.handleData(toReturn);
                }
            });
        }
    }

    /**
     * Prepares a JSONObject for return.
     * @return Returns the json objects data.
     */
    private JSONObject prepareFinalJson() {
        JSONObject toReturn = new JSONObject();
        // Held so no data is added while the result is assembled.
        synchronized (allData) {
            try {
                JSONObject info = new JSONObject();
                info.put(VERSION, LIBRARY_VERSION);
                // DATE_FORMAT is shared by every instance, and SimpleDateFormat is not thread-safe.
                synchronized (DATE_FORMAT) {
                    info.put(DATE, DATE_FORMAT.format(new Date()));
                }
                info.put(SOURCE, getAppName());
                info.put(DATA_COLLECTOR_KEY, dataCollectorKey);
                info.put(APPLICATION_ID, getApplicationId());
                toReturn.put(DATA, allData);
                long endTime = System.nanoTime();
                // Total time is taken when the result is built, after the task ended or timed out.
                long dataCollectionTotalTime = getDataCollectionTimeMilliseconds(endTime);
                info.put(DATA_COLLECTION_TOTAL_TIME, dataCollectionTotalTime);
                info.put(DATA_COLLECTION_BLOCKING_TIME, dataCollectionBlockingTime);
                toReturn.put(INFO, info);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
        return toReturn;
    }

    /**
     * Returns the time to collect the data from the device in milliseconds (from a given time period).
     * @param timeNanoseconds The time period to collect the data from (in nanoseconds).
     * @return The data collection time in milliseconds.
     */
    private long getDataCollectionTimeMilliseconds(long timeNanoseconds) {
        // E.g. a difference of 1,500,000,000 ns gives 1500 ms; toMillis truncates any remainder.
        return TimeUnit.NANOSECONDS.toMillis(timeNanoseconds - dataCollectionStart);
    }

    /**
     * gets the application name.
     * @return The application name.
     */
    private String getAppName() {
        return activityContext.getApplicationInfo().loadLabel(activityContext.getPackageManager()).toString();
    }

    /**
     * gets the application id.
     * @return The application ID (package name);
     */
    private String getApplicationId() {
        return activityContext.getPackageName();
    }

    protected void prepareExceptionAndAddError(Throwable e) {
        addError(prepareException(e));
    }

    public void registerCustomProperty(CustomProperties customProperties) {
        this.customProperties.add(customProperties);
    }
}
