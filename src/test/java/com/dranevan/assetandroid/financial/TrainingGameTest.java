/*
 * Covers the gate in front of a training game, its purchase in ACC and the hand-over to the game's
 * screen. Before StartGameActivity opens, the game icon on the financial sheet asks for a
 * profession, then a monthly expense, then a freedom degree below 100%. On that screen, starting
 * costs 10 ACC unless a bought game is still unplayed. Paying counts the purchase and debits the
 * wallet, and after delays it starts AppActivity and calls the game's script.
 */
package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.financial.ChooseProfessionActivity;
import com.dranevan.assetandroid.activity.financial.StartGameActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;
import com.dranevan.assetandroid.backend.FinancialApi;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.network.HttpMothod;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class TrainingGameTest extends FinancialScreens {

    private void professionSet() {
        // Sets the profession on the backend and copies the resulting profile into UserSession, so
        // the app sees it without fetching.
        send(HttpMothod.POST, "/user/profile", "profession", "教师");
        UserSession.getInstance().saveUserInfo(JSON.parseObject(user.profile.toJSONString(), ASUserInfo.class));
    }

    /** Taps the game icon of a freshly opened financial sheet and returns the dialog's text, or the screen started. */
    private String tapGame() {
        FinancialSheetActivity home = start(FinancialSheetActivity.class);
        click(home, R.id.financial_sheet_iv_menu);
        // Reads the degree label and the dialog's texts right after the tap, joined by a space.
        return ((TextView) home.findViewById(R.id.financial_sheet_tv_degree)).getText() + " " + texts(dialog());
    }

    @Test
    public void theGameWaitsForAProfessionFreedomBelowOneAndAnExpense() {
        signInWithBook();
        // With no profession yet, the dialog's button leads to the profession chooser.
        assertEquals("0.00% [请填写职业, 填写职业]", tapGame());
        tap(dialog(), "填写职业");
        assertEquals(ChooseProfessionActivity.class.getName(), nextStarted().getComponent().getClassName());

        professionSet();
        // With a profession but no expense, the dialog only explains.
        assertEquals("0.00% [请填写月支出, 我知道了]", tapGame());
        // freedom = monthly non-salary income / monthly expense
        send(HttpMothod.POST, "/statements/income-statement", "name", "出租", "type_name", "房地产", "amount", "5000");
        send(HttpMothod.POST, "/statements/income-statement", "name", "吃饭", "type_name", "生活开销", "amount", "-4000");
        // 5000 rental income / 4000 meals = 125%, so starting is refused.
        assertEquals("125% [财富自由度≥100%，无法开始游戏, 我知道了]", tapGame());
        send(HttpMothod.POST, "/statements/income-statement", "name", "房租", "type_name", "房租", "amount", "-2000");
        FinancialSheetActivity home = start(FinancialSheetActivity.class);
        // The rent adds 2000 to expenses: 5000 / 6000 = 83.33%, below 100%, so the icon now opens
        // the start screen.
        assertEquals("83.33%", ((TextView) home.findViewById(R.id.financial_sheet_tv_degree)).getText().toString());
        click(home, R.id.financial_sheet_iv_menu);
        assertEquals(StartGameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void buyATrainingGameWithAccAndEnterIt() {
        signInWithBook();
        Robolectric.buildActivity(AppActivity.class).setup(); // the game's own screen, under the others
        settle();
        professionSet();
        send(HttpMothod.POST, "/statements/assets", "name", "茅台", "asset_type", "股票", "unit_price", "10", "share", 200);
        send(HttpMothod.POST, "/statements/income-statement", "name", "月薪", "type_name", "工资", "amount", "20000");
        send(HttpMothod.POST, "/statements/income-statement", "name", "吃饭", "type_name", "生活开销", "amount", "-4000");
        FinancialSheetActivity home = start(FinancialSheetActivity.class);
        click(home, R.id.financial_sheet_iv_menu);
        StartGameActivity game = opened(StartGameActivity.class);
        // The start screen sums the book: income 20000, expense 4000, cash flow 20000 - 4000 =
        // 16000; the stock at 10 × 200 = 2000; no liabilities. The button shows the price, 10.
        assertEquals(Arrays.asList("教师", "￥20000", "月收入", "￥4000", "月支出", "￥16000", "月现金流", "资产", "茅台", "￥2000",
                "负债", "暂无数据", "收入", "月薪", "￥20000", "支出", "吃饭", "￥4000", "10 开始游戏"), texts(game.getWindow().getDecorView()).subList(1, 20));
        click(game, R.id.start_game_ll_start_game);
        // With an empty wallet, the start stops before any payment dialog.
        assertEquals(Arrays.asList("ACC数量不足", "我知道了"), texts(dialog()));

        // A payment from null credits the user with 25.
        WalletApi.of(backend).pay(null, user, "25", "奖励");
        game = start(StartGameActivity.class);
        click(game, R.id.start_game_ll_start_game);
        // The payment dialog shows the 10 ACC price with three decimals.
        assertEquals(Arrays.asList("ACC支付", "10.000", "付费内容", "确认支付"), texts(dialog()));
        dialog().findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        assertEquals(1, book.gamesBought);
        // 25 - 10 = 15.
        assertEquals("15.000", WalletApi.of(backend).balance(user).toPlainString());
        // The main looper is advanced 1300 ms before the game screen is expected, and 500 ms more
        // before the script call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().contains("window.onHallsceneStartSelfDataGame();"));
        // the game handed over is played: its report is kept for the user
        assertEquals(1, book.gamesPlayed);
        // Reports are kept per game and keyed by user id; the check passes if any game holds this
        // user's report.
        assertTrue(FinancialApi.of(backend).reports.values().stream().anyMatch(r -> r.containsKey(user.uid())));

        // a bought game left: the next start needs no payment
        book.gamesBought++;
        game = start(StartGameActivity.class);
        // With two games bought and one played, the button no longer shows a price.
        assertEquals("开始游戏", ((TextView) game.findViewById(R.id.start_game_tv_start_game)).getText().toString());
        click(game, R.id.start_game_ll_start_game);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The balance stays at 15.000 because no payment was made.
        assertEquals("15.000", WalletApi.of(backend).balance(user).toPlainString());
    }

    @Test
    public void aPaymentTheBalanceNoLongerCoversIsRefused() {
        signInWithBook();
        // 25 is credited, enough for the 10 price when the dialog opens.
        WalletApi.of(backend).pay(null, user, "25", "奖励");
        StartGameActivity game = start(StartGameActivity.class);
        click(game, R.id.start_game_ll_start_game);
        // 20 spent elsewhere while the dialog is open leaves 5, below the price.
        WalletApi.of(backend).pay(user, null, "20", "别处花掉");
        dialog().findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        // The refused payment is reported in a toast, and the dialog stays usable for another try.
        assertEquals("余额不足", lastToast());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_acc_pay_iv).getVisibility());
        assertTrue(dialog().findViewById(R.id.dialog_acc_pay_btn).isClickable());
        // Nothing is bought, and only the outside 20 was taken: 25 - 20 = 5.
        assertEquals(0, book.gamesBought);
        assertEquals("5.000", WalletApi.of(backend).balance(user).toPlainString());
    }
}
