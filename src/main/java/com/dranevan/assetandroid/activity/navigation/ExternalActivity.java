/*
 * Drives a bottom tab bar where the moments and mine tabs swap native fragments in one container,
 * while the home and ranking tabs hand control to a Cocos activity. onCreate sets the window
 * flags, then initViews binds the bar and picks the starting tab from the "FLAG" extra. selectTab
 * styles a tab, gets or lazily adds its fragment through obtainFragment, and hides the others
 * while showing it in one transaction. tabClick resets the old tab's style before selecting, with
 * currentGroupId recording the selected tab. After a shared-element return, onActivityReenter
 * stores extras that the exit callback reads to map the moment photo view back.
 */
package com.dranevan.assetandroid.activity.navigation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.holder.MomentImageViewHolder;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.common.ui.customview.ASUnreadCountTextView;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.Logger;

import java.util.List;
import java.util.Map;

public class ExternalActivity extends BaseActivity {

    // Tab bar
    private TextView homeLabel;
    private TextView rankingLabel;
    private TextView momentsLabel;
    private TextView mineLabel;

    private ImageView homeIcon;
    private ImageView rankingIcon;
    private ImageView momentsIcon;
    private ImageView mineIcon;

    private ASUnreadCountTextView unreadCountView;

    // state
    private int currentGroupId;
    /**
     * Slots are indexed by flag minus 1, so slot 1 holds the MomentsFragment (flag 2) and slot 2
     * the PersonFragment (flag 3); obtainFragment fills only these two.
     */
    Fragment[] fragments = {null, null, null};

