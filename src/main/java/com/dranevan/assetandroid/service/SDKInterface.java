/*
 * Declares a component that takes an application Context and a GLSurfaceView, then receives the
 * host's lifecycle callbacks, saved-state bundles, configuration changes, back presses, new
 * intents and activity results.
 */
package com.dranevan.assetandroid.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {
    void init(final Context appContext);
    void setGLSurfaceView(GLSurfaceView glSurfaceView);

    //lifecycle event handler
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onConfigurationChanged(Configuration newConfig);
    void onBackPressed();
    void onRestart();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
