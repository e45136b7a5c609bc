package com.dranevan.assetandroid.common.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.util.DisplayUtil;

/**
 * Base of the screens with the common toolbar. onCreate calls initView() then initData() when the
 * layout was set before super.onCreate; screens that set it later do their own setup.
 */
public class ToolbarActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    protected Toolbar toolbar;
    /** The same toolbar as a View, for screens that move it below the status bar. */
    protected View mToolbarView;
    /** Loading hint views a screen may look up (ids ll_pb_hint, view_waitbg). */
    protected LinearLayout pbwait;
    protected View pbView;
    private boolean contentSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentSet) {
            initView();
            initData();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentSet = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentSet = true;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initializeToolbar(int toolbarId, int menuRes) {
        toolbar = (Toolbar) findViewById(toolbarId);
        mToolbarView = toolbar;
        if (toolbar == null) {
            return;
        }
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
        toolbar.setOnMenuItemClickListener(this);
    }

    /** Transparent status bar with the layout drawn under it; the toolbar moves below it. */
    public void setFullScreenWithToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (toolbar != null && toolbar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                lp.topMargin = DisplayUtil.getStatusBarHeight(this);
                toolbar.setLayoutParams(lp);
            }
        }
    }

    /** Wires the common toolbar back views to onClick, which finishes the screen. */
    public void initComonEventListener() {
        View back1 = findViewById(R.id.tb_tv_back1);
        View back2 = findViewById(R.id.tb_tv_back2);
        if (back1 != null) {
            back1.setOnClickListener(this);
        }
        if (back2 != null) {
            back2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tb_tv_back1 || id == R.id.tb_tv_back2) {
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
