/*
 * Shows one summary post. The post comes either as JSON from the launching intent or from the
 * server by id. Its author, title, counts and cover images are bound into a collapsing header, and
 * its rich content is split off the main thread and then inserted into a RichTextView. Below the
 * post, a paged comment list grows when the scroll view reaches its bottom, and a bottom dialog
 * lists the users who gave a thumb-up. Thumb toggles and new comments change the in-memory summary
 * counters, and finishWithResult returns those counters to the caller. A comment must pass a
 * server text check first and may need a paid fee; the page can also be drawn into a bitmap to
 * save or share.
 */
package com.dranevan.assetandroid.activity.summary;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.AccPayActivity;
import com.dranevan.assetandroid.activity.gamereport.FinancialSheetGameActivity;
import com.dranevan.assetandroid.bean.CommentFee;
import com.dranevan.assetandroid.bean.moment.ThumbUser;
import com.dranevan.assetandroid.bean.summary.Comment;
import com.dranevan.assetandroid.bean.summary.EasyUser;
import com.dranevan.assetandroid.bean.summary.RespAddSummary;
import com.dranevan.assetandroid.common.adapter.CommentAdapter;
import com.dranevan.assetandroid.common.adapter.ThumbUserAdapter;
import com.dranevan.assetandroid.common.richtext.RichTextView;
import com.dranevan.assetandroid.common.richtext.util.EditorSizeUtil;
import com.dranevan.assetandroid.common.richtext.util.HtmlImageParser;
import com.dranevan.assetandroid.common.ui.customview.CircleImageView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DateUtil;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.ImageSaveUtil;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Members used here but not declared in this class, such as wallet, fetchWallet, showPayDialog,
 * mToolbarView and the toast and loading helpers, come from the superclass chain. The class
 * listens to app bar offsets to restyle the toolbar, and it receives row callbacks from
 * CommentAdapter through CommentActionListener.
 */
public class SummaryDetail2Activity extends AccPayActivity implements AppBarLayout.OnOffsetChangedListener, CommentAdapter.CommentActionListener {

    /**
     * A new share dialog replaces this one on every showShareDialog call. onClick dismisses it
     * from the share buttons, which only exist inside it.
     */
    private Dialog shareDialog;
    /**
     * Created in showMenu, which only runs for the author. The share and edit entries dismiss it
     * before they act.
     */
    private PopupWindow menuPopup;
    private ImageView menuIcon;
    private ImageView coverImage;
    private ImageView coverImage2;
    private ImageView qrcodeImage;
    private ImageView backIcon;
    private TextView backText;
    private CircleImageView avatarImage;
    private CircleImageView avatarImage2;
    private TextView authorNameTop;
    private TextView authorNameToolbar;
    private TextView authorNameBottom;
    private TextView titleView;
    private TextView timeView;
    private RichTextView contentView;
    private TextView readsView;
    private TextView thumbsView;
    private LinearLayout watchFinancialLayout;
    private ImageView thumbIcon;
    private ImageView commentIcon;
    private TextView commentsView;
    private TextView accCommentText;
    private RelativeLayout coverLayout;
    private View qrcodeContainer;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout accCommentLayout;
    /**
     * Raw JSON of the current summary, set from the intent or from the loadSummary response.
     * openEditor passes it on unchanged.
     */
    private String summaryJson;
    /**
     * Null until the intent JSON is parsed or loadSummary succeeds. The thumb, dialog and result
     * code check it before use.
     */
    private RespAddSummary summary;
    /**
     * Boxed so it stays null until loadCommentFee answers; every reader treats null the same as
     * false, which means a free comment.
     */
    private Boolean needPay;
    /**
     * Starts as a default with fee "0" in loadSummaryFromIntent, so onCommentClick can format the
     * fee text before the server replies.
     */
    private CommentFee commentFee;
    /**
     * Set in bindSummary. It decides whether the menu icon opens the author popup or goes straight
     * to the share dialog.
     */
    private boolean isAuthor = false;

    protected String summaryId;
    /**
     * Only read back in finishWithResult, which returns it to the caller with the updated
     * counters.
     */
    private String momentId;

    protected RecyclerView commentRecycler;
    protected CommentAdapter commentAdapter;
    /**
     * Shared with CommentAdapter. loadComments appends to it, and its last element's id is the
     * paging cursor for the next page.
     */
    protected ArrayList<Comment> comments = new ArrayList<>();
    protected EditText commentEditText;
    protected Dialog commentDialog;
    protected Dialog thumbDialog;
    protected ImageView thumbDialogIcon;
    protected TextView thumbDialogCount;
    protected TextView noThumbText;
    protected RecyclerView thumbUsersRecycler;
    /**
     * Stays null until the thumb dialog is first built; toggleThumb checks for null before it
     * edits the list.
     */
    protected ArrayList<ThumbUser> thumbUsers;
    protected ThumbUserAdapter thumbUsersAdapter;
    /**
     * Paging flags: the scroll listener only requests a page when hasMoreComments is true and
     * isLoadingComments is false.
     */
    protected boolean isLoadingComments = false;
    protected boolean hasMoreComments = false;
    protected boolean hasMoreThumbUsers = false;
    protected boolean isLoadingThumbUsers = false;
    /**
     * Guards toggleThumb so repeated taps send no second request while one is still in flight.
     */
    private boolean isTogglingThumb = false;
    /**
     * Kept in a field because Picasso holds Target references weakly; a target held only by a
     * local variable could be collected before the bitmap arrives.
     */
    private Target qrcodeTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeToolbar and the findViewById calls below can
        // find their views.
        setContentView(R.layout.activity_summary_detail2);
        initializeToolbar(R.id.summary_detail_tb, R.menu.menu_summary_detail);

