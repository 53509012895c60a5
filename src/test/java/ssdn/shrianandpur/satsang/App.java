/*
 * Shared steps for the Robolectric tests. start resets ExitAdHelper's statics and builds
 * SplashActivity; openGroup and follow build whichever activity the app last started; read fetches
 * one database value; run advances the main looper. Each step that touches the database ends with
 * run, so listener callbacks have been delivered before the caller looks.
 */
package ssdn.shrianandpur.satsang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps: the app's start, the clock, and following an activity that the app started. */
final class App {

    /** Launches the app as from the home screen, with the state of a new process. */
    static SplashActivity start() {
        // Static fields outlive a test in the same process, so each one is reset before the
        // activity is built.
        ExitAdHelper.exitApp = false;
        ExitAdHelper.countShown = 0;
        ExitAdHelper.mInterstitialAd = null;
        ExitAdHelper.clientId = "";
        ExitAdHelper.loadingAd = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Delivers the sign-in and database callbacks, so the group list is already filled on
        // return.
        run(0);
        return splash;
    }

    /** Starts the app and taps the group at the position of the home screen's list. */
    static GroupActivity openGroup(int position) {
        SplashActivity splash = start();
        ((ListView) splash.findViewById(R.id.lvGroups)).performItemClick(null, position, 0);
        return follow(GroupActivity.class);
    }

    /** The value stored in the database at the path. */
    static Object read(String path) {
        // An array lets the anonymous listener store the value; it is only filled once run has let
        // the callback through.
        final Object[] value = new Object[1];
        SplashActivity.rootRef.a(path).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.b();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        run(0);
        return value[0];
    }

    static void run(long millis) {
        // Runs every main-looper task due within the given time; run(0) runs only what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that the app started last, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test if the app started a different activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // A second of looper time lets the new screen's database reads arrive.
        run(1000);
        return activity;
    }
}
