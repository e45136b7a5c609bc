/*
 * Drives the summary screens end to end under Robolectric against an in-process backend whose
 * stores the tests seed directly and read back to check what the app sent. Each test signs a user
 * in and starts activities through base-class helpers. Activities that a screen launches, such as
 * the picker, the camera, UCrop and the cover screen, are answered by feeding result intents back
 * with shadowOf(...).receiveResult. Started intents are taken in order with nextStarted(), which
 * returns null when none is left. Tests drain that queue with empty while loops before the intent
 * they care about.
 */
package com.dranevan.assetandroid.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.activity.gamereport.FinancialSheetGameActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.activity.navigation.ExternalActivity;
import com.dranevan.assetandroid.activity.summary.AddCoverActivity;
import com.dranevan.assetandroid.activity.summary.EditSummaryActivity;
import com.dranevan.assetandroid.activity.summary.HistoryMsgActivity;
import com.dranevan.assetandroid.activity.summary.MySummary2Activity;
import com.dranevan.assetandroid.activity.summary.SummaryDetail2Activity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.FinancialApi;
import com.dranevan.assetandroid.backend.MomentsApi;
import com.dranevan.assetandroid.backend.SummaryApi;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.richtext.RichTextEditor;
import com.dranevan.assetandroid.common.richtext.RichTextView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Summaries: a user's moments page, writing and editing, the detail, and the notice history. */
public class SummaryTest extends AppTestBase {

