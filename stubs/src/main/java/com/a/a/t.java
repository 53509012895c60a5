// Stand-in for the image loader: hands the work on to Picasso 2.5.2.
package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public final class t {

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** A request for the image at the url. */
    public x a(String url) {
        return new x(picasso.load(url));
    }
}
