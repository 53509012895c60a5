// Stand-in for Play services' failure listener of a Task.
package com.google.android.gms.c;

public interface b {

    void a(Exception e);
}