    // extras stored on reenter from a shared-element transition
    public Bundle reenterExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //根布局状态栏字体颜色处理
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_external);

        ///判断系统
        if (AvatarFileUtils.hasNavigationBar(this)) {

            // Runs only when hasNavigationBar reports a bar; the immersive flag keeps it hidden
            // until the user swipes it back.
            WindowManager.LayoutParams params = getWindow().getAttributes();

            //默认隐藏导航栏
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(params);
        }

        // Must come after setContentView, because initViews looks the views up in that layout.
        initViews();

        // set shared-element exit mapping.
        setupSharedElementCallback();
    }

    private void initViews() {
        homeLabel = findViewById(R.id.navigation_home_tv);
        rankingLabel = findViewById(R.id.navigation_ranking_tv);
        momentsLabel = findViewById(R.id.navigation_moments_tv);
        mineLabel = findViewById(R.id.navigation_mine_tv);

        homeIcon = findViewById(R.id.navigation_home_iv);
        rankingIcon = findViewById(R.id.navigation_ranking_iv);
        momentsIcon = findViewById(R.id.navigation_moments_iv);
        mineIcon = findViewById(R.id.navigation_mine_iv);

        // unread count
        unreadCountView = findViewById(R.id.navigation_moments_unread);

        // The default is 3 when the extra is absent, and 1 (home, a Cocos tab with no fragment
        // here) is mapped to 3, so FLAG=1 opens the mine tab; any value other than 2 or 3 makes
        // selectTab do nothing.
        int defaultTab = getIntent().getIntExtra("FLAG", 3);
        int tabFlag = defaultTab == 1 ? 3 : defaultTab;
        selectTab(tabFlag);
    }

    /**
     * Returns the cached fragment, or creates one and adds it to the container inside the caller's
     * transaction, so the add commits together with the later hide and show; flags other than 2
     * and 3 return null.
     */
    private Fragment obtainFragment(int flag, FragmentTransaction tran) {
        int index = flag - 1;
        Fragment fragment = null;
        switch (flag) {
            case 2:
                if (fragments[index] != null) {
                    fragment = fragments[index];
                } else {
                    fragments[index] = new MomentsFragment();
                    fragment = fragments[index];
                    tran.add(R.id.external_view_empty, fragment);
                }
                break;
            case 3:
                if (fragments[index] != null) {
                    fragment = fragments[index];
                } else {
                    fragments[index] = new PersonFragment();
                    fragment = fragments[index];
                    tran.add(R.id.external_view_empty, fragment);
                }
                break;
            default:
                break;
        }
        Logger.getInstance().logDebug("fragment的实例对象：" + fragment);
        return fragment;
    }

    /**
     * Does not clear the previous tab's style, which is why tabClick calls resetTabStyle first.
     * The transaction is committed only when a fragment was found, and the tab is tracked in
     * analytics on every selection, including the initial one.
     */
    private void selectTab(int flag) {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        if (flag == 3) {
            this.currentGroupId = R.id.external_group_mine;
            mineLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlueGradient));
            mineIcon.setImageResource(R.mipmap.ic_tabbar_mine_sel);
            fragment = obtainFragment(3, tran);
            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.TabMine.toString());
        } else if (flag == 2) {
            this.currentGroupId = R.id.external_group_moments;
            momentsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorBlueGradient));
            momentsIcon.setImageResource(R.mipmap.ic_tabbar_moment_sel);
            fragment = obtainFragment(2, tran);
            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.TabMoments.toString());
        }
        if (fragment != null) {
            hideAllFragments(tran);
            // hideAllFragments also hides the target, and this show is queued after it, so the
            // target ends visible while the others stay hidden.
            tran.show(fragment);
            tran.commit();
        }
    }

    // hide fragments
    private void hideAllFragments(FragmentTransaction tran) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                tran.hide(fragments[i]);
            }
        }
    }

    public void tabClick(final View v) {
        // Is selected tab
        final int tabId = v.getId();
        // Re-clicking the current tab returns early, so it is not restyled, re-committed or
        // tracked again.
        if (tabId == currentGroupId) {
            return;
        }
        // Cocos's tabs
        if (isCocosTab(tabId)) {
            // Returns before resetTabStyle, so currentGroupId and the highlight still point at the
            // old native tab.
            AppActivity.quitOtherTaskAndSwitchCocosActivity(cocosTabIndex(tabId));
            return;
        }
        // Reset old tab's style
        resetTabStyle();

        // Ids other than moments and mine leave flag at -1; by then the old style has already been
        // reset.
        int flag = -1;
        if (tabId == R.id.external_group_moments) {
            flag = 2;
        } else if (tabId == R.id.external_group_mine) {
            flag = 3;
        }
        if (flag != -1) {
            selectTab(flag);
        }
    }

    private void resetTabStyle() {
        // 0 is the field's initial value, meaning no tab has been selected yet.
        if (currentGroupId == 0) {
            return;
        }
        if (currentGroupId == R.id.external_group_moments) {
            momentsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorText8));
            momentsIcon.setImageResource(R.mipmap.ic_tabbar_moment_nor);
        } else if (currentGroupId == R.id.external_group_mine) {
            mineLabel.setTextColor(ContextCompat.getColor(this, R.color.colorText8));
            mineIcon.setImageResource(R.mipmap.ic_tabbar_mine_nor);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The extras are copied so the exit callback can read them once and then drop them.
        reenterExtras = new Bundle(data.getExtras());
    }

    private void setupSharedElementCallback() {
        // only apply shared-element mapping on API 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On the way back, the mapping is rebuilt to point at the photo view the viewer
            // returned to.
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Stays -1 if the moments fragment was never created. A value of -1 from the
                    // fragment means no item is pending.
                    int momentPosition = -1;
                    if (fragments != null && fragments[1] != null) {
                        momentPosition = ((MomentsFragment) fragments[1]).pendingPosition;
                    }
                    if (reenterExtras != null) {
                        int imagePosition = reenterExtras.getInt("EXTRA_CURRENT_POSITION", 0);
                        reenterExtras = null;
                        // Clearing both collections drops the default mapping, so only the one
                        // view put below is transitioned, and an early return shares nothing.
                        sharedElements.clear();
                        names.clear();

                        if (momentPosition == -1) {
                            return;
                        }
                        RecyclerView.ViewHolder _viewHolder = ((MomentsFragment) fragments[1])
                                .recyclerView.findViewHolderForAdapterPosition(momentPosition);
                        if (_viewHolder == null) {
                            return;
                        }
                        // The row at the pending position is cast as a MomentImageViewHolder so
                        // the photo at imagePosition can be fetched.
                        MomentImageViewHolder holder = (MomentImageViewHolder) _viewHolder;
                        View sourceView = holder.getPhotoView(imagePosition);
                        if (sourceView == null) {
                            return;
                        }
                        // The name joins both positions, e.g. moment 3 and photo 1 give
                        // "share_3_1". reenterExtras is cleared as soon as it is read, so the
                        // early returns do not leave it set.
                        sharedElements.put(String.format("share_%s_%s", momentPosition, imagePosition), sourceView);
                    }
                }
            });
        }
    }

    private boolean isCocosTab(int tabId) {
        // Home and ranking are served by the Cocos activity rather than by a fragment.
        return tabId == R.id.external_group_home
                || tabId == R.id.external_group_ranking;
    }

    private int cocosTabIndex(int tabId) {
        // Home maps to 0 and ranking to 1; tabClick calls this only after isCocosTab, so -1 is not
        // reached from there.
        return tabId == R.id.external_group_home ? 0
                : tabId == R.id.external_group_ranking ? 1
                : -1;
    }
}
