/*
 * Opens the native tab host the way the game does, by starting AppActivity and calling
 * gotoPersonIntent, then drives the tab bar and the Mine tab inside it. Started intents wait in a
 * queue: helpers drain it or read it one entry at a time, so each assertion sees the start that
 * the click just made. Profile values and business links are changed on the backend before the tab
 * opens, which checks that the tab fetches them and writes the nickname back to the session. The
 * shared AppState flag decides whether the promo slots appear.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.acc.MyACCWalletActivity;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.navigation.ExternalActivity;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.activity.navigation.PersonFragment;
import com.dranevan.assetandroid.activity.person.AppSettingActivity;
import com.dranevan.assetandroid.activity.person.FinancialSheetActivity;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.activity.person.UserInfoActivity;
import com.dranevan.assetandroid.activity.summary.MySummary2Activity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.backend.Backend;

import org.junit.Test;

/** The native tab host as AppActivity.gotoPersonIntent opens it, and the Mine tab in it. */
public class MineTabTest extends AppTestBase {

    /** The game opens the native Mine tab (AppActivity.gotoPersonIntent, as the Cocos side calls it). */
    private static ExternalActivity openMineTab() {
        start(AppActivity.class);
        AppActivity.gotoPersonIntent();
        settle();
        Intent i;
        // Skips any other starts until the ExternalActivity one, so that intent is expected to be
        // queued by now.
        do { i = nextStarted(); } while (!i.getComponent().getClassName().equals(ExternalActivity.class.getName()));
        // The FLAG extra is checked as the game's call sets it, and the same intent then starts
        // the host so it gets the same extras.
        assertEquals(3, i.getIntExtra("FLAG", 0));
        return start(ExternalActivity.class, i);
    }

    private static Fragment shown(ExternalActivity a) {
        // Returns the last fragment, in manager order, that is not hidden, or null when there are
        // none; switching tabs hides the others, so this is the tab on screen.
        Fragment visible = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) visible = f;
        }
        return visible;
    }

    private static String started() {
        Intent i = nextStarted();
        // Gives the class name of the next started intent, or null when nothing is queued, so a
        // row that starts nothing yields null.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void tabBarSwitchesMineAndMomentsInPlaceAndHandsHomeAndRankingBack() {
        signIn();
        ExternalActivity a = openMineTab();
        assertTrue(shown(a) instanceof PersonFragment);
        // Clears the starts queued while opening, so later reads only see those made by tab-bar
        // clicks.
        while (nextStarted() != null) { }

        click(a, R.id.external_group_moments);
        assertTrue(shown(a) instanceof MomentsFragment);
        click(a, R.id.external_group_mine);
        assertTrue(shown(a) instanceof PersonFragment);
        // After going Mine → Moments → Mine there are still two fragments, so each tab was created
        // once and then reused.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        while (nextStarted() != null) { }

        click(a, R.id.external_group_home);
        Intent home = nextStarted();
        assertEquals(AppActivity.class.getName(), home.getComponent().getClassName());
        // Home and ranking leave the host and return to AppActivity with a cocosTab extra, 0 for
        // home and 1 for ranking.
        assertEquals(0, home.getIntExtra("cocosTab", -1));
        click(a, R.id.external_group_ranking);
        assertEquals(1, nextStarted().getIntExtra("cocosTab", -1));
    }

    @Test
    public void mineTabShowsTheRefreshedProfileThePromoSlotsAndOpensItsRows() {
        Account.User u = signIn();
        u.profile.put("nickname", "新昵称");
        u.profile.put("gender", 2);
        u.profile.put("asset_score", 20000);
        u.profile.put("asset_level", "A7.2");
        u.profile.put("level", 7);
        AppApi app = AppApi.of(backend);
        // Replaces the backend's links with three entries; only the first two fill the slots l0
        // and l1.
        app.businessLinks.clear();
        app.businessLinks.add(Backend.obj("name", "理财课", "desc", "第一课", "icon", backend.baseUrl() + "/files/class.png", "link_type", 3, "link", "https://class.example/a?x=1"));
        app.businessLinks.add(Backend.obj("name", "公开课", "desc", "第二课", "icon", backend.baseUrl() + "/files/class.png", "link_type", 2, "link", "https://class.example/b"));
        app.businessLinks.add(Backend.obj("name", "第三个", "desc", "不显示", "icon", backend.baseUrl() + "/files/class.png", "link_type", 1, "link", "https://class.example/c"));
        // AppState is a singleton shared across tests, so the flag is set explicitly; false lets
        // the promo slots show.
        AppState.getInstance().setFlag(false);
        ExternalActivity a = openMineTab(); // the game loaded the business links as it started
        assertEquals("新昵称", ((TextView) a.findViewById(R.id.personRow_UserInfo_nickname)).getText().toString());
        assertEquals("A7.2", ((TextView) a.findViewById(R.id.personRow_UserInfo_ranklevel)).getText().toString());
        // The numeric level 7 is shown with an Lv prefix, while asset_level is shown as stored.
        assertEquals("Lv7", ((TextView) a.findViewById(R.id.personRow_UserInfo_level)).getText().toString());
        assertEquals("新昵称", UserSession.getInstance().getUserInfo().getNickname());

        View slot0 = a.findViewById(R.id.person_business_l0);
        assertEquals("理财课", ((TextView) slot0.findViewWithTag("title")).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.person_business_l1).getVisibility());
        while (nextStarted() != null) { }
        slot0.performClick();
        Intent web = nextStarted();
        assertEquals(ASWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link_type 3 slot opens ASWebViewActivity with thirdUserId added; the URL already has
        // a query, so the parameter is joined with & (…?x=1&thirdUserId=<uid>).
        assertEquals("https://class.example/a?x=1&thirdUserId=" + u.uid(), web.getStringExtra("url"));
        a.findViewById(R.id.person_business_l1).performClick();
        // The link_type 2 slot opens SampleWebActivity instead.
        assertEquals(SampleWebActivity.class.getName(), started());

        int[] rows = {R.id.personRow_UserInfo, R.id.personRow_ACC, R.id.personRow_financial_sheet,
                R.id.personRow_summary, R.id.personRow_inviteFriends, R.id.personRow_appSetup};
        Class<?>[] screens = {UserInfoActivity.class, MyACCWalletActivity.class, FinancialSheetActivity.class,
                MySummary2Activity.class, InviteFriendBonusActivity.class, AppSettingActivity.class};
        // Each row is paired by index with the screen it should start; the final assertNull checks
        // that no row started a second screen.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        assertNull(nextStarted());
    }

    @Test
    public void promoSlotsStayHiddenWhileTheChannelIsUnderReview() {
        signIn();
        // true hides the promo area; the flag is set back to false afterwards because the
        // singleton outlives the test.
        AppState.getInstance().setFlag(true);
        ExternalActivity a = openMineTab();
        assertFalse(a.findViewById(R.id.person_layout_rl).isShown());
        AppState.getInstance().setFlag(false);
    }
}
