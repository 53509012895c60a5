// Stand-in for the image loader's request: hands the work on to Picasso's RequestCreator.
package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public final class x {

    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    /** Fits the image to its view. */
    public x a() {
        request.fit();
        return this;
    }

    /** Loads the image into the view; the callback may be null. */
    public void a(ImageView view, Callback callback) {
        request.into(view, callback);
    }
}
