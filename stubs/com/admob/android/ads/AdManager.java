/*
 * Stand-in for the AdMob SDK's AdManager, which no registry serves. Ads are not rebuilt here: it
 * only logs the test devices that the app names, so that the app's code runs.
 */
package com.admob.android.ads;

import android.util.Log;

import java.util.Arrays;

public class AdManager {
    private static final String TAG = "AdManager";

    public static void setTestDevices(String[] devices) {
        Log.i(TAG, "test devices: " + Arrays.toString(devices));
    }
}
