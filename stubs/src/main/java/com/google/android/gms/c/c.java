// Stand-in for Play services' success listener of a Task.
package com.google.android.gms.c;

public interface c {

    void a(Object result);
}
