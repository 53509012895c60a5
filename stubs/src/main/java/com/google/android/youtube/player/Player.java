// Stand-in for the YouTube player service: nothing is fetched or drawn. Events come posted on the
// main looper after a load, the position follows the clock while playing, every video lasts
// DURATION_MS and ends there. A video id that is null or empty reports NOT_PLAYABLE.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

final class Player implements d {

    /**
     * Every video lasts and ends at this length here, whereas the real YouTube player reports each
     * video's own length.
     */
    static final int DURATION_MS = 120000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private d.b fullscreenListener;
    private d.d_2 playbackListener;
    private d.e stateListener;
    private boolean released;
    private boolean playing;
    private int positionMs;
    private long playingSince;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMs = DURATION_MS;
            playing = false;
            if (stateListener != null) stateListener.b();
        }
    };

    @Override
    public void a(String videoId, int startMillis) {
        check();
        handler.removeCallbacksAndMessages(null);
        playing = false;
        positionMs = Math.max(0, Math.min(startMillis, DURATION_MS));
        // Any non-empty id plays here, even one naming no video, while the real player reports an
        // error for such ids.
        final boolean playable = videoId != null && videoId.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    if (stateListener != null) stateListener.a(d.a.NOT_PLAYABLE);
                    return;
                }
                if (stateListener != null) stateListener.a();
                b();
            }
        });
    }

    @Override
    public void a(d.f style) {
        check();
    }

    @Override
    public void a(d.b listener) {
        check();
        fullscreenListener = listener;
    }

    @Override
    public void a(d.d_2 listener) {
        check();
        playbackListener = listener;
    }

    @Override
    public void a(d.e listener) {
        check();
        stateListener = listener;
    }

    @Override
    public void a() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void a(boolean fullscreen) {
        check();
        if (fullscreenListener != null) fullscreenListener.a(fullscreen);
    }

    @Override
    public void b() {
        check();
        if (playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, DURATION_MS - positionMs);
        notifyPlayback();
    }

    @Override
    public void c() {
        check();
        if (!playing) return;
        positionMs = e();
        playing = false;
        handler.removeCallbacks(end);
        notifyPlayback();
    }

    @Override
    public boolean d() {
        check();
        return playing;
    }

    @Override
    public int e() {
        check();
        if (!playing) return positionMs;
        return (int) Math.min(DURATION_MS, positionMs + SystemClock.uptimeMillis() - playingSince);
    }

    @Override
    public int f() {
        check();
        return DURATION_MS;
    }

    private void notifyPlayback() {
        final boolean nowPlaying = playing;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener == null) return;
                if (nowPlaying) playbackListener.a();
                else playbackListener.b();
            }
        });
    }

    private void check() {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
    }
}
