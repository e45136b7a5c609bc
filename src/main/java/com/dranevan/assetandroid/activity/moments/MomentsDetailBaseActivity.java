/*
 * Drives a moment detail screen, with subclasses supplying the layout, views and binding. onCreate
 * sets up the views, the comment list and the listeners, then calls initMomentData. initMomentData
 * takes the moment from the MOMENT_DETAIL JSON extra, or fetches /moments/{id} when that extra is
 * empty, and loads the first page of comments. Once a detail exists, onDetailReady asks the
 * author's comment-fee endpoint whether commenting costs ACC and records the answer in needPay and
 * commentFee, which the comment dialog and postComment read later. A comment goes from the dialog
 * through onSendClicked and checkTextSecurity to postComment, which either posts it directly or
 * hands it to showPayDialog. Leaving the screen sends the id, thumb-up state and counts back to
 * the caller.
 */
package com.dranevan.assetandroid.activity.moments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.AccPayActivity;
import com.dranevan.assetandroid.bean.CommentFee;
import com.dranevan.assetandroid.bean.moment.ThumbUser;
import com.dranevan.assetandroid.bean.summary.Comment;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.adapter.CommentAdapter;
import com.dranevan.assetandroid.common.adapter.ThumbUserAdapter;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态详情基类,处理逻辑包括:
 * 加载动态详情,解析并绑定动态数据,
 * 加载、解析并绑定评论列表数据,
 * 设置添加评论点击事件,
 * 发表评论等网络交互
 * 返回并更新列表数据
 */
public abstract class MomentsDetailBaseActivity extends AccPayActivity implements CommentAdapter.CommentActionListener {

    protected ImageView thumbDialogIcon;
    protected TextView thumbDialogCount;
    protected TextView commentCountView;
    protected ImageView thumbUpIcon;
    protected TextView noThumbText;

    protected LinearLayout accLayout;
    protected RecyclerView thumbUpRecyclerView;

    protected RecyclerView commentRecyclerView;
    protected CommentAdapter commentAdapter;
    /**
     * The same list object is handed to CommentAdapter in initCommentList, so loadComments appends
     * to the rows the adapter shows.
     */
    protected ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Set by loadComments: true while a page request is in flight, and false once it succeeds or
     * fails.
     */
    protected boolean loadingComments = false;
    /**
     * True after a full page or after a failed request, false once a short page shows that the
     * list is complete.
     */
    protected boolean hasMoreComments = false;

    protected boolean thumbUpPending = false;
    protected boolean liking = false;

    protected String momentId;
    /**
     * Stays null until it is parsed from the intent extra or from loadMoment's response, which is
     * why returnResult and onSuccess check it first.
     */
    protected RespSummeryListBean momentDetail;
    //评论界面的控件
    protected EditText commentEditText;
    protected Dialog dialog;
    protected Dialog commentDialog;
    protected ArrayList<ThumbUser> thumbUsers;
    protected ThumbUserAdapter thumbUserAdapter;
    /**
     * Has three states: null until the fee response arrives, then true or false. Every check uses
     * needPay != null && needPay, so null is treated as a free comment.
     */
    protected Boolean needPay;
    protected TextView accFeeView;
    /**
     * Starts as a free entry with fee "0" in initMomentData, so the dialog can format its fee text
     * before the server answers. onDetailReady replaces it.
     */
    protected CommentFee commentFee;


