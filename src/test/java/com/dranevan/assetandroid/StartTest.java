/*
 * Follows the start chain one screen at a time. Each intent the app started is read back with
 * nextStarted and launched by hand, because Robolectric records started activities instead of
 * running them.
 */
package com.dranevan.assetandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.activity.login.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start-up of a new user (no stored token): the launcher leads to register-or-login and its agreement dialog. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserEndsOnRegisterOrLoginWithAgreementDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry is checked first, so the test fails if another activity
        // becomes the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        start(SplashActivity.class, launch);
        Intent next = nextStarted();
        assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
        start(RegisterOrLoginActivity.class, next);
        Dialog d = ShadowDialog.getLatestDialog();
        // isShown also needs the ensure button and its parents to be visible, not only present in
        // the dialog.
        assertTrue(d.isShowing() && d.findViewById(R.id.dlg_agreement_ensure).isShown());
    }
}
