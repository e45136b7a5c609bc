/*
 * Debug application variant that runs the full ASApplication startup and then logs one debug line.
 */
package com.dranevan.assetandroid;

import android.util.Log;

public class ASDebugApplication extends ASApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ASDebugApplication", "onCreate:");
    }
}