    /**
     * Order matters: views must exist before data is bound, and initCommentList must run before
     * initMomentData because loadComments uses commentAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initViews();
        initCommentList();
        initListeners();
        initMomentData();
    }

    private void initCommentList() {
        // Passing this activity as the listener routes user, reply and comment taps back to
        // onUserClick, onReplyClick and onCommentClick.
        commentAdapter = new CommentAdapter(MomentsDetailBaseActivity.this, comments);
        commentAdapter.setListener(this);

        commentRecyclerView = findViewById(R.id.detail_common_rv_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentRecyclerView.setAdapter(commentAdapter);
    }

    protected void initMomentData() {
        commentFee = new CommentFee();
        commentFee.setNeed_pay(false);
        commentFee.setFee("0");
        // Called up front because postComment later compares wallet's ACC balance against the fee.
        fetchWallet();

        Intent extras = getIntent();
        momentId = extras.getStringExtra("MOMENT_ID");
        String detailJson = extras.getStringExtra("MOMENT_DETAIL");
        // A detail passed by the launcher skips the network fetch. Both paths end in onDetailReady
        // followed by refreshDetail.
        if (!TextUtils.isEmpty(detailJson)) {
            //解析动态数据
            momentDetail = JSON.parseObject(detailJson, RespSummeryListBean.class);
            onDetailReady();
            refreshDetail();
        } else {
            loadMoment(momentId);
        }
        // Comments load at the same time as the detail and use the id extra, so MOMENT_ID must be
        // supplied even when MOMENT_DETAIL is present.
        loadComments(momentId, null);
    }

    public abstract void initViews();


    private void onDetailReady() {
        ApiClient instance = ApiClient.getInstance();
        // For example, an author uid of 42 gives "/user/42/dyn-comment-fee".
        String url = String.format("/user/%s/dyn-comment-fee", momentDetail.getAuthorUid());
        instance.request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                if (result != null) {
                    commentFee = JSON.parseObject(JSON.toJSONString(result), CommentFee.class);
                    // Paid only when the flag is set and the fee parses above zero. need_pay true
                    // with fee "0" still counts as free and hides accLayout.
                    if (commentFee.isNeed_pay() && Float.parseFloat(commentFee.getFee()) > 0) {
                        needPay = true;
                        accFeeView.setText(String.format(getResources().getString(R.string.moment_paid_fee_comment), commentFee.getFee()));
                        accLayout.setVisibility(View.VISIBLE);
                    } else {
                        needPay = false;
                        accLayout.setVisibility(View.GONE);
                    }
                } else {
                    needPay = false;
                    accLayout.setVisibility(View.GONE);
                }
            }

            // A failed request leaves needPay null and accLayout as it was, so comments are posted
            // without payment.
            @Override
            public void onFailure(int code, int subCode, Map result) {
            }
        });
    }

    protected void loadMoment(String id) {
        ApiClient instance = ApiClient.getInstance();
        String url = "/moments/" + id;
        // The response map is serialised back to JSON and then parsed into the bean, as the other
        // callbacks here also do.
        instance.request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result1) {
                //解析动态数据
                momentDetail = JSON.parseObject(JSON.toJSONString(result1), RespSummeryListBean.class);
                onDetailReady();
                refreshDetail();
            }

            @Override
            public void onFailure(int code, int subCode, Map result) {
                // On failure momentDetail stays null, so the screen shows no detail and
                // returnResult sends back only the id.
                showShortToast(MomentsDetailBaseActivity.this, "请求失败");
            }
        });
    }

    /**
     * 刷新数据
     */
    protected void refreshDetail() {
        bindDetail();
    }

    /**
     * 加载已有评论数据
     */
    protected void loadComments(String momentId, String lastId) {
        loadingComments = true;
        //设置每次加载评论的数量
        int perPage = 20;

        //加载中
        commentAdapter.setFooterState(1);
        // Pagination works by cursor: a null lastId requests the first page, and otherwise "last"
        // tells the server where to continue.
        Map<String, String> params = new HashMap<>();
        params.put("per_page", Long.toString(perPage));
        if (lastId != null) {
            params.put("last", lastId);
        }
        String commentsUrl = String.format("/moments/%s/comments", momentId);
        ApiClient.getInstance().enqueue(1, ApiClient.buildQueryUrl(commentsUrl, params), null, null, new ApiClient.ResponseCallback() {

            @Override
            public void onSuccess(String responseStr) {
                //解析评论数据并刷新列表
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                JSONArray comments2 = jsonObject.getJSONArray("comments");
                for (int i = 0; i < comments2.size(); i++) {
                    JSONObject jsonComment = comments2.getJSONObject(i);
                    Comment comment = JSON.toJavaObject(jsonComment, Comment.class);
                    comments.add(comment);
                }
                // A full page means more comments may exist. With perPage 20, 20 returned rows
                // give footer state 2 and 7 rows give state 3. If exactly 20 comments exist, the
                // next request returns 0 rows and ends in state 3.
                if (comments2.size() >= perPage) {
                    //还有更多评论
                    hasMoreComments = true;
                    commentAdapter.setFooterState(2);
                } else {
                    //已经加载完所有评论
                    hasMoreComments = false;
                    commentAdapter.setFooterState(3);
                }
                loadingComments = false;
                // Called after all new rows are appended, so the list refreshes once for the whole
                // page.
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, int subCode, String responseStr) {
                showShortToast(MomentsDetailBaseActivity.this, "请求失败");
                loadingComments = false;
                // A failure marks more as available and resets the footer to state 2, so the same
                // page can be requested again.
                hasMoreComments = true;
                commentAdapter.setFooterState(2);
            }
        });
    }

