package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the Activity last created, started or resumed, so that a DataCollector can be built
 * without one.
 */
class ActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    private static Activity currentActivity;

    /**
     * @return The current Activity, or null when there is none.
     */
    static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked Activity is let go; another one's end leaves it in place.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }
}
