/*
 * Seeds bills through WalletApi before any screen opens, then reads the balance on the wallet
 * screen and the bills on the records screen. The records list mixes day headers and bills with a
 * footer, and loads more as it is scrolled. Adapter counts are therefore checked against the
 * seeded numbers. Other tests cover the start grant a new user gets with its bill, the empty list,
 * and how many bill requests a full page costs.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.acc.AboutAccActivity;
import com.dranevan.assetandroid.activity.acc.MyACCWalletActivity;
import com.dranevan.assetandroid.activity.acc.PaymentsRecordActivity;
import com.dranevan.assetandroid.activity.im.TradeDetailActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.WalletApi;

import org.junit.Test;

import java.time.Duration;

/** The ACC wallet (Mine → ACC钱包): balance, rules page, bills by day, a bill's trade detail. */
public class AccWalletTest extends AppTestBase {

    /**
     * Reads the text of the TextView with this id under root, whether root is a window's decor
     * view or a list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end as a finger would, so its load-more listener sees it. */
    private static void scrollToEnd(RecyclerView rv) {
        // The big jump puts the list at its end, and the one-pixel smooth scroll adds the scroll
        // the load-more listener reacts to; idling lets that scroll and the page request finish.
        rv.scrollBy(0, 100000);
        rv.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    @Test
    public void balanceRulesAndBillsByDayWithTheirTradeDetail() {
        Account.User u = signIn();
        WalletApi w = WalletApi.of(backend);
        for (int i = 0; i < 7; i++) {
            String id = w.pay(null, u, "1", "签到奖励");
            // Each of the 7 grants is moved back 24 * 3600 * 1000 = 86,400,000 ms.
            w.transfers.get(id).time -= 24L * 3600 * 1000; // yesterday
        }
        for (int i = 0; i < 14; i++) w.pay(null, u, "1", "对局奖励");
        // Worked balance: 7 + 14 grants of 1 ACC, less the 3 ACC paid, gives the 18.000 checked
        // below.
        String paid = w.pay(u, backend.account.newUser(newPhone()), "3", "付费评论");

        MyACCWalletActivity wallet = start(MyACCWalletActivity.class);
        assertEquals("18.000", text(wallet.getWindow().getDecorView(), R.id.tv_accWallet_numTip));
        click(wallet, R.id.btn_accWallet_about);
        assertEquals(AboutAccActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(wallet, R.id.btn_accWallet_income);
        assertEquals(PaymentsRecordActivity.class.getName(), nextStarted().getComponent().getClassName());

        PaymentsRecordActivity bills = start(PaymentsRecordActivity.class);
        View root = bills.getWindow().getDecorView();
        // The one-day figure, 14, counts only today's grants, and the seven-day figure, 21, counts
        // all grants; the 3 ACC paid out is in neither.
        assertEquals("14.000", text(root, R.id.tv_one_number));
        assertEquals("21.000", text(root, R.id.tv_seven_number));
        RecyclerView list = bills.findViewById(R.id.rv_me_payments_record);
        // page 1: today's header, 15 bills, yesterday's header, 5 bills, the footer
        assertEquals(23, list.getAdapter().getItemCount());
        View today = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("14.000", text(today, R.id.item_bill_total_v));
        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        // Position 1 is the newest bill, the payment made last, shown with its sign.
        assertEquals("-3.000", text(newest, R.id.item_bill_amount));

        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getItemCount()); // 2 more bills of yesterday, no new header
        // With all 22 bills loaded, the footer at 24 shows its loaded text, and yesterday's header
        // sits at 16 (1 header + 15 bills before it) with the 7 grants as its total.
        list.scrollToPosition(24);
        settle();
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(24);
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.item_bill_tv_loaded).getVisibility());
        list.scrollToPosition(16);
        settle();
        assertEquals("7.000", text(list.findViewHolderForAdapterPosition(16).itemView, R.id.item_bill_total_v));

        list.scrollToPosition(0);
        settle();
        // Tapping the newest bill opens the trade detail for the payment's transfer id, and that
        // screen shows its amount and description.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_bill_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(TradeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paid, detail.getStringExtra("TRADE_ID"));
        TradeDetailActivity trade = start(TradeDetailActivity.class, detail);
        assertEquals("-3.000", text(trade.getWindow().getDecorView(), R.id.trade_detail_tv_acc_amount));
        assertEquals("付费评论", text(trade.getWindow().getDecorView(), R.id.trade_detail_tv_desc_value));
    }

    @Test
    public void aNewUserStartsWithTheGrantAndItsBill() {
        WalletApi w = WalletApi.of(backend);
        // startGrant is backend state shared with other tests, so it goes back to "0" in finally
        // even if registration throws.
        w.startGrant = "100";
        try {
            register(newPhone());
        } finally {
            w.startGrant = "0";
        }
        MyACCWalletActivity wallet = start(MyACCWalletActivity.class);
        assertEquals("100.000", text(wallet.getWindow().getDecorView(), R.id.tv_accWallet_numTip));
        RecyclerView list = start(PaymentsRecordActivity.class).findViewById(R.id.rv_me_payments_record);
        // Position 0 is today's header, so position 1 is the only bill: the grant, shown with a
        // plus sign.
        assertEquals("+100.000", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.item_bill_amount));
    }

    @Test
    public void aFullLastPageCostsOneEmptyRequestAndNoBillsShowsOnlyTheFooter() {
        Account.User u = signIn();
        PaymentsRecordActivity empty = start(PaymentsRecordActivity.class);
        RecyclerView list = empty.findViewById(R.id.rv_me_payments_record);
        // With no bills the adapter holds only the footer, which shows its loaded text.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_bill_tv_loaded).isShown());

        for (int i = 0; i < 20; i++) WalletApi.of(backend).pay(null, u, "1", "对局奖励");
        // The mark leaves out requests logged before this point, including those from the empty
        // screen above.
        int mark = backend.log.size();
        PaymentsRecordActivity full = start(PaymentsRecordActivity.class);
        list = full.findViewById(R.id.rv_me_payments_record);
        // 20 bills of today give 1 header + 20 + footer = 22 items; the scroll asks for a second
        // page that comes back empty, so the count stays 22 and exactly two bill requests follow
        // the mark.
        assertEquals(22, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals(2, backend.log.subList(mark, backend.log.size()).stream().filter(l -> l.startsWith("GET /bill/bills")).count());
    }
}
