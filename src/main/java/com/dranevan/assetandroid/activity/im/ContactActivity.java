package com.dranevan.assetandroid.activity.im;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.activity.person.BindPhoneActivity;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.im.InviteWechatLink;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.ContactListAdapter;
import com.dranevan.assetandroid.im.messaging.conversation.ChatUnreadManager;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.ApiConstants;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contact screen: the friend list from the local database, the unread request badge, the friend
 * fee panel, and entry points for WeChat invites, phone contacts and new friend requests.
 */
public class ContactActivity extends ToolbarActivity {
    private RecyclerView friendsRecyclerView;

    private ContactListAdapter contactAdapter;

    // 数据源
    private List<ASFriend> friends = new ArrayList<>();

    private Handler handler;

    private TextView requestsUnreadView;

    private ImageView friendFeeRecommendView;
    private TextView friendFeeView;
    private TextView friendFeeHintView;
    private Button openFriendFeeButton;
    private LinearLayout friendFeeLayout;
    private TextView accountAmountView;

    private ASUserInfo userInfo;

    private InviteWechatLink wechatLink;

    /**
     * Cached share thumbnail. It stays null until a load succeeds, and shareWechatInvite then uses
     * the bundled logo instead.
     */
    private Bitmap wechatIcon;

    /**
     * Picasso keeps its targets only weakly, so the icon target is held here until it loads.
     */
    private Target wechatIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initComonEventListener();

        friendFeeRecommendView = (ImageView)findViewById(R.id.contact_iv_friend_fee_recommend);
        friendFeeView = (TextView)findViewById(R.id.contact_tv_friend_fee);
        friendFeeHintView = (TextView)findViewById(R.id.contact_tv_friend_fee_hint);
        openFriendFeeButton = (Button)findViewById(R.id.contact_btn_open_friend_fee);
        friendFeeLayout = (LinearLayout)findViewById(R.id.contact_ll_friend_fee);
        accountAmountView = (TextView)findViewById(R.id.contact_tv_acc_amount);

        findViewById(R.id.contact_ll_wx_friends).setOnClickListener(this);
        findViewById(R.id.contact_ll_phone_friends).setOnClickListener(this);
        findViewById(R.id.contact_ll_new_friends).setOnClickListener(this);

        initRecyclerView();

        requestsUnreadView = (TextView)findViewById(R.id.contact_tv_requests_unread);
        // The badge is also refreshed in onResume, so it hides after FriendsInvitesActivity clears
        // the unread count.
        updateRequestsBadge();

        openFriendFeeButton.setOnClickListener(this);
        friendFeeLayout.setOnClickListener(this);
        updateFriendFeeView();