    /** A summary the user wrote earlier, straight into the server's store. */
    private static SummaryApi.Summary summary(Account.User author, String title) {
        // Writes straight into the store, bypassing the app. The summary and its moment each take
        // their own nextId, because the detail screen is opened with both ids. The first default
        // cover is used, so no upload is involved.
        SummaryApi a = SummaryApi.of(backend);
        SummaryApi.Summary s = new SummaryApi.Summary();
        s.id = String.valueOf(backend.nextId());
        s.momentId = String.valueOf(backend.nextId());
        s.author = author;
        s.title = title;
        s.content = title + "的内容";
        s.cover = a.defaultCovers.get(0);
        // Created and edited share one timestamp, so the fixture looks never edited.
        s.created = s.edited = System.currentTimeMillis();
        // The put holds the SummaryApi instance's monitor, the same lock the author test takes
        // when it registers a file.
        synchronized (a) { a.summaries.put(s.id, s); }
        return s;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the list's rows, in order. */
    private static List<String> rows(RecyclerView list, int id) {
        // Only children currently attached to the list are read, so rows scrolled out or not yet
        // laid out are missed. Rows without the id, such as a footer, are skipped rather than
        // failing.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static File jpeg(String name) throws Exception {
        // Writes a 40x30 bitmap at JPEG quality 90 into the app cache dir, replacing any earlier
        // file of the same name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the activity the screen started for a result, as that activity would. */
    private static Intent answer(Activity a, int resultCode, Intent data) {
        // Takes the next started intent, so any earlier leftover intent must already be drained,
        // or it would be answered instead. The asked intent is returned so callers can check its
        // action.
        Intent asked = nextStarted();
        shadowOf(a).receiveResult(asked, resultCode, data);
        settle();
        return asked;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void ownPageFromMineTabAndOtherUsersPageWithPaging() {
        Account.User me = signIn();
        Account.User other = backend.account.newUser(newPhone());
        other.profile.put("bio", "长期投资");
        // Twelve summaries titled 1 to 12 are added in order. The list shows newest first, so page
        // one holds 12 down to 3, and the scroll later adds 2 and 1.
        for (int i = 1; i <= 12; i++) summary(other, "总结" + i);
        SummaryApi.Summary mySummary = summary(me, "我的总结");
        MomentsApi.Moment myMoment = MomentsApi.of(backend).add(me, "我的动态", new ArrayList<>(), null);

        // No uid extra, so the page shows the signed-in user's own content with the menu and
        // delete buttons.
        MySummary2Activity mine = start(MySummary2Activity.class); // as the Mine tab opens it (MineTabTest)
        RecyclerView list = mine.findViewById(R.id.my_summary_rv);
        assertEquals(me.profile.getString("nickname"), text(mine.getWindow().getDecorView(), R.id.my_summary_tv_nickname));
        // Moments and summaries share one list, and the moment added last comes first.
        assertEquals(Arrays.asList("我的动态", "我的总结"), rows(list, R.id.item_summary_list_tv_text));
        assertTrue(mine.findViewById(R.id.item_summary_list_tv_delete).isShown());
        assertTrue(mine.findViewById(R.id.my_summary_iv_menu).isShown());
        // Row 1, a summary, opens the summary detail by SUMMARY_ID; row 0, a moment, opens the
        // image moment detail by MOMENT_ID.
        list.getChildAt(1).performClick();
        Intent opened = nextStarted();
        assertEquals(SummaryDetail2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mySummary.id, opened.getStringExtra("SUMMARY_ID"));
        list.getChildAt(0).performClick();
        opened = nextStarted();
        assertEquals(MomentsDetailImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(myMoment.id, opened.getStringExtra("MOMENT_ID"));
        // Delete removes both the row and the summary from the server store.
        list.getChildAt(1).findViewById(R.id.item_summary_list_tv_delete).performClick();
        settle();
        assertEquals(Collections.singletonList("我的动态"), rows(list, R.id.item_summary_list_tv_text));
        assertFalse(SummaryApi.of(backend).summaries.containsKey(mySummary.id));

        // With a uid extra the page is that user's: their nickname and bio, no menu, and no delete
        // buttons.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MySummary2Activity.class).putExtra("uid", other.uid());
        MySummary2Activity theirs = start(MySummary2Activity.class, page);
        View root = theirs.getWindow().getDecorView();
        assertEquals(other.profile.getString("nickname"), text(root, R.id.my_summary_tv_nickname));
        assertEquals("长期投资", text(root, R.id.my_summary_tv_bio));
        assertFalse(theirs.findViewById(R.id.my_summary_iv_menu).isShown());
        list = theirs.findViewById(R.id.my_summary_rv);
        List<String> shown = rows(list, R.id.item_summary_list_tv_text);
        assertEquals(10, shown.size());
        assertEquals("总结12", shown.get(0));
        assertFalse(theirs.findViewById(R.id.item_summary_list_tv_delete).isShown());
        // The "all loaded" footer stays hidden while more pages remain.
        assertFalse(theirs.findViewById(R.id.item_bill_tv_loaded).isShown());

        NestedScrollView scroll = theirs.findViewById(R.id.my_summary_nestSv);
        // Scrolls to the largest offset, content height minus viewport height (for example 2000 -
        // 800 = 1200), which triggers loading the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        settle();
        shown = rows(list, R.id.item_summary_list_tv_text);
        assertEquals(12, shown.size());
        assertEquals("总结1", shown.get(11));
        // After the last two arrive, the footer shows that everything is loaded.
        assertTrue(theirs.findViewById(R.id.item_bill_tv_loaded).isShown());
    }

    /** Crops as UCrop would: writes the picture at the output it was given, answers OK. */
    private static Intent crop(Activity a) throws Exception {
        // Stands in for the crop result: copies a fresh JPEG over the path in EXTRA_OUTPUT_URI,
        // then answers OK. The URI is read with getPath, so it must be a file URI.
        Intent asked = nextStarted();
        Uri out = asked.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(jpeg("crop.jpg").toPath(), new File(out.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
        settle();
        return asked;
    }

    @Test
    public void ownPageCoverFromAlbumOrCameraAndMenu() throws Exception {
        Account.User me = signIn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MySummary2Activity a = start(MySummary2Activity.class);
        click(a, R.id.my_summary_iv_cover);
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel closes the chooser dialog and starts no activity.
        d.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(d.isShowing());
        assertNull(nextStarted());

        click(a, R.id.my_summary_iv_cover);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fromAlbum).performClick();
        // Picking from the album starts ACTION_PICK. The answer carries a file URI, and the crop
        // request comes next.
        assertEquals(Intent.ACTION_PICK, answer(a, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("album.jpg")))).getAction());
        Intent cropped = crop(a);
        // Compares x/y rather than each value, so any equal scaling of 375:211 passes. The default
        // of 1 for Y avoids dividing by zero.
        assertEquals(375f / 211f, cropped.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0)
                / cropped.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0.001f);
        assertEquals("封面上传成功", lastToast());
        String albumCover = me.profile.getString("cover_of_moment");
        // The uploaded cover is stored under the moments files path, and the "add a cover" hint
        // disappears once a cover is set.
        assertTrue(albumCover, albumCover.contains("/files/moments/"));
        assertFalse(a.findViewById(R.id.my_summary_tv_hint).isShown());

        click(a, R.id.my_summary_iv_cover);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fromCamera).performClick();
        // The camera is answered OK with no data intent. The crop that follows still produces a
        // new cover, seen as a changed profile value.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, Activity.RESULT_OK, null).getAction());
        crop(a);
        assertFalse(albumCover.equals(me.profile.getString("cover_of_moment")));

        // Menu items and the screens they open are paired by index; the third, settings, also
        // passes TYPE 3.
        int[] items = {R.id.my_summary_menu_log, R.id.my_summary_menu_history, R.id.my_summary_menu_setting};
        Class<?>[] screens = {EditSummaryActivity.class, HistoryMsgActivity.class, PaymentSettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(a, R.id.my_summary_iv_menu);
            // The popup is looked up after each click, since each menu tap opens a new window that
            // closes on selection.
            PopupWindow menu = popup();
            menu.getContentView().findViewById(items[i]).performClick();
            assertFalse(menu.isShowing());
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 2) assertEquals(3, next.getIntExtra("TYPE", 0));
        }
    }

