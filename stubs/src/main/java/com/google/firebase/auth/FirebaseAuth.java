// Stand-in for Firebase Authentication: anonymous sign-in succeeds locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /** The signed-in user, null before sign-in. */
    public FirebaseUser c;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Always succeeds at once, unlike Firebase, whose sign-in can fail.
     */
    public Task<Object> signInAnonymously() {
        c = new FirebaseUser();
        return Tasks.forResult((Object) c);
    }
}
