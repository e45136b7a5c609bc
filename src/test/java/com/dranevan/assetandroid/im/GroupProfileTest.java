/*
 * Tests for a group's profile page, opened directly with a group id and an optional inviter id.
 * Groups, memberships and prices are set up on the server through im(), and funds through
 * WalletApi. Screens started for a result are opened with child() and report back with answer()
 * after their accomplish button is clicked, which is how renames, notices and member removals
 * return to the profile. The tests check texts, dialogs, started intents and extras, wallet
 * balances, server membership and the C2C messages each side sees.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.activity.im.GroupAdminActivity;
import com.dranevan.assetandroid.activity.im.GroupMemberActivity;
import com.dranevan.assetandroid.activity.im.GroupNameAlterActivity;
import com.dranevan.assetandroid.activity.im.GroupNoticeAlterActivity;
import com.dranevan.assetandroid.activity.im.GroupProfileActivity;
import com.dranevan.assetandroid.activity.im.ProfileActivity;
import com.dranevan.assetandroid.activity.im.SelectContactActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.backend.WalletApi;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** A group's profile: joining (free or paid), what the owner edits and manages, quitting and sharing. */
public class GroupProfileTest extends ImTestBase {

    /**
     * invitor 0 means the page is opened without an inviter, so the invitor_id extra is left out.
     */
    private static GroupProfileActivity profile(ImApi.Group g, long invitor) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("group_id", g.id);
        if (invitor != 0) i.putExtra("invitor_id", invitor);
        return start(GroupProfileActivity.class, i);
    }

    /** Starts the screen the activity started for a result, lets it finish, and hands the result back. */
    private static <T extends Activity> T child(Activity parent, Class<T> cls) {
        // Fails the test unless the next activity started for a result is the expected class.
        Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /**
     * Call only after the child has set its result and finished; its original intent is handed
     * back with its result code and data, and settle lets the parent handle them.
     */
    private static void answer(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    @Test
    public void joinByInvitationOrPaying() {
        Account.User me = home();
        Account.User bob = other("Bob");
        bob.profile.put("asset_level", "A7.5");
        ImApi.Group free = im().createGroup(bob, "读书会"), paid = im().createGroup(bob, "私董会");
        paid.price = "10";

        GroupProfileActivity screen = profile(free, bob.uid());
        // Opened with Bob as inviter, the free group shows its owner's name and level and the
        // plain join label.
        assertTrue(texts(screen).containsAll(Arrays.asList("Bob", "A7.5", "加入群聊")));
        click(screen, R.id.group_profile_ll_add);
        assertTrue(texts(screen).contains("分享群聊"));
        assertTrue(im().memberImIds(free).contains(imId(me)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_profile_notice).getVisibility());
        // Once joined, the same button switches from joining to sharing the group.
        click(screen, R.id.group_profile_ll_add); // now shares the group
        assertEquals(SelectContactActivity.class.getName(), nextStarted().getComponent().getClassName());

        WalletApi wallet = WalletApi.of(backend);
        wallet.pay(null, me, "4", "充值");
        screen = profile(paid, 0);
        assertTrue(texts(screen).contains("10ACC 加入群聊"));
        click(screen, R.id.group_profile_ll_add);
        // With 4 ACC against a price of 10, the join click shows a shortfall dialog instead of the
        // payment dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ACC数量不足"));

        wallet.pay(null, me, "10", "充值");
        screen = profile(paid, 0);
        click(screen, R.id.group_profile_ll_add);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        assertTrue(texts(screen).contains("等待群主审核"));
        // A pending application shows no new dialog, so the latest dialog is still the payment
        // one.
        click(screen, R.id.group_profile_ll_add); // pending: no second payment
        assertEquals(pay, ShadowDialog.getLatestDialog());
        // 4 + 10 top-up − 10 price = 4.000, and joining still waits for the owner's approval.
        assertEquals(new BigDecimal("4.000"), wallet.balance(me));
        assertFalse(im().memberImIds(paid).contains(imId(me)));
        imAs(bob);
        assertEquals(Arrays.asList("申请加入群聊"), stored(TIMConversationType.C2C, imId(me)));
    }

    @Test
    public void ownerRenamesSetsNoticeNotifyFeeAndRemovesMembers() {
        Account.User me = home();
        // Set so the owner's level allows a group fee; the fee button is clicked later in this
        // test.
        me.profile.put("asset_level", "A7.1");
        Account.User carol = other("Carol"), dan = other("Dan");
        ImApi.Group g = im().createGroup(me, "group_name");
        // Applying with the owner as inviter makes Carol and Dan members, as the shown names
        // confirm.
        im().apply(carol, g.id, me.uid());
        im().apply(dan, g.id, me.uid());
        GroupProfileActivity screen = profile(g, 0);
        assertTrue(texts(screen).containsAll(Arrays.asList("Carol", "Dan")));

        click(screen, R.id.group_profile_group_name);
        GroupNameAlterActivity name = child(screen, GroupNameAlterActivity.class);
        ((EditText) name.findViewById(R.id.group_name_et)).setText("理财小组");
        click(name, R.id.group_name_tb_tv_accomplish);
        answer(screen, name);
        click(screen, R.id.group_profile_notice);
        GroupNoticeAlterActivity notice = child(screen, GroupNoticeAlterActivity.class);
        ((EditText) notice.findViewById(R.id.group_notice_et_notice)).setText("每周五分享");
        click(notice, R.id.group_notice_tv_accomplish);
        answer(screen, notice);
        assertTrue(texts(screen).containsAll(Arrays.asList("理财小组", "每周五分享")));

        // The switch starts on, so one click turns message notifications off.
        click(screen, R.id.group_profile_switch_group_notice);
        assertEquals("已关闭消息通知", lastToast());

        click(screen, R.id.group_profile_btn_open_group_fee);
        Intent fee = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentSettingActivity.class.getName(), fee.getComponent().getClassName());
        assertEquals(2, fee.getIntExtra("TYPE", 0));
        assertEquals(g.id, fee.getStringExtra("GROUP_ID"));
        click(screen, R.id.group_profile_group_admin);
        // The admin page gets the owner's uid.
        assertEquals(me.uid(), nextStarted().getLongExtra("uid", 0));

        // the owner's last member cell removes members
        android.support.v7.widget.RecyclerView grid = screen.findViewById(R.id.group_profile_rv_member);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        SelectContactActivity remove = child(screen, SelectContactActivity.class);
        // The removal picker leaves out the owner's own name.
        assertFalse(texts(remove).contains(me.profile.getString("nickname")));
        inRow(remove, "Carol", R.id.rl_choose_contact_item).performClick();
        click(remove, R.id.tb_tv_accomplish);
        answer(screen, remove);
        // Only Carol is removed; the remaining members stay in order, owner first.
        assertEquals(Arrays.asList(imId(me), imId(dan)), im().memberImIds(g));
        assertFalse(texts(screen).contains("Carol"));
    }

    @Test
    public void memberSharesAndQuits() {
        Account.User me = home();
        Account.User bob = other("Bob"), amy = other("Amy");
        im().befriend(me, amy);
        // Loads the friend list locally so Amy can be picked on the share screen.
        runServicesAfterFetchingFriends();
        ImApi.Group g = im().createGroup(bob, "读书会");
        im().apply(me, g.id, bob.uid());
        GroupProfileActivity screen = profile(g, 0);

        // For a member this button shares the group, and the picker is started normally rather
        // than for a result.
        click(screen, R.id.group_profile_ll_add);
        SelectContactActivity share = start(SelectContactActivity.class, nextStarted());
        inRow(share, "Amy", R.id.rl_choose_contact_item).performClick();
        click(share, R.id.tb_tv_accomplish);
        assertTrue(share.isFinishing());
        imAs(amy);
        assertEquals(Arrays.asList("邀请你加入群聊"), stored(TIMConversationType.C2C, imId(me)));
        imAs(me);

        click(screen, R.id.group_profile_tb_more);
        // Quitting takes two dialogs: the quit entry in the more menu, then the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_group_chat_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_group_quit_ensure).performClick();
        settle();
        assertEquals("已退出群聊", lastToast());
        // The result flags GROUP_QUIT so the calling screen learns the group was left.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("GROUP_QUIT", false));
        assertFalse(im().memberImIds(g).contains(imId(me)));
    }

    @Test
    public void fullMemberListFromTenMembersAndLevelTips() {
        Account.User me = home();
        Account.User bob = other("Bob");
        ImApi.Group g = im().createGroup(bob, "读书会");
        im().apply(me, g.id, bob.uid());
        // Owner, me and nine others make 11 members.
        for (int i = 1; i <= 9; i++) im().apply(other("M" + i), g.id, bob.uid());
        GroupProfileActivity screen = profile(g, 0);
        assertTrue(texts(screen).contains("查看全部群成员（11）")); // the list is linked from 10 members on

        click(screen, R.id.group_profile_group_member_count);
        GroupMemberActivity members = start(GroupMemberActivity.class, nextStarted());
        List<String> shown = texts(members);
        int mine = shown.indexOf(me.profile.getString("nickname"));
        // Bob, the owner, comes first, then members in join order, so me comes before M1.
        assertTrue(-1 < shown.indexOf("Bob") && shown.indexOf("Bob") < mine && mine < shown.indexOf("M1")); // the admin first
        for (int i = 1; i <= 9; i++) assertTrue(shown.contains("M" + i));
        android.support.v7.widget.RecyclerView grid = members.findViewById(R.id.group_member_rv);
        // Position 0 is Bob, so his profile opens with his uid.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent user = nextStarted();
        assertEquals(ProfileActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(bob.uid(), user.getLongExtra("uid", 0));

        click(screen, R.id.group_profile_ll_group_level_tips);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(texts(tips.getWindow().getDecorView()).contains("群阶层"));
        tips.findViewById(R.id.dlg_ensure).performClick();
        assertFalse(tips.isShowing());
    }

    /**
     * Unlike ContactsTest, the result of fetchContactsList is not checked here.
     */
    private static void runServicesAfterFetchingFriends() {
        com.dranevan.assetandroid.AppActivity.fetchContactsList();
        runServices();
    }
}
