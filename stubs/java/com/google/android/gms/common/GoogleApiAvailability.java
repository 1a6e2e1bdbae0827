// Stand-in for Google Play services (not the real SDK).
package com.google.android.gms.common;

import android.content.Context;

/** The stand-in's Play services are always present. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
