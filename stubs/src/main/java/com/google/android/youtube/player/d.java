// Stand-in for the YouTube player API's player interface and its nested listener types.
package com.google.android.youtube.player;

public interface d {

    /** Loads the video and plays it from the given position. */
    void a(String videoId, int startMillis);

    void a(f style);

    void a(b listener);

    void a(d_2 listener);

    void a(e listener);

    /** Releases the player; later calls throw IllegalStateException. */
    void a();

    void a(boolean fullscreen);

    void b();

    void c();

    boolean d();

    int e();

    int f();

    interface b {
        void a(boolean isFullscreen);
    }

    interface c {
        void a(d player, boolean wasRestored);

        void a(com.google.android.youtube.player.c result);
    }

    /** Playback events: a() playing, b() paused or stopped. */
    interface d_2 {
        void a();

        void b();
    }

    /** State changes: a() loaded, a(reason) error, b() ended. */
    interface e {
        void a();

        void a(a reason);

        void b();
    }

    enum a {
        UNEXPECTED_SERVICE_DISCONNECTION, NOT_PLAYABLE
    }

    enum f {
        CHROMELESS
    }
}
