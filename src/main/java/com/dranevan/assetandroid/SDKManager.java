/*
 * Loads a configurable set of SDKClass implementations and forwards host lifecycle events to each
 * of them. initWithView stores the context, reads the project.json asset and creates an instance
 * of each class named in its serviceClassPath array by reflection. It then hands the GLSurfaceView
 * to each instance. init, when called afterwards, passes the context to each one. The dispatch
 * methods call the matching hook on each loaded instance, in the order the classes are listed in
 * the asset.
 */
package com.dranevan.assetandroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.dranevan.assetandroid.service.SDKClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKManager {

    private static SDKManager instance = null;
    private Context context = null;
    /**
     * Stays null until loadSdkClasses assigns it, which lets the dispatch methods detect that
     * nothing has been loaded yet.
     */
    private List<SDKClass> sdkClasses;

    public static SDKManager getInstance() {
        if (instance == null){
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * Needs loadSdkClasses (through initWithView) to have run first. Unlike the dispatch methods
     * it has no null check, so calling it earlier throws NullPointerException.
     */
    public void init(Context context) {
        this.context = context;
        for (SDKClass clazz:sdkClasses) {
            clazz.init(context);
        }
    }

    /**
     * Any failure here is printed and ends the loop: a missing asset, invalid JSON, or a class
     * that cannot be found, constructed or cast to SDKClass. Instances built before the failure
     * are kept, because the list is assigned after the catch. For example, if the third of four
     * entries names an unknown class, sdkClasses holds the first two.
     */
    public void loadSdkClasses() {
      ArrayList<SDKClass> list = new ArrayList<>();
      try {
          // Relies on context already being set, which initWithView does before calling this
          // method.
          String string = readAsset(context,"project.json");
          JSONObject jsonObject = new JSONObject(string);
          JSONArray serviceClassPath = jsonObject.getJSONArray("serviceClassPath");
          if (serviceClassPath == null){
              return;
          }
          int length = serviceClassPath.length();
          for (int i = 0; i < length; i++){
              String classPath = serviceClassPath.getString(i);
              Class<?> sdkService = Class.forName(classPath);
              // newInstance needs each listed class to have a public no-argument constructor.
              SDKClass instance = (SDKClass) sdkService.newInstance();
              list.add(instance);
          }
      }catch (Exception e){
          e.printStackTrace();
      }
      sdkClasses =   list;
    }

    /**
     * Joins lines without separators, which suits JSON, where line breaks between tokens are only
     * whitespace. On a read error the buffer is emptied, so an empty string comes back instead of
     * partial text. The JSON parse in loadSdkClasses then fails and is handled by its catch.
     */
    private  String readAsset(Context context, String fileName) {
        StringBuilder buf=new StringBuilder();
        AssetManager assets = context.getAssets();
        BufferedReader bf= null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assets.open(fileName)));
            String line;
            while((line=bf.readLine())!=null){
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            buf.delete(0,buf.length());
        } finally {
            if (bf != null){
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString().trim();
    }

    public void initWithView(GLSurfaceView view, Context context) {
        // The context is stored before loading because readAsset opens the asset through it.
        this.context = context;
        loadSdkClasses();
        if (sdkClasses == null){
            return;
        }
        for (SDKClass sdkClass: sdkClasses){
            sdkClass.setGLSurfaceView(view);
        }
    }

    /**
     * Each dispatch method returns without doing anything while sdkClasses is null, so lifecycle
     * calls that arrive before initWithView are dropped.
     */
    public void dispatchResume() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onResume();
        }
    }

    public void dispatchPause() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onPause();
        }
    }

    public void dispatchDestroy() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onDestroy();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onActivityResult(requestCode, resultCode,data);
        }
    }

    public void dispatchNewIntent(Intent intent) {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onNewIntent(intent);
        }
    }

    public void dispatchRestart() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onRestart();
        }

    }

    public void dispatchStop() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onStop();
        }
    }

    public void dispatchBackPressed() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onBackPressed();
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onConfigurationChanged(newConfig);
        }
    }

    public void dispatchRestoreInstanceState(Bundle savedInstanceState) {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onSaveInstanceState(outState);
        }
    }

    public void dispatchStart() {
        if (sdkClasses == null){
            return;
        }
        for (SDKClass clazz:sdkClasses) {
            clazz.onStart();
        }
    }
}
