/*
 * Covers the screen where a user sets a paid-access price for each of the three types. Each test
 * sets the user's asset level on both the backend profile and the local session, since the
 * screen's hint and price limit follow the level. The tests then compare backend fields, session
 * fields and the screen after each entry. A price over the limit raises a dialog and zero is
 * refused. A level without paid access, or a network that is off, leaves the backend's price
 * unset.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.bean.ASUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The paid-access price (1 adding me as a friend, 2 joining my group, 3 commenting on my posts). */
public class PaymentSettingTest extends AppTestBase {

    /**
     * Keeps the backend and the session in step, so the server and the screen see the same level.
     */
    private Account.User me(String level) {
        Account.User u = signIn();
        u.profile.put("asset_level", level);
        ASUserInfo info = UserSession.getInstance().getUserInfo();
        info.setAsset_level(level);
        UserSession.getInstance().saveUserInfo(info);
        return u;
    }

    private static PaymentSettingActivity open(int type, String groupFee, String groupId) {
        // PaymentSettingActivity.start needs a launching Activity, so a bare one is built; the
        // intent it queues is then used to start the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fifth argument is the one shown on the fee line (手续费：5); groupFee and groupId are
        // only given for type 2 in these tests.
        PaymentSettingActivity.start(host, type, groupFee, groupId, "5", 607);
        return start(PaymentSettingActivity.class, nextStarted());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the price text and taps ensure; what follows depends on the level, the limit and
     * the network.
     */
    private static void enter(PaymentSettingActivity a, String price) {
        ((EditText) a.findViewById(R.id.payment_setting_et_price)).setText(price);
        click(a, R.id.payment_setting_btn_ensure);
    }

    @Test
    public void friendFeeWithinTheLevelLimitIsSavedAndSwitchedOff() {
        Account.User u = me("A6.2");
        PaymentSettingActivity a = open(1, null, null);
        // The hint uses the level's part before the dot (A6.2 → A6) and gives the limit with three
        // decimals.
        assertEquals("A6级用户付费加好友的价格上限为10.000", text(a, R.id.payment_setting_tv_hint_esc));
        assertEquals("手续费：5", text(a, R.id.payment_setting_tv_bargainfee));

        // 12 is over the A6 friend limit of 10.000, so a dialog repeats the hint's text.
        enter(a, "12");
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals("A6级用户付费加好友的价格上限为10.000", ((TextView) limit.findViewById(R.id.common_single_title)).getText().toString());
        limit.findViewById(R.id.common_single_btn).performClick();
        enter(a, "0");
        assertEquals("请重新输入", lastToast());
        // Neither the refused 12 nor the refused 0 switched the fee on.
        assertFalse(u.profile.getBooleanValue("friend_fee_switch_on"));

        // 8 is within the limit: the backend stores 8.000 and turns the switch on, and the screen
        // locks the field and relabels the button.
        enter(a, "8");
        assertEquals("操作成功", lastToast());
        assertEquals("8.000", u.profile.getString("friend_fee"));
        assertTrue(u.profile.getBooleanValue("friend_fee_switch_on"));
        assertEquals("8.000", UserSession.getInstance().getUserInfo().getFriend_fee());
        assertEquals("修改价格", ((Button) a.findViewById(R.id.payment_setting_btn_ensure)).getText().toString());
        assertFalse(a.findViewById(R.id.payment_setting_et_price).isEnabled());

        ((Switch) a.findViewById(R.id.payment_setting_switch)).setChecked(false);
        // Turning the switch off is saved on the backend and in the session, and hides the
        // settings area.
        settle();
        assertFalse(u.profile.getBooleanValue("friend_fee_switch_on"));
        assertFalse(UserSession.getInstance().getUserInfo().isFriend_fee_switch_on());
        assertEquals(View.GONE, a.findViewById(R.id.payment_setting_rl_setting).getVisibility());
    }

    @Test
    public void aLevelWithoutPaidAccessIsRefused() {
        Account.User u = me("A5.1");
        PaymentSettingActivity a = open(1, null, null);
        assertEquals("A5级用户暂不能设置付费加好友", text(a, R.id.payment_setting_tv_hint_esc));
        enter(a, "1");
        assertEquals("您当前的等级暂不能使用付费功能", lastToast());
        Switch sw = a.findViewById(R.id.payment_setting_switch);
        // Without paid access the switch cannot be turned off; it springs back to checked.
        sw.setChecked(false);
        settle();
        assertTrue(sw.isChecked());
        assertFalse(u.profile.containsKey("friend_fee"));
    }

    @Test
    public void withoutTheFeeLimitAPriceIsNotSent() throws Exception {
        Account.User u = me("A6.2");
        // Backend.command with network off makes requests fail; the finally block turns it back on
        // so later tests are not affected.
        Backend.command(new String[]{"network", "off"});
        PaymentSettingActivity a;
        try {
            a = open(1, null, null);
            enter(a, "8");
            assertEquals("操作失败", lastToast());
            Switch sw = a.findViewById(R.id.payment_setting_switch);
            sw.setChecked(false);
            settle();
            // The failed save also leaves the switch unable to change.
            assertTrue(sw.isChecked());
        } finally {
            Backend.command(new String[]{"network", "on"});
        }
        assertFalse(u.profile.containsKey("friend_fee"));
    }

    @Test
    public void commentFeeAndGroupPriceFollowTheirOwnLimits() {
        Account.User u = me("A5.1");
        PaymentSettingActivity comment = open(3, null, null);
        assertEquals("A5级用户付费评论的价格上限为1.000", text(comment, R.id.payment_setting_tv_hint_esc));
        // 0.5 is under the A5 comment limit of 1.000 and is stored as 0.500.
        enter(comment, "0.5");
        assertEquals("0.500", u.profile.getString("comment_fee"));
        assertEquals("0.500", UserSession.getInstance().getUserInfo().getComment_fee());

        ImApi.Group g = new ImApi.Group();
        // Registers a group owned by the user directly in the backend, so its id can be passed as
        // groupId.
        g.id = String.valueOf(backend.nextId());
        g.name = "理财交流";
        g.owner = u;
        ImApi.of(backend).groups.put(g.id, g);
        // Raising the level to A6.2 on both sides before opening type 2 gives the A6 group limit
        // of 20.000.
        u.profile.put("asset_level", "A6.2");
        ASUserInfo info = UserSession.getInstance().getUserInfo();
        info.setAsset_level("A6.2");
        UserSession.getInstance().saveUserInfo(info);
        PaymentSettingActivity group = open(2, "0", g.id);
        assertEquals("A6级用户付费入群的价格上限为20.000", text(group, R.id.payment_setting_tv_hint_esc));
        enter(group, "25");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // 15 is under 20; the group keeps the price as typed, while the field shows it formatted
        // as 15.000.
        enter(group, "15");
        assertEquals("15", g.price);
        assertEquals("15.000", text(group, R.id.payment_setting_et_price));
    }
}
