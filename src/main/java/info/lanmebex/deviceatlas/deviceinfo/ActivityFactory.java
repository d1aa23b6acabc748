package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.os.Build;

/**
 * Factory class for getting the {@link Activity} object.
 */
public class ActivityFactory {

    /**
     * Gets the current Activity by version.
     * @param oldActivity The activity to use on older platform versions.
     * @return The current Activity.
     */
    static Activity getActivity(Activity oldActivity) {
        // From Ice Cream Sandwich on, the lifecycle callback supplies the current Activity; older
        // platforms fall back to the one passed in.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? ActivityLifeCycleCallback.getCurrentActivity() : oldActivity;
    }
}
