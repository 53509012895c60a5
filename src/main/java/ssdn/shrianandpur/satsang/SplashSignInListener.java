/*
 * Reacts to a finished sign-in task for the splash activity: success stores the auth object's c
 * field as the activity's user and continues, while failure only logs a warning.
 */
package ssdn.shrianandpur.satsang;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SplashSignInListener implements OnCompleteListener<Object> {

    final SplashActivity splashActivity;

    SplashSignInListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // User is set before proceedAfterSignIn so that call can read it.
            splashActivity.user = splashActivity.auth.c;
            splashActivity.proceedAfterSignIn();
        } else {
            // proceedAfterSignIn is not called on failure.
            Log.w("ContentValues", "signInAnonymously:failure", task.getException());
        }
    }
}