        initComonEventListener();

        // Lets the layout draw under a transparent status bar, so the cover image reaches the top
        // edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Because the layout is full screen, the toolbar is pushed down by the status bar height;
        // otherwise it would sit under the status bar icons.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mToolbarView.getLayoutParams();
            p.setMargins(0, statusBarHeight, 0, 0);
            mToolbarView.setLayoutParams(p);
        }

        ((AppBarLayout) findViewById(R.id.summary_detail_appBar)).addOnOffsetChangedListener(this);
        menuIcon = (ImageView) findViewById(R.id.summary_detail_iv_menu);
        menuIcon.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.summary_detail_iv_cover);
        avatarImage = (CircleImageView) findViewById(R.id.summary_detail_civ_avatar);
        authorNameTop = (TextView) findViewById(R.id.summary_detail_tv_nickname);
        authorNameToolbar = (TextView) findViewById(R.id.summary_detail_tv_nickname2);
        authorNameBottom = (TextView) findViewById(R.id.summary_detail_tv_nickname3);
        titleView = (TextView) findViewById(R.id.summary_detail_tv_title);
        timeView = (TextView) findViewById(R.id.summary_detail_tv_time);
        contentView = (RichTextView) findViewById(R.id.summary_detail_tv_content);
        readsView = (TextView) findViewById(R.id.summary_detail_tv_reads);
        thumbsView = (TextView) findViewById(R.id.summary_detail_tv_thumbs);
        watchFinancialLayout = (LinearLayout) findViewById(R.id.summary_detail_ll_watch_financial);
        thumbIcon = (ImageView) findViewById(R.id.summary_detail_iv_thumb);
        commentIcon = (ImageView) findViewById(R.id.summary_detail_iv_comment);
        commentsView = (TextView) findViewById(R.id.summary_detail_tv_comments);

        coverImage2 = (ImageView) findViewById(R.id.summary_detail_iv_cover2);
        avatarImage2 = (CircleImageView) findViewById(R.id.summary_detail_civ_avatar2);
        qrcodeContainer = findViewById(R.id.summary_detail_iv_qrcode_container);
        qrcodeImage = (ImageView) findViewById(R.id.summary_detail_iv_qrcode);
        coverLayout = findViewById(R.id.summary_detail_rl_cover);
        collapsingToolbar = findViewById(R.id.summary_detail_clp_toolbar);

        backIcon = findViewById(R.id.tb_tv_back1);
        backText = findViewById(R.id.tb_tv_back2);
        accCommentLayout = findViewById(R.id.summary_detail_ll_acc_comment);
        accCommentText = findViewById(R.id.summary_detail_tv_acc_comment);
        accCommentLayout.setOnClickListener(this);

        // Order matters: the adapter must exist before loadSummaryFromIntent calls loadComments,
        // which sets the footer state on it.
        initCommentList();
        loadSummaryFromIntent();
        loadQrcode();

        thumbIcon.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        // A long press opens the thumb-up user dialog. Returning true consumes the event, so the
        // click listener does not also toggle the thumb.
        thumbIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showThumbDialog();
                return true;
            }
        });
        titleView.setFocusableInTouchMode(true);

        findViewById(R.id.summary_detail_scrollview).setOnScrollChangeListener(this.onScrollChanged());
    }

    /**
     * Asks for the next page only when scrollY equals the child's measured height minus the
     * viewport height, which is the exact bottom. For example, with a 3000 px child and an 1800 px
     * viewport, it fires at scrollY 1200. The flags block a second request while one is loading
     * and after the last page.
     */
    private View.OnScrollChangeListener onScrollChanged() {
        return (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            NestedScrollView scrollView = (NestedScrollView) v;

            // 加载更多评论
            if (scrollY == scrollView.getChildAt(0).getMeasuredHeight()
                    - scrollView.getMeasuredHeight() && hasMoreComments && !isLoadingComments) {
                // The cursor is the id of the last loaded comment; an empty list leaves it null,
                // which requests the first page.
                String lastCommentId = null;
                if (this.comments.size() > 0) {
                    Comment lastComment = comments.get(comments.size() - 1);
                    lastCommentId = lastComment.getId();
                }
                loadComments(summaryId, lastCommentId);
            }
        };
    }

    /**
     * The dialog is built once and reused. Later calls only show it again, and the thumb user list
     * is fetched only on that first build. It does nothing while the summary is not loaded.
     */
    private void showThumbDialog() {
        if (summary == null) {
            return;
        }

        if (thumbDialog != null) {
            thumbDialog.show();
            return;
        }

        thumbDialog = new Dialog(this, R.style.BottomDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_thumb_up, null);
        thumbDialog.setContentView(dialogView);

        thumbDialogIcon = dialogView.findViewById(R.id.dialog_iv_thumb);
        thumbDialogCount = dialogView.findViewById(R.id.dialog_tv_thumbs);
        noThumbText = dialogView.findViewById(R.id.dialog_tv_no_thumb);
        thumbUsersRecycler = dialogView.findViewById(R.id.dialog_rv_thumbs);

        // initThumbUsersList creates thumbUsers, so from here on toggleThumb also adds or removes
        // the current user in the dialog's list.
        initThumbUsersList();
        if (!isLoadingThumbUsers) {
            loadThumbUsers((String) null);
        }

        thumbDialogIcon.setOnClickListener(this);

        // Apply disabled or enabled thumbs on icon
        if (summary.getThumb_up_count() != 0) {
            thumbDialogCount.setText(String.valueOf(summary.getThumb_up_count()));
        }
        if (summary.isThumb_up()) {
            thumbDialogIcon.setImageResource(R.drawable.thumbup_sel);
        } else {
            thumbDialogIcon.setImageResource(R.drawable.thumbup_nor);
        }

        // A touch outside closes the dialog; it stays in the field, so the next long press shows
        // it again.
        thumbDialog.setCanceledOnTouchOutside(true);
        thumbDialog.getWindow().setGravity(Gravity.BOTTOM);
        thumbDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(thumbDialog);
        thumbDialog.show();
    }

    private void initThumbUsersList() {
        // Five users per row. A fresh list and adapter are made here, which only happens once, on
        // the first dialog build.
        thumbUsersRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        thumbUsers = new ArrayList<>();
        thumbUsersAdapter = new ThumbUserAdapter(this, thumbUsers);
        thumbUsersRecycler.setAdapter(thumbUsersAdapter);
    }

    /**
     * Requests one page of thumb-up users; a null lastUser asks for the first page. onSuccess
     * appends the parsed ThumbUser entries to the shared list and refreshes the grid.
     * isLoadingThumbUsers is set true before the request and cleared in onFailure.
     */
    private void loadThumbUsers(String lastUser) {
        isLoadingThumbUsers = true;

        Map<String, String> params = new HashMap<>();
        // The page size of 100 matches the "fewer than 100" last-page check in onSuccess.
        params.put("per_page", Long.toString(100));
        if (lastUser != null) {
            params.put("last", lastUser);
        }

        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl(String.format("/summaries/v2/%s/thumb-up/users", summaryId), params), null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {
                isLoadingThumbUsers = false;
            }

            @Override
            public void onSuccess(Map data) {
                // The Map is turned back into JSON text so fastjson's JSONObject accessors can
                // read the "thumb_up" array.
                JSONArray moments = JSONObject.parseObject(JSON.toJSONString(data)).getJSONArray("thumb_up");

                // An empty page shows the "no thumbs" text.
                if (moments.size() == 0) {
                    noThumbText.setVisibility(View.VISIBLE);
                }

                // A page shorter than the requested 100 means there is nothing after it.
                if (moments.size() < 100) {
                    hasMoreThumbUsers = false;
                }

                for (int i = 0; i < moments.size(); i++) {
                    ThumbUser thumbUser = JSON.toJavaObject(moments.getJSONObject(i), ThumbUser.class);
                    thumbUsers.add(thumbUser);
                }
                thumbUsersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the inverse of the current thumb state, but the "thumb_up" value in the reply decides
     * the new state. The count is changed locally by one instead of being fetched again: a count
     * of 4 with a reply of true becomes 5, and with false becomes 3. The header, the thumb dialog
     * and its user list are then brought into line with that state.
     */
    private void toggleThumb() {
        if (summary == null || isTogglingThumb) {
            return;
        }
        // Set before the request and cleared in both callbacks, so the guard above lifts once the
        // server answers.
        isTogglingThumb = true;
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_thumb.toString());
        Map<String, Object> data = new HashMap<>();
        data.put("thumb_up", !summary.isThumb_up());

        ApiClient.getInstance().request(HttpMothod.PUT, String.format("/summaries/v2/%s/thumb-up", summaryId), data, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                isTogglingThumb = false;
                if (data != null) {
                    boolean thumbUp = (boolean) data.get("thumb_up");

                    // 改变点赞图标
                    if (thumbUp) {
                        thumbIcon.setImageResource(R.drawable.thumbup_sel);
                    } else {
                        thumbIcon.setImageResource(R.drawable.thumbup_nor);
                    }

                    // 更新总结点赞数，加点赞用户
                    SummaryDetail2Activity.this.summary.setThumb_up(thumbUp);
                    int thumbUpCount = SummaryDetail2Activity.this.summary.getThumb_up_count();
                    int change = thumbUp ? 1 : -1;
                    thumbUpCount += change;
                    SummaryDetail2Activity.this.summary.setThumb_up_count(thumbUpCount);

                    // 更新点赞数
                    if (thumbUpCount == 0) {
                        thumbsView.setText("");
                    } else {
                        thumbsView.setText(String.valueOf(thumbUpCount));
                    }

                    // 取消点赞时删除用户，添加点赞用户
                    if (thumbUsers != null) {
                        if (!thumbUp) {
                            // 删除点赞用户
                            long uid = UserSession.getInstance().getUid();
                            boolean exists = false;
                            int idx = 0;
                            // idx is declared outside the loop so its value survives the break and
                            // can be used in the remove below.
                            for (idx = 0; idx < thumbUsers.size(); idx++) {
                                ThumbUser thumbUser = thumbUsers.get(idx);
                                if (uid == thumbUser.getUser().getUid()) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists) {
                                thumbUsers.remove(idx);
                            }

                            if (thumbUsersAdapter != null) {
                                thumbUsersAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // 添加点赞用户
                            ThumbUser u = new ThumbUser();
                            u.setUser(new EasyUser(UserSession.getInstance().getUid(),
                                    UserSession.getInstance().getUserInfo().getNickname(),
                                    UserSession.getInstance().getUserInfo().getAvatar()));
                            thumbUsers.add(u);
                            if (thumbUsersAdapter != null) {
                                thumbUsersAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // 更新thumb dialog
                    if (thumbDialog != null) {

                        // 改变点赞图标
                        if (thumbUp) {
                            thumbDialogIcon.setImageResource(R.drawable.thumbup_sel);
                        } else {
                            thumbDialogIcon.setImageResource(R.drawable.thumbup_nor);
                        }

                        // 更新点赞数
                        if (thumbUpCount == 0) {
                            thumbDialogCount.setText("");
                            noThumbText.setVisibility(View.VISIBLE);
                            thumbUsersRecycler.setVisibility(View.GONE);
                        } else {
                            thumbDialogCount.setText(String.valueOf(thumbUpCount));
                            noThumbText.setVisibility(View.GONE);
                            thumbUsersRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {
                // On failure the state, counts and icons stay as they were; only a toast is shown.
                isTogglingThumb = false;
                showShortToast(SummaryDetail2Activity.this, "请求失败");
            }
        });
    }

    private void initCommentList() {
        // The adapter wraps the shared comments list, and this activity receives its user, reply
        // and comment clicks.
        commentAdapter = new CommentAdapter(this, comments);
        commentAdapter.setListener(this);
        commentRecycler = (RecyclerView) findViewById(R.id.detail_common_rv_comment);
        LinearLayoutManager commentListLayoutManager = new LinearLayoutManager(this);
        commentListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(commentListLayoutManager);
        commentRecycler.setAdapter(commentAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes the getIntent() calls in onResume and finishWithResult see
        // its extras, not those of the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 总结编辑成功后重新加载
        if (getIntent().getBooleanExtra("IS_EDIT", false)) {
            getIntent().removeExtra("IS_EDIT"); // the edit's answer is bound once
            summaryJson = getIntent().getStringExtra("SUMMARY_DETAIL");
            if (!TextUtils.isEmpty(summaryJson)) {
                summary = JSON.parseObject(summaryJson, RespAddSummary.class);
                summaryId = summary.getId();
                loadCommentFee();
                bindSummary();
            }
        }
    }

    protected void loadSummaryFromIntent() {
        // Default fee data lets onCommentClick format its fee text before loadCommentFee answers.
        commentFee = new CommentFee();
        commentFee.setNeed_pay(false);
        commentFee.setFee("0");
        // Inherited wallet request; submitComment later reads the wallet balance for paid
        // comments.
        fetchWallet();

        summaryId = getIntent().getStringExtra("SUMMARY_ID");
        momentId = getIntent().getStringExtra("MOMENT_ID");
        summaryJson = getIntent().getStringExtra("SUMMARY_DETAIL");

        // A JSON summary in the intent takes precedence over SUMMARY_ID, and summaryId is then
        // overwritten from the parsed summary. Comments are requested here in both branches.
        if (!TextUtils.isEmpty(summaryJson)) {
            summary = JSON.parseObject(summaryJson, RespAddSummary.class);
            summaryId = summary.getId();
            loadCommentFee();
            bindSummary();
            loadComments(summaryId, null);
        } else {
            // Here loadSummary fills summary later, while loadComments uses the SUMMARY_ID extra
            // at once.
            loadSummary(summaryId);
            loadComments(summaryId, null);
        }
    }

    /**
     * Reads summary.getAuthorId(), so it must run after summary is set; every caller here sets it
     * first. A fee is needed only when need_pay is true and the fee parses above zero: need_pay
     * true with fee "0" gives needPay false. A failed request leaves needPay as it was, null on
     * first load, so comments stay free.
     */
    private void loadCommentFee(){
        ApiClient.getInstance().request(HttpMothod.GET, String.format("/user/%s/dyn-comment-fee", summary.getAuthorId()), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                if (result != null) {
                    String data = JSON.toJSONString(result);
                    commentFee = JSON.parseObject(data, CommentFee.class);
                    if (commentFee.isNeed_pay() && Float.parseFloat(commentFee.getFee()) > 0) {
                        needPay = true;
                        // The fee string fills the placeholder in the moment_paid_fee_comment
                        // resource, and the paid comment bar is shown.
                        accCommentText.setText(String.format(getResources().getString(R.string.moment_paid_fee_comment), commentFee.getFee()));
                        accCommentLayout.setVisibility(View.VISIBLE);
                    } else {
                        needPay = false;
                        accCommentLayout.setVisibility(View.GONE);
                    }
                } else {
                    needPay = false;
                    accCommentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {

            }
        });
    }

    /**
     * Callers pass the summary id in the momentId parameter; it fills the path. Each call asks for
     * 20 comments after lastComment, or the first 20 when lastComment is null.
     */
    protected void loadComments(String momentId, String lastComment) {
        isLoadingComments = true;
        // footer state 1: loading
        commentAdapter.setFooterState(1);

        Map<String, String> params = new HashMap<>();
        // The page size of 20 matches the "fewer than 20" last-page check in onSuccess.
        params.put("per_page", Long.toString(20));
        if (lastComment != null) {
            params.put("last", lastComment);
        }

        ApiClient.getInstance().enqueue(
                1,
                ApiClient.buildQueryUrl(String.format("/summaries/v2/%s/comments", momentId), params),
                null,
                null, new ApiClient.ResponseCallback() {

                    @Override
                    public void onFailure(int reqCode, int httpCode, String data) {
                        // Setting hasMoreComments true after a failure lets the next bottom scroll
                        // retry with the same cursor.
                        showShortToast(SummaryDetail2Activity.this, "请求失败");
                        isLoadingComments = false;
                        hasMoreComments = true;
                        commentAdapter.setFooterState(2);
                    }

                    @Override
                    public void onSuccess(String result) {
                        JSONObject data = JSONObject.parseObject(result);
                        JSONArray moments = data.getJSONArray("comments");

                        // Parsed comments are appended in server order; the list is not checked
                        // for duplicates.
                        for (int i = 0; i < moments.size(); i++) {
                            Comment commentData = JSON.toJavaObject(moments.getJSONObject(i), Comment.class);
                            comments.add(commentData);
                        }

                        // footer state 2: more can be loaded, 3: no more comments
                        if (moments.size() < 20) {
                            hasMoreComments = false;
                            commentAdapter.setFooterState(3);
                        } else {
                            hasMoreComments = true;
                            commentAdapter.setFooterState(2);
                        }
                        isLoadingComments = false;

                        commentAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Fetches the current user's qrcode URL and loads it into qrcodeImage, which sits in the
     * container shown only while the page is captured. A missing or empty URL leaves the image
     * unset.
     */
    private void loadQrcode() {
        ApiClient.getInstance().request(HttpMothod.GET, "/user/qrcode", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {
            }

            @Override
            public void onSuccess(Map data) {
                if (data.containsKey("qrcode")) {
                    String qrcodeUrl = (String) data.get("qrcode");
                    if (qrcodeUrl == null || qrcodeUrl.isEmpty()) {
                        return;
                    }

                    qrcodeTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            qrcodeImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onPrepareLoad(Drawable errorDrawable) {
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }
                    };
                    Picasso.get().load(qrcodeUrl).into(qrcodeTarget);
                }
            }
        });
    }

    @Override
    public void onUserClick(long uid) {
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this, uid, null);
    }

    @Override
    public void onReplyClick(long uid) {
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this, uid, null);
    }

    @Override
    public void onCommentClick(String reply_to) {

        commentDialog = new Dialog(this, R.style.BottomDialogSoftInput);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_moments_comment, null);
        commentDialog.setContentView(dialogView);
        commentEditText = (EditText) dialogView.findViewById(R.id.moments_comment_et);
        Button btnSend = (Button) dialogView.findViewById(R.id.moments_comment_btn_send);
        LinearLayout accPayButton = (LinearLayout) dialogView.findViewById(R.id.moments_comment_ll_send_acc);
        TextView accPayFeeText = (TextView) dialogView.findViewById(R.id.moments_comment_tv_acc_comment);
        // The fee text is set even when the paid button stays hidden; with the default fee data it
        // shows "0".
        accPayFeeText.setText(String.format(getResources().getString(R.string.moment_paid_fee_comment), commentFee.getFee()));

        // A null needPay, meaning the fee request has not answered, shows the free send button.
        if (needPay != null && needPay){
            // 显示支付按钮
            accPayButton.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        } else {
            accPayButton.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentSendClicked(reply_to);
            }
        });

        accPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentSendClicked(reply_to);
            }
        });
        // Focus goes to the input so the keyboard can open with the dialog.
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(commentDialog);
        commentDialog.show();
    }

    /**
     * Empty or whitespace-only input closes the dialog with a toast; any other text goes through
     * the server text check before it is submitted.
     */
    private void onCommentSendClicked(String reply_to) {
        String strCommentText = commentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(strCommentText)) {
            showShortToast(SummaryDetail2Activity.this, "评论内容不能为空");
            commentDialog.dismiss();
            return;
        }
        checkTextSecurityThenSubmit(strCommentText, reply_to);
    }

    /**
     * @param content 评论内容
     * @param reply_to 回复谁
     */
    private void submitComment(String content, String reply_to) {
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_comment.toString());
        Map<String, String> data = new HashMap<>();
        data.put("text", content);
        data.put("reply_to", reply_to);

        if (needPay != null && needPay) {
            // Allows payment when the balance is at least the fee: a balance of 5.0 against fee
            // "5" passes, 4.9 does not. A wallet that has not loaded counts as not enough.
            if (wallet != null && !(wallet.getAcc() < Double.parseDouble(commentFee.getFee()))) {
                // The comment data and summary id go to the inherited pay dialog, which takes over
                // sending the comment; nothing is posted here on this path.
                showPayDialog(4, commentFee.getFee(), AppState.getInstance().getBargainFee(), data, summary.getId(),this);
            } else {
                showConfirmDialog("ACC数量不足", "我知道了");
            }
        } else {
            ApiClient.getInstance().request(HttpMothod.POST, String.format("/summaries/v2/%s/comments", summaryId), data, new ApiClient.JsonCallback() {
                @Override
                public void onSuccess(Map data) {
                    SummaryDetail2Activity.this.onSuccess(data);
                }

                @Override
                public void onFailure(int reqCode, int httpCode, Map error) {
                    SummaryDetail2Activity.this.onFailure(reqCode, httpCode, error);
                }
            });
        }
    }

    /**
     * 检测评论内容安全，通过后提交评论
     */
    private void checkTextSecurityThenSubmit(String content, String reply_to) {
        showLoadingDialog();
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + content);
        Map<String, String> params = new HashMap<>();
        if (content != null) {
            params.put("content", content);
        }
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + params);

        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/im/group/msgseccheck", params), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                int errcode = JSONObject.parseObject(JSON.toJSONString(result)).getIntValue("errcode");
                dismissLoadingDialog();
                if (errcode == 0) {
                    submitComment(content, reply_to);
                } else {
                    showShortToast(SummaryDetail2Activity.this, getResourceStr(R.string.sensitive_tips));
                }
            }

            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {
                dismissLoadingDialog();
                showShortToast(SummaryDetail2Activity.this, "检测内容安全失败,请重试");
            }
        });
    }

    /**
     * Guards against a dialog that was never built or is already closed.
     */
    private void dismissCommentDialog() {
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
    }

    @Override
    public void onFailure(int reqCode, int httpCode, Map data) {
        String msg = null;
        if (data != null) {
            msg = (String) data.get("msg");
        }
        Toast.makeText(this, msg == null ? "提交异常" : msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Map data) {
        Comment newComment = JSON.parseObject(JSON.toJSONString(data), Comment.class);
        dismissCommentDialog();
        commentAdapter.addComment(newComment);
        if (summary != null) {
            summary.setComment_count(summary.getComment_count() + 1);
            commentsView.setText(String.valueOf(summary.getComment_count()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (verticalOffset == 0) {
            // Fully expanded : we are at top
            collapsingToolbar.setContentScrim(null);
            backIcon.setImageResource(R.drawable.back_white);
            backText.setTextColor(ContextCompat.getColor(this, R.color.white));
            authorNameToolbar.setVisibility(View.INVISIBLE);
            authorNameTop.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.more_white);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // We are collapsed : set toolbar background & header visibility
            collapsingToolbar.setContentScrimResource(R.color.white);
            backIcon.setImageResource(R.drawable.navbar_left);
            backText.setTextColor(ContextCompat.getColor(this, R.color.colorDefault));
            authorNameToolbar.setVisibility(View.VISIBLE);
            authorNameTop.setVisibility(View.INVISIBLE);
            avatarImage.setVisibility(View.INVISIBLE);
            menuIcon.setImageResource(R.drawable.more_black);
            // The light status bar flag asks for dark status icons to match the white scrim.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            collapsingToolbar.setContentScrim(null);
            backIcon.setImageResource(R.drawable.back_white);
            backText.setTextColor(ContextCompat.getColor(this, R.color.white));
            authorNameToolbar.setVisibility(View.INVISIBLE);
            authorNameTop.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.more_white);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return super.onMenuItemClick(item);
    }

    /**
     * Builds a new popup under the menu icon on each call. Focusable and outside-touchable let a
     * tap outside close it.
     */
    private void showMenu() {

        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_summary_detail_menu, null);
        View shareText = popupView.findViewById(R.id.summary_detail_menu_share);
        shareText.setOnClickListener(this);
        View editText = popupView.findViewById(R.id.summary_detail_menu_edit);
        editText.setOnClickListener(this);

        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(menuIcon, 0, 0);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.dlg_summary_iv_sceneSession) {
            if (checkStoragePermission()) {
                shareDialog.dismiss();
                shareToWeChat(0);
            }
        } else if (id == R.id.dlg_summary_iv_sceneTimeline) {
            if (checkStoragePermission()) {
                shareDialog.dismiss();
                shareToWeChat(1);

            }
        } else if (id == R.id.dlg_summary_iv_save) {
            if (checkStoragePermission()) {

                // The dialog is closed after the capture is only queued; the capture itself runs
                // later on the main thread.
                saveSummaryImage();
                shareDialog.dismiss();
            }
        } else if (id == R.id.dlg_summary_tv_cancel) {
            shareDialog.dismiss();

        } else if (id == R.id.summary_detail_iv_menu) {
            // The author gets a popup with share and edit; everyone else goes straight to the
            // share dialog.
            if (isAuthor) {
                showMenu();
            } else {
                showShareDialog();
            }
        } else if (id == R.id.summary_detail_menu_share) {
            menuPopup.dismiss();
            showShareDialog();
        } else if (id == R.id.summary_detail_menu_edit) {
            menuPopup.dismiss();
            openEditor();
        } else if (id == R.id.dialog_iv_thumb) {
            toggleThumb();
        } else if (id == R.id.summary_detail_iv_thumb) {
            toggleThumb();
        } else if (id == R.id.summary_detail_iv_comment || id == R.id.summary_detail_ll_acc_comment) {
            onCommentClick((String) null);
        } else if (id == R.id.summary_detail_ll_watch_financial) {
            openFinancialSheet();
        } else if (id == R.id.tb_tv_back1 || id == R.id.tb_tv_back2) {
            finishWithResult();
        }
    }

    /**
     * Only reachable when bindSummary has shown watchFinancialLayout, that is, for the author of a
     * summary with a game id.
     */
    private void openFinancialSheet() {
        Intent intent = new Intent(this, FinancialSheetGameActivity.class);
        intent.putExtra("GAME_ID", summary.getGame_id());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finishing, so finishWithResult runs before the default
        // back handling.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Writes the thumb state and the comment and thumb counts into the launching intent and
     * returns it as the OK result, so the caller can update its row without a reload. The result
     * also carries the original extras. If the summary never loaded, the activity finishes with no
     * result set.
     */
    private void finishWithResult() {
        if (summary != null) {
            Intent intent = getIntent();
            intent.putExtra("MOMENT_ID", momentId);
            intent.putExtra("MOMENT_THUMB_UP", summary.isThumb_up());
            intent.putExtra("MOMENT_THUMB_UP_COUNT", summary.getThumb_up_count());
            intent.putExtra("MOMENT_COMMENT_COUNT", summary.getComment_count());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public boolean checkStoragePermission() {
        // Below API 23, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns false after asking, so the caller does nothing on this tap.
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the cover and qrcode container, then captures the save scroll view in a posted task
     * and hides them again in both branches. On success the bitmap is saved and its path handed to
     * WxShareHelper with the scene value unchanged: 0 from one share button and 1 from the other.
     */
    private void shareToWeChat(final int scene) {

        coverLayout.setVisibility(View.VISIBLE);
        qrcodeContainer.setVisibility(View.VISIBLE);

        final ScrollView scrollView = findViewById(R.id.summary_detail_sv_save);

        // The capture runs as a later message on the main thread instead of right after the
        // visibility change.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = captureScrollView(scrollView);
                } catch (Exception ex) {
                    Logger.getInstance().logError("分享总结到微信生成图片错误", ex);
                }

                if (bitmap != null) {
                    coverLayout.setVisibility(View.GONE);
                    qrcodeContainer.setVisibility(View.GONE);

                    String path = ImageSaveUtil.saveBitmap(SummaryDetail2Activity.this, bitmap);
                    WxShareHelper.shareImage(SummaryDetail2Activity.this, scene, path);

                } else {
                    showLongToast(SummaryDetail2Activity.this, "抱歉,生成图片时发生错误,可能的原因是图片太大");
                    coverLayout.setVisibility(View.GONE);
                    qrcodeContainer.setVisibility(View.GONE);
                }
            }
        });

        // The analytics event fires when the share is asked for, not when it finishes.
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Summary_share.toString());
    }

    /**
     * Same show, post and capture pattern as shareToWeChat, but the bitmap is only saved.
     */
    private void saveSummaryImage() {

        coverLayout.setVisibility(View.VISIBLE);
        qrcodeContainer.setVisibility(View.VISIBLE);

        final ScrollView scrollView = findViewById(R.id.summary_detail_sv_save);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                saveImageToAlbum(scrollView);
            }
        });
    }

    /**
     * Expects the caller to have made the cover and qrcode container visible, and hides them in
     * both outcomes. A capture error is logged and shown as a toast instead of being rethrown.
     */
    public void saveImageToAlbum(ScrollView scrollView) {

        Bitmap bitmap = null;
        try {
            bitmap = captureScrollView(scrollView);
        } catch (Exception ex) {
            Logger.getInstance().logError("保存总结到相册生成图片错误", ex);
        }

        if (bitmap != null) {
            coverLayout.setVisibility(View.GONE);
            qrcodeContainer.setVisibility(View.GONE);

            ImageSaveUtil.saveBitmap(this, bitmap);
            showShortToast(this, "保存成功");

        } else {
            showLongToast(this, "抱歉,生成图片时发生错误,可能的原因是图片太大");

            coverLayout.setVisibility(View.GONE);
            qrcodeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The bitmap is the screen width wide and as tall as all the children of the scroll view. For
     * example, a 4200 px child on a 1080 px screen gives 1080 by 4200 pixels, about 9 MB at 2
     * bytes per pixel. The background is filled first because a new ARGB_4444 bitmap is
     * transparent. Children with zero height make createBitmap throw, and the callers catch that
     * as a capture error.
     */
    public Bitmap captureScrollView(ScrollView scrollView) {
        Bitmap bitmap = null;
        int h = 0;

        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }

        bitmap = Bitmap.createBitmap(EditorSizeUtil.getScreenWidth(this), h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 分享总结
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.BottomDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_summary_share, null);
        shareDialog.setContentView(dialogView);

        dialogView.findViewById(R.id.dlg_summary_iv_sceneSession).setOnClickListener(this);
        dialogView.findViewById(R.id.dlg_summary_iv_sceneTimeline).setOnClickListener(this);
        dialogView.findViewById(R.id.dlg_summary_iv_save).setOnClickListener(this);
        dialogView.findViewById(R.id.dlg_summary_tv_cancel).setOnClickListener(this);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(shareDialog);
        shareDialog.show();
    }


    private void openEditor() {
        // Hands the current summary JSON to the editor with flag 1.
        Intent intent = new Intent(this, EditSummaryActivity.class);
        intent.putExtra("SUMMARY_EDIT_FLAG", 1);
        intent.putExtra("SUMMARY_EDIT_STR", summaryJson);
        startActivity(intent);
    }

    /**
     * Saves the response as summaryJson as well as parsing it, so openEditor has JSON even when
     * the activity was opened by id. A failure only shows a toast; summary stays null and the
     * thumb actions do nothing.
     */
    private void loadSummary(String summaryId) {
        ApiClient.getInstance().request(HttpMothod.GET, "/summaries/v2/" + summaryId, null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int reqCode, int httpCode, Map data) {
                showShortToast(SummaryDetail2Activity.this, "内容资源不存在");
            }

            @Override
            public void onSuccess(Map data) {
                summaryJson = JSON.toJSONString(data);
                summary = JSON.parseObject(summaryJson, RespAddSummary.class);
                loadCommentFee();
                bindSummary();
            }
        });
    }

    /**
     * Does nothing while summary is null. Counts of zero leave their text views as they are. Both
     * cover views get the same cover URL, and both avatar views get the avatar cropped to 80 by 80
     * with a default placeholder. Empty URLs skip loading.
     */
    private void bindSummary() {
        if (summary != null) {
            // isAuthor compares the author id with the session uid; onClick uses it to choose
            // between the popup and the share dialog.
            isAuthor = summary.getAuthorId() == UserSession.getInstance().getUid();

            authorNameTop.setText(summary.getAuthorNickname());
            authorNameToolbar.setText(summary.getAuthorNickname());
            authorNameBottom.setText(summary.getAuthorNickname());
            titleView.setText(summary.getTitle());
            timeView.setText(DateUtil.formatTime(summary.getCreated_time()));
            readsView.setText(String.valueOf(summary.getView_count()));

            if (summary.getThumb_up_count() != 0) {
                thumbsView.setText(String.valueOf(summary.getThumb_up_count()));
            }
            if (summary.getComment_count() != 0) {
                commentsView.setText(String.valueOf(summary.getComment_count()));
            }

            if (summary.isThumb_up()) {
                thumbIcon.setImageResource(R.drawable.thumbup_sel);
            } else {
                thumbIcon.setImageResource(R.drawable.thumbup_nor);
            }

            if (coverImage != null) {
                if (summary.getCoverUrl() != null && summary.getCoverUrl().length() > 0) {
                    Picasso.get().load(summary.getCoverUrl()).into(coverImage);
                }
            }

            if (coverImage2 != null) {
                if (summary.getCoverUrl() != null && summary.getCoverUrl().length() > 0) {
                    Picasso.get().load(summary.getCoverUrl()).into(coverImage2);
                }
            }

            if (avatarImage != null) {
                if (summary.getAuthorAvatar() != null && summary.getAuthorAvatar().length() > 0) {
                    Picasso.get().load(summary.getAuthorAvatar())
                            .resize(80, 80)
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_avatar)
                            .into(avatarImage);
                }
            }

            if (avatarImage2 != null) {
                if (summary.getAuthorAvatar() != null && summary.getAuthorAvatar().length() > 0) {
                    Picasso.get().load(summary.getAuthorAvatar())
                            .resize(80, 80)
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_avatar)
                            .into(avatarImage2);
                }
            }

            // The content is kept in a field for renderContent. The post queues the rendering on
            // the view instead of running it inside this binding pass.
            content = summary.getContent();
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    renderContent();
                }
            });

            long authorId = summary.getAuthorId();
            long currentUid = UserSession.getInstance().getUserInfo().getUid();
            // The financial sheet link only shows for a summary tied to a game (game id not 0)
            // when the viewer is its author.
            if (summary.getGame_id() != 0 && authorId == currentUid) {
                watchFinancialLayout.setVisibility(View.VISIBLE);
                watchFinancialLayout.setOnClickListener(this);
            } else {
                watchFinancialLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the latest content to render; bindSummary sets it and renderContent reads it.
     */
    private String content;
    /**
     * Saved when the subscription starts, so onStop can stop rendering that is still running.
     */
    private Disposable richTextDisposable;

    private void renderContent() {
        // Clearing first keeps a second bind, such as after an edit, from adding to the old
        // content.
        contentView.clearContent();
        renderRichText(content);
    }

    /**
     * The HTML is split on an io thread, and each part is inserted on the main thread in order,
     * always at the last index, so the parts keep their order. A part containing both "![](" and
     * ")" becomes an image from its extracted src; any other part becomes text. An exception in
     * one part is printed and skipped, so the later parts are still inserted.
     */
    private void renderRichText(final String html) {
        Object disposableObserver = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                richTextDisposable = d;
            }

            @Override
            public void onNext(String text) {
                try {
                    // contentView is checked because the parts arrive later, on the main thread.
                    if (contentView != null) {
                        // 图片段插入图片，其余插入文字
                        if (text.contains("![](") &&
                                text.contains(")")) {
                            String imageSrc = HtmlImageParser.extractImageSrc(text);
                            contentView.insertImage(contentView.getLastIndex(), imageSrc);
                        } else {
                            contentView.insertText(contentView.getLastIndex(), text);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitRichTextLines(emitter, html);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer<? super String>) disposableObserver);
    }

    /**
     * Emits the parts from splitByImages one by one, then completes. A split error goes to
     * onError, which the observer ignores, so the content stays as far as it got.
     */
    private void emitRichTextLines(ObservableEmitter<String> emitter, String html) {
        try {
            List<String> texts = HtmlImageParser.splitByImages(html);
            for (int i = 0; i < texts.size(); i++) {
                emitter.onNext(texts.get(i));
            }

            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops any parts not yet delivered from being inserted after the activity is
        // stopped.
        if ((richTextDisposable != null) && !(richTextDisposable.isDisposed())) {
            richTextDisposable.dispose();
        }
    }
}
