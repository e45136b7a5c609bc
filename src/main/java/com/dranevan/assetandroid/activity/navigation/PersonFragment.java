/*
 * Builds the personal page: a profile header drawn from the cached session user and then refreshed
 * by the /user/profile request, six menu rows that open other activities, and up to two
 * promotional rows taken from AppState. Every tap goes through onClick, which routes by view id.
 * The userInfo field is shared by the header renderer, the profile callback and onActivityResult,
 * which re-reads the session after request code 493 returns. When the fragment is shown again, it
 * places its toolbar below a transparent status bar.
 */
package com.dranevan.assetandroid.activity.navigation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.acc.MyACCWalletActivity;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.person.AppSettingActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.activity.person.UserInfoActivity;
import com.dranevan.assetandroid.activity.summary.MySummary2Activity;
import com.dranevan.assetandroid.bean.ASBusinessInfoModel;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PersonFragment extends Fragment implements View.OnClickListener {
    /**
     * Profile currently drawn; it starts from the session cache and is replaced by the network
     * response or by a fresh session read, and while it is null the header stays as inflated.
     */
    private ASUserInfo userInfo;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflated first because initViews, bindClickListeners and bindBusinessItems all look up
        // their views under rootView.
        rootView = inflater.inflate(R.layout.fragment_person, container, false);

        initViews();

        // The promo panel appears only when the AppState flag is false and the business list is
        // non-null and non-empty; otherwise the whole container is hidden, bindBusinessItems never
        // runs and businessItems stays null.
        if (!AppState.getInstance().getFlag() && AppState.getInstance().getVersionBusinessList() != null && AppState.getInstance().getVersionBusinessList().size() > 0) {
            rootView.findViewById(R.id.person_layout_rl).setVisibility(View.VISIBLE);
            bindBusinessItems(AppState.getInstance().getVersionBusinessList());
        } else {
            rootView.findViewById(R.id.person_layout_rl).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible while attached; the decor flag lets content
        // draw under the status bar, so the toolbar gets a top margin equal to the status bar
        // height, e.g. a height of 72 gives a top margin of 72.
        if (!hidden && getActivity() != null) {
            //透明状态栏
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

            //获取状态栏高度
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            Toolbar toolbar = rootView.findViewById(R.id.tb_person);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            marginLayoutParams.setMargins(0, statusBarHeight, 0, 0);
            toolbar.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears Fragment's private child fragment manager field by reflection after
            // detaching; if no field has that name or access is refused, the error is rethrown as
            // a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void initViews() {
        // Listeners are bound before any data arrives; the header is drawn from the cache first
        // and the asynchronous request overwrites it later.
        bindClickListeners();
        userInfo = UserSession.getInstance().getUserInfo();
        // Looked up before the first updateUserInfoView call, so the cached session avatar is
        // drawn at once; the profile callback and request code 493 refresh it.
        roundImageView = rootView.findViewById(R.id.personRow_UserInfo_head);
        updateUserInfoView();
        fetchUserProfile();
    }


    private void bindClickListeners() {
        rootView.findViewById(R.id.personRow_UserInfo).setOnClickListener(this);
        rootView.findViewById(R.id.personRow_ACC).setOnClickListener(this);
        rootView.findViewById(R.id.personRow_financial_sheet).setOnClickListener(this);
        rootView.findViewById(R.id.personRow_summary).setOnClickListener(this);
        rootView.findViewById(R.id.personRow_inviteFriends).setOnClickListener(this);
        rootView.findViewById(R.id.personRow_appSetup).setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two promo rows share one branch, and their position travels
        // in the view tag set by bindBusinessItems.
        int viewId = v.getId();
        if (viewId == R.id.personRow_UserInfo) {
            openUserInfo();
        } else if (viewId == R.id.personRow_ACC) {
            openAccWallet();
        } else if (viewId == R.id.personRow_financial_sheet) {
            openFinancialSheet();
        } else if (viewId == R.id.personRow_summary) {
            openMoments();
        } else if (viewId == R.id.personRow_inviteFriends) {
            openInviteFriend();
        } else if (viewId == R.id.personRow_appSetup) {
            openAppSetting();
        } else if (viewId == R.id.person_business_l0 || viewId == R.id.person_business_l1) {
            onBusinessItemClick(v);
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        // Request code 493 is the only one onActivityResult acts on: it re-reads the session user
        // and redraws the header after this screen closes.
        startActivityForResult(intent, 493);
    }

    private void openAccWallet() {
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Mine_ACC.toString());
        //不做任何处理，展示即可
        Intent accIntent = new Intent(getActivity(), MyACCWalletActivity.class);

        // onActivityResult has no branch for code 5, so whatever comes back is ignored.
        startActivityForResult(accIntent, 5);
    }

    private void openFinancialSheet() {
        //不做任何处理，展示即可
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Mine_Statement.toString());
        Intent financialIntent = new Intent(getActivity(), FinancialSheetActivity.class);
        startActivityForResult(financialIntent, 800);
    }

    private void openMoments() {
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Mine_Moments.toString());
        Intent summaryIntent = new Intent(getActivity(), MySummary2Activity.class);
        // Started without a request code, so no result is delivered back here.
        startActivity(summaryIntent);
    }

    private void openInviteFriend() {
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Mine_InviteFriend.toString());
        Intent intent = new Intent(getActivity(), InviteFriendBonusActivity.class);
        startActivityForResult(intent, 7);
    }

    private void openAppSetting() {
        Intent appSetUpIntent = new Intent(getActivity(), AppSettingActivity.class);
        startActivityForResult(appSetUpIntent, 8);
    }

    /**
     * Assigned in initViews before the first header render; updateUserInfoView skips the avatar
     * while it is null.
     */
    private RoundImageView2 roundImageView;

    private void updateUserInfoView() {

        // With no profile yet, the header keeps its inflated contents.
        if (userInfo == null) {
            return;
        }
        TextView txtNickname = rootView.findViewById(R.id.personRow_UserInfo_nickname);
        ImageView tag_offical = rootView.findViewById(R.id.personRow_UserInfo_tag_official);
        ImageView txtGender = rootView.findViewById(R.id.personRow_UserInfo_gender);
        TextView txtRankLevel = rootView.findViewById(R.id.personRow_UserInfo_ranklevel);
        TextView txtLevel = rootView.findViewById(R.id.personRow_UserInfo_level);


        // The avatar loads only for a non-empty URL, scaled to 80x80 with a center crop and a
        // default placeholder; an empty URL leaves whatever image is already shown.
        if (roundImageView != null && userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0) {
            Picasso.get().load(userInfo.getAvatar()).resize(80, 80).centerCrop().placeholder(R.drawable.ic_default_avatar).into(roundImageView);
        }

        if (txtNickname != null) {
            String nickName = (userInfo.getNickname() != null) ? userInfo.getNickname() : "";
            txtNickname.setText(nickName);
        }

        tag_offical.setVisibility(userInfo.isOfficial_account() ? View.VISIBLE : View.GONE);
        if (txtGender != null && getActivity() != null) {
            // Gender 2 selects the female icon; 1 and any other value, including 0, show the male
            // icon.
            if (userInfo.getGender() == 1) {
                txtGender.setImageDrawable(getActivity().getDrawable(R.drawable.ic_male));
            } else if (userInfo.getGender() == 2) {
                txtGender.setImageDrawable(getActivity().getDrawable(R.drawable.ic_famale));
            } else {
                txtGender.setImageDrawable(getActivity().getDrawable(R.drawable.ic_male));
            }
        }

        if (txtRankLevel != null) {
            // Scores of 10000 and above show the asset_level text, e.g. 12000 shows that label
            // while 9999 shows the default rank string; reading the resource can throw when the
            // fragment is detached, so the failure is logged with isAdded instead of crashing.
            if (userInfo.getAsset_score() >= 10000) {
                String nickName = userInfo.getAsset_level();
                txtRankLevel.setText(nickName);
            } else {

                try {
                    txtRankLevel.setText(getResources().getString(R.string.rank_level_default));
                } catch (Exception e) {
                    Logger.getInstance().logErrorMessage("PersonFragment updateUIData isAdded:" + isAdded() + " ,Error:" + e.getMessage());
                }
            }
        }

        if (txtLevel != null) {
            // Locale.US keeps the digits ASCII whatever the device locale, e.g. level 7 renders as
            // Lv7.
            txtLevel.setText(String.format(Locale.US, "Lv%d", userInfo.getLevel()));
        }
    }

    private void fetchUserProfile() {
        ApiClient client = ApiClient.getInstance();
        client.request(HttpMothod.GET, "/user/profile", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(@Nullable Map data) {
                // The response map is serialized back to JSON and parsed into ASUserInfo, so the
                // map's keys must match the bean's property names.
                ASUserInfo userInfo = JSON.parseObject(JSON.toJSONString(data), ASUserInfo.class);
                Logger.getInstance().logDebug("onSuccess: uid:" + userInfo.getUid());
                // Stored in both the field and the session before redrawing, so a later session
                // read, such as the one for request code 493, returns this profile.
                PersonFragment.this.userInfo = userInfo;
                UserSession.getInstance().saveUserInfo(userInfo);
                updateUserInfoView();
            }

            @Override
            public void onFailure(int httpCode, int code, Map errorData) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            // nothing to refresh after inviting friends
        } else if (requestCode == 493) {
            // Takes the profile from the session, not from data, so the returned Intent's extras
            // are not read.
            userInfo = UserSession.getInstance().getUserInfo();
            updateUserInfoView();
        }
    }

    //版本运营位
    private ArrayList<ASBusinessInfoModel> businessItems;

    /**
     * Both slots are hidden first, then the first items fill them in order; with only two slots, a
     * list of three shows items 0 and 1 and drops item 2, while a list of one leaves slot l1
     * hidden.
     */
    private void bindBusinessItems(ArrayList<ASBusinessInfoModel> items) {
        businessItems = items;

        View itemView0 = rootView.findViewById(R.id.person_business_l0);
        View itemView1 = rootView.findViewById(R.id.person_business_l1);

        ArrayList<View> businessViews = new ArrayList<>();
        businessViews.add(itemView0);
        businessViews.add(itemView1);
        for (int i = 0; i < businessViews.size(); i++) {
            businessViews.get(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < items.size(); i++) {
            if (i >= businessViews.size()) {
                break;
            }
            ASBusinessInfoModel rowData = items.get(i);

            View rowView = businessViews.get(i);
            rowView.setVisibility(View.VISIBLE);


            // Children are found by tag, so each slot layout must tag its icon, title and desc
            // views with exactly these strings or setText is called on null.
            ImageView iconView = (ImageView) rowView.findViewWithTag("icon");
            TextView titleView = (TextView) rowView.findViewWithTag("title");
            TextView descView = (TextView) rowView.findViewWithTag("desc");
            titleView.setText(rowData.getName());
            descView.setText(rowData.getDesc());

            Picasso.get().load(rowData.getIcon()).resize(70, 50).centerCrop().into(iconView);
            rowView.setOnClickListener(this);
            // The row's own tag is replaced by its index after its children were found by their
            // tags; onBusinessItemClick reads this Integer back.
            rowView.setTag(i);

        }

    }

    private void onBusinessItemClick(View sender) {
        // The tag holds the slot index; an index past the list end or a null entry ends the click
        // without action.
        int index = (Integer) sender.getTag();
        if (index >= businessItems.size()) {
            return;
        }

        ASBusinessInfoModel data = businessItems.get(index);
        if (data == null) {
            return;
        }

        // Link types 1, 2 and 3 pick the opener; any other value does nothing.
        if (data.getLink_type() == 1) {
            //打开自定义内部WEBview
            openLinkInWebView(data);
        } else if (data.getLink_type() == 2) {
            //打开营销课程
            openSponsoredWebPage(data);
        } else if (data.getLink_type() == 3) {
            // 打开链接，并传递uid
            openLinkWithUserId(data);
        }
    }

    private void openSponsoredWebPage(ASBusinessInfoModel data) {
        // Opens in SampleWebActivity with the item name as title and the back string as the back
        // label.
        SampleWebActivity.openLinkWebPage(getActivity(), data.getLink(), data.getName(), getResources().getString(R.string.back), true, null);
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Sponsored_ClassRoom_Click.toString());
    }

    private void openLinkWithUserId(ASBusinessInfoModel data) {
        ASUserInfo userInfo = UserSession.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        // The uid is joined with '&', so the stored link must already carry a query string, e.g. a
        // link ending in ?a=1 with uid 42 becomes ?a=1&thirdUserId=42; without a session user
        // nothing opens.
        String link = data.getLink() + "&thirdUserId=" + userInfo.getUid();
        Intent intent = new Intent(getActivity(), ASWebViewActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("title", data.getName());
        startActivity(intent);
        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Sponsored_ClassRoom_Click.toString());
    }

    private void openLinkInWebView(ASBusinessInfoModel data) {
        // Unlike type 3, no title extra is passed and no click is tracked.
        Intent intent = new Intent(getActivity(), ASWebViewActivity.class);
        intent.putExtra("url", data.getLink());
        startActivity(intent);
    }

}
