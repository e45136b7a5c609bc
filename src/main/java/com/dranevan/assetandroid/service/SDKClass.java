/*
 * Implements SDKInterface with an empty body for each lifecycle and activity callback, so a
 * subclass overrides only the ones it needs. init receives the app context and setGLSurfaceView
 * the render surface; this class stores neither.
 */
package com.dranevan.assetandroid.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Base of the SDK plugins named in assets/project.json; every callback does nothing unless a
 * plugin overrides it.
 */
public class SDKClass implements SDKInterface {

    /**
     * Nothing is kept here, so a subclass that needs the context must store it itself.
     */
    @Override
    public void init(Context appContext) {
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Every request and result code arrives here unfiltered, so an override must check for its own
     * requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
