/*
 * Drives the Alipay cashier end to end as the game opens it: home starts the cashier for a result,
 * the test taps pay and answers the dialog, and the result is handed back to home. Shared fields
 * carry state between helpers: open stores home and the started request, and backHome reuses both
 * to deliver the result. Each test must call open before backHome. The pay outcome comes from
 * PayTask's static resultStatus, which payAnswers sets through reflection and which later tests
 * then see.
 */
package com.dranevan.assetandroid.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.CashierActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The Alipay cashier as the Cocos side opens it, and the result it hands back to the game. */
public class CashierTest extends AppTestBase {

    private AppActivity home;
    private ShadowActivity.IntentForResult request;

    private CashierActivity open(String order, String amount) {
        home = start(AppActivity.class);
        // Drains whatever home started on launch, so the later lookups see only what the cashier
        // call starts.
        while (nextStarted() != null) { }
        AppActivity.gotoCashierPage_alipay(order, amount);
        settle();
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CashierActivity.class.getName(), request.intent.getComponent().getClassName());
        // Starts the cashier with the exact intent home asked a result for, so backHome can later
        // match the result to that request.
        return start(CashierActivity.class, request.intent);
    }

    /** Hands the cashier's result to home as Android would, and answers the script home sent to the game. */
    private String backHome(CashierActivity c) {
        // Counts the scripts already sent, so a null return below means this result made home send
        // nothing to the game.
        int seen = Cocos2dxJavascriptJavaBridge.getScripts().size();
        shadowOf(home).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        settle();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        return scripts.size() == seen ? null : scripts.get(scripts.size() - 1);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void payAnswers(String status) throws Exception {
        Field f = PayTask.class.getDeclaredField("resultStatus");
        f.setAccessible(true);
        f.set(null, status);
    }

    @Test
    public void payIsUnpaidAndTheGameIsToldSo() {
        signIn();
        CashierActivity c = open("order-1", "12.5");
        // The amount string "12.5" is shown with two decimals as 12.50.
        assertEquals("￥12.50", ((TextView) c.findViewById(R.id.cashier_amount_tv)).getText().toString());
        assertEquals("支付宝支付 ￥12.50", ((TextView) c.findViewById(R.id.cashier_start_pay_bt)).getText().toString());

        // With no payAnswers call, the pay status stays at a non-success value, so this tap ends
        // in the failure dialog.
        click(c, R.id.cashier_start_pay_bt);
        AlertDialog d = dialog();
        assertEquals(c.getString(R.string.pay_fail), message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(c.isFinishing());
        assertEquals(CashierActivity.RESULT_UNPAID, shadowOf(c).getResultCode());
        // RESULT_UNPAID reaches the game as a false payment result.
        assertEquals("cc.director.emit(\"ASNativeCall_UserAliPayResult\", false);", backHome(c));
    }

    @Test
    public void paidOrderEmptyOrderAndAbandon() throws Exception {
        signIn();
        // 9000 is the status this test needs for the success dialog and RESULT_PAID.
        payAnswers("9000");
        try {
            CashierActivity c = open("order-2", "3");
            click(c, R.id.cashier_start_pay_bt);
            assertEquals(c.getString(R.string.pay_success), message(dialog()));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(CashierActivity.RESULT_PAID, shadowOf(c).getResultCode());
            assertEquals("cc.director.emit(\"ASNativeCall_UserAliPayResult\", true);", backHome(c));
        } finally {
            // Restores 6001 even when an assertion fails, so the empty-order case below and other
            // tests don't inherit the success status.
            payAnswers("6001");
        }

        // An empty order id is refused before paying, and the cashier stays open.
        CashierActivity c = open("", "3");
        click(c, R.id.cashier_start_pay_bt);
        assertEquals(c.getString(R.string.app_error_pay_params), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse("the order error keeps the cashier open", c.isFinishing());

        // Abandoning needs a confirmation. The positive button keeps the screen, and only the
        // neutral button on the toolbar back's dialog finishes it with RESULT_CANCELED, which
        // sends no script to the game.
        c.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals(c.getString(R.string.payment_abandon_ask), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(c.isFinishing());
        click(c, R.id.tb_tv_back2);
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertEquals("no result for the game when abandoned", null, backHome(c));
    }
}
