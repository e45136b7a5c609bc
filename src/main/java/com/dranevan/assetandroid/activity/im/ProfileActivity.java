/*
 * Shows another user's profile and a preview of their most recent moments. The activity is opened
 * by a user id or an IM id, and bindViews runs before loadProfile so both ids are read from the
 * intent first. loadProfile fetches the profile and stores it in userInfo. It then replaces userId
 * with the server's uid, and that uid is what loadMoments and openMoments use. loadMoments turns
 * up to four moments into MomentItem entries and binds each one to a fixed text/image slot pair.
 * Taps on the moments row and on the avatar go through onClick to the moments list or to a
 * full-screen avatar preview.
 */
package com.dranevan.assetandroid.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.summary.MySummary2Activity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewActivity;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileActivity extends ToolbarActivity {

    private RoundImageView2 avatarView;
    private TextView nicknameView;
    private ImageView genderView;
    private TextView rankLevelView;
    private ImageView officialTagView;
    private TextView levelView;
    private TextView cityView;//所在地
    private TextView bioView;
    private TextView momentText1;
    private TextView momentText2;
    private TextView momentText3;
    private TextView momentText4;
    private ImageView momentImage1;
    private ImageView momentImage2;
    private ImageView momentImage3;
    private ImageView momentImage4;

    /**
     * Stays null until the profile request succeeds, so bindUserInfo and openAvatarPreview both
     * check it before use.
     */
    private ASUserInfo userInfo;
    /**
     * Starts as the "uid" extra, or 0 when the activity was opened only by IM id; it is
     * overwritten with the uid from the profile response.
     */
    private long userId;
    private String imId;

    private boolean loading = false;

    /**
     * Each moment slot's width: a quarter of the space left after the fixed margins, capped at
     * 58dp.
     */
    private int momentWidth;

    /**
     * Extras are added only when set, so a missing uid reads back as 0 and a missing IM id as null
     * in bindViews; loadProfile needs at least one of them.
     */
    public static void start(Activity activity, long uid, String imId) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        if (uid != 0) {
            intent.putExtra("uid", uid);
        }
        if (!TextUtils.isEmpty(imId)) {
            intent.putExtra("im_id", imId);
        }
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // bindViews must run first because it reads userId and imId from the intent and creates
        // the views that the profile callback fills.
        bindViews();
        loadProfile();
    }

    private void bindViews() {
        userId = getIntent().getLongExtra("uid", 0);
        imId = getIntent().getStringExtra("im_id");

        avatarView = (RoundImageView2) findViewById(R.id.profile_user_head);
        nicknameView = (TextView) findViewById(R.id.profile_user_nickname);
        genderView = (ImageView) findViewById(R.id.profile_user_gender);
        rankLevelView = (TextView) findViewById(R.id.profile_user_ranklevel);
        officialTagView = (ImageView) findViewById(R.id.profile_user_tag_official);
        levelView = (TextView) findViewById(R.id.profile_user_level);
        cityView = (TextView) findViewById(R.id.profile_tv_city_value);
        bioView = (TextView) findViewById(R.id.profile_tv_bio_value);


        int maxWidth = DisplayUtil.dpToPx(this,58);

        // Example: a 1080px-wide screen at density 3 gives calcMomentWidth() = 159 and a cap of
        // 174px, so the width is 159.
        momentWidth = Math.min(calcMomentWidth(), maxWidth);
        momentText1 = (TextView) findViewById(R.id.profile_tv_moment_1);
        momentText2 = (TextView) findViewById(R.id.profile_tv_moment_2);
        momentText3 = (TextView) findViewById(R.id.profile_tv_moment_3);
        momentText4 = (TextView) findViewById(R.id.profile_tv_moment_4);
        momentImage1 = (ImageView) findViewById(R.id.profile_iv_moment_1);
        momentImage2 = (ImageView) findViewById(R.id.profile_iv_moment_2);
        momentImage3 = (ImageView) findViewById(R.id.profile_iv_moment_3);
        momentImage4 = (ImageView) findViewById(R.id.profile_iv_moment_4);

        initComonEventListener();

        // The activity itself is the click listener, and onClick tells these views apart by id.
        findViewById(R.id.profile_ll_moments).setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    private void loadProfile() {
        Map<String, String> params = new HashMap<>();
        // uid takes precedence over the IM id. With neither, the request is never sent and only a
        // toast appears.
        if (userId != 0) {
            params.put("uid", Long.toString(userId));
        } else if (imId != null) {
            params.put("im_id", imId);
        } else {
            showShortToast(this, "get data fail");
            return;
        }
        String url = "/user/profile";
        // The same params are encoded into the query URL and also passed as the request
        // parameters.
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl(url, params), params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                // The response map is turned back into JSON text so fastjson can bind it to
                // ASUserInfo.
                String u_data = JSON.toJSONString(resp);
                userInfo = JSON.parseObject(u_data, ASUserInfo.class);
                // Taking the uid from the response lets a profile opened by IM id still load
                // moments and open the moments list by uid.
                userId = userInfo.getUid();
                bindUserInfo();

                // A uid of 0 in the response skips the moments request, so the moment slots keep
                // their layout state.
                if (userId != 0) {
                    loadMoments();
                }
            }

            // Failures are ignored, so the views keep whatever the layout shows.
            @Override
            public void onFailure(int code, int error, Map resp) {
            }
        });


    }

    private void bindUserInfo() {
        if (userInfo == null) {
            return;
        }

        nicknameView.setText(userInfo.getNickname());

        // Gender 1 shows the male icon and 2 the female icon; any other value also falls back to
        // the male icon.
        if (userInfo.getGender() == 1) {
            genderView.setImageDrawable(getDrawable(R.drawable.ic_male));
        } else if (userInfo.getGender() == 2) {
            genderView.setImageDrawable(getDrawable(R.drawable.ic_famale));
        } else {
            genderView.setImageDrawable(getDrawable(R.drawable.ic_male));
        }

        // The asset level text appears only from an asset score of 10000; a score of 9999 shows
        // the default rank string.
        if (userInfo.getAsset_score() >= 10000) {
            rankLevelView.setText(userInfo.getAsset_level());
        } else {
            rankLevelView.setText(getResources().getString(R.string.rank_level_default));
        }

        officialTagView.setVisibility(userInfo.isOfficial_account() ? View.VISIBLE : View.GONE);
        // For example, level 3 becomes "Lv3"; Locale.US keeps the digits in ASCII.
        String level = String.format(Locale.US, "Lv%d", userInfo.getLevel());
        levelView.setText(level);

        cityView.setText(userInfo.getLocation());
        bioView.setText(userInfo.getBio());

        // A null or empty avatar URL skips loading, so the view keeps its layout image. Otherwise
        // Picasso loads an 80x80 center-cropped bitmap with a default avatar placeholder.
        if (avatarView != null && userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0) {
            Picasso.get().load(userInfo.getAvatar()).resize(80, 80).centerCrop().placeholder(R.drawable.ic_default_avatar).into(avatarView);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_ll_moments) {
            openMoments();

        } else if (id == R.id.profile_user_head) {
            openAvatarPreview();

        } else {
            // Any other id, such as a toolbar control, goes to ToolbarActivity's handler.
            super.onClick(v);
        }
    }

    private void loadMoments() {
        Map<String, String> params = new HashMap<>();
        // Requests four moments, one for each slot that showMoments can fill.
        params.put("per_page", "4");
        ApiClient.getInstance().enqueue(1, ApiClient.buildQueryUrl("/moments/user/" + userId, params), null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                // The response is a JSON object whose "moments" field holds the array of moment
                // beans.
                JSONObject data = JSONObject.parseObject(resp);
                String arrayData = data.getString("moments");
                ArrayList<RespSummeryListBean> momentList = (ArrayList<RespSummeryListBean>) JsonUtils.parseArray(arrayData, RespSummeryListBean.class);
                ArrayList<MomentItem> items = new ArrayList<>();
                buildMomentItems(momentList, items);
                showMoments(items);
            }

            @Override
            public void onFailure(int code, int error, String resp) {

            }
        });
    }

    private void buildMomentItems(ArrayList<RespSummeryListBean> momentList, ArrayList<MomentItem> items) {
        // With no moments, a single text item carrying the "no moments" string takes the first
        // slot.
        if (momentList.size() == 0) {
            MomentItem item = new MomentItem();
            item.type = 1;
            item.text = getResourceStr(R.string.no_moments);
            items.add(item);
        } else {
            for (int i = 0;  i< momentList.size(); i++) {
                MomentItem item = new MomentItem();
                // Type 1 becomes text or its first photo, type 2 becomes its summary cover image,
                // and type 3 becomes the link's favicon. Any other type leaves item.type at 0,
                // which bindMoment ignores.
                switch (momentList.get(i).getType()) {
                    case 1:
                    {
                        RespSummeryListBean.Photo[] photos = momentList.get(i).getPhotos();
                        // A type-1 moment with photos shows only photos[0]; without photos its
                        // text is shown.
                        if (photos.length == 0) {
                            item.type = 1;
                            item.text = momentList.get(i).getText();
                        } else {
                            item.type = 2;
                            item.url = photos[0].getUrl();
                        }
                        break;
                    }
                    case 2:
                    {
                        item.type = 2;
                        item.url = momentList.get(i).getSummaryCoverUrl();
                        break;
                    }
                    case 3:
                    {
                        item.type = 3;
                        item.url = momentList.get(i).getLink().getFavicon();
                        break;
                    }
                }
                // Items are added in response order, so the first moment goes to slot 1.
                items.add(item);
            }
        }
    }

    private void showMoments(ArrayList<MomentItem> items) {
        int size = items.size();
        // The cases deliberately fall through: a size of 3 binds slots 3, 2 and 1. Sizes outside 1
        // to 4 bind nothing.
        switch (size) {
            case 4:
                bindMoment(items.get(3), momentText4, momentImage4);
            case 3:
                bindMoment(items.get(2), momentText3, momentImage3);
            case 2:
                bindMoment(items.get(1), momentText2, momentImage2);
            case 1:
                bindMoment(items.get(0), momentText1, momentImage1);
                break;
        }
    }

    private void bindMoment(MomentItem momentItem, TextView textView, ImageView imageView) {
        // Only one view per slot is visible at a time: text hides the image, and both image types
        // hide the text. The two image types differ only in their placeholder.
        switch (momentItem.type) {
            case 1: {
                textView.setText(momentItem.text);
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                Picasso.get().load(momentItem.url).resize(100, 100).centerCrop().placeholder(R.drawable.momentimageplaceholder).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                Picasso.get().load(momentItem.url).resize(100, 100).centerCrop().placeholder(R.drawable.link_default).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                break;
            }

        }
    }

    private void openMoments() {
        Intent intent = new Intent(this, MySummary2Activity.class);
        // userId is 0 here if the profile has not loaded yet.
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    /**
     * Example: 1080px and density 3 give (1080 - 441) = 639, and 639 / 4 = 159. The int cast
     * applies before the division, so the division is integer.
     */
    private int calcMomentWidth() {
        // screen width minus the fixed horizontal margins, shared by four moment slots
        return (int) (DisplayUtil.getScreenWidth(this) - DisplayUtil.getDensity(this) * 147.0F) / 4;
    }

    private void openAvatarPreview() {
        ArrayList<String> photos = new ArrayList<>();
        // Without an avatar URL, a single null entry keeps the list non-empty, so position 0 still
        // exists for the preview.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
            photos.add(userInfo.getAvatar());
        } else {
            photos.add(null);
        }

        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtra("EXTRA_CURRENT_BIG_POSITION", 0);
        intent.putExtra("EXTRA_CURRENT_POSITION", 0);
        intent.putExtra("EXTRA_CURRENT_URL", photos);

        // Always "share_0_0". It is set on the avatar view so the scene transition can pair that
        // view with the preview.
        String transitionName = String.format("share_%s_%s", 0, 0);
        ViewCompat.setTransitionName(avatarView, transitionName);

        // The shared-element animation is used only on API 22 and above; older devices get a plain
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(ProfileActivity.this,
                            avatarView,
                            transitionName);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * One moment slot's content. type selects the branch in bindMoment: text is used for type 1,
     * and url for types 2 and 3.
     */
    static class MomentItem {
        //type: 1 - text, 2 - media, 3 - link
        int type;
        String text;
        String url;
    }

}
