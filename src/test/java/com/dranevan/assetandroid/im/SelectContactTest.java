/*
 * Each test opens SelectContactActivity with a mode, either through AppActivity's entry points or
 * directly with select. It picks rows by the text they show and presses the done button. Results
 * are then checked in the backend's IM state, often by switching the IM login to the receiving
 * user and reading the stored messages. Mode 4 carries a LinkInfo, and mode 0 only toasts.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.ChatActivity;
import com.dranevan.assetandroid.activity.im.SelectContactActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pb.im.ImMessage;

/** Choosing contacts to start a group with, to share a link with, or to forward a message to. */
public class SelectContactTest extends ImTestBase {

    /**
     * Builds the picker's intent as the app would, with the mode under SELECT_CONTACT_MODE and the
     * link, possibly null, under LINK_INFO.
     */
    private static SelectContactActivity select(int mode, LinkInfo link) {
        return start(SelectContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra("SELECT_CONTACT_MODE", mode).putExtra("LINK_INFO", link));
    }

    @Test
    public void createGroupAndShareLink() throws Exception {
        Account.User me = home();
        Account.User amy = other("Amy"), bob = other("Bob");
        im().befriend(me, amy);
        im().befriend(me, bob);
        // Friends made in the backend reach the device only after this fetch; runServices then
        // runs whatever services it started, so the picker has rows for Amy and Bob.
        AppActivity.fetchContactsList();
        runServices();

        AppActivity.gotoCreateGroupIntent();
        settle();
        AppActivity hall = (AppActivity) AppActivity.getContext();
        // The create-group entry point starts the picker for a result from the home activity, so
        // its intent comes from that activity's result queue rather than from nextStarted.
        Intent pick = shadowOf(hall).getNextStartedActivityForResult().intent;
        SelectContactActivity create = start(SelectContactActivity.class, pick);
        click(create, R.id.tb_tv_accomplish);
        // Done with nothing chosen only toasts; pause then waits out the repeat-tap window so the
        // next press on the same button is not dropped.
        assertEquals("请选择联系人", lastToast());
        pause();
        inRow(create, "Amy", R.id.rl_choose_contact_item).performClick();
        inRow(create, "Bob", R.id.rl_choose_contact_item).performClick();
        click(create, R.id.tb_tv_accomplish);
        // The picker returns the new group's id in its result; the backend group must be owned by
        // me and hold only the creation notice.
        String groupId = org.robolectric.Shadows.shadowOf(create).getResultIntent().getStringExtra("new_group_id");
        ImApi.Group g = im().groups.get(groupId);
        assertEquals(me, g.owner);
        assertEquals(Arrays.asList("你创建了群聊 group_name"), stored(TIMConversationType.Group, groupId));
        // Handing the result back to the home activity makes it open the new group's chat, which
        // is then started from the next queued intent.
        shadowOf(hall).receiveResult(pick, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        settle();
        ChatActivity chat = start(ChatActivity.class, nextStarted());
        assertTrue(texts(chat).containsAll(Arrays.asList("group_name", "你创建了群聊 group_name")));

        LinkInfo link = new LinkInfo();
        link.setTitle("理财入门");
        link.setUrl("https://x.example/a");
        link.setFavicon("");
        // Mode 4 shares the link with the chosen contacts; in Amy's one-to-one chat with me, the
        // earlier group invite comes before the share.
        SelectContactActivity share = select(4, link);
        inRow(share, "Amy", R.id.rl_choose_contact_item).performClick();
        click(share, R.id.tb_tv_accomplish);
        imAs(amy);
        assertEquals(Arrays.asList("邀请你加入群聊", "分享链接"), stored(TIMConversationType.C2C, imId(me)));
        TIMCustomElem elem = (TIMCustomElem) last(TIMConversationType.C2C, imId(me)).getElement(0);
        // The custom element's ext is a Base64-encoded protobuf IMMessage whose content unpacks to
        // a LinkMsg carrying the shared title.
        ImMessage.IMMessage msg = ImMessage.IMMessage.parseFrom(Base64.decode(elem.getExt(), Base64.DEFAULT));
        assertEquals("理财入门", msg.getContent().unpack(ImMessage.LinkMsg.class).getTitle());
    }

    @Test
    public void forwardToRecentConversations() {
        Account.User me = home();
        Account.User bob = other("Bob");
        ImApi.Group g = im().createGroup(bob, "读书会");
        im().apply(me, g.id, bob.uid());
        send(bob, TIMConversationType.C2C, imId(me), "hi", null);
        send(bob, TIMConversationType.Group, g.id, "大家好", null);

        // True means the forward picker was started; it lists recent conversations, so the group
        // row is found by its name and Bob's row by his IM id.
        assertTrue(AppActivity.sendCustomIMMessageToRecentConversationWithExt("战报", "AAEC"));
        settle();
        SelectContactActivity forward = start(SelectContactActivity.class, nextStarted());
        inRow(forward, "读书会", R.id.rl_choose_contact_item).performClick();
        inRow(forward, imId(bob), R.id.rl_choose_contact_item).performClick();
        click(forward, R.id.tb_tv_accomplish);
        assertTrue(forward.isFinishing());
        imAs(bob);
        // In both conversations Bob sees the forwarded message's description after his own earlier
        // text.
        assertEquals(Arrays.asList("hi", "战报"), stored(TIMConversationType.C2C, imId(me)));
        assertEquals(Arrays.asList("大家好", "战报"), stored(TIMConversationType.Group, g.id));
    }

    @Test
    public void withoutAModeNothingIsDone() {
        // With mode 0 both presses must toast: the second comes after clearing the toasts and
        // waiting out the repeat-tap window, so each tap is shown to give the same answer.
        home();
        SelectContactActivity none = select(0, null);
        click(none, R.id.tb_tv_accomplish);
        assertEquals("请返回重试", lastToast());
        ShadowToast.reset();
        pause();
        click(none, R.id.tb_tv_accomplish);
        assertEquals("请返回重试", lastToast());
    }
}
