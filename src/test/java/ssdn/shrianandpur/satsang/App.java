package ssdn.shrianandpur.satsang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps: the app's start, the clock, and following an activity that the app started. */
final class App {

    /** Launches the app as from the home screen, with the state of a new process. */
    static SplashActivity start() {
        ExitAdHelper.exitApp = false;
        ExitAdHelper.countShown = 0;
        ExitAdHelper.mInterstitialAd = null;
        ExitAdHelper.clientId = "";
        ExitAdHelper.loadingAd = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(0);
        return splash;
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that the app started last, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(1000);
        return activity;
    }
}
