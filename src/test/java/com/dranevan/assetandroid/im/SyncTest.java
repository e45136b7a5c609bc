/*
 * Checks the background loads started from AppActivity. Fetching group info starts services that
 * write group members into the local database. An IM login after a missed group message fetches
 * that group's messages and updates a chat left open.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.ChatActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.im.messaging.PendingGroupIds;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;

/** What the app loads in the background: friends, groups and their members, groups' roaming messages. */
public class SyncTest extends ImTestBase {

    @Test
    public void groupsMembersAndRoamingMessages() {
        Account.User me = home();
        Account.User bob = other("Bob");
        bob.profile.put("avatar", backend.baseUrl() + "/files/bob.png");
        ImApi.Group g = im().createGroup(bob, "读书会");
        im().apply(me, g.id, bob.uid());

        // True means the fetch started; the members' avatar and nickname are written only once
        // runServices has run the started services.
        assertTrue(AppActivity.fetchGroupInfoList());
        runServices();
        assertEquals(bob.profile.getString("avatar"), DatabaseManager.getInstance().findGroupMemberAvatar(imId(bob)));
        assertEquals("Bob", DatabaseManager.getInstance().findGroupMemberNickname(imId(bob)));

        // a message while away; the next IM login fetches the groups' messages and tells the open chat
        send(bob, TIMConversationType.Group, g.id, "大家好", null);
        // The chat is opened before the login, so the fetch has an open screen to update;
        // imAs(bob) moves the IM login away from me before ChatManager.login runs.
        ChatActivity chat = chat(g.id, TIMConversationType.Group);
        imAs(bob);
        ChatManager.login();
        settle();
        runServices();
        // later lets the chat list's delayed update run; by then no group id is left pending, the
        // title reads "消息", and the missed text is shown.
        later();
        assertTrue(PendingGroupIds.groupIds.isEmpty());
        assertEquals("消息", ((TextView) chat.findViewById(R.id.im_title_left_text)).getText().toString());
        assertTrue(texts(chat).contains("大家好"));
    }
}
