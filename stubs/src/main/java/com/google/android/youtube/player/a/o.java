// Stand-in for the YouTube player API's dialog texts, in own words.
package com.google.android.youtube.player.a;

import android.content.Context;

public final class o {

    public final String b = "YouTube is missing";
    public final String c = "Videos play in the YouTube app. Install it to go on.";
    public final String d = "Install";
    public final String e = "YouTube is disabled";
    public final String f = "Videos play in the YouTube app. Enable it to go on.";
    public final String g = "Enable";
    public final String h = "YouTube needs an update";
    public final String i = "This version of the YouTube app is too old. Update it to go on.";
    public final String j = "Update";

    public o(Context context) {
    }
}