    protected void initListeners() {
        initComonEventListener();
    }

    @Override
    public void onClick(View v) {
        // Both toolbar back ids end the screen the same way as the system back key.
        switch (v.getId()) {
            case R.id.tb_tv_back1:
            case R.id.tb_tv_back2:
                returnResult();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // returnResult already calls finish, and super.onBackPressed then runs after the result
        // has been set.
        returnResult();
        super.onBackPressed();
    }

    private void returnResult() {
        // Reuses the launching intent as the result, so its original extras go back along with the
        // updated values.
        Intent intent = getIntent();
        intent.putExtra("MOMENT_ID", momentId);
        // 详情尚未加载成功时只返回动态id
        if (momentDetail != null) {
            intent.putExtra("MOMENT_THUMB_UP", momentDetail.isThumb_up());
            intent.putExtra("MOMENT_THUMB_UP_COUNT", momentDetail.getThumb_up_count());
            intent.putExtra("MOMENT_COMMENT_COUNT", momentDetail.getComment_count());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示动态数据的具体实现,包括文本,图片,链接数据显示处理
     */
    public abstract void bindDetail();

    protected abstract int getLayoutId();

    @Override
    public void onUserClick(long uid) {
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this, uid, null);
    }

    /**
     * Reply taps are handled the same way as avatar taps: the uid is forwarded to AppActivity's
     * handler.
     */
    @Override
    public void onReplyClick(long uid) {
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this, uid, null);
    }

    @Override
    public void onCommentClick(final String commentToId) {
        //统计评论点击事件
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_comment.toString());
        commentDialog = new Dialog(this, R.style.BottomDialogSoftInput);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_moments_comment, null);
        commentDialog.setContentView(root);
        commentEditText = root.findViewById(R.id.moments_comment_et);
        final Button button = root.findViewById(R.id.moments_comment_btn_send);
        final LinearLayout sendAccLayout = root.findViewById(R.id.moments_comment_ll_send_acc);
        TextView accCommentView = root.findViewById(R.id.moments_comment_tv_acc_comment);
        // The fee text is set even when that row stays hidden, and shows "0" if the fee response
        // has not replaced the default.
        accCommentView.setText(String.format(getResources().getString(R.string.moment_paid_fee_comment), commentFee.getFee()));

