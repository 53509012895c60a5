// Stand-in for Firebase Storage: files under stubs/storage/ take the place of the bucket.
package com.google.firebase.a;

import java.io.File;

public final class a {

    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    /** The root of the bucket. */
    public d b() {
        return new d(new File("stubs/storage"));
    }
}
