/*
 * Shows one moment in detail: the author's avatar, nickname and official tag, the text folded at
 * six lines, the post time, the counts and the thumb-up control. It also pages in comments as the
 * scroll view reaches its bottom. Most state lives in the base class (momentDetail, momentId,
 * comments, the paging flags, the dialog and the liker list), and this class reads and updates it.
 * initViews must run before initListeners, which attaches listeners to the views found there, and
 * bindDetail needs momentDetail to be set. Subclasses add their own content block by returning a
 * layout id from getContentLayoutId and finding its views in initContentViews.
 */
package com.dranevan.assetandroid.activity.moments;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.moment.ThumbUser;
import com.dranevan.assetandroid.bean.summary.EasyUser;
import com.dranevan.assetandroid.common.adapter.ThumbUserAdapter;
import com.dranevan.assetandroid.im.imutil.TimeFormatter;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for moment detail screens, whose subclasses may add a custom content block inside
 * contentLayout.
 */
public abstract class MomentsDetailTextActivity extends MomentsDetailBaseActivity {

    protected ImageView avatarView;
    protected TextView nicknameView;
    protected ImageView officialTagView;
    protected TextView contentTextView;
    protected TextView fullTextView;//点击显示全文或者收起
    protected TextView timeView;
    protected TextView thumbsCountView;

    /**
     * Container that receives the subclass content layout. Its child count decides whether that
     * layout is inflated.
     */
    protected RelativeLayout contentLayout;

    @Override
    public void initViews() {
        avatarView = (ImageView) findViewById(R.id.moments_content_iv_avatar);
        nicknameView = (TextView) findViewById(R.id.moments_content_tv_nickname);
        officialTagView = (ImageView) findViewById(R.id.moments_content_tag_official);
        contentTextView = (TextView) findViewById(R.id.moments_content_tv_text);
        contentTextView.setTextIsSelectable(true);  // 文字可复制
        fullTextView = (TextView) findViewById(R.id.moments_content_tv_full_text);
        timeView = (TextView) findViewById(R.id.moments_content_tv_time);
        thumbUpIcon = (ImageView) findViewById(R.id.moments_content_iv_thumb);
        thumbsCountView = (TextView) findViewById(R.id.moments_content_tv_thumbs);
        commentCountView = (TextView) findViewById(R.id.moments_content_tv_comments);
        contentLayout = (RelativeLayout) findViewById(R.id.moments_content_rl);
        accLayout = (LinearLayout) findViewById(R.id.moment_detail_ll_acc_comment);
        accFeeView = (TextView) findViewById(R.id.moment_detail_tv_acc_comment);
        // A tap on the quick-comment row goes through onClick to onCommentClick, the same as a tap
        // on the comment icon.
        accLayout.setOnClickListener(this);

        //加载装修布局(有就装修，没有就不装修)
        initExtraLayout();
    }

    private void initExtraLayout(){
        // 0 means no extra layout. Subclasses override getContentLayoutId to supply one.
        if(getContentLayoutId() != 0){
            inflateLayout(getContentLayoutId());
        }
    }

