/*
 * Sends analytics events through the MobclickAgent library, using the application context from
 * ASApplication. Two helpers report click events under fixed event IDs and carry the action text
 * as a single "param_name" attribute. trackEvent forwards any event ID and attribute map
 * unchanged. The public String constants hold event IDs and attribute keys for trackEvent callers,
 * and the two enums hold labels that toString returns, for use as click action text.
 */
package com.dranevan.assetandroid.util;

import com.dranevan.assetandroid.ASApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
    //触发事件的ID
    //打开H5链接
    public static String publicLinkOpenId = "ID_AssetClub_PublicLink_Open";
    //关闭H5链接
    public static String publicLinkCloseId = "ID_AssetClub_PublicLink_Close";
    //阅读H5链接
    public static String publicLinkReadId = "ID_AssetClub_PublicLink_Read";

    //渠道ID
    public static String publisherIdKey = "as_publisherid";
    //渠道
    public static String channelKey = "as_channel";
    //分享途径
    public static String shareTypeKey = "as_sharetype";

    /**
     * Reports under the fixed event ID "click_Non_gaming". An empty action sends nothing, and
     * action must be non-null because isEmpty is called on it before any other check.
     */
    public static void trackNonGamingClick(String action) {
        if (action.isEmpty()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("param_name", action);
        MobclickAgent.onEventObject(ASApplication.getAppContext(), "click_Non_gaming", params);
    }

    /**
     * Same as trackNonGamingClick, but under the "click_gaming" event ID.
     */
    public static void trackGamingClick(String action) {
        if (action.isEmpty()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("param_name", action);
        MobclickAgent.onEventObject(ASApplication.getAppContext(), "click_gaming", params);
    }

    /**
     * Forwards attributes unchanged; only an empty eventId is filtered out, and eventId must be
     * non-null.
     */
    public static void trackEvent(String eventId, Map attributes) {
        if (eventId.isEmpty()) {
            return;
        }
        MobclickAgent.onEvent(ASApplication.getAppContext(), eventId, attributes);
    }


    public enum ClickAction {
        Unknown("1"),
        Shop("点击商城"),
        Task("点击任务"),
        Announcement("点击公告"),
        HistoryData("点击数据"),
        MatchGame("点击快速对战"),
        EnterMatchRoom("点击进入房间"),
        RankGame("点击排位赛"),
        RankTopList("点击排行榜"),
        StartMatch("快速对战-开始匹配"),
        StartRank("排位赛-开始排位"),
        ShareGameResult("游戏结果页-分享"),
        ShareGameResult_Bubble("游戏结果页(气泡)-分享"),
        ShareGameWealth("游戏财富账单页-分享"),
        RecordMomentInGameResult("游戏结果页-这一刻的想法"),
        GameResultToMain("游戏结果页-首页");

        /**
         * Text reported for this constant; toString returns it, so building a String from the
         * constant yields this label.
         */
        public final String label;

        ClickAction(String action) {
            this.label = action;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum ButtonEvent {
        Unknown("1"),
        TabIM("点击消息tab"),
        TabMoments("点击财富圈"),
        Moment_thumb("财富圈-点赞"),
        Moment_comment("财富圈-评论"),
        Moment_publish("财富圈-发表"),
        TabMine("点击我"),
        Mine_ACC("我-ACC钱包"),
        Mine_Statement("我-财务报表"),
        Mine_Moments("我-想法"),
        Mine_InviteFriend("我-邀请好友"),
        Mine_Feedback("我-意见反馈"),
        Home_InviteFriend_Coin("首页-金币-邀请好友"),
        Home_InviteFriend_InviteView("首页-条幅-邀请好友"),
        Shop_InviteFriend("商城-邀请好友"),
        Mine_InviteFriend_share("我-邀请好友-分享"),
        Cocos_SendInvite("CoCos内调用发送微信邀请"),
        Task_InviteFriend_Task("任务-任务-邀请好友"),
        Summary_share("总结-分享"),
        Mine_RedeemInvitationCode("我-兑换邀请码"),
        Sponsored_ClassRoom_Click("我-财富课堂点击"),
        Sponsored_ClassRoom_Pay("我-财富课堂-微信支付"),
        Contact_WXInvite_share("通讯录-邀请微信好友-分享");

        /**
         * Label returned by toString, kept with the constant so callers can send it as the click
         * action text.
         */
        public final String label;

        ButtonEvent(String button) {
            this.label = button;
        }

        @Override
        public String toString() {
            return label;
        }
    }


}
