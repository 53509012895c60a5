// Stand-in for the ad service's listener; d() is called when the ad is clicked.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void d() {
    }
}