        // Fetched once per creation. A share tapped before this returns only shows a retry toast.
        fetchWechatInviteLink();
    }

    /**
     * Re-reads the session user on every call so the panel follows changes made in
     * PaymentSettingActivity. Switch on: only the current fee shows. Switch off: the open button
     * shows, enabled only when isFriendFeeEligible holds.
     */
    private void updateFriendFeeView() {
        userInfo = UserSession.getInstance().getUserInfo();
        // 设置页面
        if(userInfo.isFriend_fee_switch_on()) {
            // 设置好友费用的信息
            friendFeeRecommendView.setVisibility(View.GONE);
            friendFeeHintView.setVisibility(View.GONE);
            openFriendFeeButton.setVisibility(View.GONE);
            friendFeeLayout.setVisibility(View.VISIBLE);
            accountAmountView.setText(userInfo.getFriend_fee());
        }else{
            friendFeeRecommendView.setVisibility(View.VISIBLE);
            openFriendFeeButton.setVisibility(View.VISIBLE);
            friendFeeLayout.setVisibility(View.GONE);

            if(!isFriendFeeEligible()) {
                friendFeeHintView.setVisibility(View.VISIBLE);
                openFriendFeeButton.setEnabled(false);
                // The colour filter stays on the background drawable, so the eligible branch must
                // overwrite it with blue rather than just re-enable the button.
                openFriendFeeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorText), PorterDuff.Mode.DARKEN);
            }else {
                friendFeeHintView.setVisibility(View.GONE);

                openFriendFeeButton.setEnabled(true);
                openFriendFeeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorBlue), PorterDuff.Mode.DARKEN);
            }
        }
    }

    private void updateRequestsBadge() {
        int totalUnread = ChatUnreadManager.getInstance().getUnreadCount();
        if(totalUnread>0) {
            requestsUnreadView.setVisibility(View.VISIBLE);
            requestsUnreadView.setText(formatBadgeCount(totalUnread));
        }else {
            requestsUnreadView.setVisibility(View.GONE);
        }
    }

    /**
     * The badge text caps at "99+". For example, 5 gives "5", 99 gives "99", and 100 gives "99+".
     */
    private String formatBadgeCount(int count) {
        String countStr = ""+count;
        if(count > 99) {
            countStr = "99+";
        }
        return countStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Friends are reloaded from the database on every resume, so accepts and deletes made
        // elsewhere show up on return.
        updateRequestsBadge();
        refreshFriends();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxShareHelper.releaseShareApi(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.contact_ll_new_friends) {
            openFriendsInvites();
        } else if (vId == R.id.contact_ll_wx_friends) {
            // 微信分享
            shareWechatInvite();
        } else if (vId == R.id.contact_ll_phone_friends) {
            openPhoneFriends();
        }

        // This check is separate from the chain above. Any id other than the two fee views reaches
        // super.onClick, including the three ids handled above.
        if(vId == R.id.contact_btn_open_friend_fee || vId == R.id.contact_ll_friend_fee) {
            // 跳转到开启好友费的界面
            PaymentSettingActivity.start(this, 1, null, null,
                    AppState.getInstance().getBargainFee(), 607);
        }else
            super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 607 matches the request code given to PaymentSettingActivity.start. Result code and data
        // are ignored, so the panel refreshes even when the user backs out.
        if(requestCode == 607) {
            updateFriendFeeView();
        }
    }

    private void shareWechatInvite() {
        if(wechatLink == null) {
            Toast.makeText(this, "未获取到微信链接数据,请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap icon = wechatIcon;
        if(icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_big_logo, null);
        }
        shareWechatLink(wechatLink, icon);
    }

    /**
     * Eligible only with a non-empty standard level other than "A5". A null level counts as
     * ineligible.
     */
    private boolean isFriendFeeEligible() {
        String level = userInfo.getStandardLevel();
        if(!TextUtils.isEmpty(level) && !TextUtils.equals(level, "A5")) {
            return true;
        }
        return false;
    }

    private void initRecyclerView() {
        friendsRecyclerView = (RecyclerView)findViewById(R.id.contact_rv_list);

        // The adapter starts from a copy of the still-empty list. Real rows arrive through
        // setFriends in onResume.
        contactAdapter = new ContactListAdapter(this, new ArrayList<>(friends));

        handler = new Handler();

        // 创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsRecyclerView.setLayoutManager(layoutManager);

        // 设置Adapter
        friendsRecyclerView.setAdapter(contactAdapter);
        friendsRecyclerView.setNestedScrollingEnabled(false);
        friendsRecyclerView.setFocusable(false);

        contactAdapter.setOnContactActionListener(new ContactListAdapter.OnContactActionListener() {
            @Override
            public void onContactClick(int position) {
                //查看个人信息
                openUserProfile(position);
            }

            @Override
            public void onDeleteClick(int position) {
                // 删除好友
                deleteFriend(position);
            }
        });
    }

    private void refreshFriends() {
        // The database is opened before listing. The field is replaced with the returned list, and
        // adapter positions index into it.
        DatabaseManager.getInstance().openDatabase();
        friends = DatabaseManager.getInstance().listFriends();
        contactAdapter.setFriends(friends);
    }

    private void deleteFriend(final int position) {
        // uid is taken before the request so the local delete targets the same friend. The adapter
        // and database change only after the server reports success.
        final ASFriend friend = friends.get(position);
        final long uid = friend.getUser().getUid();

        ApiClient.getInstance().request(HttpMothod.DELETE, "/friends/" + uid, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                showShortToast(ContactActivity.this, "删除操作成功");
                // An earlier delete may have shifted the row, so it is found again by its friend,
                // and both lists drop it so that later positions still match.
                int index = friends.indexOf(friend);
                if (index >= 0) {
                    friends.remove(index);
                    contactAdapter.removeItem(index);
                }
                DatabaseManager.getInstance().deleteFriendByUid(Long.valueOf(uid));
            }

            @Override
            public void onFailure(int statusCode, int code, Map error) {

            }
        });
    }

    private void openFriendsInvites() {
        Intent intent = new Intent(ContactActivity.this, FriendsInvitesActivity.class);
        startActivity(intent);
    }

    private void openUserProfile(final int position) {
        ((AppActivity)AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this,
                friends.get(position).getUser().getUid(), null
        );
    }

    /**
     * The response map is re-serialized and parsed into InviteWechatLink. The icon load starts
     * only once a link has arrived.
     */
    private void fetchWechatInviteLink() {
        ApiClient.getInstance().request(HttpMothod.GET, "/invitation/sign-up/wechat", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                String dataStr = JSON.toJSONString(data);
                wechatLink = JSON.parseObject(dataStr, InviteWechatLink.class);
                loadWechatIcon(wechatLink);
            }

            @Override
            public void onFailure(int statusCode, int code, Map error) {
                showShortToast(ContactActivity.this, "请求异常");
            }
        });
    }

    private void loadWechatIcon(InviteWechatLink link) {
        // Without an icon URL, wechatIcon stays null and sharing falls back to the bundled logo.
        if(link == null || link.getIcon() == null) {
            return;
        }
        wechatIconTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Only a successful load sets the cached icon. The error and placeholder callbacks
                // leave it as it was.
                wechatIcon = bitmap;
            }

            @Override
            public void onBitmapFailed(Exception e, final Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
            }
        };
        Picasso.get()
        .load(link.getIcon())
        .into(wechatIconTarget);
    }

    private void shareWechatLink(InviteWechatLink link, Bitmap logo) {
        // A missing URL means nothing is shared and no analytics are recorded.
        if(link == null || link.getUrl() == null) {
            return;
        }
        Uri uriLink = Uri.parse(link.getUrl());
        Uri.Builder b = uriLink.buildUpon();

        //获取linkid字段记录参数
        if(ApiConstants.EMPTY != null && !ApiConstants.EMPTY.isEmpty()){
            b.appendQueryParameter("linkid", ApiConstants.EMPTY);
        }

        // The analytics event and the completion report run only when shareWebLink returns true.
        if(WxShareHelper.shareWebLink(this, 0, b.toString(),
                link.getTitle(), link.getContent(), logo)) {

            // 统计分享成功
            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Contact_WXInvite_share.toString());
            WxShareHelper.reportShareComplete();
        }

    }

    /**
     * A bound mobile number is required before contacts are read. Without one, the user is sent to
     * bind a phone first.
     */
    private void openPhoneFriends() {
        UserSession session = UserSession.getInstance();
        ASUserInfo user = session.getUserInfo();
        String mobile = user.getMobile_phone();

        if(!TextUtils.isEmpty(mobile)){
            //请求读取联系人权限
            requestContactsPermissionAndOpen();
        }else{
            Intent intent = new Intent(ContactActivity.this, BindPhoneActivity.class);
            startActivity(intent);
        }
    }

    private void requestContactsPermissionAndOpen() {
        // Below API 23, permissions are granted at install time, so the contacts screen opens
        // directly.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {
            openPhoneContacts();
            return;
        }

        if(ContextCompat.checkSelfPermission(ContactActivity.this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
            // 501 is matched in onRequestPermissionsResult, which opens the contacts screen once
            // access is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 501);
        }else{
            openPhoneContacts();
        }
    }

    private void openPhoneContacts() {
        Intent intent = new Intent(ContactActivity.this, PhoneContactActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 501){
            // An empty grantResults array, from an interrupted request, is treated like a denial
            // and shows the permission tip.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //用户允许读取联系人权限
                openPhoneContacts();
            }else{
                //用户不允许读取联系人
                showLongToast(ContactActivity.this, getResources().getString(R.string.app_tips_permissions_contacts));
            }
        }
    }
}
