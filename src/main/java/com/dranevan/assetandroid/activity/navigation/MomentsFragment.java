package com.dranevan.assetandroid.activity.navigation;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.moments.MomentsAddActivity;
import com.dranevan.assetandroid.activity.summary.EditSummaryActivity;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.adapter.MomentsAdapter;
import com.dranevan.assetandroid.common.ui.click.ThrottleClickListener;
import com.dranevan.assetandroid.common.ui.customview.MomentsMenuView;
import com.dranevan.assetandroid.common.ui.others.LoadMoreScrollListener;
import com.dranevan.assetandroid.common.ui.others.SmoothRecyclerView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.LocalBroadcastReceiver;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pb.im.ImMessage;

/**
 * Public moments feed. It loads 15 per page, uses the id of the last loaded moment as the paging
 * cursor, and filters by an asset level from 5 to 10.
 */
public class MomentsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private View rootView;
    private Toolbar toolbar;
    private ImageView menuIcon;
    private SwipeRefreshLayout refreshLayout;
    public SmoothRecyclerView recyclerView;
    private MomentsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PopupWindow popupWindow;

    private Handler handler;
    private boolean loading;
    private boolean endReached;
    private List<RespSummeryListBean> moments = new ArrayList<>();

    private String assetLevel;
    private int pageLevel = 5;

    private LocalBroadcastManager broadcastManager;

    private LocalBroadcastReceiver receiver;

    /**
     * Adapter position of the item whose photo opened a shared-element transition. -1 means none.
     * ExternalActivity reads this when it maps the return.
     */
    public int pendingPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments, container, false);
        initViews();
        assetLevel = UserSession.getInstance().getUserInfo().getAsset_level();
        // Paging starts at the user's own level, never below 5.
        pageLevel = currentAssetLevel();
        fetchMoments(null, pageLevel, true);
        registerBroadcast();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible and is still attached. It makes the layout
        // draw under a transparent status bar.
        if (hidden || getActivity() == null) {
            return;
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getActivity().getWindow().setStatusBarColor(0);

        // add margin top
        int height = DisplayUtil.getStatusBarHeight(getActivity());

        Toolbar toolbar = rootView.findViewById(R.id.tb_moments);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
        // The margin is set outright, not added, so showing the tab repeatedly does not stack it.
        layoutParams.setMargins(0, height, 0, 0);
        toolbar.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeader();
    }

    /**
     * The header counts the unread like and comment notices of the "asset:admin" conversation,
     * which HistoryMsgActivity lists and marks read, and shows the newest notice's sender.
     */
    private void refreshHeader() {
        final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "asset:admin");
        conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                String avatar = null;
                try {
                    TIMCustomElem elem = (TIMCustomElem) msgs.get(0).getElement(0);
                    ImMessage.IMMessage m = ImMessage.IMMessage.parseFrom(Base64.decode(elem.getExt(), Base64.DEFAULT));
                    avatar = m.getType() == ImMessage.IMMessageType.Enum.THUMB_UP
                            ? m.getContent().unpack(ImMessage.ThumpUpMsg.class).getSender().getAvatar()
                            : m.getContent().unpack(ImMessage.CommentMsg.class).getSender().getAvatar();
                } catch (Exception e) {
                    // no notice, or not a like or comment: the header keeps its default avatar
                }
                adapter.setHeader(avatar, (int) conversation.getUnreadMessageNum());
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Nulls the support library's private child manager field, so a later attach builds a
            // fresh one instead of keeping the old one. If that field is absent, detaching throws.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // updated like and comment state of a moment.
            case 601:
                // Only this moment is updated. If no loaded moment has the id, the list is left
                // untouched.
                if (resultCode == RESULT_OK && data != null) {
                    String momentId = data.getStringExtra("MOMENT_ID");
                    boolean isLike = data.getBooleanExtra("MOMENT_THUMB_UP", false);
                    int likeCount = data.getIntExtra("MOMENT_THUMB_UP_COUNT", 0);
                    int commentCount = data.getIntExtra("MOMENT_COMMENT_COUNT", 0);
                    int index = -1;
                    for (int i = 0; i < moments.size(); i++) {
                        if (TextUtils.equals(moments.get(i).getId(), momentId)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        moments.get(index).setThumb_up(isLike);
                        moments.get(index).setThumb_up_count(likeCount);
                        moments.get(index).setComment_count(commentCount);
                        // Adapter positions run one ahead of list indexes, so the moment at index
                        // 0 is item 1.
                        adapter.notifyItemChanged(index + 1);
                    }
                }
                break;
            // moment publish activity.
            case 910:
                if (resultCode == RESULT_OK && data != null) {
                    String mJson = data.getStringExtra("moment_json");
                    // The new moment goes to the top without reloading the feed.
                    RespSummeryListBean mBean = JSON.parseObject(mJson, RespSummeryListBean.class);
                    adapter.prependItem(mBean);
                }
                break;
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.tb_moments);
        menuIcon = rootView.findViewById(R.id.tb_moments_iv_menu);
        menuIcon.setOnClickListener(this);
        menuIcon.setOnLongClickListener(this);
        refreshLayout = rootView.findViewById(R.id.moments_refresh);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endReached = false;
                fetchMoments(null, pageLevel, true);
            }
        });
        recyclerView = rootView.findViewById(R.id.moments_rv);
        adapter = new MomentsAdapter(getActivity(), moments, MomentsFragment.this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        handler = new Handler();
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // Posted to run after the scroll callback rather than inside it. The cursor is the
                // id of the last loaded moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String lastId = moments.get(moments.size() - 1).getId();
                        Logger.getInstance().logDebug(("run: getMoments" + lastId));
                        fetchMoments(lastId, pageLevel, false);
                    }
                });
            }

            @Override
            public void onScrollStateSettled() {
                super.onScrollStateSettled();
                // A scroll that was requested while another was running is replayed once scrolling
                // settles.
                if (recyclerView.scrollPending) {
                    recyclerView.scrollPending = false;
                    recyclerView.smoothScrollTo(recyclerView.targetPosition);
                }
            }
        });

        rootView.findViewById(R.id.tb_moments_tv_title).setOnClickListener(this);
        toolbar.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (layoutManager != null && recyclerView != null) {
                    recyclerView.smoothScrollTo(0);
                }
            }
        });
    }

    /**
     * The call is dropped while a request is running or after an empty page has been received. A
     * null lastId starts from the first page. A level below 5 sends no asset_level filter.
     */
    private void fetchMoments(String lastId, final int level, final boolean isRefresh) {
        if (endReached || loading) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("per_page", "15");
        if (lastId != null) {
            params.put("last", lastId);
        }
        if (level >= 5) {
            params.put("asset_level", levelParam(level));
        }
        adapter.setFooterState(1);
        String url = ApiClient.buildQueryUrl("/moments/public", params);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int errno, int statusCode, Map map) {
                // loading is reset first so that a later pull or scroll can retry. The toast
                // appears only for HTTP 500 and only while attached.
                loading = false;
                if (statusCode == 500) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
                refreshLayout.setRefreshing(false);
                adapter.setFooterState(2);
            }

            @Override
            public void onSuccess(Map map) {
                parseMoments(map, isRefresh);
                // pageLevel changes only on success, so a failed level switch keeps paging the old
                // level.
                pageLevel = level;
                if (!endReached) {
                    adapter.setFooterState(2);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setFooterState(3);
                    adapter.notifyDataSetChanged();
                }
                if (isRefresh) {
                    recyclerView.smoothScrollTo(0);
                }
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void parseMoments(Map map, boolean isRefresh) {
        JSONObject obj = JSONObject.parseObject(JSON.toJSONString(map));
        JSONArray array = obj.getJSONArray("moments");
        // A missing "moments" array changes nothing. An empty array sets endReached, and a refresh
        // or a level selection clears it.
        if (array == null) {
            return;
        }
        if (array.size() == 0) {
            endReached = true;
        }
        if (isRefresh) {
            // The whole page is parsed before the list is cleared, so a parse failure leaves the
            // shown list intact. A refresh replaces the list and a load-more appends to it.
            List<RespSummeryListBean> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                RespSummeryListBean moment = JSON.toJavaObject(item, RespSummeryListBean.class);
                list.add(moment);
            }
            moments.clear();
            moments.addAll(list);
        } else {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                RespSummeryListBean moment = JSON.toJavaObject(item, RespSummeryListBean.class);
                moments.add(moment);
            }
        }
    }

    private void registerBroadcast() {
        if (getContext() == null) {
            return;
        }
        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // Any broadcast with this action reloads the first page at the current level.
        receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                endReached = false;
                fetchMoments(null, pageLevel, true);
            }
        });
        broadcastManager.registerReceiver(receiver, new IntentFilter("com.dranevan.assetandroid_REFRESH_MOMENTS"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tb_moments_iv_menu) {
            openAddMoment();
        } else if (id == R.id.tb_moments_tv_title) {
            showLevelMenu(v);
        } else if (id == R.id.moments_menu_a10) {
            onLevelSelected(10);
        } else if (id == R.id.moments_menu_a9) {
            onLevelSelected(9);
        } else if (id == R.id.moments_menu_a8) {
            onLevelSelected(8);
        } else if (id == R.id.moments_menu_a7) {
            onLevelSelected(7);
        } else if (id == R.id.moments_menu_a6) {
            onLevelSelected(6);
        } else if (id == R.id.moments_menu_a5) {
            onLevelSelected(5);
        }
    }

    private void onLevelSelected(int level) {
        // A level above the user's own is ignored and leaves the popup open. endReached is cleared
        // so the new level can page again.
        if (canSelectLevel(level)) {
            endReached = false;
            fetchMoments(null, level, true);
            dismissPopup();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tb_moments_iv_menu) {
            openEditSummary();
            return true;
        }
        return false;
    }

    private void openAddMoment() {
        Intent intent = new Intent(getActivity(), MomentsAddActivity.class);
        startActivityForResult(intent, 910);
    }

    private void openEditSummary() {
        Intent intent = new Intent(getActivity(), EditSummaryActivity.class);
        startActivityForResult(intent, 911);
    }

    /** The asset-level circles, A5 to A10, as a drop-down under the title. */
    private void showLevelMenu(View anchor) {
        if (popupWindow == null) {
            View menu = LayoutInflater.from(getActivity()).inflate(R.layout.popup_moments_menu, null);
            int[] items = {R.id.moments_menu_a5, R.id.moments_menu_a6, R.id.moments_menu_a7,
                    R.id.moments_menu_a8, R.id.moments_menu_a9, R.id.moments_menu_a10};
            for (int item : items) {
                menu.findViewById(item).setOnClickListener(this);
                ((MomentsMenuView) menu.findViewById(item)).setUserLevel(currentAssetLevel());
            }
            popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAsDropDown(anchor);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reads the number after the first character. A 4-character value has one digit at index 1,
     * and a 5-character value has two digits at 1–2, e.g. "10" gives 10. Null or any other length
     * gives 0, which is raised to 5.
     */
    private int currentAssetLevel() {
        int level = 0;
        if (assetLevel != null && assetLevel.length() == 4) {
            level = Integer.parseInt(assetLevel.substring(1, 2));
        } else if (assetLevel != null && assetLevel.length() == 5) {
            level = Integer.parseInt(assetLevel.substring(1, 3));
        }
        return level < 5 ? 5 : level;
    }

    /**
     * Clamps the level into A5–A10: 3 gives "A5", 7 gives "A7", 12 gives "A10".
     */
    private String levelParam(int level) {
        String levelValue;
        if (level < 5) {
            levelValue = "A5";
        } else if (level < 11) {
            levelValue = "A" + level;
        } else {
            levelValue = "A10";
        }
        return levelValue;
    }

    private boolean canSelectLevel(int level) {
        // Compares against the assetLevel captured when the view was created.
        return currentAssetLevel() >= level;
    }
}
