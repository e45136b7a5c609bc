/*
 * Shows a user's profile header and a paged list of their moments, with extra controls when the
 * user is the one signed in. onCreate resolves whose page it is, styles the collapsing header and
 * starts both the profile load and the first page of moments. Scrolling to the bottom of the
 * NestedScrollView fetches the next page, keyed by the last moment's id, until a short page sets
 * noMoreData. The owner can change the cover by picking or shooting a photo, cropping it,
 * uploading it and then saving it on the server. A summary posted elsewhere arrives as an EventBus
 * JSON string and is merged into the list on the next onStart. Returns from a summary detail
 * screen update that row's like and comment counts.
 */
package com.dranevan.assetandroid.activity.summary;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailLinkActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.summary.EasyBeanCover;
import com.dranevan.assetandroid.bean.summary.RespAddSummary;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.ui.adapter.SummaryListAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.click.ThrottleClickListener;
import com.dranevan.assetandroid.common.ui.image.ImagePicker;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.BitmapUtil;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 我的动态页
public class MySummary2Activity extends ToolbarActivity
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Request code for opening a type-2 moment in SummaryDetail2Activity; its result is handled in
     * onActivityResult to refresh one row's counters.
     */
    private static final int REQUEST_CODE_CROP_COVER = 601;

    /**
     * True when the page belongs to the signed-in user; it decides whether the profile comes from
     * the session or the network, whether the menu and cover hint show, and whether the cover can
     * be clicked to change it.
     */
    private boolean isSelf;
    private long userId;
    private ASUserInfo userInfo;
    private NestedScrollView scrollView;
    private ImageView coverImage;
    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView bioText;
    private TextView hintText;
    private PopupWindow menuPopup;

    /**
     * Set before each moments request and cleared in both callbacks, so the bottom-of-scroll
     * listener cannot fire overlapping page loads.
     */
    private boolean loading = false;
    /**
     * Becomes true once a page returns fewer than pageSize items; it is never reset, so no further
     * pages are requested for this screen.
     */
    private boolean noMoreData = false;
    /**
     * Backing list shared with SummaryListAdapter; pages are appended here and the adapter is then
     * notified, so rows and this list stay index-aligned.
     */
    private List<RespSummeryListBean> summaryList = new ArrayList<>();
    private int pageSize = 10;
    private SummaryListAdapter adapter;
    private Handler handler;
    private RecyclerView recyclerView;

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView menuIcon;
    private TextView collapsedNicknameText;
    private ImageView backIcon;
    private TextView backText;

    /**
     * Held so the toolbar can be pushed down by the status bar height, since the window is laid
     * out under a transparent status bar.
     */
    private ViewGroup.MarginLayoutParams toolbarLayoutParams;
    private int statusBarHeight = 0;
    private Dialog dialog;
    /**
     * Camera output file and its Uri; cameraUri is later passed as the crop source once the camera
     * returns.
     */
    private File cameraFile;
    /**
     * Destination of the crop; uploadCover may replace it with a compressed copy, while coverUri
     * still points at the cropped file shown after a successful save.
     */
    private File coverFile;
    private Uri cameraUri;
    private Uri coverUri = null;

    /**
     * Set once a cover exists (loaded from the profile or newly saved); it tracks that the cover
     * hint has been hidden.
     */
    private boolean hasCover = false;

    /**
     * JSON of a newly added summary received over EventBus, held until onStart merges it into the
     * list.
     */
    private String pendingSummaryJson;
    private boolean pendingAdd = false;

    /**
     * Index written by hasSummary when it finds a match; onStart reads it right after, so the two
     * calls must stay together.
     */
    private int insertPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_summary);

        this.initializeToolbar(R.id.my_summary_tb, 0);
        this.initComonEventListener();

        // A missing or zero "uid" extra means the signed-in user's own page, so isSelf is true in
        // that case too.
        this.userId = this.getIntent().getLongExtra("uid", 0);
        if (this.userId == 0) {
            this.userId = UserSession.getInstance().getUid();
        }
        this.isSelf = this.userId == UserSession.getInstance().getUid();

        this.scrollView = this.findViewById(R.id.my_summary_nestSv);
        this.coverImage = this.findViewById(R.id.my_summary_iv_cover);
        this.avatarImage = this.findViewById(R.id.my_summary_civ_avatar);
        this.nicknameText = this.findViewById(R.id.my_summary_tv_nickname);
        this.collapsedNicknameText = this.findViewById(R.id.my_summary_tv_nickname2);
        this.bioText = this.findViewById(R.id.my_summary_tv_bio);
        this.hintText = this.findViewById(R.id.my_summary_tv_hint);
        this.coverImage.setOnClickListener(this);

        collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.my_summary_clp_toolbar);
        backIcon = (ImageView) findViewById(R.id.tb_tv_back1);
        backText = (TextView) findViewById(R.id.tb_tv_back2);
        menuIcon = (ImageView) findViewById(R.id.my_summary_iv_menu);
        menuIcon.setOnClickListener(this);

        if (!isSelf) {
            this.menuIcon.setVisibility(View.GONE);
            this.hintText.setVisibility(View.GONE);
        }

        // From API 21 the content is drawn behind a transparent status bar so the cover image
        // fills the top of the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Pushes the toolbar below the status bar so its icons are not covered; on older versions
        // the toolbar keeps its default position.
        if (Build.VERSION.SDK_INT > 18) {
            this.statusBarHeight = DisplayUtil.getStatusBarHeight(this);
            toolbarLayoutParams = (ViewGroup.MarginLayoutParams) mToolbarView.getLayoutParams();
            toolbarLayoutParams.setMargins(0, this.statusBarHeight, 0, 0);
            mToolbarView.setLayoutParams(toolbarLayoutParams);
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.my_summary_appBar);
        appBarLayout.addOnOffsetChangedListener(this);

        // initList must run before loadMoments, because the request sets the adapter's footer
        // state straight away.
        this.initList();
        this.loadUserProfile();

        // First page uses an empty "last" id, which the query builds as the start of the list.
        if (!loading) {
            loadMoments("");
        }

        // Tapping the toolbar scrolls the page back to the top; ThrottleClickListener limits how
        // often repeated taps act.
        this.findViewById(R.id.my_summary_tb).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });

        // Paired with the unregister in onDestroy; the registration lets onGetMessage receive
        // newly posted summary JSON.
        EventBus.getDefault().register(this);
    }

    /**
     * For the signed-in user the cached session profile is used at once; for anyone else the
     * profile is fetched by uid and bound when it arrives. A failed fetch leaves the header at its
     * layout defaults.
     */
    private void loadUserProfile() {
        if (this.isSelf) {
            this.userInfo = UserSession.getInstance().getUserInfo();
            this.bindProfile();
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("uid", Long.toString(this.userId));
            String url = ApiClient.buildQueryUrl("/user/profile", paramsMap);
            ApiClient.getInstance().request(HttpMothod.GET, url, paramsMap,
                    new ApiClient.JsonCallback() {
                        @Override
                        public void onSuccess(Map data) {
                            // The response map is serialized back to JSON and parsed into
                            // ASUserInfo, so field names in the response must match that bean.
                            String profileJson = JSON.toJSONString(data);
                            userInfo = JSON.parseObject(profileJson, ASUserInfo.class);
                            bindProfile();
                        }

                        @Override
                        public void onFailure(int apiCode, int statusCode, Map trackData) {

                        }
                    });
        }
    }

    /**
     * Fills the expanded and collapsed nickname, the bio, the avatar and the cover. Avatar and
     * cover load only when their URL is non-empty, so an empty URL keeps the placeholder or layout
     * image.
     */
    private void bindProfile() {
        this.nicknameText.setText(userInfo.getNickname());
        this.collapsedNicknameText.setText(userInfo.getNickname());
        this.bioText.setText(userInfo.getBio());

        if (this.avatarImage != null) {
            if (userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0) {
                // 加载头像
                Picasso.get().load(userInfo.getAvatar()).resize(80, 80)
                        .centerCrop().placeholder(R.drawable.ic_default_avatar).into(this.avatarImage);
            }
        }

        if (this.coverImage != null) {
            if (userInfo.getCover_of_moment() != null && userInfo.getCover_of_moment().length() > 0) {
                // 加载封面
                Picasso.get().load(userInfo.getCover_of_moment()).into(this.coverImage);
                // Once a cover exists the "set a cover" hint is hidden, but space for it is kept,
                // since INVISIBLE is used.
                hintText.setVisibility(View.INVISIBLE);
                hasCover = true;
            }
        }
    }

    /**
     * Merges a summary received through onGetMessage while this screen was in the background. The
     * JSON is mapped onto a list row as type 2 with zero likes and comments. If a row with the
     * same summary id exists it is replaced in place, otherwise it is added.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (pendingAdd == true) {
            RespAddSummary summary = JSON.parseObject(pendingSummaryJson, RespAddSummary.class);

            RespSummeryListBean respSummeryListBean = new RespSummeryListBean();
            respSummeryListBean.setSummaryTitle(summary.getTitle());
            respSummeryListBean.setCreated_at(summary.getCreated_time());
            respSummeryListBean.setThumb_up_count(0);
            respSummeryListBean.setComment_count(0);
            respSummeryListBean.setSummaryCoverUrl(summary.getCoverUrl());
            respSummeryListBean.setSummaryId(summary.getId());
            respSummeryListBean.setType(2);

            if (hasSummary(summary.getId())) {
                adapter.updateItem(respSummeryListBean, insertPosition);
            } else {
                adapter.addItem(respSummeryListBean);
            }
            // Cleared only after the merge, so a message that arrives while stopped is applied
            // exactly once on the next start.
            this.pendingAdd = false;
        }
    }

    /**
     * Linear search by summary id that also records the first matching index in insertPosition;
     * rows with a null summary id never match.
     */
    private boolean hasSummary(String summaryId) {
        for (int i = 0; i < summaryList.size(); i++) {
            if (summaryList.get(i).getSummaryId() != null &&
                    summaryList.get(i).getSummaryId().equals(summaryId)) {
                this.insertPosition = i;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; it only stores the JSON and flags it, leaving the list change
     * to onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        this.pendingSummaryJson = message;
        this.pendingAdd = true;
    }

    /**
     * Switches the header between three looks from the AppBarLayout offset. An offset of 0 means
     * fully expanded. An absolute offset at or past the total scroll range means fully collapsed;
     * for example, an offset of -300 with a range of 300 counts as collapsed. Anything between is
     * treated like the expanded look.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (0 == verticalOffset) {
            // “刚好完全展开”
            Logger.getInstance().logDebug("展开状态");
            this.collapsingToolbar.setContentScrim(null);
            this.backIcon.setImageResource(R.drawable.back_white);
            this.backText.setTextColor(this.getResources().getColor(R.color.white));
            this.collapsedNicknameText.setVisibility(View.INVISIBLE);
            this.nicknameText.setVisibility(View.VISIBLE);
            this.bioText.setVisibility(View.VISIBLE);
            this.avatarImage.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.more_white);
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // “刚好完全折叠“
            Logger.getInstance().logDebug("折叠状态");
            // Collapsed: a white scrim replaces the cover, so icons and back text switch to dark
            // variants and the small nickname replaces the large profile block.
            this.collapsingToolbar.setContentScrimResource(R.color.white);
            backIcon.setImageResource(R.drawable.navbar_left);
            this.backText.setTextColor(this.getResources().getColor(R.color.colorDefault));
            this.collapsedNicknameText.setVisibility(View.VISIBLE);
            this.nicknameText.setVisibility(View.INVISIBLE);
            this.bioText.setVisibility(View.INVISIBLE);
            this.avatarImage.setVisibility(View.INVISIBLE);
            menuIcon.setImageResource(R.drawable.more_black);
            // The light-status-bar flag asks for dark status bar icons over the white scrim, while
            // keeping the layout drawn under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // “展开折叠，中间状态”
            Logger.getInstance().logDebug("中间状态");
            // The intermediate state uses the same styling as the expanded one, so the dark look
            // only appears once the bar is fully collapsed.
            this.collapsingToolbar.setContentScrim(null);
            this.backIcon.setImageResource(R.drawable.back_white);
            this.backText.setTextColor(this.getResources().getColor(R.color.white));
            this.collapsedNicknameText.setVisibility(View.INVISIBLE);
            this.nicknameText.setVisibility(View.VISIBLE);
            this.bioText.setVisibility(View.VISIBLE);
            this.avatarImage.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.more_white);
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Wires the RecyclerView to summaryList and adds paging on the outer NestedScrollView, which
     * does the scrolling. It also routes row taps to openMoment and delete taps to deleteMoment.
     */
    private void initList() {

        recyclerView = (RecyclerView) this.findViewById(R.id.my_summary_rv);
        adapter = new SummaryListAdapter(this, summaryList, isSelf);
        handler = new Handler();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only when scrolled exactly to the bottom: content height minus viewport
                // height. For example, content 2400 and viewport 1600 trigger at scrollY 1600.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (!noMoreData && !loading) {
                        // The next page is keyed by the id of the last loaded moment, so pages
                        // must be appended in server order.
                        String lastMomentId = summaryList.get(summaryList.size() - 1).getId();
                        loadMoments(lastMomentId);
                    }
                }
            }
        });

        adapter.setItemActionListener(new SummaryListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(String momentId, int momentType, String summaryId, String summaryCoverUrl) {
                openMoment(momentId, momentType, summaryId, summaryCoverUrl);
            }

            @Override
            public void onDeleteClick(int position) {
                String momentId = summaryList.get(position).getId();
                deleteMoment(momentId, position);
            }
        });
    }

    /**
     * Marks a load as in progress and asks for pageSize moments of this user after the given
     * moment id. An empty id asks for the first page.
     */
    private void loadMoments(String lastMomentId) {
        this.loading = true;

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("per_page", "" + this.pageSize);
        queryMap.put("last", lastMomentId);

        String url = ApiClient.buildQueryUrl("/moments/user/" + this.userId, queryMap);
        this.requestMoments(url);
    }

    /**
     * The footer shows loading first, then either "loaded" or "no more" after the page is
     * appended. A failed request only clears loading, so the same page can be tried again on the
     * next scroll to the bottom.
     */
    private void requestMoments(String url) {
        // "加载中"
        this.adapter.setFooterState(1);

        ApiClient.getInstance().request(HttpMothod.GET, url, null,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map data) {
                        // Must run before the footer check, because appendSummaries is what sets
                        // noMoreData.
                        appendSummaries(data);

                        if (!noMoreData) {
                            // "加载完成"
                            adapter.setFooterState(2);
                            adapter.notifyDataSetChanged();
                        } else {
                            // "没有更多了"
                            adapter.setFooterState(3);
                            adapter.notifyDataSetChanged();
                        }

                        loading = false;
                    }

                    @Override
                    public void onFailure(int apiCode, int statusCode, Map trackData) {
                        loading = false;
                    }
                });
    }

    /**
     * Converts the response map to a fastjson object and appends each element of "moments" as a
     * list bean. Fewer items than pageSize marks the end. For example, 7 of 10 sets noMoreData. A
     * full page of 10 leaves paging on, and an empty next page then ends it.
     */
    private void appendSummaries(Map data) {

        JSONObject dataJsonObj = JSONObject.parseObject(JSON.toJSONString(data));

        JSONArray momentArray = dataJsonObj.getJSONArray("moments");

        if (momentArray.size() < this.pageSize) {
            // reached the end
            this.noMoreData = true;
        }

        for (int i = 0; i < momentArray.size(); i++) {

            JSONObject summaryJsonObj = momentArray.getJSONObject(i);
            RespSummeryListBean summary = JSON.toJavaObject(summaryJsonObj, RespSummeryListBean.class);

            this.summaryList.add(summary);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return super.onMenuItemClick(item);
    }

    /**
     * Single click handler for the cover, the cover dialog buttons, the menu icon and the popup
     * items. Ids not matched here go to the parent activity.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Only the owner may change the cover; for others a tap on the cover does nothing here.
        if (viewId == R.id.my_summary_iv_cover) {
            if (isSelf) {
                this.showCoverDialog();
            }
        } else if (viewId == R.id.dialog_fromAlbum) {
            dialog.dismiss();
            ImagePicker.pickImage(this);
        } else if (viewId == R.id.dialog_fromCamera) {
            dialog.dismiss();
            // A fresh, time-stamped file in the external cache receives the camera photo, so
            // earlier captures are not overwritten.
            this.cameraFile = new File(getExternalCacheDir(),
                    "cover" + System.currentTimeMillis() + ".jpg");
            this.cameraUri = ImagePicker.createOutputUri(this, cameraFile);
            ImagePicker.captureImage(this, cameraFile, cameraUri);
        } else if (viewId == R.id.dialog_cancel) {
            dialog.dismiss();
        } else if (viewId == R.id.my_summary_iv_menu) {
            this.showMenu();
        } else if (viewId == R.id.my_summary_menu_log) {
            this.menuPopup.dismiss();
            this.openEditSummary();
        } else if (viewId == R.id.my_summary_menu_history) {
            this.menuPopup.dismiss();
            this.openHistory();
        } else if (viewId == R.id.my_summary_menu_setting) {
            this.menuPopup.dismiss();
            this.openSettings();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Handles permission results for request codes 4 and 5, noted below as camera and album. When
     * granted, the action starts again; otherwise a toast explains the missing permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // camera permission
            case 4: {
                boolean granted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (granted) {
                    // Same time-stamped camera file setup as in onClick, repeated because the
                    // first attempt was waiting for permission.
                    this.cameraFile = new File(getExternalCacheDir(),
                            "cover" + System.currentTimeMillis() + ".jpg");
                    this.cameraUri = ImagePicker.createOutputUri(this, cameraFile);
                    ImagePicker.openCamera(this, this.cameraFile, this.cameraUri);
                } else {
                    this.showLongToast(this,
                            getResources().getString(R.string.app_tips_permissions_camera));
                }
                break;
            }
            // album permission
            case 5: {
                boolean granted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    ImagePicker.openGallery(this);
                } else {
                    this.showLongToast(this,
                            getResources().getString(R.string.app_tips_permissions_album));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Chains the cover flow: an album pick (2) or camera shot (1) goes to cropping into a new
     * file, and code 69 is handled as the end of cropping, which starts the upload. Code 601
     * carries updated like and comment counts back from the summary detail screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // picked from album
            case 2: {
                if (resultCode == RESULT_OK) {
                    this.coverFile = AvatarFileUtils.createImageFile(this, "cover");
                    this.coverUri = Uri.fromFile(this.coverFile);
                    // Album images are cropped with the ratio arguments 375 and 211. The camera
                    // branch below calls cropImage without a ratio.
                    ImagePicker.cropImageWithRatio(this, data.getData(), this.coverUri, 375, 211);
                }
                break;
            }
            // taken with camera
            case 1: {
                if (resultCode == RESULT_OK) {
                    this.coverFile = AvatarFileUtils.createImageFile(this, "cover");
                    this.coverUri = Uri.fromFile(this.coverFile);
                    ImagePicker.cropImage(this, this.cameraUri, this.coverUri);
                }
                break;
            }
            // crop finished
            case 69: {
                if (resultCode == RESULT_OK) {
                    // The cover dialog is dismissed here as well, so the dialog field must still
                    // hold the dialog created by showCoverDialog.
                    dialog.dismiss();
                    this.uploadCover();
                }
                break;
            }
            // 从动态内容页返回的，刷新当前item
            case REQUEST_CODE_CROP_COVER: {
                if (resultCode == RESULT_OK && data != null) {
                    String momentId = data.getStringExtra("MOMENT_ID");
                    boolean momentThumbUp = data.getBooleanExtra("MOMENT_THUMB_UP", false);
                    int momentThumbUpCount = data.getIntExtra("MOMENT_THUMB_UP_COUNT", 0);
                    int momentCommentCount = data.getIntExtra("MOMENT_COMMENT_COUNT", 0);

                    // Rows are matched by moment id rather than position, because the list may
                    // have been paged or changed while the detail screen was open.
                    int position = -1;
                    for (int i = 0; i < summaryList.size(); i++) {
                        if (TextUtils.equals(summaryList.get(i).getId(), momentId)) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        this.summaryList.get(position).setThumb_up(momentThumbUp);
                        this.summaryList.get(position).setThumb_up_count(momentThumbUpCount);
                        this.summaryList.get(position).setComment_count(momentCommentCount);
                        adapter.notifyItemChanged(position);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uploads the cropped cover under the "moments" scope. Files over 500 * 1024 = 512000 bytes
     * are first re-saved as JPEG at quality 70; for example, a 600 KB crop (614400 bytes) is
     * recompressed and a 400 KB one is sent as is. On success the first returned file name and URL
     * are passed to saveCover.
     */
    private void uploadCover() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("scope", "moments");
        if (this.coverFile.length() > 500 * 1024) {
            String compressedPath =
                    BitmapUtil.saveBitmap(this.coverFile.getPath(),
                            null, Bitmap.CompressFormat.JPEG, 70, true, null);
            this.coverFile = new File(compressedPath);
        }
        ApiClient.getInstance().uploadFile("/common/upload-files-scope",
                this.coverFile, paramsMap, "files", ApiClient.MEDIA_TYPE_MULTIPART,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String httpResponse) {
                        EasyBeanCover easyBeanCover =
                                JsonUtils.parseObject(httpResponse, EasyBeanCover.class);
                        EasyBeanCover.FileUrl[] fileUrls = easyBeanCover.getFiles_url();
                        String coverName = fileUrls[0].getName();
                        String coverUrl = fileUrls[0].getUrl();

                        saveCover(coverName, coverUrl);
                    }

                    @Override
                    public void onFailure(int apiCode, int statusCode, String httpResponse) {
                        showShortToast(MySummary2Activity.this, "封面上传失败");
                    }
                });
    }

    /**
     * Saves the uploaded file name as the user's moments cover. On success it stores the URL in
     * the session profile, shows the local cropped image through coverUri instead of downloading
     * it again, and hides the hint. A failure is silent.
     */
    private void saveCover(String coverName, String coverUrl) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cover", coverName);

        ApiClient.getInstance().request(HttpMothod.POST, "/moments/user/cover", paramsMap,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map data) {
                        // An empty or null URL leaves the cached session cover unchanged, even
                        // though the on-screen image is still updated.
                        if (coverUrl != null && coverUrl.length() > 0) {
                            UserSession.getInstance().getUserInfo().setCover_of_moment(coverUrl);
                        }

                        coverImage.setImageURI(coverUri);
                        showShortToast(MySummary2Activity.this, "封面上传成功");
                        hintText.setVisibility(View.INVISIBLE);
                        hasCover = true;
                    }

                    @Override
                    public void onFailure(int apiCode, int statusCode, Map trackData) {

                    }
                });
    }

    /**
     * Uses reflection to call setOptionalIconsVisible(true) on a MenuBuilder so that icons appear
     * in overflow menus. If the method cannot be found or called, the stack trace is printed and
     * the menu opens without icons.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null && menu.getClass().getSimpleName().
                equalsIgnoreCase("MenuBuilder")) {
            try {
                Method m = menu.getClass().
                        getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Builds a fresh bottom-sheet dialog each time and stores it in dialog, which onClick and
     * onActivityResult later dismiss. All three buttons report back through onClick.
     */
    private void showCoverDialog() {
        this.dialog = new Dialog(this, R.style.BottomDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.dialog_content_circle2, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.dialog_fromAlbum).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_fromCamera).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        this.setDialogWidthMathParent(dialog);
        dialog.show();
    }

    /**
     * Creates a new focusable popup under the menu icon for each tap. Focus and outside-touch are
     * enabled so that a tap elsewhere closes it. menuPopup keeps the latest one for onClick to
     * dismiss.
     */
    private void showMenu() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View menuView = inflater.inflate(R.layout.dialog_my_summary_menu, null);

        menuView.findViewById(R.id.my_summary_menu_log).setOnClickListener(this);
        menuView.findViewById(R.id.my_summary_menu_history).setOnClickListener(this);
        menuView.findViewById(R.id.my_summary_menu_setting).setOnClickListener(this);

        this.menuPopup = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.menuPopup.setFocusable(true);
        this.menuPopup.setTouchable(true);
        this.menuPopup.setOutsideTouchable(true);

        this.menuPopup.showAsDropDown(menuIcon, 0, 0);
    }

    // 编辑动态
    private void openEditSummary() {
        Intent intent = new Intent(this, EditSummaryActivity.class);
        startActivity(intent);
    }

    // 历史信息
    private void openHistory() {
        Intent intent = new Intent(this, HistoryMsgActivity.class);
        startActivity(intent);
    }

    // 设置
    private void openSettings() {
        // Opens payment settings with mode 3 and the bargain fee held in AppState.
        PaymentSettingActivity.start(this, 3,
                null, null, AppState.getInstance().getBargainFee(), 0);
    }

    // 动态页
    private void openMoment(String momentId, int momentType, String summaryId, String summaryCoverUrl) {
        // Dispatches on the moment type from the row: 1 opens the image detail, 3 the link detail,
        // and 2 opens the summary detail for a result. Any other type is ignored.
        switch (momentType) {
            case 1: {
                MomentsDetailImageActivity.start(this, momentId, summaryCoverUrl);
            }
            break;
            case 2: {
                Intent intent = new Intent(this, SummaryDetail2Activity.class);
                intent.putExtra("SUMMARY_ID", summaryId);
                intent.putExtra("MOMENT_ID", momentId);
                // Only summary moments are started for a result, so only they send counts back to
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_CROP_COVER);
            }
            break;
            case 3: {
                MomentsDetailLinkActivity.start(this, momentId, summaryCoverUrl);
            }
            break;
            default:
                break;
        }
    }

    // 删除动态
    private void deleteMoment(String momentId, int position) {
        // The row is removed only after the server confirms, at the position the moment id holds
        // at that time.
        ApiClient.getInstance().request(HttpMothod.DELETE, "/moments/" + momentId, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                for (int i = 0; i < summaryList.size(); i++) {
                    if (TextUtils.equals(summaryList.get(i).getId(), momentId)) {
                        adapter.removeItem(i);
                        break;
                    }
                }
                // After a successful delete, a local broadcast with the refresh action is sent so
                // that any receiver registered for it can reload its moments.
                sendRefreshBroadcast();
            }

            @Override
            public void onFailure(int apiCode, int statusCode, Map trackData) {

            }
        });
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers in this app's process that
     * are registered for this action string.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent("com.dranevan.assetandroid_REFRESH_MOMENTS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
