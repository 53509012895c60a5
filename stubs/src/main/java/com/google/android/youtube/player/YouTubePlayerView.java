// Stand-in for the YouTube player API's view: a plain view that hands out a stand-in Player.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public final class YouTubePlayerView extends View {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Initialises a player and calls back on the main thread. */
    public void a(String developerKey, final d.c listener) {
        // Ignores the key and never fails, while YouTube's API can report failed initialisation.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new Player(), false);
            }
        });
    }
}
