package core2.maz.com.core2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import stubserver.BackendServer;

/**
 * What the tests and the start command share: the stub backend, the feed and the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend (once per JVM) and loads its feed into the app's caches. */
    public static void loadFeed() throws Exception {
        BackendServer.start();
        boolean[] done = {false};
        ApiManager.fetchAppFeed(new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    /**
     * Runs the main looper in real time until the condition holds (network answers arrive on
     * it), for 10 s at most; returns the condition's last value.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Advances the main looper's clock by the given seconds of play time, in 250 ms steps. */
    public static void play(double seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
