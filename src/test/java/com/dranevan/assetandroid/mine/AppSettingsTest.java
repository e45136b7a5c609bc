/*
 * Opens the settings and about screens of a signed-in user and checks, by the intents each click
 * queues, which screen or web page it leads to. Copying shows a toast and puts a text on the
 * clipboard. Cancelling the logout prompt closes it, keeps the session logged in, and queues no
 * screen.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.person.AboutUsActivity;
import com.dranevan.assetandroid.activity.person.AppSettingActivity;
import com.dranevan.assetandroid.activity.person.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings (Mine → 设置): about with its agreements, feedback; logout asks first (the logout itself: HomeTest). */
public class AppSettingsTest extends AppTestBase {

    /**
     * Takes started intents until one is not AppActivity and returns its class name, or null once
     * the queue runs out; intents for AppActivity in between are dropped.
     */
    private static String started() {
        Intent i;
        do { i = nextStarted(); } while (i != null && i.getComponent().getClassName().equals(AppActivity.class.getName()));
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void aboutPageOpensTheAgreements() {
        signIn();
        AppSettingActivity settings = start(AppSettingActivity.class);
        click(settings, R.id.setting_ll_report);
        assertEquals(ReportActivity.class.getName(), started());
        click(settings, R.id.setting_ll_about);
        assertEquals(AboutUsActivity.class.getName(), started());

        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.ll_aboutUs_userAgreement);
        Intent web = nextStarted();
        assertEquals(SampleWebActivity.class.getName(), web.getComponent().getClassName());
        // Each agreement opens in SampleWebActivity, with the page under the url extra and its
        // heading under title.
        assertEquals("https://www.app.example/user-agreement.html", web.getStringExtra("url"));
        assertEquals("用户服务协议", web.getStringExtra("title"));
        click(about, R.id.ll_aboutUs_privacy);
        assertEquals("https://www.app.example/user_privacy_agreement.html", nextStarted().getStringExtra("url"));
        // The copy button must both toast and leave a fixed text as the first item of the primary
        // clip.
        click(about, R.id.tv_aboutUs_copy);
        assertEquals("已复制", lastToast());
        ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("asset-club", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logoutCancelledKeepsTheSession() {
        signIn();
        AppSettingActivity settings = start(AppSettingActivity.class);
        click(settings, R.id.setting_ll_logout);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dlg_logout_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // Null here means nothing other than AppActivity was queued after the cancel.
        assertNull(started());
    }
}
