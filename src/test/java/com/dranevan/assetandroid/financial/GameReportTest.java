/*
 * Checks the report screen of a finished self-data game and its three detail lists against a
 * statement book posted to the test backend. Each test signs in, posts statement rows, sets one
 * game as bought and has FinancialApi.playSelfDataGame create the game whose id the report is
 * opened with. The first test opens the report through AppActivity, as the game's script would;
 * the second opens it with a GAME_ID extra. details() reads the texts of the SheetListGameActivity
 * that a tap on the report opened.
 */
package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.gamereport.FinancialSheetGameActivity;
import com.dranevan.assetandroid.activity.gamereport.SheetListGameActivity;
import com.dranevan.assetandroid.backend.FinancialApi;
import com.dranevan.assetandroid.network.HttpMothod;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameReportTest extends FinancialScreens {

    @Test
    public void theReportOfAFinishedGameAndItsDetails() {
        signInWithBook();
        Robolectric.buildActivity(AppActivity.class).setup(); // the game's own screen, under the others
        send(HttpMothod.POST, "/statements/assets", "name", "自住房", "asset_type", "房地产", "total_amount", "1000000",
                "liability_amount", "600000", "month_payment", "5000", "month_income", "3000");
        send(HttpMothod.POST, "/statements/income-statement", "name", "月薪", "type_name", "工资", "amount", "20000");
        send(HttpMothod.POST, "/statements/cash-flow", "name", "奖金", "amount", "500");
        book.gamesBought = 1; // bought before
        long gameId = FinancialApi.of(backend).playSelfDataGame(user);

        // as the game's JS side opens it
        AppActivity.gotoFinancialSheetGame(String.valueOf(gameId), String.valueOf(user.uid()));
        settle();
        FinancialSheetGameActivity report = opened(FinancialSheetGameActivity.class);
        // Worked totals: assets are the 1000000 house plus 500 cash, 1000500; monthly income is
        // the 20000 salary plus the house's 3000, 23000; the expense is the 5000 loan payment;
        // cash flow is 23000 - 5000 = 18000; freedom is 3000 non-salary income / 5000 expense =
        // 60%. The first two texts of the window are not checked.
        assertEquals(Arrays.asList("60%", "财富自由度", "资", "资产负债表", "资产", "￥1000500", "负债", "￥600000", "损", "损益表", "月收入", "￥23000",
                "月支出", "￥5000", "月现金流", "￥18000", "现", "现金流量表", "我的现金", "￥500"), texts(report.getWindow().getDecorView()).subList(2, 22));

        click(report, R.id.financial_sheet_game_asset);
        // The 500 cash-flow entry is listed among the assets as a 现金 row. Large amounts such as
        // 1000000 are written in 万 (ten thousand) units as ￥100.00万, while 500 stays plain.
        assertEquals(Arrays.asList("资产负债表", "资产", "负债", "合计：", "￥1000500", "类别", "名称", "金额", "房地产", "自住房", "￥100.00万",
                "现金", "现金", "￥500"), details().subList(1, 15));
        click(report, R.id.financial_sheet_game_income);
        // The income rows are the house's 3000 monthly income and the 20000 salary, the salary
        // shown as ￥2.00万.
        assertEquals(Arrays.asList("损益表", "月收入", "月支出", "月现金流", "合计：", "￥23000", "类别", "名称", "金额", "房地产", "自住房", "￥3000",
                "工资", "月薪", "￥2.00万"), details().subList(1, 16));
        click(report, R.id.financial_sheet_game_cash);
        // The cash entry carries a plus sign on its row but not in the total.
        assertEquals(Arrays.asList("现金流量表", "我的现金", "合计：", "￥500", "名称", "金额", "奖金", "+￥500"), details().subList(1, 9));
    }

    @Test
    public void yourOwnReportByItsGameIdAndNoneForAnotherGame() {
        signInWithBook();
        // Only an expense is posted, sent as a negative amount; the report shows it unsigned as
        // 月支出 and signed as a negative cash flow.
        send(HttpMothod.POST, "/statements/income-statement", "name", "吃饭", "type_name", "生活开销", "amount", "-4000");
        book.gamesBought = 1;
        long gameId = FinancialApi.of(backend).playSelfDataGame(user);
        FinancialSheetGameActivity report = start(FinancialSheetGameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinancialSheetGameActivity.class).putExtra("GAME_ID", gameId));
        assertEquals(Arrays.asList("月支出", "￥4000", "月现金流", "-￥4000"), texts(report.getWindow().getDecorView()).subList(14, 18));
        // gameId + 1 names a game for which the user has no report.
        report = start(FinancialSheetGameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinancialSheetGameActivity.class).putExtra("GAME_ID", gameId + 1));
        // the server has no report of this game: the screen keeps its blanks, the details have no rows
        assertEquals(Arrays.asList("月支出", "￥0", "月现金流", "￥0"), texts(report.getWindow().getDecorView()).subList(14, 18));
        click(report, R.id.financial_sheet_game_asset);
        // Both tabs' pages are laid out, so the empty header, a ￥0 total and the column titles,
        // appears twice.
        assertEquals(Arrays.asList("合计：", "￥0", "类别", "名称", "金额", "合计：", "￥0", "类别", "名称", "金额"), details().subList(4, 14));
    }

    private static List<String> details() {
        return texts(opened(SheetListGameActivity.class).getWindow().getDecorView());
    }
}
