/*
 * Tests the cash-flow screens against one user's book on the server. A test seeds entries with
 * send, opens CashActivity, adds entries through AddCashDataActivity and deletes rows. It then
 * checks both the book and the visible texts: the running total first, then each row's name,
 * amount and delete label. Shared helpers come from FinancialScreens.
 */
package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.financial.AddCashDataActivity;
import com.dranevan.assetandroid.activity.financial.CashActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;
import com.dranevan.assetandroid.network.HttpMothod;

import org.junit.Test;

/**
 * Each test signs in with a fresh book first; send then adds statement rows before a screen reads
 * them.
 */
public class CashFlowTest extends FinancialScreens {

    /**
     * The total's text, then every visible text in the list in order, all joined by single spaces.
     */
    private static String shown(CashActivity cash) {
        return ((TextView) cash.findViewById(R.id.cash_tv_cash_amount)).getText() + " "
                + String.join(" ", texts(cash.findViewById(R.id.cash_recyclerView)));
    }

    @Test
    public void cashFlowListWithRunningTotalAddAndDelete() {
        signInWithBook();
        send(HttpMothod.POST, "/statements/cash-flow", "name", "奖金", "amount", "500", "date", "2026-12-01");
        FinancialSheetActivity home = start(FinancialSheetActivity.class);
        home.findViewById(R.id.financial_sheet_fs_cash).findViewById(R.id.view_financial_summary).performClick();
        CashActivity cash = opened(CashActivity.class);
        // The total shows the single 500 income as ￥500; the row shows the amount with two
        // decimals, followed by its delete label.
        assertEquals("￥500 奖金 ￥500.00 删除", shown(cash));

        click(cash, R.id.cash_iv_add_data);
        AddCashDataActivity add = opened(AddCashDataActivity.class);
        // The title opens a type dialog, and the expense choice is tapped in it. Because of that
        // choice, the 30 entered below is saved as -30.00.
        click(add, R.id.tb_add_cash_title);
        tap(dialog(), "支出");
        ((EditText) add.findViewById(R.id.add_cash_et_name)).setText("打车");
        ((EditText) add.findViewById(R.id.add_cash_et_amount)).setText("30");
        click(add, R.id.tb_tv_accomplish);
        assertEquals("添加成功", lastToast());
        // The add screen's result is handed to the cash screen, which then lists the new entry
        // first.
        returnTo(cash, add);
        assertEquals("-30.00", book.cash.get(0).getString("amount"));
        // 500 - 30 gives the new total of ￥470.
        assertEquals("￥470 打车 -￥30.00 删除 奖金 ￥500.00 删除", shown(cash));

        item(cash.findViewById(R.id.cash_recyclerView), "奖金").findViewById(R.id.item_cash_flow_ll_delete).performClick();
        settle();
        assertEquals(1, book.cash.size());
        // Once the income is deleted, only the expense is left, so the total becomes -￥30.
        assertEquals("-￥30 打车 -￥30.00 删除", shown(cash));
    }

    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        signInWithBook();
        send(HttpMothod.POST, "/statements/cash-flow", "name", "奖金", "amount", "500", "date", "2026-12-01");
        send(HttpMothod.POST, "/statements/cash-flow", "name", "红包", "amount", "20", "date", "2026-12-02");
        send(HttpMothod.POST, "/statements/cash-flow", "name", "工资", "amount", "8000", "date", "2026-12-03");
        CashActivity cash = start(CashActivity.class);
        View list = cash.findViewById(R.id.cash_recyclerView);
        // Both deletes are tapped before any settle, so two requests are pending at once. Each
        // must remove its own row, leaving only 工资.
        item(list, "奖金").findViewById(R.id.item_cash_flow_ll_delete).performClick();
        item(list, "红包").findViewById(R.id.item_cash_flow_ll_delete).performClick();
        settle();
        assertEquals(1, book.cash.size());
        assertEquals("[工资, ￥8000.00, 删除]", texts(list).toString());
    }

    @Test
    public void aCashEntryNeedsANameAndAnAmount() {
        signInWithBook();
        AddCashDataActivity add = start(AddCashDataActivity.class);
        // Checks run in order: first the name, then the amount.
        click(add, R.id.tb_tv_accomplish);
        assertEquals("请填写名称", lastToast());
        ((EditText) add.findViewById(R.id.add_cash_et_name)).setText("红包");
        click(add, R.id.tb_tv_accomplish);
        assertEquals("请填写金额", lastToast());
        // the field puts ￥ before the digits, which is dropped when sent; an income goes unsigned
        ((EditText) add.findViewById(R.id.add_cash_et_amount)).setText("66");
        // The field shows ￥66 for the typed 66.
        assertEquals("￥66", ((EditText) add.findViewById(R.id.add_cash_et_amount)).getText().toString());
        click(add, R.id.tb_tv_accomplish);
        // An income is stored unsigned with two decimals: 66 becomes 66.00.
        assertEquals("66.00", book.cash.get(0).getString("amount"));
    }
}