    /** Taps submit: it takes one tap in 500 ms. */
    private static void submit(Activity a) throws InterruptedException {
        // Sleeps just past the 500 ms window so every call counts as a new tap, at a cost of about
        // half a second per submit.
        Thread.sleep(510);
        click(a, R.id.tb_tv_submit);
    }

    /**
     * Sets the text and then settles before the caller's next step.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
        settle();
    }

    @Test
    public void writeFromTheGameWithCoverImageAndReportThenSaveToDetail() throws Exception {
        Account.User me = signIn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FinancialApi f = FinancialApi.of(backend);
        // Buying one game makes a self-data game playable; its id links the summary to the report.
        f.book(me).gamesBought++;
        long game = f.playSelfDataGame(me);
        // The page is created and stopped before editing, so that restarting it at the end can
        // show that it picks up the new summary.
        ActivityController<MySummary2Activity> page = Robolectric.buildActivity(MySummary2Activity.class).setup();
        settle();
        page.pause().stop();

        start(AppActivity.class);
        // Drains whatever AppActivity starts on launch, so the next intent is the editor opened by
        // gotoEditSummary.
        while (nextStarted() != null) { }
        AppActivity.gotoEditSummary(String.valueOf(game));
        settle();
        EditSummaryActivity e = start(EditSummaryActivity.class, nextStarted());
        click(e, R.id.summary_edit_ll_finanical);
        Intent report = nextStarted();
        assertEquals(FinancialSheetGameActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(game, report.getLongExtra("GAME_ID", 0));

        // Validation runs in order, reporting the first missing field: cover, then title, then
        // content.
        submit(e);
        assertEquals("请选择总结封面", lastToast());
        click(e, R.id.summary_edit_iv_cover);
        Intent coverAsked = nextStarted();
        AddCoverActivity cover = start(AddCoverActivity.class, coverAsked);
        // The sample cover finishes the cover screen; its result intent is handed to the editor by
        // hand, against the intent that started it.
        click(cover, R.id.add_cover_iv_sample);
        assertTrue(cover.isFinishing());
        shadowOf(e).receiveResult(coverAsked, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        submit(e);
        assertEquals("请输入标题", lastToast());
        type(e.findViewById(R.id.summary_edit_et_title), "第一局复盘");
        submit(e);
        assertEquals("请输入内容", lastToast());

        RichTextEditor editor = e.findViewById(R.id.summary_edit_rte_content);
        // Child 0 of the editor is its first text field. Inserting a picture leaves three
        // children: text, image, and a new text field at index 2.
        type(editor.getChildAt(0), "先还清了信用卡");
        click(e, R.id.summary_edit_ll_inspiration);
        // The inspiration popup shows the first prompt from the server.
        assertEquals(SummaryApi.of(backend).prompts.get(0), ((TextView) popup().getContentView()).getText().toString());
        click(e, R.id.summary_edit_ll_picture);
        answer(e, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("pick.jpg"))));
        settle();
        assertEquals(3, editor.getChildCount());
        type(editor.getChildAt(2), "然后买了房");
        submit(e);

        // Finds the saved summary by author identity (==), since only this test's user has written
        // one.
        SummaryApi.Summary saved = SummaryApi.of(backend).summaries.values().stream()
                .filter(x -> x.author == me).findFirst().get();
        assertEquals("第一局复盘", saved.title);
        assertEquals(SummaryApi.of(backend).defaultCovers.get(0), saved.cover);
        assertEquals(game, saved.gameId);
        assertTrue(saved.content, saved.content.matches("先还清了信用卡!\\[]\\(http://[^)]+/files/summaries/[^)]+\\)然后买了房"));
        // Saving finishes the editor and opens the new summary's detail, which lays the content
        // out as three children.
        assertTrue(e.isFinishing());

        SummaryDetail2Activity detail = start(SummaryDetail2Activity.class, nextStarted());
        assertEquals("第一局复盘", text(detail.getWindow().getDecorView(), R.id.summary_detail_tv_title));
        RichTextView content = detail.findViewById(R.id.summary_detail_tv_content);
        assertEquals(3, content.getChildCount());
        assertEquals("然后买了房", ((TextView) content.getChildAt(2)).getText().toString());

        // Restarting the stopped page refreshes it, and the new summary is first.
        page.restart().resume();
        settle();
        assertEquals("第一局复盘", rows(page.get().findViewById(R.id.my_summary_rv), R.id.item_summary_list_tv_text).get(0));
    }

    private static SummaryDetail2Activity detail(SummaryApi.Summary s) {
        // Passes both ids, as the list screens do when opening a detail.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SummaryDetail2Activity.class)
                .putExtra("SUMMARY_ID", s.id).putExtra("MOMENT_ID", s.momentId);
        return start(SummaryDetail2Activity.class, i);
    }

    /** Opens the comment dialog from the view, types, and sends by the shown button (free or paid). */
    private static void comment(Activity a, View opener, String text) {
        opener.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.findViewById(R.id.moments_comment_et), text);
        View paid = d.findViewById(R.id.moments_comment_ll_send_acc);
        (paid.getVisibility() == View.VISIBLE ? paid : d.findViewById(R.id.moments_comment_btn_send)).performClick();
        settle();
    }

    @Test
    public void longPressOnTheMomentsMenuWritesWithAnAlbumCover() throws Exception {
        Account.User me = signIn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), ExternalActivity.class).putExtra("FLAG", 2);
        // Drains what the moments tab starts on launch, so the long-press's editor intent is next.
        ExternalActivity moments = start(ExternalActivity.class, tab);
        while (nextStarted() != null) { }
        moments.findViewById(R.id.tb_moments_iv_menu).performLongClick();
        EditSummaryActivity e = start(EditSummaryActivity.class, nextStarted());
        // Without a game, the report entry is drawn at half alpha and tapping it starts nothing.
        assertEquals(0.5f, e.findViewById(R.id.summary_edit_ll_finanical).getAlpha(), 0);
        click(e, R.id.summary_edit_ll_finanical);
        assertNull(nextStarted()); // no game to show

        click(e, R.id.summary_edit_iv_cover);
        Intent coverAsked = nextStarted();
        AddCoverActivity cover = start(AddCoverActivity.class, coverAsked);
        // The album path inside the cover screen goes pick, then crop, then finish; its result
        // then goes to the editor.
        click(cover, R.id.add_cover_iv_album);
        answer(cover, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("album.jpg"))));
        crop(cover);
        assertTrue(cover.isFinishing());
        shadowOf(e).receiveResult(coverAsked, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        type(e.findViewById(R.id.summary_edit_et_title), "随笔");
        type(((RichTextEditor) e.findViewById(R.id.summary_edit_rte_content)).getChildAt(0), "记一笔");
        submit(e);
        SummaryApi.Summary saved = SummaryApi.of(backend).summaries.values().stream()
                .filter(x -> x.author == me).findFirst().get();
        // An album cover is uploaded before the summary is saved, so the stored cover is an
        // uploaded name starting "summaries-". gameId stays 0 when no game is linked.
        assertTrue(saved.cover, saved.cover.startsWith("summaries-")); // the picture, uploaded first
        assertEquals(0, saved.gameId);
    }

    @Test
    public void readerLikesSeesLikersPaysToCommentAndShares() throws Exception {
        Account.User author = backend.account.newUser(newPhone());
        // The author charges 2.000 per comment, and the reader tops up 3. After one paid comment
        // the reader holds 3 - 2 = 1.000 and the author 1.900, so 0.100 of the fee is not credited
        // to the author.
        author.profile.put("comment_fee", "2.000");
        author.profile.put("comment_fee_switch_on", true);
        SummaryApi.Summary s = summary(author, "复盘");
        // Text, picture, text makes three content children in the detail.
        s.content = "开头![](" + SummaryApi.of(backend).url(s.cover) + ")结尾";
        s.gameId = 7;
        Account.User me = signIn();
        WalletApi.of(backend).pay(null, me, "3", "充值");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SummaryDetail2Activity a = detail(s);
        View root = a.getWindow().getDecorView();
        assertEquals("复盘", text(root, R.id.summary_detail_tv_title));
        // This open counts as the first read.
        assertEquals("1", text(root, R.id.summary_detail_tv_reads));
        assertEquals(3, ((RichTextView) a.findViewById(R.id.summary_detail_tv_content)).getChildCount());
        assertEquals("支付 2.000 ACC 评论", text(root, R.id.summary_detail_tv_acc_comment));
        // gameId is set, yet the report link stays hidden for a reader.
        assertFalse(a.findViewById(R.id.summary_detail_ll_watch_financial).isShown());

        click(a, R.id.summary_detail_iv_thumb);
        assertEquals("1", text(root, R.id.summary_detail_tv_thumbs));
        // Long-pressing lists the likers. The dialog's thumb first unlikes (the store empties and
        // the "no likes" text shows), then likes again, so the screen ends liked.
        a.findViewById(R.id.summary_detail_iv_thumb).performLongClick();
        settle();
        Dialog likers = ShadowDialog.getLatestDialog();
        RecyclerView grid = likers.findViewById(R.id.dialog_rv_thumbs);
        assertEquals(Collections.singletonList(me.profile.getString("nickname")), rows(grid, R.id.item_thumb_use_tv_name));
        likers.findViewById(R.id.dialog_iv_thumb).performClick();
        settle();
        assertTrue(s.thumbs.isEmpty());
        assertTrue(likers.findViewById(R.id.dialog_tv_no_thumb).isShown());
        likers.findViewById(R.id.dialog_iv_thumb).performClick();
        settle();
        likers.dismiss();

        // A comment the sensitive-word check rejects shows the sensitive_tips toast and is not
        // posted.
        comment(a, a.findViewById(R.id.summary_detail_iv_comment), "赌博");
        assertEquals(a.getString(R.string.sensitive_tips), lastToast());
        comment(a, a.findViewById(R.id.summary_detail_ll_acc_comment), "写得好");
        // The paid comment needs a confirmation tap in the pay dialog before it posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_acc_pay_btn).performClick();
        settle();
        assertEquals("1.000", WalletApi.of(backend).balance(me).toPlainString());
        assertEquals("1.900", WalletApi.of(backend).balance(author).toPlainString());
        RecyclerView comments = a.findViewById(R.id.detail_common_rv_comment);
        assertEquals("写得好", rows(comments, R.id.comment_tv_text).get(0));
        assertEquals("1", text(root, R.id.summary_detail_tv_comments));

        // Replying costs the fee again. 1.000 is below 2.000, so a dialog stays up and no second
        // comment is stored.
        comment(a, comments.getChildAt(0).findViewById(R.id.item_comment), "再说一句");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "ACC数量不足"
        assertEquals(1, s.comments.size());

        click(a, R.id.summary_detail_iv_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_summary_iv_save).performClick();
        settle();
        assertEquals("保存成功", lastToast());

        a.onBackPressed();
        // Leaving returns the moment's like and comment state in the result intent, so the caller
        // can update its row.
        Intent back = shadowOf(a).getResultIntent();
        assertEquals(s.momentId, back.getStringExtra("MOMENT_ID"));
        assertTrue(back.getBooleanExtra("MOMENT_THUMB_UP", false));
        assertEquals(1, back.getIntExtra("MOMENT_THUMB_UP_COUNT", 0));
        assertEquals(1, back.getIntExtra("MOMENT_COMMENT_COUNT", 0));
    }

    @Test
    public void authorRepliesWatchesTheGameReportAndEditsFromTheMenu() throws Exception {
        Account.User me = signIn();
        FinancialApi f = FinancialApi.of(backend);
        f.book(me).gamesBought++;
        long game = f.playSelfDataGame(me);
        SummaryApi.Summary s = summary(me, "复盘");
        s.gameId = game;
        SummaryApi sa = SummaryApi.of(backend);
        // Registering the file lets sa.url produce a served http URL for the picture in the
        // content.
        synchronized (sa) { sa.files.put("summaries-1.jpg", "summaries/summaries-1.jpg"); }
        String picture = "![](" + sa.url("summaries-1.jpg") + ")"; // a picture the server serves (http://)
        s.content = "复盘的内容" + picture;
        Account.User reader = backend.account.newUser(newPhone());
        // One reader comment is seeded, so the author can reply to it.
        s.comments.add(Backend.obj("id", "c1", "user", SummaryApi.user(reader), "text", "请教一下",
                "created_at", "2020-05-17T08:00:00Z"));

        // The controller is kept so the test can stop, restart and deliver a new intent to this
        // same detail.
        ActivityController<SummaryDetail2Activity> shown = Robolectric.buildActivity(SummaryDetail2Activity.class,
                new Intent().putExtra("SUMMARY_ID", s.id).putExtra("MOMENT_ID", s.momentId)).setup();
        settle();
        SummaryDetail2Activity a = shown.get();
        // For the author the report link shows and opens the linked game's report.
        click(a, R.id.summary_detail_ll_watch_financial);
        FinancialSheetGameActivity report = start(FinancialSheetGameActivity.class, nextStarted());
        assertEquals(game, report.getIntent().getLongExtra("GAME_ID", 0));
        assertTrue(text(report.getWindow().getDecorView(), R.id.financial_sheet_game_tv_degree).endsWith("%"));

        RecyclerView comments = a.findViewById(R.id.detail_common_rv_comment);
        // Replying to the reader's comment prefixes the row with the reader's nickname and stores
        // reply_to_user with the reader's uid.
        comment(a, comments.getChildAt(0).findViewById(R.id.item_comment), "谢谢");
        assertEquals("回复 " + reader.profile.getString("nickname") + ": 谢谢", rows(comments, R.id.comment_tv_text).get(0));
        assertEquals(reader.uid(), s.comments.get(0).getJSONObject("reply_to_user").getLongValue("uid"));

        click(a, R.id.summary_detail_iv_menu);
        popup().getContentView().findViewById(R.id.summary_detail_menu_edit).performClick();
        // The detail is stopped as it would be when the editor covers it.
        shown.pause().stop();
        EditSummaryActivity e = start(EditSummaryActivity.class, nextStarted());
        EditText title = e.findViewById(R.id.summary_edit_et_title);
        assertEquals("复盘", title.getText().toString());
        RichTextEditor editor = e.findViewById(R.id.summary_edit_rte_content);
        // The editor's first text field holds only the text; the picture part of the content is
        // not in it.
        assertEquals("复盘的内容", ((TextView) editor.getChildAt(0)).getText().toString());
        type(title, "复盘（修订）");
        submit(e);
        assertEquals("复盘（修订）", s.title);
        assertEquals("复盘的内容" + picture, s.content); // the picture stays
        Intent edited = nextStarted();
        assertTrue(edited.getBooleanExtra("IS_EDIT", false));
        // Because the detail is singleTask, the saved edit reaches the open detail. The test
        // delivers it with newIntent and restarts the controller.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, a.getPackageManager()
                .getActivityInfo(edited.getComponent(), 0).launchMode); // the open detail gets the edit
        shown.newIntent(edited).restart().resume();
        settle();
        assertEquals("复盘（修订）", text(a.getWindow().getDecorView(), R.id.summary_detail_tv_title));
        // After the edit the content is text plus picture (two children), and both comments are
        // listed.
        assertEquals(2, ((RichTextView) a.findViewById(R.id.summary_detail_tv_content)).getChildCount());
        assertEquals(2, rows(comments, R.id.comment_tv_text).size());

        // A like made after the edit still shows after a full stop and resume. After 510 ms a
        // second tap unlikes, emptying the store.
        click(a, R.id.summary_detail_iv_thumb); // a like after the edit stays through a later resume
        shown.pause().stop().restart().resume();
        settle();
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.summary_detail_tv_thumbs));
        Thread.sleep(510);
        click(a, R.id.summary_detail_iv_thumb);
        assertTrue(s.thumbs.isEmpty());
    }

    @Test
    public void aDetailOpenedWithItsSummaryListsTheComments() {
        Account.User me = signIn();
        SummaryApi.Summary s = summary(me, "复盘");
        Account.User reader = backend.account.newUser(newPhone());
        s.comments.add(Backend.obj("id", "c1", "user", SummaryApi.user(reader), "text", "请教一下",
                "created_at", "2020-05-17T08:00:00Z"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SummaryDetail2Activity.class)
                .putExtra("SUMMARY_DETAIL", SummaryApi.of(backend).json(s, me).toJSONString());
        SummaryDetail2Activity a = start(SummaryDetail2Activity.class, i);
        assertEquals(Collections.singletonList("请教一下"),
                rows(a.findViewById(R.id.detail_common_rv_comment), R.id.comment_tv_text));
    }

    @Test
    public void aQuickDoubleTapOnLikeLikesOnce() {
        SummaryApi.Summary s = summary(backend.account.newUser(newPhone()), "复盘");
        signIn();
        SummaryDetail2Activity a = detail(s);
        a.findViewById(R.id.summary_detail_iv_thumb).performClick();
        // Two taps with no pause between them count as one like, both on screen and in the store.
        a.findViewById(R.id.summary_detail_iv_thumb).performClick();
        settle();
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.summary_detail_tv_thumbs));
        a.onBackPressed();
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("MOMENT_THUMB_UP_COUNT", 0));
        assertEquals(1, s.thumbs.size());
    }

    @Test
    public void likeAndLongPressOnAGoneSummaryDoNothing() {
        Account.User me = signIn();
        SummaryApi.Summary gone = summary(me, "已删除");
        SummaryApi.of(backend).summaries.remove(gone.id);
        // The summary is removed from the store first, so the detail reports it missing. Like and
        // long-press then leave the count text empty.
        SummaryDetail2Activity a = detail(gone);
        assertTrue(ShadowToast.showedToast("内容资源不存在"));
        click(a, R.id.summary_detail_iv_thumb);
        a.findViewById(R.id.summary_detail_iv_thumb).performLongClick();
        settle();
        assertEquals("", text(a.getWindow().getDecorView(), R.id.summary_detail_tv_thumbs));
    }

    @Test
    public void twoDeletesTappedTogetherRemoveTheirOwnRows() {
        Account.User me = signIn();
        for (String t : new String[]{"一", "二", "三"}) MomentsApi.of(backend).add(me, t, new ArrayList<>(), null);
        MySummary2Activity page = start(MySummary2Activity.class);
        RecyclerView list = page.findViewById(R.id.my_summary_rv);
        assertEquals(Arrays.asList("三", "二", "一"), rows(list, R.id.item_summary_list_tv_text));
        // Both deletes are tapped before settling. Each removes its own row rather than whatever
        // sits at its old position, leaving only "二".
        list.getChildAt(0).findViewById(R.id.item_summary_list_tv_delete).performClick();
        list.getChildAt(2).findViewById(R.id.item_summary_list_tv_delete).performClick();
        settle();
        assertEquals(Collections.singletonList("二"), rows(list, R.id.item_summary_list_tv_text));
    }

    private static void signInAs(Account.User u) {
        String token = backend.account.signIn(u);
        // The token is stored in preferences and set on the API client, and the profile is saved
        // as the session user through a JSON round trip into ASUserInfo.
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), null, "X-Auth-Token", token);
        ApiClient.getInstance().setAuthToken(token);
        UserSession.getInstance().saveUserInfo(
                JSON.parseObject(u.profile.toJSONString(), ASUserInfo.class));
    }

    @Test
    public void likeAndCommentNoticesListedAndOpenWhatTheyName() throws Exception {
        Account.User author = backend.account.newUser(newPhone());
        SummaryApi.Summary s = summary(author, "复盘");
        MomentsApi.Moment m = MomentsApi.of(backend).add(author, "今天的动态", new ArrayList<>(), null);
        Account.User reader = signIn();
        SummaryDetail2Activity a = detail(s);
        click(a, R.id.summary_detail_iv_thumb);
        comment(a, a.findViewById(R.id.summary_detail_iv_comment), "写得好");
        // Adds a reply notice on the moment directly, on top of the like and the comment the
        // reader made through the detail.
        SummaryApi.notice(author, reader, "不错", m.id, 1, m.text, null);

        signInAs(author);
        // Starting AppActivity as the author signs the IM in before the history is opened.
        start(AppActivity.class); // signs the IM in as the author
        while (nextStarted() != null) { }
        HistoryMsgActivity h = start(HistoryMsgActivity.class);
        RecyclerView list = h.findViewById(R.id.history_msp_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        // Notices are listed newest first: the moment reply, the summary comment, then the like.
        assertEquals(Arrays.asList("回复了你: 不错", "回复了你: 写得好"), rows(list, R.id.history_msg_tv_comment).subList(0, 2));
        assertEquals("今天的动态", rows(list, R.id.history_msg_content_tv).get(0));
        assertTrue(list.getChildAt(1).findViewById(R.id.history_msg_content_iv).isShown()); // the summary's cover
        assertTrue(list.getChildAt(2).findViewById(R.id.history_msg_iv_thumb).isShown());
        assertEquals(reader.profile.getString("nickname"), rows(list, R.id.history_msg_tv_nickname).get(2));
        // Opening the history leaves the admin conversation with no unread messages.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, SummaryApi.ADMIN).getUnreadMessageNum());

        // The like notice opens the summary detail by SUMMARY_ID. The moment notice opens the
        // moment detail by MOMENT_ID after settling.
        list.getChildAt(2).findViewById(R.id.item_history_msg).performClick();
        Intent opened = nextStarted();
        assertEquals(SummaryDetail2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(s.id, opened.getStringExtra("SUMMARY_ID"));
        list.getChildAt(0).findViewById(R.id.item_history_msg).performClick();
        settle();
        opened = nextStarted();
        assertEquals(MomentsDetailImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(m.id, opened.getStringExtra("MOMENT_ID"));
    }

    @Test
    public void goneContentEmptyCommentAndUnknownNoticeAreTold() throws Exception {
        Account.User me = signIn();
        SummaryApi.Summary gone = summary(me, "已删除");
        SummaryApi.of(backend).summaries.remove(gone.id);
        SummaryDetail2Activity a = detail(gone);
        assertTrue(ShadowToast.showedToast("内容资源不存在"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving a detail whose summary is gone finishes with no result intent.
        assertNull(shadowOf(a).getResultIntent());

        SummaryDetail2Activity b = detail(summary(me, "在"));
        // A comment of only spaces is rejected with a toast.
        comment(b, b.findViewById(R.id.summary_detail_iv_comment), "   ");
        assertEquals("评论内容不能为空", lastToast());

        Account.User other = backend.account.newUser(newPhone());
        // Two notices for the signed-in user: type 3, which the history cannot open, and a moment
        // id "404" that does not exist.
        SummaryApi.notice(me, other, "看看", "g1", 3, "群消息", null);
        SummaryApi.notice(me, other, null, "404", 1, "删掉的动态", null);
        start(AppActivity.class);
        while (nextStarted() != null) { }
        HistoryMsgActivity h = start(HistoryMsgActivity.class);
        RecyclerView list = h.findViewById(R.id.history_msp_rv);
        // Row 1, the older type 3 notice, shows the unsupported toast. Row 0, the missing moment,
        // shows the not-found toast and starts nothing.
        list.getChildAt(1).findViewById(R.id.item_history_msg).performClick();
        assertEquals("该类型详情暂不支持打开", lastToast());
        list.getChildAt(0).findViewById(R.id.item_history_msg).performClick();
        settle();
        assertEquals("内容资源不存在", lastToast());
        assertNull(nextStarted());
    }
}