        // When commenting is paid, the pay-and-send row replaces the plain send button. Both
        // buttons lead to onSendClicked with the same target.
        if (needPay != null && needPay) {
            sendAccLayout.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            sendAccLayout.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked(commentToId);
            }
        });
        sendAccLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked(commentToId);
            }
        });

        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        // Restores the page's fee bar, which setAccLayoutVisible(false) hides while the dialog is
        // open.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setAccLayoutVisible(true);
            }
        });
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setAccLayoutVisible(false);
        setDialogWidthMathParent(commentDialog);
        commentDialog.show();
    }

    private void setAccLayoutVisible(boolean isVisible) {
        // The bar shows only when it is requested and commenting is known to be paid. A null
        // needPay keeps it hidden.
        if (isVisible && needPay != null && needPay) {
            accLayout.setVisibility(View.VISIBLE);
        } else {
            accLayout.setVisibility(View.GONE);
        }
    }

    private void onSendClicked(String commentToId) {
        String comment = commentEditText.getText().toString().trim();
        // Text that is empty after trimming closes the dialog with a toast and sends no request.
        if (TextUtils.isEmpty(comment)) {
            showShortToast(MomentsDetailBaseActivity.this, "评论内容不能为空");
            commentDialog.dismiss();
            return;
        }
        checkTextSecurity(comment, commentToId);

    }

    @Override
    public void onFailure(int code, int subCode, Map result) {
        // Used by the direct POST and also handed to showPayDialog as its callback. The server's
        // "msg" is shown when present, otherwise a generic error.
        String msg = (result != null) ? (String) result.get("msg") : null;
        Toast.makeText(MomentsDetailBaseActivity.this, msg == null ? "提交异常" : msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The comment count is raised by one locally rather than reloaded; this is skipped while
     * momentDetail is not loaded.
     */
    @Override
    public void onSuccess(Map result) {
        Comment comment;
        // addComment inserts the returned comment into the adapter's list without reloading the
        // page.
        comment = JSON.parseObject(JSON.toJSONString(result), Comment.class);
        commentAdapter.addComment(comment);
        if (momentDetail != null) {
            momentDetail.setComment_count(momentDetail.getComment_count() + 1);
            commentCountView.setText(String.valueOf(momentDetail.getComment_count()));
        }
        dismissCommentDialog();
    }

    private void dismissCommentDialog() {
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
    }

    private void postComment(String comment, String commentToId) {
        // reply_to is put even when commentToId is null, for a comment that replies to no one.
        Map<String, String> params = new HashMap<>();
        params.put("text", comment);
        params.put("reply_to", commentToId);
        if (needPay != null && needPay) {
            // With a fee of "5" and an ACC balance of 3.2, the user gets the insufficient-ACC
            // dialog and nothing is posted. A missing wallet is handled the same way.
            if (wallet == null || wallet.getAcc() < Double.parseDouble(commentFee.getFee())) {
                showConfirmDialog("ACC数量不足", "我知道了");
            } else {
                // The paid path identifies the moment through momentDetail.getId(), while the free
                // POST below uses momentId from the intent.
                showPayDialog(3, commentFee.getFee(), AppState.getInstance().getBargainFee(), params, momentDetail.getId(), MomentsDetailBaseActivity.this);

            }
        } else {
            ApiClient.getInstance().request(HttpMothod.POST, String.format("/moments/%s/comments", momentId), params, new ApiClient.JsonCallback() {

                @Override
                public void onSuccess(Map result) {
                    MomentsDetailBaseActivity.this.onSuccess(result);

                }

                @Override
                public void onFailure(int code, int subCode, Map result) {
                    MomentsDetailBaseActivity.this.onFailure(code, subCode, result);
                }
            });
        }
    }

    private void checkTextSecurity(final String comment, final String commentToId) {
        // The loading dialog is dismissed in both callbacks before any follow-up step.
        showLoadingDialog();
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + comment);
        Map<String, String> params = new HashMap<>();
        if (comment != null) {
            params.put("content", comment);
        }
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + params);
        String uri = ApiClient.buildQueryUrl("/im/group/msgseccheck", params);
        ApiClient.getInstance().request(HttpMothod.GET, uri, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                JSONObject jsonObj = JSONObject.parseObject(JSON.toJSONString(map));
                int errorCode = jsonObj.getIntValue("errcode");
                dismissLoadingDialog();

                // Only an errcode of 0 lets the comment through to postComment. Any other code
                // shows the sensitive-content tip and keeps the dialog open.
                if (0 == errorCode) {
                    postComment(comment, commentToId);
                } else {
                    showShortToast(MomentsDetailBaseActivity.this, getResourceStr(R.string.sensitive_tips));
                }
            }

            @Override
            public void onFailure(int code, int subCode, Map result) {
                dismissLoadingDialog();
                showShortToast(MomentsDetailBaseActivity.this, "检测内容安全失败,请重试");
            }
        });
    }
}
