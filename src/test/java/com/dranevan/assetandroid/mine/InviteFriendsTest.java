/*
 * Checks the invite-friends screen against invitations recorded in the backend: the reward track,
 * the list of invitees and the share dialog. Each test first signs in and creates the invitees it
 * needs. It does that either through the backend's invite call or through a phone invitation that
 * counts once that phone registers. Then the screen is started, and its RecyclerViews and texts
 * are read.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.backend.ImApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Invite friends (Mine → 邀请好友, or AppActivity.gotoInviteFriends). */
public class InviteFriendsTest extends AppTestBase {

    /**
     * Signs in a fresh user and records the given number of newly registered users as that user's
     * invitees; zero leaves the list empty.
     */
    private Account.User inviterWith(int invitees) {
        Account.User me = signIn();
        for (int i = 0; i < invitees; i++) AppApi.of(backend).invite(me, backend.account.newUser(newPhone()));
        return me;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardTrackInviteeListAndShareToWeChat() {
        inviterWith(4);
        InviteFriendBonusActivity a = start(InviteFriendBonusActivity.class);

        RecyclerView track = a.findViewById(R.id.invite_reward_recyclerview);
        assertEquals(5, track.getAdapter().getItemCount()); // levels 1, 3, 5, 10, 20
        View first = track.findViewHolderForAdapterPosition(0).itemView;
        // Level 1 is already reached with 4 invitees, so its row reads as completed.
        assertEquals("已完成邀请", text(first, R.id.item_invite_reward_normal_tv));
        View unlocking = track.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("邀请5人", text(unlocking, R.id.item_invite_reward_unlocking_state_tv));
        // The hint targets the next level above the count, here 5, and 5 − 4 = 1 person is still
        // to invite.
        assertEquals("距离解锁500金币\n还有1人", text(a.getWindow().getDecorView(), R.id.invitefriend_next_reward_tv));
        // Position 3 may lie off screen, so it is scrolled to and laid out before its view holder
        // is read; tapping level 10 then retargets the hint to 10 − 4 = 6.
        track.scrollToPosition(3);
        settle();
        track.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.conslayout_item_invite_reward_normal).performClick();
        assertEquals("距离解锁1000金币\n还有6人", text(a.getWindow().getDecorView(), R.id.invitefriend_next_reward_tv));

        RecyclerView friends = a.findViewById(R.id.invitefriend_recyclerView);
        assertEquals(4, friends.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.invitefriend_noinviterecord).getVisibility());

        // Drains the starts queued so far, so the null check below only sees what the share tap
        // starts.
        while (nextStarted() != null) { }
        click(a, R.id.invitefriend_invitebutton);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dlg_iv_sceneSession).performClick();
        assertFalse(share.isShowing());
        assertNull(nextStarted()); // WeChat is not installed here: nothing is sent
    }

    @Test
    public void aPhoneInvitedFromContactsCountsOnceItRegisters() {
        Account.User me = signIn();
        String phone = newPhone();
        ImApi.of(backend).phoneInvitations.put(phone, me.uid()); // 邀请 on the phone contacts screen (ContactsTest)
        // Registering the invited phone is what links it to the inviter; signIn(me) then switches
        // the session back to the inviter.
        register(phone);
        signIn(me);
        InviteFriendBonusActivity a = start(InviteFriendBonusActivity.class);
        RecyclerView friends = a.findViewById(R.id.invitefriend_recyclerView);
        assertEquals(1, friends.getAdapter().getItemCount());
        // The list shows the nickname the backend gave the new account.
        assertEquals(backend.account.usersByPhone.get(phone).profile.getString("nickname"),
                text(friends.findViewHolderForAdapterPosition(0).itemView, R.id.item_invitefriend_cell_nickname));
        View first = ((RecyclerView) a.findViewById(R.id.invite_reward_recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已完成邀请", text(first, R.id.item_invite_reward_normal_tv));
    }

    @Test
    public void inviteesArriveInPagesAndAFullTrackAsksForMore() {
        // 21 invitees pass the top level of 20, so the hint asks for more instead of naming a
        // target.
        inviterWith(21);
        // Only requests logged after this mark count, so those made during setup are ignored; the
        // 21 invitees arrive across exactly two list requests.
        int mark = backend.log.size();
        InviteFriendBonusActivity a = start(InviteFriendBonusActivity.class);
        assertEquals(21, ((RecyclerView) a.findViewById(R.id.invitefriend_recyclerView)).getAdapter().getItemCount());
        assertEquals("继续邀请得金币", text(a.getWindow().getDecorView(), R.id.invitefriend_next_reward_tv));
        long pages = backend.log.subList(mark, backend.log.size()).stream().filter(l -> l.startsWith("GET /invitation/list")).count();
        assertEquals(2, pages);
    }

    @Test
    public void noInviteesShowsTheEmptyPicture() {
        inviterWith(0);
        InviteFriendBonusActivity a = start(InviteFriendBonusActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.invitefriend_noinviterecord).getVisibility());
    }
}
