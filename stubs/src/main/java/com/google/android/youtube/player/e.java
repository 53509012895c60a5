// Stand-in for the YouTube player API's standalone player: the Intent that opens a video in the
// player app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class e {

    public static Intent a(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .putExtra("developer_key", developerKey);
    }
}
