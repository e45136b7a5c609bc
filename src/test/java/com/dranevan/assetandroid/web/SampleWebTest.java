/*
 * Checks the simple web page screen as other screens open it: the toolbar labels from the intent,
 * the URL loaded into the platform WebView, and the share sheet with its WeChat and moment
 * targets. It also covers the WebViewClient that intercepts WeChat links, and the analytics events
 * for publisher links, read from the MobclickAgent log tag. openShareable returns the activity
 * controller so that tests can pause and stop the screen. Close and read events are sent only at
 * that point, and the read time counts from onPageFinished.
 */
package com.dranevan.assetandroid.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.moments.MomentsAddActivity;
import com.dranevan.assetandroid.activity.person.AboutUsActivity;
import com.dranevan.assetandroid.bean.LinkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The simple web page: title and back label, link info, the share sheet, link interception, read-time events. */
public class SampleWebTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static WebView page(SampleWebActivity a) {
        // The page is the platform WebView here, so Robolectric's shadow records its loads
        // directly.
        return a.findViewById(R.id.wb_web);
    }

    /** The web page as a screen with a share icon opens it (chat, moments, the Mine tab's promo links). */
    private static ActivityController<SampleWebActivity> openShareable(String url) {
        AppActivity home = start(AppActivity.class);
        // Drains home's launch intents, so nextStarted() below returns the web page intent.
        while (nextStarted() != null) { }
        // The true flag is what makes the share icon visible. The two strings fill the toolbar
        // labels.
        SampleWebActivity.openLinkWebPage(home, url, "课程", "返回", true, null);
        // setup() creates, starts and resumes the screen, and the controller is kept for the later
        // pause and stop.
        ActivityController<SampleWebActivity> c = Robolectric.buildActivity(SampleWebActivity.class, nextStarted()).setup();
        settle();
        return c;
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void aboutPagesShowTitleAndBackLabelAndLoadTheUrl() {
        signIn();
        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.ll_aboutUs_game);
        SampleWebActivity a = start(SampleWebActivity.class, nextStarted());
        // From the about screen, the entry's name becomes back3 and "about us" becomes back2. The
        // share icon stays hidden.
        assertEquals(a.getString(R.string.about_introduction_rules), text(a, R.id.tb_tv_back3));
        assertEquals(a.getString(R.string.about_us), text(a, R.id.tb_tv_back2));
        assertEquals(a.getIntent().getStringExtra("url"), shadowOf(page(a)).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.tb_iv_share).getVisibility());

        click(about, R.id.ll_aboutUs_userAgreement);
        a = start(SampleWebActivity.class, nextStarted());
        assertEquals(a.getString(R.string.article_service_agreement), text(a, R.id.tb_tv_back3));
        // The user agreement passes no back label, so back2 is empty yet still finishes the screen
        // when tapped.
        assertEquals("", text(a, R.id.tb_tv_back2));
        click(a, R.id.tb_tv_back2);
        assertTrue(a.isFinishing());

        // titleback alone sets the back label, and the missing url shows the no-URL toast.
        a = start(SampleWebActivity.class, new Intent(about, SampleWebActivity.class).putExtra("titleback", "动态"));
        assertEquals("动态", text(a, R.id.tb_tv_back2));
        assertEquals(a.getString(R.string.app_error_no_url), lastToast());
    }

    @Test
    public void shareSheetSendsTheLinkToWeChatOrToANewMoment() {
        signIn();
        SampleWebActivity a = openShareable("https://course.example/lesson/1").get();
        // Opening a shareable page posts the link to the backend.
        assertTrue(backend.log.contains("POST /common/link"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tb_iv_share).getVisibility());

        click(a, R.id.tb_iv_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dlg_iv_sceneSession).performClick();
        // Choosing a target closes the sheet before the share is sent.
        assertFalse(sheet.isShowing());
        // no WeChat app on this device: the real SDK takes the request and sends nothing
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("WxShareHelper webpage sent:false")));

        click(a, R.id.tb_iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_iv_moment).performClick();
        Intent moment = nextStarted();
        assertEquals(MomentsAddActivity.class.getName(), moment.getComponent().getClassName());
        LinkInfo link = (LinkInfo) moment.getSerializableExtra("LINK_INFO");
        assertEquals("https://course.example/lesson/1", link.getUrl());
        // With no title from the page, the link title is the URL without its scheme.
        assertEquals("course.example/lesson/1", link.getTitle());

        click(a, R.id.tb_iv_share);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.dialog_tv_cancel).performClick();
        assertFalse(again.isShowing());
        // Cancel closes the sheet and starts nothing.
        assertEquals(null, nextStarted());
    }

    @Test
    public void weChatLinksAreCaughtAndOtherLinksLoad() {
        signIn();
        SampleWebActivity a = openShareable("https://course.example/pay").get();
        WebView page = page(a);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The weixin scheme is intercepted. With no WeChat installed, a toast shows and nothing
        // starts.
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://"));
        assertEquals(a.getString(R.string.tips_wx_not_install), lastToast());
        // WeChat's OAuth pages are intercepted too. Any other URL returns false and loads in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://open.weixin.qq.com/connect/oauth2/authorize?appid=x"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://course.example/next"));
        client.onPageFinished(page, "https://course.example/next");
        // Without as_publisherid in the URL, a finished page sends no PublicLink events.
        assertTrue("not a publisher link: no link events", events().stream().noneMatch(e -> e.contains("PublicLink")));
        assertEquals(null, nextStarted());
    }

    @Test
    public void publisherLinksReportOpenCloseAndReadTime() {
        signIn();
        String url = "https://course.example/post?as_publisherid=6829213651114144435";
        ActivityController<SampleWebActivity> c = openShareable(url);
        SampleWebActivity a = c.get();
        // Finishing the load sends one Open event with the link's title and id, and starts the
        // read clock.
        shadowOf(page(a)).getWebViewClient().onPageFinished(page(a), url);
        List<String> open = events().stream().filter(e -> e.startsWith("event ID_AssetClub_PublicLink_Open")).collect(Collectors.toList());
        assertEquals(1, open.size());
        assertTrue(open.get(0), open.get(0).contains("link_title=course.example/") && open.get(0).contains("link_id="));

        click(a, R.id.tb_iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_iv_moment).performClick();
        LinkInfo link = (LinkInfo) nextStarted().getSerializableExtra("LINK_INFO");
        // Links shared to a moment from a publisher page get the extra as_sharetype parameter
        // appended.
        assertEquals(url + "&as_sharetype=inapp_publicmoment", link.getUrl());

        // a short visit (read time is wall time since the page finished): a close event, no read event
        c.pause().stop();
        String close = events().stream().filter(e -> e.startsWith("event ID_AssetClub_PublicLink_Close")).findFirst().get();
        // Pulls the number that follows read_timeL= out of the event text.
        long readMs = Long.parseLong(close.replaceAll(".*read_timeL=(\\d+).*", "$1"));
        // The read time must fall between 0 and 10 seconds. With no Read event, this visit counts
        // as short.
        assertTrue(close, readMs >= 0 && readMs < 10000);
        assertTrue(events().stream().noneMatch(e -> e.startsWith("event ID_AssetClub_PublicLink_Read")));
    }

    @Test
    public void aPublisherPageLeftBeforeItLoadedCountsNoReadingTime() {
        signIn();
        ActivityController<SampleWebActivity> c = openShareable("https://course.example/post?as_publisherid=6829213651114144435");
        c.pause().stop(); // the page never finished loading
        String close = events().stream().filter(e -> e.startsWith("event ID_AssetClub_PublicLink_Close")).findFirst().get();
        // No onPageFinished means no start time, so the read time is 0.
        assertEquals(close, "0", close.replaceAll(".*read_timeL=(\\d+).*", "$1"));
        assertTrue(events().stream().noneMatch(e -> e.startsWith("event ID_AssetClub_PublicLink_Read")));
    }
}
