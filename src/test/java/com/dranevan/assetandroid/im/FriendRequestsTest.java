/*
 * Tests for the new-friends page, reached from the contacts screen's badge. Requests are created
 * on the server through im(), and the wallet is funded through WalletApi. The page shows two
 * headers, the requests loaded a page at a time and a footer, and loads more when scrolled to the
 * end. Accepting or refusing a row changes the server invite, the row's status and position, the
 * wallet, the local friend table and the C2C messages seen by both users.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.ContactActivity;
import com.dranevan.assetandroid.activity.im.FriendsInvitesActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.WalletApi;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

/** New friends: requests page by page; accepting (the asker's friend fee reaches the receiver) or refusing. */
public class FriendRequestsTest extends ImTestBase {

    @Test
    public void pagesAcceptWithFeeAndRefuse() {
        Account.User me = home();
        me.profile.put("friend_fee_switch_on", true);
        me.profile.put("friend_fee", "5");
        Account.User rich = other("Rich"), poor = other("Poor");
        WalletApi wallet = WalletApi.of(backend);
        wallet.pay(null, rich, "20", "充值");
        im().requestFriend(poor, me); // too little ACC: refused
        im().requestFriend(rich, me);
        me.profile.put("friend_fee_switch_on", false);
        for (int i = 0; i < 20; i++) im().requestFriend(other("U" + i), me);
        assertEquals(new BigDecimal("15.000"), wallet.balance(rich));

        AppActivity.gotoIMIntent();
        settle();
        ContactActivity contacts = start(ContactActivity.class, nextStarted());
        // 21 = Rich plus the twenty free requests; Poor's refused request is not counted.
        assertEquals("21", ((TextView) contacts.findViewById(R.id.contact_tv_requests_unread)).getText().toString());
        click(contacts, R.id.contact_ll_new_friends);
        FriendsInvitesActivity screen = start(FriendsInvitesActivity.class, nextStarted());
        RecyclerView list = screen.findViewById(R.id.invites_friends_rv);
        // A page holds 20 requests, so the 21st is not loaded yet.
        assertEquals(2 + 20 + 1, list.getAdapter().getItemCount()); // two headers, a page, the footer
        for (int i = 0; i < 2; i++) { // the second page, then an empty one
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            later();
        }
        // Scrolling to the footer twice loads the last request and then an empty page, which
        // leaves the count at 24.
        assertEquals(2 + 21 + 1, list.getAdapter().getItemCount());
        assertFalse(texts(screen).contains("Poor"));

        inRow(screen, "Rich", R.id.item_invites_btn_pass).performClick();
        settle();
        assertTrue(im().areFriends(me, rich));
        assertEquals("已通过", ((TextView) inRow(screen, "Rich", R.id.item_invites_tv_status1)).getText().toString());
        // Me receives Rich's fee only when the request is accepted, so the balance goes from 0 to
        // 5.000.
        assertEquals(new BigDecimal("5.000"), wallet.balance(me));
        DatabaseManager.getInstance().openDatabase();
        assertEquals("Rich", DatabaseManager.getInstance().findFriendByImId(imId(rich)).getUser().getNickname());
        assertEquals(Arrays.asList("请求添加你为好友", "好友费", "你已经添加了Rich，现在可以开始聊天了"), stored(TIMConversationType.C2C, imId(rich)));
        // Switches the IM login so Rich's side of the conversation can be read; switching back to
        // me keeps the later steps acting as the receiver.
        imAs(rich);
        assertEquals(Arrays.asList("请求添加你为好友", "好友费", "我通过了你的好友验证请求，现在我们可以开始聊天了"), stored(TIMConversationType.C2C, imId(me)));
        imAs(me);

        list.scrollToPosition(0);
        later();
        inRow(screen, "U19", R.id.item_invites_ll_refuse).performClick();
        settle();
        // Refusing sets approving to 2 on the server invite.
        assertEquals(2, im().invites.get(im().invites.size() - 1).approving);
        // Position 0 is the first header, 1 to 19 are the pending rows, and 20 is the second
        // header, so 21 holds U19 ahead of Rich.
        list.scrollToPosition(1 + 19 + 1); // the first answered row, below the 19 pending
        later();
        assertEquals("已拒绝", ((TextView) inRow(screen, "U19", R.id.item_invites_tv_status1)).getText().toString());
    }

    @Test
    public void answersTwoRequestsInARow() {
        Account.User me = home();
        for (String name : new String[]{"Ann", "Ben", "Cat"}) im().requestFriend(other(name), me);

        AppActivity.gotoIMIntent();
        settle();
        ContactActivity contacts = start(ContactActivity.class, nextStarted());
        click(contacts, R.id.contact_ll_new_friends);
        FriendsInvitesActivity screen = start(FriendsInvitesActivity.class, nextStarted());
        // the two top rows are accepted before the screen handles either answer
        inRow(screen, "Cat", R.id.item_invites_btn_pass).performClick();
        pause();
        inRow(screen, "Ben", R.id.item_invites_btn_pass).performClick();
        settle();
        assertEquals("已通过", ((TextView) inRow(screen, "Cat", R.id.item_invites_tv_status1)).getText().toString());
        assertEquals("已通过", ((TextView) inRow(screen, "Ben", R.id.item_invites_tv_status1)).getText().toString());
        assertTrue(inRow(screen, "Ann", R.id.item_invites_btn_pass).isShown());
    }
}
