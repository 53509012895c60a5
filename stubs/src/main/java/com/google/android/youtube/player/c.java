// Stand-in for the YouTube player API's initialisation result.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public enum c {
    SERVICE_MISSING, SERVICE_DISABLED, SERVICE_VERSION_UPDATE_REQUIRED, NETWORK_ERROR;

    /** A dialog button that starts the recovery intent for request code 1. */
    public static final class a implements DialogInterface.OnClickListener {

        private final Activity activity;
        private final Intent intent;

        public a(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startActivityForResult(intent, 1);
        }
    }
}
