package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Hosts ExampleActivity under Robolectric: builds and resumes it, then runs the main looper
 * until its sender is done, for 60 s at most.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    private static final long TIMEOUT_MILLIS = 60000;

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!activity.isSent() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!activity.isSent()) {
            throw new AssertionError("The sender did not complete within 60 s");
        }
    }
}
