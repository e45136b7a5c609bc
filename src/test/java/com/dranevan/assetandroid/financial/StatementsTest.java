/*
 * Exercises the balance sheet and income statement screens of the financial sheet over a book of
 * four rows posted before each test: a house with a loan, a monthly payment and rental income, 200
 * shares at 10, a salary and a meal expense. openSheet opens the SheetListActivity behind one
 * summary card. page picks a tab and returns the pager child that holds that tab's label. rows
 * flattens a page's list into one string, so whole row orders can be compared. The tests add,
 * view, edit and delete rows and types through dialogs and AddDataActivity, then check both the
 * screen and the backend's book.
 */
package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.financial.AddDataActivity;
import com.dranevan.assetandroid.activity.financial.SheetListActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;
import com.dranevan.assetandroid.network.HttpMothod;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatementsTest extends FinancialScreens {

    private FinancialSheetActivity home;

    @Before
    public void aHouseOnLoanAStockASalaryAndMeals() {
        signInWithBook();
        // The house row brings three amounts with it: a 600000 liability, a 5000 monthly payment
        // counted as an expense, and a 3000 monthly income.
        send(HttpMothod.POST, "/statements/assets", "name", "自住房", "asset_type", "房地产", "total_amount", "1000000",
                "liability_amount", "600000", "month_payment", "5000", "month_income", "3000");
        // The stock's total is 10 × 200 = 2000; its share count is sent as a number rather than a
        // string.
        send(HttpMothod.POST, "/statements/assets", "name", "茅台", "asset_type", "股票", "unit_price", "10", "share", 200);
        send(HttpMothod.POST, "/statements/income-statement", "name", "月薪", "type_name", "工资", "amount", "20000");
        send(HttpMothod.POST, "/statements/income-statement", "name", "吃饭", "type_name", "生活开销", "amount", "-4000");
        home = start(FinancialSheetActivity.class);
    }

    private SheetListActivity openSheet(int summaryId) {
        // The click goes to the summary view inside the card, which is what opens the list.
        home.findViewById(summaryId).findViewById(R.id.view_financial_summary).performClick();
        return opened(SheetListActivity.class);
    }

    /** The page of the tab (the one headed by the label), after tapping the tab. */
    private static View page(SheetListActivity sheet, String tab, String label) {
        tap(sheet.findViewById(R.id.sheet_tab_layout), tab);
        ViewPager pager = sheet.findViewById(R.id.sheet_view_pager);
        // The pager can hold several pages as children at once, so the child is found by its label
        // rather than by the tab's index.
        for (int i = 0; i < pager.getChildCount(); i++) if (texts(pager.getChildAt(i)).contains(label)) return pager.getChildAt(i);
        // Fails the test when no laid-out page carries the label.
        throw new AssertionError("no page " + label);
    }

    private static List<String> names(List<JSONObject> rows) {
        List<String> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(r.getString("name"));
        return out;
    }

    private static String rows(View page) {
        // Joins every text of the page's list with spaces, in screen order; an empty list gives
        // the empty string.
        return String.join(" ", texts(page.findViewById(R.id.view_page_sheet_recyclerView)));
    }

    @Test
    public void balanceSheetAndIncomeStatementShowTabsAndTypeGroups() {
        // Balance summary: assets are the 1000000 house plus the 2000 stock, 1002000; liabilities
        // are the 600000 loan.
        assertEquals(Arrays.asList("资产", "￥1002000", "负债", "￥600000"), texts(home.findViewById(R.id.financial_sheet_fs_balance)).subList(1, 5));

        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_balance);
        assertEquals(Arrays.asList("资产负债表", "资产", "负债"), texts(sheet.getWindow().getDecorView()).subList(1, 4));
        View assets = page(sheet, "资产", "资产:");
        assertEquals("￥1002000", ((TextView) assets.findViewById(R.id.view_page_sheet_tv_amount)).getText().toString());
        // preset order: 股票 before 房地产; a stock totals unit price × share
        assertEquals("股票 茅台 ￥10.00 ×200 ￥2000.00 删除 房地产 自住房 ￥1000000.00 删除", rows(assets));
        // Only the house carries a liability, at its loan amount.
        assertEquals("房地产 自住房 ￥600000.00 删除", rows(page(sheet, "负债", "负债:")));

        sheet = openSheet(R.id.financial_sheet_fs_amount);
        assertEquals(Arrays.asList("损益表", "月收入", "月支出", "月现金流"), texts(sheet.getWindow().getDecorView()).subList(1, 5));
        // Income is the 20000 salary plus the 3000 house income, 23000; containsAll leaves the
        // order of these texts unchecked.
        assertTrue(texts(page(sheet, "月收入", "收入:")).containsAll(Arrays.asList("￥23000", "工资", "月薪", "￥20000.00", "房地产", "自住房", "￥3000.00")));
        // Expenses list the 4000 meals and the house's 5000 monthly payment, both unsigned here.
        assertEquals("生活开销 吃饭 ￥4000.00 删除 房地产 自住房 ￥5000.00 删除", rows(page(sheet, "月支出", "支出:")));
        View cashFlow = page(sheet, "月现金流", "现金流:");
        // Cash flow is 23000 income - 9000 expense = 14000, written with a leading plus.
        assertTrue(texts(cashFlow).contains("+￥14000"));
        // On the cash-flow page incomes come first, unsigned, and expenses follow with a minus;
        // the house's payment row shows only the house's name, with no type.
        assertEquals("工资 月薪 ￥20000.00 删除 房地产 自住房 ￥3000.00 删除 自住房 -￥5000.00 删除 生活开销 吃饭 -￥4000.00 删除", rows(cashFlow));
    }

    @Test
    public void addARowThroughTheTypeDialog() {
        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_balance);
        page(sheet, "资产", "资产:").findViewById(R.id.view_page_sheet_iv_add_data).performClick();
        settle();
        // The dialog lists the asset types and, below them, the fields of the first type, 房地产.
        assertEquals(Arrays.asList("添加资产", "资产类型", "房地产", "理财产品", "股票", "企业投资", "股权投资",
                "房产名称", "总价", "银行贷款", "每月还贷", "月收入"), texts(dialog()));
        tap(dialog(), "理财产品");
        // Tapping one of the chosen type's fields opens the form for that type.
        tap(dialog(), "产品名称");
        AddDataActivity add = opened(AddDataActivity.class);
        View form = add.getWindow().getDecorView();
        fill(form, "产品名称", "余额宝");
        fill(form, "单价", "12.5");
        fill(form, "数量", "200");
        fill(form, "年收益率", "5");
        click(add, R.id.tb_tv_accomplish);
        returnTo(sheet, add);

        // the server prices it unit price × share; the yield went as a fraction
        assertEquals("2500.00", book.assets.get(2).getString("total_amount"));
        assertEquals("0.05", book.assets.get(2).getString("annual_percentage_yield"));
        View assets = page(sheet, "资产", "资产:");
        // The new type sorts ahead of 股票 in the preset order.
        assertTrue(rows(assets).startsWith("理财产品 余额宝 ￥12.50 ×200 ￥2500.00 删除 股票"));
        // New asset total: 1002000 + 2500 = 1004500.
        assertTrue(texts(assets).contains("￥1004500"));
    }

    @Test
    public void viewARowAndEditIt() {
        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_amount);
        tap(page(sheet, "月支出", "支出:"), "吃饭");
        // Tapping a row shows its details, and tapping a field there opens the edit form.
        assertEquals(Arrays.asList("支出详情", "项目名称", "吃饭", "月支出", "￥4000.00"), texts(dialog()));
        tap(dialog(), "月支出");
        AddDataActivity edit = opened(AddDataActivity.class);
        // The form is titled with the row's type.
        assertEquals("编辑 生活开销", ((TextView) edit.findViewById(R.id.tb_tv_title)).getText().toString());
        fill(edit.getWindow().getDecorView(), "月支出", "800");
        click(edit, R.id.tb_tv_accomplish);
        returnTo(sheet, edit);

        // Index 1 is the meal row; index 0 holds the house's payment.
        assertEquals("吃饭 800.00", book.expenses.get(1).getString("name") + " " + book.expenses.get(1).getString("expense"));
        View expense = page(sheet, "月支出", "支出:");
        // Expense total: 800 + 5000 = 5800.
        assertTrue(texts(expense).contains("￥5800"));
        assertTrue(rows(expense).startsWith("生活开销 吃饭 ￥800.00"));
    }

    @Test
    public void deleteRowsWithOrWithoutTheAssetTheyCameFrom() {
        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_balance);
        item(page(sheet, "负债", "负债:"), "自住房").findViewById(R.id.item_sheet_ll_delete).performClick();
        assertEquals(Arrays.asList("与资产相关的负债", "此项负债是资产带来的，此资产可能同时含有“月收入”“月支出”等相关数据",
                "删除负债", "删除负债及资产相关数据", "取消"), texts(dialog()));
        tap(dialog(), "删除负债");
        // Deleting only the liability leaves the house asset, its income and its expense in place.
        assertEquals("[] [自住房, 茅台] [自住房, 月薪] [自住房, 吃饭]",
                names(book.liabilities) + " " + names(book.assets) + " " + names(book.incomes) + " " + names(book.expenses));
        assertEquals("", rows(page(sheet, "负债", "负债:")));

        sheet = openSheet(R.id.financial_sheet_fs_amount);
        item(page(sheet, "月收入", "收入:"), "自住房").findViewById(R.id.item_sheet_ll_delete).performClick();
        // This time the dialog's choice that takes the asset data along is used.
        tap(dialog(), "删除收入及资产相关数据");
        // the house went with all its rows: what is left was entered by hand
        assertEquals("[茅台] [月薪] [吃饭]", names(book.assets) + " " + names(book.incomes) + " " + names(book.expenses));
        // Only the salary remains on the income page.
        assertEquals("工资 月薪 ￥20000.00 删除", rows(page(sheet, "月收入", "收入:")));
    }

    @Test
    public void addACustomType() {
        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_balance);
        page(sheet, "负债", "负债:").findViewById(R.id.view_page_sheet_iv_add_data).performClick();
        settle();
        // The + entry of the type list opens a field for a new type's name.
        tap(dialog(), "+");
        ((EditText) dialog().findViewById(R.id.dialog_financial_et_add)).setText("亲友借款");
        dialog().findViewById(R.id.dialog_financial_tv_add_ensure).performClick();
        settle();

        // A type added from the liabilities page is stored as the last asset type, with a custom
        // code, marked as a liability and not as an asset.
        assertEquals("{\"name\":\"亲友借款\",\"code\":\"CODE:CUSTOM\",\"assets\":false,\"liability\":true}",
                book.assetTypes.get(book.assetTypes.size() - 1).toJSONString());
        tap(dialog(), "亲友借款");
        // The new type sits just before +, and choosing it shows the liability fields.
        assertEquals(Arrays.asList("亲友借款", "+", "负债名称", "负债金额", "每月还贷"), texts(dialog()).subList(7, 12));
    }

    @Test
    public void expensesGoSignedAndPercentsAsFractions() {
        // the summary's "+": the two-tab dialog, its right tab lists the expense types
        home.findViewById(R.id.financial_sheet_fs_amount).findViewById(R.id.view_financial_summary_iv_add).performClick();
        settle();
        tap(dialog(), "月支出");
        tap(dialog(), "孩子");
        tap(dialog(), "项目名称");
        AddDataActivity add = opened(AddDataActivity.class);
        fill(add.getWindow().getDecorView(), "项目名称", "学费");
        fill(add.getWindow().getDecorView(), "月支出", "300");
        click(add, R.id.tb_tv_accomplish);
        // The tuition is the third expense, stored as 300.00.
        assertEquals("学费 300.00", book.expenses.get(2).getString("name") + " " + book.expenses.get(2).getString("expense"));
        returnTo(home, add);
        // Expense summary: 9000 + 300 = 9300.
        assertTrue(texts(home.findViewById(R.id.financial_sheet_fs_amount)).contains("￥9300"));

        SheetListActivity sheet = openSheet(R.id.financial_sheet_fs_balance);
        page(sheet, "资产", "资产:").findViewById(R.id.view_page_sheet_iv_add_data).performClick();
        settle();
        tap(dialog(), "理财产品");
        tap(dialog(), "年收益率");
        add = opened(AddDataActivity.class);
        View form = add.getWindow().getDecorView();
        click(add, R.id.tb_tv_accomplish);
        // Saving without a name is refused with a toast asking for the product name.
        assertEquals("请输入产品名称", lastToast());
        fill(form, "产品名称", "定存");
        fill(form, "单价", "100");
        fill(form, "数量", "3");
        fill(form, "年收益率", "2.5");
        EditText percent = item(form, "年收益率").findViewById(R.id.item_financial_data_et_text);
        // The yield field appends a percent sign to what is typed.
        assertEquals("2.5%", percent.getText().toString());
        percent.getText().append("1");
        // A digit added after the percent sign is dropped, so the text is unchanged.
        assertEquals("2.5%", percent.getText().toString());
        // Filled again so the saved value is known.
        fill(form, "年收益率", "2.5");
        click(add, R.id.tb_tv_accomplish);
        // 2.5% reaches the backend as the fraction 0.025.
        assertEquals("0.025", book.assets.get(2).getString("annual_percentage_yield"));
        returnTo(sheet, add);
        tap(page(sheet, "资产", "资产:"), "定存");
        // The detail dialog shows the yield as 2.5% again, and lists unit price and quantity
        // rather than a total.
        assertEquals(Arrays.asList("资产详情", "产品名称", "定存", "单价", "￥100.00", "数量", "3", "年收益率", "2.5%"), texts(dialog()));
    }
}
