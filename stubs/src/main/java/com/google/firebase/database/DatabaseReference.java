// Stand-in for Firebase's DatabaseReference: a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/**
 * Offers only one-time reads, while Firebase's DatabaseReference can also keep a listener told of
 * later changes.
 */
public final class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The child at the given relative path. */
    public DatabaseReference a(String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Reads the current value once; the listener is called on the main thread. */
    public void a(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.loaded()) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), database.get(path)));
            }
        });
    }

    /** Sets the value at this path; null removes it. */
    public void a(Object value) {
        database.set(path, value);
    }
}
