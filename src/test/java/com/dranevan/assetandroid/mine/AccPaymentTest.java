/*
 * Sets up an author with one moment and a 2 ACC comment fee, credits the reader's wallet in the
 * backend, and sends a paid comment from the moment's detail screen. The dialog that follows is
 * then driven, and checked against backend balances and the moment's comments. One test pays in
 * full. The other is refused once at the start for a low balance, and once by the server after the
 * balance drops behind an open payment dialog.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.MomentsApi;
import com.dranevan.assetandroid.backend.WalletApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** Paying ACC for paid content, run through a paid comment on a moment (AccPayActivity, PaymentDialog). */
public class AccPaymentTest extends AppTestBase {

    /**
     * Set by reader and read by comment, so reader must run first in each test.
     */
    private Account.User author;
    private String momentId;

    /** A reader with the given ACC, and an author whose comments cost 2 ACC. */
    private Account.User reader(String acc) {
        author = backend.account.newUser(newPhone());
        author.profile.put("comment_fee", "2.000");
        author.profile.put("comment_fee_switch_on", true);
        // The moment is added before the reader signs in, so its id is known when the detail
        // screen is opened.
        momentId = MomentsApi.of(backend).add(author, "今天的收益", Collections.emptyList(), null).id;
        Account.User me = signIn();
        WalletApi.of(backend).pay(null, me, acc, "对局奖励");
        start(AppActivity.class); // the game underneath: it loads the bargain fee
        return me;
    }

    private MomentsDetailImageActivity comment(String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MomentsDetailImageActivity.class);
        i.putExtra("MOMENT_ID", momentId);
        MomentsDetailImageActivity a = start(MomentsDetailImageActivity.class, i);
        // The paid-comment button opens an input dialog; its send button leads to the payment
        // dialog or a refusal, which settle lets appear as the latest dialog.
        click(a, R.id.moment_detail_ll_acc_comment);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.moments_comment_et)).setText(text);
        box.findViewById(R.id.moments_comment_ll_send_acc).performClick();
        settle();
        return a;
    }

    @Test
    public void aPaidCommentIsPaidFromTheWallet() {
        Account.User me = reader("5");
        comment("说得好");
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog shows the author's fee, the product name, and the backend's bargainFee as a
        // percentage, which the AppActivity started in reader loaded.
        assertEquals("2.000", ((TextView) pay.findViewById(R.id.dialog_acc_pay_tv_amount)).getText().toString());
        assertEquals("评论文章", ((TextView) pay.findViewById(R.id.dialog_acc_pay_tv_product_value)).getText().toString());
        assertEquals("手续费：" + WalletApi.of(backend).bargainFee + "%", ((TextView) pay.findViewById(R.id.dialog_acc_tv_bargainfee)).getText().toString());

        pay.findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        // Worked numbers: 5 - 2 leaves the reader 3.000, while the author is credited 1.900, less
        // than the 2.000 paid.
        assertEquals("3.000", WalletApi.of(backend).balance(me).toPlainString());
        assertEquals("1.900", WalletApi.of(backend).balance(author).toPlainString());
        assertEquals("说得好", MomentsApi.of(backend).moments.get(momentId).comments.get(0).getString("text"));
        assertTrue(pay.findViewById(R.id.dialog_acc_pay_rl_after_pay).isShown());
        // After payment the dialog shows its paid view, then closes itself within 1.3 seconds of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(pay.isShowing());
    }

    @Test
    public void aTooLowBalanceIsRefused() {
        Account.User me = reader("1");
        comment("说得好");
        Dialog refused = ShadowDialog.getLatestDialog();
        // With 1 ACC against a 2 ACC fee, no payment dialog opens; a single-title dialog says the
        // balance is short, and neither the balance nor the comments change.
        assertEquals("ACC数量不足", ((TextView) refused.findViewById(R.id.common_single_title)).getText().toString());
        assertEquals("1.000", WalletApi.of(backend).balance(me).toPlainString());
        assertTrue(MomentsApi.of(backend).moments.get(momentId).comments.isEmpty());

        // the wallet was read with 5 ACC, but it is spent elsewhere before paying: the server refuses
        WalletApi.of(backend).pay(null, me, "4", "对局奖励");
        comment("再来一条");
        Dialog pay = ShadowDialog.getLatestDialog();
        // Taking the 4 ACC back after the dialog opened leaves 1 ACC, so only the server can
        // refuse; the toast shows its message and the dialog's image view stays shown.
        WalletApi.of(backend).pay(me, null, "4", "兑换");
        pay.findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        assertEquals("ACC数量不足", lastToast());
        assertTrue(pay.findViewById(R.id.dialog_acc_pay_iv).isShown());
        assertTrue(MomentsApi.of(backend).moments.get(momentId).comments.isEmpty());
    }
}
