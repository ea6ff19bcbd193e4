// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services base): Play services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** 0 is ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
