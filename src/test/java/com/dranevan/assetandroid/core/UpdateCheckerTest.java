/*
 * Tests the start-up fetches made through UpdateChecker against the fake backend. The update
 * dialog appears only when the server reports a latest version. A forced update shows a dialog
 * with no cancel option. Business links and the bargain fee land in AppState. Shared backend
 * fields are set before each call and reset right after settle, so later tests see the defaults.
 */
package com.dranevan.assetandroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UpdateChecker;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.bean.ASBusinessInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the home screen fetches at start: the update dialog (only for a newer version), business links, bargain fee. */
public class UpdateCheckerTest extends AppTestBase {

    @Test
    public void updateDialogOnlyForNewerVersionAndForcedHasNoCancel() {
        // A plain Activity built by Robolectric hosts the dialog.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppApi api = AppApi.of(backend);
        api.latestVersion = null;
        UpdateChecker.checkLatestApk("android", home);
        settle();
        // With no latest version on the server, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        api.latestVersion = "99.0";
        api.releaseNote = "修复若干问题";
        api.forceUpdate = true;
        UpdateChecker.checkLatestApk("android", home);
        settle();
        // Reset before the assertions, so a failure below cannot leave a newer version on the
        // shared backend.
        api.latestVersion = null;
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("修复若干问题", ((TextView) d.findViewById(R.id.dlg_update_msg)).getText().toString());
        // A forced update hides the cancel button and makes the dialog not cancelable, so back and
        // outside taps do not dismiss it.
        assertEquals(View.GONE, d.findViewById(R.id.dlg_update_cancel).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
    }

    @Test
    public void businessLinksAndBargainFee() {
        AppApi.of(backend).businessLinks.clear();
        AppApi.of(backend).businessLinks.add(Backend.obj("name", "理财课", "desc", "入门", "icon", "", "link_type", 1, "link", "https://x.example"));
        WalletApi.of(backend).bargainFee = "1.5";
        UpdateChecker.fetchVersionBusinessList("1.0", 2);
        UpdateChecker.fetchBargainFee();
        settle();
        // Both backend values are restored before asserting, so a failing check leaves no changed
        // state.
        AppApi.of(backend).businessLinks.clear();
        WalletApi.of(backend).bargainFee = "5";
        assertEquals(1, AppState.getInstance().getVersionBusinessList().size());
        assertEquals("理财课", ((ASBusinessInfoModel) AppState.getInstance().getVersionBusinessList().get(0)).getName());
        // The fee string 1.5 is kept with a percent sign appended, as 1.5%.
        assertEquals("1.5%", AppState.getInstance().getBargainFee());
    }
}
