// Stand-in for the YouTube player API's helper that names the player app and its recovery intents.
package com.google.android.youtube.player.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class aa {

    /** The player app's package. */
    public static String a(Context context) {
        return "com.google.android.youtube";
    }

    /** An intent to enable the app. */
    public static Intent a(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /** An intent to install or update the app. */
    public static Intent b(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
