// Stand-in for Play services' Task: a finished result or failure whose listeners are called on
// the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** Calls the listener with the result on success. */
    public Task<TResult> a(final c listener) {
        if (isSuccessful()) post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
        return this;
    }

    /** Calls the listener with the exception on failure. */
    public Task<TResult> a(final b listener) {
        if (!isSuccessful()) post(new Runnable() {
            @Override
            public void run() {
                listener.a(exception);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