    private void inflateLayout(int layoutId){
        // Inflates only into an empty container, so a second call does not add the layout twice.
        // initContentViews runs either way.
        if(contentLayout.getChildCount() == 0){
            // Passing contentLayout as root attaches the inflated views to it directly.
            View.inflate(this, layoutId,contentLayout);
        }
        // In the shown code this runs only when a non-zero layout id was supplied, so subclasses
        // without a layout never get the hook.
        initContentViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments_detail_image;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        // The same thumb icon takes both a click, which toggles the thumb-up, and a long press,
        // which opens the liker dialog.
        findViewById(R.id.moments_content_iv_thumb).setOnClickListener(this);
        findViewById(R.id.moments_content_iv_comment).setOnClickListener(this);
        findViewById(R.id.moments_content_iv_thumb).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //显示点赞人列表
                showThumbDialog();
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the click and toggle the thumb-up.
                return true;
            }
        });

        avatarView.setFocusableInTouchMode(true);

        findViewById(R.id.personScrollView).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(v,scrollX,scrollY,oldScrollX,oldScrollY);
        });
    }

    private void onScrollChanged( View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
        ScrollView scrollView = ((ScrollView)v);
        View contentView = scrollView.getChildAt(0);

        // Bottom is reached when the scroll offset equals content height minus viewport height;
        // e.g. content 2000 px in an 800 px view gives a bottom at scrollY 1200. Only an exact
        // match triggers loading.
        if( scrollY == contentView.getMeasuredHeight() - scrollView.getMeasuredHeight()){
            // 底部
            if(hasMoreComments && !loadingComments){
                String lastCommentId = null;
                // With no comments loaded yet the cursor stays null, so loadComments fetches from
                // the start; otherwise the id of the last loaded comment is the paging cursor.
                if(comments.size()> 0){
                    lastCommentId = comments.get(comments.size()-1).getId();
                }
                loadComments(momentId,lastCommentId);
            }
        }
    }

    /**
     * 显示点赞对话框
     */
    private void showThumbDialog() {
        // Nothing to show while the moment is not loaded.
        if (momentDetail == null) {
            return;
        }
        // 对话框显示点赞列表弹窗
        if (dialog != null) {
            // The dialog is built once and kept, so later opens show the cached liker list without
            // fetching it again.
            dialog.show();
        } else {
            //点赞弹窗
            dialog = new Dialog(this, R.style.BottomDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_thumb_up, null);
            dialog.setContentView(view);
            thumbDialogIcon = (ImageView) view.findViewById(R.id.dialog_iv_thumb);
            thumbDialogCount = (TextView) view.findViewById(R.id.dialog_tv_thumbs);
            noThumbText = (TextView) view.findViewById(R.id.dialog_tv_no_thumb);
            thumbUpRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_rv_thumbs);
            //初始化RecyclerView
            initThumbList();
            // The liking flag marks a liker request in flight, so the dialog does not start
            // another one.
            if (!liking) {
                //加载点赞人列表数据
                loadThumbUsers(null);
            }
            thumbDialogIcon.setOnClickListener(this);
            // A zero count leaves the dialog count text empty rather than showing 0.
            if (momentDetail.getThumb_up_count() != 0) {
                thumbDialogCount.setText(String.valueOf(momentDetail.getThumb_up_count()));
            }
            if (momentDetail.isThumb_up()) {
                thumbDialogIcon.setImageResource(R.drawable.thumbup_sel);
            } else {
                thumbDialogIcon.setImageResource(R.drawable.thumbup_nor);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            //设置宽度填充父容器
            setDialogWidthMathParent(dialog);
            dialog.show();
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initThumbList() {
        // Likers are shown five per row.
        thumbUpRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // This fresh list is also what toggleThumbUp edits later; before the dialog exists it is
        // null and those list edits are skipped.
        thumbUsers = new ArrayList<>();
        thumbUserAdapter = new ThumbUserAdapter(this, thumbUsers);
        thumbUpRecyclerView.setAdapter(thumbUserAdapter);
    }

    /**
     * 加载点赞人列表数据
     */
    private void loadThumbUsers(String lastId) {
        liking = true;
        Map<String, String> params = new HashMap<>();
        // Asks for pages of up to 100 likers. The same 100 is the threshold used below to detect
        // the last page.
        params.put("per_page", Long.toString(100));
        if (lastId != null) {
            // A null lastId requests the first page; otherwise the id is sent as the cursor for
            // the next page.
            params.put("last", lastId);
        }
        String url = ApiClient.buildQueryUrl(
                String.format("/moments/%s/thumb-up/users", momentId), params);
        ApiClient.getInstance().request(HttpMothod.GET, url, null,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onFailure(int httpCode, int errorCode, Map response) {
                        // Only the failure path clears the in-flight flag here.
                        liking = false;
                    }

                    @Override
                    public void onSuccess(Map response) {
                        //解析response
                        String jsonString = JSON.toJSONString(response);
                        // The response map is turned into a JSON string and parsed back so
                        // fastjson's typed array accessors can be used.
                        JSONObject json = JSONObject.parseObject(jsonString);
                        //获取点赞人列表
                        JSONArray userArray = json.getJSONArray("thumb_up");
                        // An empty page shows the "no likes" text in the dialog.
                        if (0 == userArray.size()) {
                            noThumbText.setVisibility(View.VISIBLE);
                        }
                        // A short page means the server has no more, e.g. 37 users returned for a
                        // page size of 100 ends paging.
                        if (userArray.size() < 100) {
                            thumbUpPending = false;
                        }
                        for (int i = 0; i < userArray.size(); i++) {
                            JSONObject userJson = userArray.getJSONObject(i);
                            ThumbUser user = JSON.toJavaObject(userJson, ThumbUser.class);
                            thumbUsers.add(user);
                        }
                        // The adapter holds the same list that was just appended to, so a full
                        // refresh shows the new users.
                        thumbUserAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; this switch adds the header, thumb and comment
        // targets.
        super.onClick(v);
        switch (v.getId()) {
            //点击顶部头像和昵称
            case R.id.moments_content_tv_nickname:
            case R.id.moments_content_iv_avatar:
                //跳转到个人详情页
               ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this, momentDetail.getAuthorUid(), null);
                break;

            //点赞和弹窗的点赞
            case R.id.moments_content_iv_thumb:
            case R.id.dialog_iv_thumb:
                // The icon in the screen and the icon in the dialog both toggle through the same
                // request.
                toggleThumbUp();
                break;

            case R.id.moments_content_iv_comment:
            case R.id.moment_detail_ll_acc_comment:
                //评论和回复功能
                onCommentClick(null);
                break;
        }
    }

    private void toggleThumbUp() {
        if (momentDetail == null) {
            return;
        }
        // The click is tracked before the request, so taps whose request later fails are counted
        // too.
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_thumb.toString());

        Map params = new HashMap();
        // Requests the opposite of the current local state; local state changes only when the
        // reply arrives.
        params.put("thumb_up", !momentDetail.isThumb_up());
        ApiClient.getInstance().request(HttpMothod.PUT, String.format("/moments/%s/thumb-up", momentId), params, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int httpCode, int errorCode, Map response) {
                // On failure the icon, count and list keep their previous values.
                showShortToast(MomentsDetailTextActivity.this, "请求失败");
            }

            @Override
            public void onSuccess(Map response) {
                // 改变点赞的状态
                if (response != null) {
                    Boolean thumbUp = (Boolean) response.get("thumb_up");
                    // A reply that repeats the current state (a second tap sent before the first
                    // reply came) changes nothing, so the count and the liker list move once.
                    if (thumbUp == momentDetail.isThumb_up()) {
                        return;
                    }
                    if (thumbUp) {
                        thumbUpIcon.setImageResource(R.drawable.thumbup_sel);
                    } else {
                        thumbUpIcon.setImageResource(R.drawable.thumbup_nor);
                    }
                    momentDetail.setThumb_up(thumbUp);
                    // Adjusts the count locally from the reply rather than reloading, e.g. 3 likes
                    // and a reply of true gives 4, and a reply of false gives 2.
                    int oldCount = momentDetail.getThumb_up_count();
                    int newCount = oldCount;
                    newCount += (thumbUp) ? 1 : -1;
                    momentDetail.setThumb_up_count(newCount);

                    // A zero count shows an empty label, matching how bindDetail leaves a zero
                    // count blank.
                    if (newCount == 0) {
                        thumbsCountView.setText("");
                    } else {
                        thumbsCountView.setText(String.valueOf(newCount));
                    }
                    if (thumbUsers != null) {
                        if (!thumbUp) {   //取消点赞
                            // 从点赞人列表中移除本人
                            boolean matched = false;
                            int index = -1;
                            // Finds the first liker entry whose uid is the signed-in user's and
                            // removes only that one entry.
                            long myUid = UserSession.getInstance().getUid();
                            for (int i = 0; i < thumbUsers.size(); i++) {
                                if (myUid == thumbUsers.get(i).getUser().getUid()) {
                                    index = i;
                                    matched = true;
                                    break;
                                }
                            }
                            if (matched) {
                                thumbUsers.remove(index);
                            }
                            if (thumbUserAdapter != null) {
                                thumbUserAdapter.notifyDataSetChanged();
                            }
                        } else {
                            //本人点赞
                            ThumbUser thumbUser = new ThumbUser();
                            thumbUser.setUser(new EasyUser(UserSession.getInstance().getUid(),
                                    UserSession.getInstance().getUserInfo().getNickname(),
                                    UserSession.getInstance().getUserInfo().getAvatar()));
                            thumbUsers.add(thumbUser);
                            if (thumbUserAdapter != null) {
                                thumbUserAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Dialog views are updated whenever the dialog has been built.
                    if (dialog != null) {
                        if (thumbUp) {
                            thumbDialogIcon.setImageResource(R.drawable.thumbup_sel);
                        } else {
                            thumbDialogIcon.setImageResource(R.drawable.thumbup_nor);
                        }
                        // At zero likes the dialog hides the grid and shows the "no likes" text;
                        // otherwise it shows the grid and hides that text.
                        if (newCount == 0) {
                            thumbDialogCount.setText("");
                            noThumbText.setVisibility(View.VISIBLE);
                            thumbUpRecyclerView.setVisibility(View.GONE);
                        } else {
                            thumbDialogCount.setText(String.valueOf(newCount));
                            noThumbText.setVisibility(View.GONE);
                            thumbUpRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void bindDetail() {
        //头像
        if (!TextUtils.isEmpty(momentDetail.getAuthorAvatar()) && avatarView != null) {
            Picasso.get().load(momentDetail.getAuthorAvatar())
                    .resize(100, 100)
                    .centerCrop()
                    .into(avatarView);
        }
        //昵称
        nicknameView.setText(momentDetail.getAuthorNickname());
        //官方标识
        officialTagView.setVisibility(momentDetail.getAuthorIsOfficialAccount() ? View.VISIBLE : View.GONE);
        // 绑定内容
        bindText();
        //时间
        timeView.setText(TimeFormatter.format(DateUtil.parseDate(momentDetail.getCreated_at())));
        // Zero counts leave the thumb and comment labels unchanged instead of writing 0.
        if (momentDetail.getThumb_up_count() != 0) {
            thumbsCountView.setText(String.valueOf(momentDetail.getThumb_up_count()));
        }
        if (momentDetail.getComment_count() != 0) {
            commentCountView.setText(String.valueOf(momentDetail.getComment_count()));
        }
        if (momentDetail.isThumb_up()) {
            thumbUpIcon.setImageResource(R.drawable.thumbup_sel);
        } else {
            thumbUpIcon.setImageResource(R.drawable.thumbup_nor);
        }
    }

    /**
     * Sets the text and its "全文" / "收起" toggle from a fold state stored on momentDetail: 0 or -1
     * not measured, 1 short, 2 folded to six lines, 3 expanded. Storing it on the model lets a
     * later bind restore the same fold without measuring again.
     */
    private void bindText() {
        // 先显示文字
        if (TextUtils.isEmpty(momentDetail.getText())) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(momentDetail.getText());
        }
        // The toggle stays hidden until the fold state or the measurement decides whether it is
        // needed.
        fullTextView.setVisibility(View.GONE);

        // A stored 0 is treated as not yet measured.
        int textState = momentDetail.getTextState() == 0 ? -1 : momentDetail.getTextState();
        if (textState == -1) {  // 初始状态的话，经获取行数确定结果。
            contentTextView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the measurement runs only
                            // once, on the first draw after binding.
                            contentTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Measured with no line limit, so the count is the full text length;
                            // e.g. 9 lines is folded to 6 with state 2, while 6 or fewer lines
                            // gives state 1.
                            if (contentTextView.getLineCount() > 6){
                                contentTextView.setMaxLines(6);
                                fullTextView.setVisibility(View.VISIBLE);
                                fullTextView.setText("全文");
                                momentDetail.setTextState(2);
                            } else {
                                fullTextView.setVisibility(View.GONE);
                                momentDetail.setTextState(1);
                            }
                            // Returning true lets this frame draw with the new line limit applied.
                            return true;
                        }
                    }
            );
            // The limit is removed before the first draw, so getLineCount in the listener reports
            // every line and not an earlier six-line cap.
            contentTextView.setMaxLines(Integer.MAX_VALUE);
            contentTextView.setText(momentDetail.getText());
        } else {
            switch (textState) {
                case 1:  //显示完整文字，不显示全文/收起
                    fullTextView.setVisibility(View.GONE);
                    break;
                case 2://显示6行的文字
                    contentTextView.setMaxLines(6);
                    fullTextView.setVisibility(View.VISIBLE);
                    fullTextView.setText("全文");
                    break;
                case 3: //显示所有文字
                    contentTextView.setMaxLines(Integer.MAX_VALUE);
                    fullTextView.setVisibility(View.VISIBLE);
                    fullTextView.setText("收起");
                    break;
                default:
                    break;
            }
            // The text is set again after the line limit so the view lays out with the limit for
            // this state.
            contentTextView.setText(momentDetail.getText());
        }
        //全文or收起
        fullTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only in states 2 and 3, flipping between six lines and full text; in
                // the other states the toggle is hidden.
                int currTextState = momentDetail.getTextState() == 0 ? -1 : momentDetail.getTextState();
                if (currTextState == 2) {  //点击查看全文
                    contentTextView.setMaxLines(Integer.MAX_VALUE);
                    fullTextView.setText("收起");
                    momentDetail.setTextState(3);
                } else if (currTextState == 3) {//点击收起
                    contentTextView.setMaxLines(6);
                    fullTextView.setText("全文");
                    momentDetail.setTextState(2);
                }
            }
        });
    }

    //以下二个方法用于兼容自定义布局
    protected int getContentLayoutId(){
        // The default 0 means no extra layout, so initExtraLayout inflates nothing and
        // initContentViews is never called.
        return 0;
    }

    /**
     * Hook for subclasses to find the views of their inflated layout. It runs right after
     * inflation inside initViews.
     */
    protected void initContentViews(){

    }
}
