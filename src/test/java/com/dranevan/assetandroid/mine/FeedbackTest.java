/*
 * Exercises the feedback screen end to end: attaching photos through the picker result, uploading
 * the app's log files, and submitting the text along with the uploaded files to the backend's
 * feedback list. The backend's upload and feedback counts are read before each test, so only that
 * test's additions are counted. A second test checks that a report of blank text is refused before
 * anything reaches the backend.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.person.ReportActivity;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPickerActivity;
import com.dranevan.assetandroid.util.Logger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Feedback (settings → 意见反馈, or AppActivity.gotoFeedbackPage): text, photos, logs, submit. */
public class FeedbackTest extends AppTestBase {

    /**
     * Writes a 40 by 30 JPEG of one solid colour into the app cache and returns its absolute path,
     * the form the picker hands back; an existing file of that name is overwritten.
     */
    private static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void feedbackWithPhotosAndLogsIsSubmitted() throws Exception {
        signIn();
        AppApi app = AppApi.of(backend);
        int feedbackBefore = app.feedback.size(), uploadsBefore = app.uploads.size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportActivity a = start(ReportActivity.class);

        ViewGroup photos = a.findViewById(R.id.reportpage_add_layout_photos);
        // The add cell is the last child of the photo grid, after any photos already chosen.
        photos.getChildAt(photos.getChildCount() - 1).performClick(); // the add cell
        Intent pick = nextStarted();
        assertEquals(BGAPhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0));
        Intent picked = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.jpg"));
        paths.add(photo("b.jpg"));
        picked.putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", paths);
        // Feeds the picker's answer back as if the user had chosen two files, so no picker screen
        // is actually run.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(3, photos.getChildCount()); // two photos and the add cell

        Logger.getInstance().logInfo("钱包页打开"); // the app has written its log
        click(a, R.id.reportpage_uploadlog_bt);
        // The number of log files is not fixed, so it is taken from the growth in uploads rather
        // than asserted; the Logger call above gives it something to upload.
        int logs = app.uploads.size() - uploadsBefore;
        assertTrue(logs > 0);
        assertEquals("全部上传完成", ((TextView) a.findViewById(R.id.reportpage_uploadlog_state_tv)).getText().toString());

        ((EditText) a.findViewById(R.id.et_repoirt_desc)).setText("打开钱包时闪退");
        click(a, R.id.tb_tv_submit);
        // Submitting uploads the two photos as well, so uploads grow by logs + 2 in all; with 3
        // log files that is 5 new uploads and a files array of 5.
        assertEquals(logs + 2, app.uploads.size() - uploadsBefore);
        assertEquals(feedbackBefore + 1, app.feedback.size());
        JSONObject sent = app.feedback.get(app.feedback.size() - 1);
        // The typed text comes first, followed by a line of appended user information.
        assertTrue(sent.getString("content").startsWith("打开钱包时闪退\n**附加信息: UserInfo:"));
        assertEquals(logs + 2, sent.getJSONArray("files").size()); // the logs' links too
        assertEquals("反馈提交成功", lastToast());
        // The screen finishes after a delay, so 1.1 seconds of main-looper time are run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyReportIsRefused() {
        signIn();
        int before = AppApi.of(backend).feedback.size();
        ReportActivity a = start(ReportActivity.class);
        ((EditText) a.findViewById(R.id.et_repoirt_desc)).setText("  ");
        // Two spaces are refused like an empty field, and the feedback count stays where it was.
        click(a, R.id.tb_tv_submit);
        assertEquals("请详细描述您遇到的问题", lastToast());
        assertEquals(before, AppApi.of(backend).feedback.size());
    }
}
