/*
 * Polls a condition from a test thread, draining the main looper between checks so posted results
 * are delivered.
 */
package common.UI.Component;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (work done on BackgroundTask threads). */
public final class Await {
    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        // The wait is capped at 60 seconds, after which the test fails with the given description.
        long end = System.currentTimeMillis() + 60000;
        // The looper is drained once before the first check, so work already posted counts.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Sleeps 20 ms between checks to give background threads time to post results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
