/*
 * Runs the chat screen against the test IM backend as one signed-in user and the others made by
 * other(). It covers friend and stranger chats, group chats, card messages and join applications,
 * with imAs switching whose view of the stored messages is read. type sends a line through the
 * input box. menu finds a message's bubble and fires an entry of its pop-up menu. card wraps a
 * protobuf body in an IMMessage and base64-encodes it as the payload of a custom message. Several
 * checks read the intents the screen started and the scripts handed to the game bridge rather than
 * views.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.im.ChatActivity;
import com.dranevan.assetandroid.activity.im.GroupProfileActivity;
import com.dranevan.assetandroid.activity.im.TradeDetailActivity;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.SummaryApi;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayout;
import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import pb.im.ImMessage;

/** Chats: one user with another, and a group; the rows' menu, older pages, draft, cards. */
@Config(qualifiers = "w360dp-h3000dp") // a tall screen: every row of a chat is laid out
public class ChatTest extends ImTestBase {

    private static void type(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.chat_input_et_message)).setText(text);
        click(a, R.id.chat_input_btn_send);
        later();
    }

    private static MessageLayout rows(Activity a) { return a.findViewById(R.id.im_chat_message_layout); }

    private static byte[] card(ImMessage.IMMessageType.Enum type, Message content) {
        // The type tells the receiver which body is packed in the Any; Base64.DEFAULT breaks long
        // output into lines.
        return Base64.encode(ImMessage.IMMessage.newBuilder().setType(type).setContent(Any.pack(content)).build().toByteArray(), Base64.DEFAULT);
    }

    /** Taps the menu entry of a row's pop-up (the row's tap opens it). */
    private static void menu(ChatActivity a, String text, String entry) {
        // The text view is found first, and its parents are climbed up to the bubble frame
        // msg_content_fl, whose long press opens the menu.
        android.view.View row = withText(a, text);
        while (row.getId() != R.id.msg_content_fl) row = (android.view.View) row.getParent();
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each entry whose title equals the given text is fired through the menu's own click
        // listener; with no match, nothing happens.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(entry)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        later();
    }

    @Test
    public void friendsChatBothWays() {
        Account.User me = home();
        Account.User bob = other("Bob");
        im().befriend(me, bob);
        // Bob writes first, before the screen is opened; the last argument is null for a plain
        // text message.
        send(bob, TIMConversationType.C2C, imId(me), "在吗", null);

        // Opened as the game's script would open it: the static call starts an intent, which is
        // then used to build the ChatActivity.
        AppActivity.gotoChatIntent(imId(bob), "C2C", "Bob");
        settle();
        ChatActivity chat = start(ChatActivity.class, nextStarted());
        assertTrue(texts(chat).containsAll(Arrays.asList("Bob", "在吗")));
        // Surrounding spaces are trimmed from what is sent.
        type(chat, "  你好  ");
        assertTrue(texts(chat).contains("你好"));
        // Tapping the avatar on Bob's row starts a screen that carries Bob's IM id as im_id.
        inRow(chat, "在吗", R.id.left_user_icon_view).performClick();
        assertEquals(imId(bob), nextStarted().getStringExtra("im_id"));

        imAs(bob);
        // On Bob's side both messages are stored, oldest first.
        assertEquals(Arrays.asList("在吗", "你好"), stored(TIMConversationType.C2C, imId(me)));
    }

    @Test
    public void strangerGetsTipPictureOlderPagesMenuDraftAndReadMark() throws Exception {
        Account.User me = home();
        Account.User eve = other("Eve");
        // 25 messages, more than the first page holds.
        for (int i = 1; i <= 25; i++) send(eve, TIMConversationType.C2C, imId(me), "m" + i, null);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatIntent(imId(eve), TIMConversationType.C2C)).setup();
        settle();
        ChatActivity chat = screen.get();
        assertEquals(21, rows(chat).getAdapter().getItemCount()); // the newest 20 and the header
        rows(chat).scrollToPosition(0); // the list stops at its top: older messages load
        settle();
        // The load of older messages is triggered by delivering the idle scroll state directly to
        // the layout.
        rows(chat).onScrollStateChanged(android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
        later();
        // All 25 messages plus the header: the second page brought the 5 older ones.
        assertEquals(26, rows(chat).getAdapter().getItemCount());
        List<String> shown = texts(chat);
        for (int i = 1; i <= 25; i++) assertTrue("m" + i, shown.contains("m" + i));

        // not a friend: a tip here, nothing to her
        type(chat, "hi");
        assertTrue(texts(chat).contains("你还不是对方好友，通过好友请求后才能聊天"));
        // Nor is it stored in the conversation with her.
        assertFalse(stored(TIMConversationType.C2C, imId(eve)).contains("hi"));

        // a friend gets a picture from the gallery
        im().befriend(me, eve);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4 × 4 PNG is written to the cache directory to be returned as the picked image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_input_btn_more);
        click(chat, R.id.chat_input_group_send_pic);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result is fed back as if the user had chosen the PNG.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        imAs(eve);
        // On Eve's side, the last message is an image element.
        assertTrue(last(TIMConversationType.C2C, imId(me)).getElement(0) instanceof TIMImageElem);
        imAs(me);

        // copy, delete
        menu(chat, "m25", "复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the clipboard.
        assertEquals("m25", clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat, "m25", "删除");
        assertFalse(stored(TIMConversationType.C2C, imId(eve)).contains("m25"));

        // the draft stays, and closing marks all read
        ((EditText) chat.findViewById(R.id.chat_input_et_message)).setText("草稿");
        // Taking the screen through pause, stop and destroy is what keeps the draft and marks the
        // conversation read.
        screen.pause().stop().destroy();
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, imId(eve)).getUnreadMessageNum());
        // A fresh chat screen for the same conversation restores the draft.
        chat = chat(imId(eve), TIMConversationType.C2C);
        assertEquals("草稿", ((EditText) chat.findViewById(R.id.chat_input_et_message)).getText().toString());
    }

    @Test
    public void groupChatResendAndCards() {
        Account.User me = home();
        Account.User bob = other("Bob");
        // Bob owns the group; the signed-in user is not a member yet.
        ImApi.Group g = im().createGroup(bob, "读书会");
        ChatActivity chat = chat(g.id, TIMConversationType.Group);
        assertTrue(texts(chat).contains("读书会"));
        type(chat, "大家好");
        menu(chat, "大家好", "重发"); // not in the group yet: failed, resent after joining
        im().apply(me, g.id, bob.uid());
        menu(chat, "大家好", "重发");
        imAs(bob);
        // Only one copy is stored, so the sends made before joining left nothing in the group.
        assertEquals(Arrays.asList("大家好"), stored(TIMConversationType.Group, g.id));
        imAs(me);

        // cards from Bob: a group invitation, a game invitation, a payment
        backend.socket.openRoom("room-7", 7);
        // A 3 ACC credit to the user; its trade id goes into the payment card.
        String trade = WalletApi.of(backend).pay(null, me, "3", "红包");
        send(bob, TIMConversationType.C2C, imId(me), "邀请", card(ImMessage.IMMessageType.Enum.GROUP_INVITATION,
                ImMessage.GroupInvitationMsg.newBuilder().setGroupId(g.id).setName("读书会").setMemberNum(2).build()));
        send(bob, TIMConversationType.C2C, imId(me), "开局", card(ImMessage.IMMessageType.Enum.GAME_INVITATION,
                ImMessage.GameInvitationMsg.newBuilder().setRoomId("room-7").setTitle("来一局").build()));
        send(bob, TIMConversationType.C2C, imId(me), "红包", card(ImMessage.IMMessageType.Enum.TRANSACTION_NOTIFICATION,
                ImMessage.TransactionNotificationMsg.newBuilder().setComment("红包").setAmount("3.000")
                        .setType(ImMessage.TransactionNotificationType.Enum.RECEIVE).setTradeId(trade).build()));
        im().befriend(me, bob);
        chat = chat(imId(bob), TIMConversationType.C2C);

        click(chat, R.id.custom_group_invitation_rl);
        Intent profile = nextStarted();
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(g.id, profile.getStringExtra("group_id"));
        // The invitation card passes the group id and the sender's uid as the inviter.
        assertEquals(bob.uid(), profile.getLongExtra("invitor_id", 0));

        click(chat, R.id.game_invitation_rl);
        // The socket log ties the room id to the 7 given to openRoom.
        assertTrue(backend.log.contains("ws user " + me.uid() + " enter room room-7 -> 7"));
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(chat, R.id.trade_detail_cl);
        TradeDetailActivity detail = start(TradeDetailActivity.class, nextStarted());
        // The detail screen shows the signed amount, the comment and the trade id.
        assertTrue(texts(detail).containsAll(Arrays.asList("+3.000", "红包", trade)));
    }

    @Test
    public void ownerAnswersJoinApplications() {
        Account.User me = home();
        Account.User carol = other("Carol"), dan = other("Dan");
        ImApi.Group g = im().createGroup(me, "读书会");
        // Both apply with inviter 0, so the cards show nothing between 来自： and 的邀请.
        im().apply(carol, g.id, 0);
        im().apply(dan, g.id, 0);

        ChatActivity chat = chat(imId(carol), TIMConversationType.C2C);
        // Each applicant's request appears in a one-to-one chat with the owner.
        assertTrue(texts(chat).containsAll(Arrays.asList("Carol", "读书会", "来自：的邀请")));
        click(chat, R.id.group_join_apply_tv_pass);
        assertTrue(texts(chat).contains("已通过"));
        chat = chat(imId(dan), TIMConversationType.C2C);
        click(chat, R.id.group_join_apply_tv_refuse);
        assertTrue(texts(chat).contains("已拒绝"));

        // Only the accepted applicant joins, listed after the owner.
        assertEquals(Arrays.asList(imId(me), imId(carol)), im().memberImIds(g));
        imAs(dan);
        // Dan's side holds his application and then the refusal.
        assertEquals(Arrays.asList("申请加入群聊", "加群申请被拒绝"), stored(TIMConversationType.C2C, imId(me)));
    }

    @Test
    public void linkAndStoreCards() {
        Account.User me = home();
        Account.User bob = other("Bob");
        im().befriend(me, bob);
        send(bob, TIMConversationType.C2C, imId(me), "分享链接", card(ImMessage.IMMessageType.Enum.LINK_MESSAGE,
                ImMessage.LinkMsg.newBuilder().setTitle("周报").setUrl("https://news.example/w?id=1").build()));
        send(bob, TIMConversationType.C2C, imId(me), "邀请好友", card(ImMessage.IMMessageType.Enum.LINK_MESSAGE,
                ImMessage.LinkMsg.newBuilder().setTitle("邀请好友得奖励").setUrl("https://news.example/i")
                        .setBehavior(ImMessage.IMBehaviorType.Enum.INVITE_FRIEND).build()));
        byte[] store = card(ImMessage.IMMessageType.Enum.STORE_MESSAGE, ImMessage.StoreMsg.newBuilder().setTitle("新店开张")
                .setName("咖啡店").setDesc("加成").setBlessing("+5%").setPrice("20").setRemain(3).build());
        send(bob, TIMConversationType.C2C, imId(me), "商店", store);
        ChatActivity chat = chat(imId(bob), TIMConversationType.C2C);
        // The link card shows the URL's host; the store card shows the desc followed by a colon,
        // the remain count and the price.
        assertTrue(texts(chat).containsAll(Arrays.asList("周报", "news.example", "邀请好友得奖励", "新店开张", "咖啡店", "加成:", "+5%", "3", "20")));

        click(chat, R.id.link_rl);
        Intent page = nextStarted();
        assertEquals(SampleWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example/w?id=1", page.getStringExtra("url"));
        // The INVITE_FRIEND behavior makes the second link card open the invite screen instead of
        // a web page.
        click(chat, R.id.special_link_rl);
        assertEquals(InviteFriendBonusActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the store card goes back to the game with the card's message
        click(chat, R.id.game_store_rl);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        later();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        // The card bytes are re-encoded with NO_WRAP because card() used Base64.DEFAULT, which
        // inserts line breaks; the sender's IM id follows.
        assertEquals("cc.director.emit(\"ASNativeCall_UserClickCustomIMMsg\",\"" + Base64.encodeToString(Base64.decode(store, Base64.DEFAULT),
                Base64.NO_WRAP) + "\",\"" + imId(bob) + "\");", scripts.get(scripts.size() - 1));
    }

    @Test
    public void sendWithoutNetworkIsReported() throws Exception {
        Account.User me = home();
        Account.User bob = other("Bob");
        im().befriend(me, bob);
        ChatActivity chat = chat(imId(bob), TIMConversationType.C2C);
        // Cleared first, so any toast found afterwards came from this send.
        ShadowToast.reset();
        Backend.command(new String[]{"network", "off"});
        // The network is turned back on in finally, so later tests are not left offline.
        try {
            type(chat, "你好");
        } finally {
            Backend.command(new String[]{"network", "on"});
        }
        assertNotNull(lastToast()); // the text is gone from the box and was not sent: the user is told
    }

    @Test
    public void noticesReachTheHallAndCountUnread() {
        Account.User me = home();
        Account.User bob = other("Bob");
        send(bob, TIMConversationType.C2C, imId(me), "你好", null);
        ImMessage.GameInvitationMsg invitation = ImMessage.GameInvitationMsg.newBuilder().setRoomId("room-7").build();
        send(bob, TIMConversationType.C2C, imId(me), "开局", card(ImMessage.IMMessageType.Enum.GAME_INVITATION, invitation));
        // This notice is what the moment count reflects.
        SummaryApi.notice(me, bob, null, "s1", 2, "周报", null);
        settle();
        // The text and the invitation card count as 2 unread chat messages, and the notice as 1
        // unread moment.
        assertEquals("2", AppActivity.getIMUnreadNumStr());
        assertEquals("1", AppActivity.getMomentUnreadNumStr());
        // The hall script receives the invitation body itself, as base64 without line breaks.
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().contains("window.onHallsceneNewGameInvitionMsgAction(\""
                + Base64.encodeToString(invitation.toByteArray(), Base64.NO_WRAP) + "\");"));
    }
}
