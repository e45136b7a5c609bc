/*
 * Base for screens that show a toolbar as the action bar above their own content. onCreate sets a
 * white status bar with dark icons, then calls the subclass hooks initData, initView and
 * initEvents in that order. Either setContentView variant inflates a shared frame holding a
 * toolbar and a ViewStub, installs the toolbar with an up button, and inflates the subclass layout
 * into the stub. The action bar exists only after one of those variants has run.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.login.SplashActivity;

/**
 * Activity, 需要toolbar
 */
public abstract class ToolbarActivity extends AppCompatActivity {
    protected String activityName;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is not rebuilt: the splash screen is launched instead and none of
        // the init hooks run.
        if (savedInstanceState != null) {
            SplashActivity.launch(this);
            return;
        }

        activityName = getClass().getSimpleName();

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        // The light-status-bar flag makes the status bar icons dark so they stay visible on the
        // white bar; this call replaces any other visibility flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Data is prepared before views are built, and events are attached only after the views
        // exist.
        initData(savedInstanceState);
        initView();
        initEvents(savedInstanceState);
    }

    /**
     * toolbar_viewstub总体有一个toolbar+viewstub
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // toolbar layout
        super.setContentView(R.layout.photo_toolbar_viewstub);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // content层
        ViewStubCompat stub = (ViewStubCompat) findViewById(R.id.viewStub);
        // The BELOW rule places the content under the toolbar. The cast requires the stub's parent
        // in the shared frame to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stub.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        stub.setLayoutResource(layoutResID);
        stub.inflate();
    }

    /**
     * 内容部分在toolbar内
     */
    @SuppressLint("RestrictedApi")
    public void setContentViewInToolbar(@LayoutRes int layoutResID) {
        // toolbar layout
        super.setContentView(R.layout.photo_toolbar_viewstub);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // back button
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // content层
        ViewStubCompat stub = (ViewStubCompat) findViewById(R.id.viewStub);
        // Unlike setContentView, no BELOW rule is added, so the content keeps the stub's own
        // position in the shared frame.
        stub.setLayoutResource(layoutResID);
        stub.inflate();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Goes to the toolbar installed by a setContentView variant; before one of them runs there
        // is no action bar to receive the title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initEvents(Bundle savedInstanceState);

}
