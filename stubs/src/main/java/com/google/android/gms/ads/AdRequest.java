// Stand-in for the ad service's request.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder a(boolean value) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
