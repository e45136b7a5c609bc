/*
 * Runs the moments feed as the game opens it and follows it into the detail, comment, publishing,
 * link and photo-preview screens, all against the in-process test backend. Content from other
 * users is put straight into the backend, or sent over HTTP with that user's own token through
 * as(). The signed-in user acts only through the app's views. The tab's ActivityController is kept
 * so a test can pause and resume it, and the add screen's intent is kept so its result can be
 * handed back to the feed. The app's work is posted to the main looper, so helpers settle, run
 * time on it or poll with until before each check.
 */
package com.dranevan.assetandroid.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.im.ProfileActivity;
import com.dranevan.assetandroid.activity.moments.AddLinkActivity;
import com.dranevan.assetandroid.activity.moments.MomentsAddActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailLinkActivity;
import com.dranevan.assetandroid.activity.navigation.ExternalActivity;
import com.dranevan.assetandroid.activity.summary.HistoryMsgActivity;
import com.dranevan.assetandroid.activity.summary.SummaryDetail2Activity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.MomentsApi;
import com.dranevan.assetandroid.backend.SummaryApi;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPickerActivity;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewActivity;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewFragment;
import com.dranevan.assetandroid.common.photopicker.util.PhotoUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The moments tab as the game opens it (AppActivity.gotoMomentIntent) and the screens it leads to. */
public class MomentsTest extends AppTestBase {
    /**
     * The signed-in user, set by signInAs; tests compare backend data against this user.
     */
    private Account.User me;
    /**
     * Kept so a test can drive the tab's lifecycle, such as pausing and resuming it to refresh the
     * header.
     */
    private ActivityController<ExternalActivity> tab;
    /**
     * Set by openAdd to the intent that started the add screen; tests pass it back along with the
     * add screen's result so the feed updates.
     */
    private static Intent addIntent;

    private static Account.User user(String level) {
        // A new user on a fresh phone number, with the level that decides which circle their posts
        // appear in.
        Account.User u = backend.account.newUser(newPhone());
        u.profile.put("asset_level", level);
        return u;
    }

    private static MomentsApi.Moment post(Account.User author, String text, String... photos) {
        // Adds the moment straight to the backend with no link; photos are names the server
        // already holds, as returned by photo(u).
        return MomentsApi.of(backend).add(author, text, Arrays.asList(photos), null);
    }

    /** What another user does on their own device: a call to the server with their token. */
    private static JSONObject as(Account.User u, String method, String path, Object body) throws Exception {
        // body is either a ready RequestBody, such as a multipart upload, or a JSON string; any
        // other type fails the cast.
        RequestBody b = body instanceof RequestBody ? (RequestBody) body : RequestBody.create(MediaType.get("application/json"), (String) body);
        // The token comes from backend.account.signIn(u), so the server takes the request as
        // coming from u.
        Request r = new Request.Builder().url(backend.baseUrl() + path).header("X-Auth-Token", backend.account.signIn(u))
                .method(method, b).build();
        try (Response response = new OkHttpClient().newCall(r).execute()) {
            // The whole reply is parsed as one JSON object; try-with-resources closes the
            // response.
            return JSON.parseObject(response.body().string());
        }
    }

    /** A photo the user uploads, by the name the server gives it. */
    private static String photo(Account.User u) throws Exception {
        // A PNG image uploaded under the moments scope; the part is named p.jpg and typed
        // image/png.
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("scope", "moments")
                .addFormDataPart("files", "p.jpg", RequestBody.create(MediaType.get("image/png"), image("upload.png"))).build();
        // Returns the name of the first entry in files_url, the form that post() takes for photos.
        return as(u, "POST", "/common/upload-files-scope", upload).getJSONArray("files_url").getJSONObject(0).getString("name");
    }

    /** An image file on the device, as the gallery hands it over. */
    private static File image(String name) throws Exception {
        // Writes a 40 by 30 PNG into the app cache, replacing any file of that name, so a test can
        // later delete it to act out a vanished photo.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The add screen opened from the feed's camera icon. */
    private static MomentsAddActivity openAdd(ExternalActivity a) {
        click(a, R.id.tb_moments_iv_menu);
        // Stored in the static field so the add screen's result can be returned to the feed later.
        addIntent = nextStarted();
        return start(MomentsAddActivity.class, addIntent);
    }

    /** Taps the grid's add cell and picks the files in the system gallery. */
    private static void pickPhotos(MomentsAddActivity add, File... files) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup grid = add.findViewById(R.id.moments_add_layout_photos);
        // The last child of the photo grid is the add cell; tapping it starts the photo picker.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pick = nextStarted();
        BGAPhotoPickerActivity picker = start(BGAPhotoPickerActivity.class, pick);
        // The picker in turn asks the system for content; that request is answered below rather
        // than by a real gallery.
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A multi-select result arrives as ClipData: the first file creates the clip and each
        // further file is added as an item, so at least one file is required.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, chosen);
        // The picker's own result is then forwarded to the add screen, as the system would do on
        // return.
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** Opens the comment dialog with the view clicked, types the text and sends it. */
    /** Opens the comment box with opener (none: it is open already), types text and sends it. */
    private static void comment(View opener, String text, int send) {
        // With opener null the box must already be open, as after tapping a comment to reply to
        // it.
        if (opener != null) opener.performClick();
        settle();
        // The most recent dialog is taken to be the comment box.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.moments_comment_et)).setText(text);
        // send chooses between the plain send button and the paid one.
        d.findViewById(send).performClick();
        settle();
    }

    /** A finger's tap on target, given to root as the screen gives it: the view that takes it acts. */
    private static void touch(View root, View target) {
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // Converts the target's centre into root's coordinates: root at (0, 100) and a 200 by 40
        // target at (20, 300) give x = 20 + 100 = 120 and y = 200 + 20 = 220.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same point, goes through root's own dispatch, so
        // whichever child handles that spot acts, not necessarily target.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Lets the app run until the condition holds (a chain of calls may outlast one settle). */
    private static void until(BooleanSupplier condition) {
        // Polls in 100 ms steps for at most 50 rounds, about 5 seconds of looper time; it does not
        // fail on its own, so the assertions after it must catch a condition that never held.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) later(100);
    }

    private void signInAs(String level) {
        me = signIn();
        // The level is set on the backend and in the session, so the feed asks for the matching
        // circle.
        me.profile.put("asset_level", level);
        ASUserInfo info = UserSession.getInstance().getUserInfo();
        info.setAsset_level(level);
        UserSession.getInstance().saveUserInfo(info);
    }

    /** Opens the moments tab from the game, as the signed-in user. */
    private ExternalActivity openFeed() {
        start(AppActivity.class);
        AppActivity.gotoMomentIntent();
        settle();
        Intent i;
        // Discards starts until the ExternalActivity one, which is expected to be queued.
        do { i = nextStarted(); } while (!i.getComponent().getClassName().equals(ExternalActivity.class.getName()));
        // Built through a controller kept in tab rather than with start(), so its lifecycle can be
        // driven later.
        tab = Robolectric.buildActivity(ExternalActivity.class, i).setup();
        settle();
        return tab.get();
    }

    private ExternalActivity openFeed(String level) {
        signInAs(level);
        return openFeed();
    }

    private static RecyclerView feed(ExternalActivity a) { return a.findViewById(R.id.moments_rv); }

    /** The feed's row at adapter position pos (1 = the first moment), scrolled into view. */
    private static View row(ExternalActivity a, int pos) {
        RecyclerView rv = feed(a);
        // Scrolls and settles first, because a view holder exists only for rows that are laid out;
        // position 0 is the header above the moments.
        rv.scrollToPosition(pos);
        settle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static String rowText(ExternalActivity a, int pos) { return text(row(a, pos), R.id.moments_content_txt_tv_title); }

    /** Flings the feed down to its end, where the next page loads. */
    private static void scrollDown(ExternalActivity a) {
        RecyclerView rv = feed(a);
        // Jumps to six rows before the end, then flings 5000 pixels and lets 3 seconds pass, so
        // the fling ends and the next page's load returns.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 6);
        later(100);
        rv.smoothScrollBy(0, 5000);
        later(3000);
    }

    /** Starts the screen the app asked for and asserts its class. */
    private static <T extends Activity> T follow(Class<T> cls) {
        Intent i = nextStarted();
        // Fails with both class names if the next start is a different screen.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    @Test
    public void feedPagesFifteenAtATimeAndPullsToRefresh() throws Exception {
        Account.User author = user("A9.1");
        // 16 posts by an A9 author, plus one by an A5 author whose post belongs to another circle
        // and does not show in the A9 feed.
        for (int i = 1; i <= 16; i++) post(author, "m" + i);
        post(user("A5.1"), "low");
        ExternalActivity a = openFeed("A9.1");
        assertEquals("m16", rowText(a, 1));
        // The first page holds 15 moments, m16 down to m2; the two extra adapter items are the
        // header and the footer.
        assertEquals(15 + 2, feed(a).getAdapter().getItemCount());
        // The request carries the level without its decimal part: A9.1 becomes asset_level=A9.
        assertTrue(backend.log.contains("GET /moments/public?per_page=15&asset_level=A9"));

        scrollDown(a);
        // The second page adds m1 at position 16, after the 15 of the first page.
        assertEquals("m1", rowText(a, 16));
        scrollDown(a); // the last page is empty: "no more", and no further requests
        // The footer is the adapter's last item and is read after scrolling to it.
        View footer = row(a, feed(a).getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.item_bill_tv_loaded).getVisibility());
        int seen = backend.log.size();
        scrollDown(a);
        assertFalse(backend.log.subList(seen, backend.log.size()).toString().contains("/moments/public"));

        post(author, "fresh");
        // The refresh listener is read by reflection and called directly, in place of a pull
        // gesture, to reload the first page.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.moments_refresh))).onRefresh();
        settle();
        // The moment posted after loading now heads the list.
        assertEquals("fresh", rowText(a, 1));
    }

    @Test
    public void levelMenuSwitchesCirclesUpToTheUsersOwnLevel() {
        post(user("A8.1"), "eight");
        post(user("A5.1"), "five");
        ExternalActivity a = openFeed("A8.1");
        assertEquals("eight", rowText(a, 1));

        click(a, R.id.tb_moments_tv_title);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View items = menu.getContentView();
        // Locked entries give the level needed; for an A8 user the A8 entry is unlocked and the A9
        // entry is locked.
        assertEquals("A7及以上阶层才能查看", text(items.findViewById(R.id.moments_menu_a7), R.id.view_hint));
        assertEquals(View.GONE, items.findViewById(R.id.moments_menu_a8).findViewById(R.id.view_lock).getVisibility());
        assertEquals(View.VISIBLE, items.findViewById(R.id.moments_menu_a9).findViewById(R.id.view_lock).getVisibility());
        int seen = backend.log.size();
        // Tapping a circle above the user's level neither closes the menu nor requests that
        // circle's feed.
        items.findViewById(R.id.moments_menu_a9).performClick();
        settle();
        assertTrue("a circle above the user's level stays closed", menu.isShowing());
        assertFalse(backend.log.subList(seen, backend.log.size()).toString().contains("asset_level=A9"));

        // A lower circle is allowed: the menu closes and the feed shows the A5 post.
        items.findViewById(R.id.moments_menu_a5).performClick();
        settle();
        assertFalse(menu.isShowing());
        assertEquals("five", rowText(a, 1));
    }

    @Test
    public void newNoticesShowInTheHeaderWhichOpensTheHistory() throws Exception {
        signInAs("A5.1");
        MomentsApi.Moment mine = post(me, "hello");
        Account.User fan = user("A5.1");
        // A like and a comment by another user, sent over HTTP, make two notices for the author.
        as(fan, "PUT", "/moments/" + mine.id + "/thumb-up", "{\"thumb_up\":true}");
        as(fan, "POST", "/moments/" + mine.id + "/comments", "{\"text\":\"不错\"}");
        ExternalActivity a = openFeed();
        // Scrolls to position 0 so the header row is laid out before it is read.
        row(a, 0);
        assertEquals("2条新消息", text(a.findViewById(R.id.moments_header_ll), R.id.moments_header_tv_count));

        click(a, R.id.moments_header_ll);
        follow(HistoryMsgActivity.class);
        // After the history has been opened, pausing and resuming the tab collapses the header to
        // zero height.
        tab.pause().resume();
        settle();
        assertEquals(0, a.findViewById(R.id.moments_header_ll).getHeight());
    }

    @Test
    public void likeFromARowAndFromTheDetailWithItsLikers() {
        MomentsApi.Moment m = post(user("A5.1"), "like me");
        ExternalActivity a = openFeed("A5.1");
        // Tapping the thumb twice turns the like on and then off; a count of zero shows as an
        // empty string, not 0.
        row(a, 1).findViewById(R.id.moments_item_content_iv_thumb).performClick();
        settle();
        assertEquals("1", text(row(a, 1), R.id.moments_item_content_tv_thumbs));
        row(a, 1).findViewById(R.id.moments_item_content_iv_thumb).performClick();
        settle();
        assertEquals("", text(row(a, 1), R.id.moments_item_content_tv_thumbs));
        assertEquals(0, m.thumbs.size());

        row(a, 1).performClick();
        Intent open = nextStarted();
        MomentsDetailImageActivity d = start(MomentsDetailImageActivity.class, open);
        click(d, R.id.moments_content_iv_thumb);
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.moments_content_tv_thumbs));
        // The backend records the like under the signed-in user's uid.
        assertEquals(me.uid(), m.thumbs.get(0).getLongValue("uid"));
        // A long press opens the list of likers.
        d.findViewById(R.id.moments_content_iv_thumb).performLongClick();
        settle();
        Dialog likers = ShadowDialog.getLatestDialog();
        RecyclerView grid = likers.findViewById(R.id.dialog_rv_thumbs);
        assertEquals(me.profile.getString("nickname"), text(grid.getChildAt(0), R.id.item_thumb_use_tv_name));

        // Back sets the detail's result; it is handed to the feed by hand, since no real activity
        // stack returns it here.
        d.onBackPressed();
        shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        settle();
        // The feed's row takes its count from that result.
        assertEquals("1", text(row(a, 1), R.id.moments_item_content_tv_thumbs));
    }

    @Test
    public void aQuickDoubleTapOnTheDetailsLikeLikesOnce() {
        MomentsApi.Moment m = post(user("A5.1"), "like me");
        ExternalActivity a = openFeed("A5.1");
        row(a, 1).performClick();
        MomentsDetailImageActivity d = follow(MomentsDetailImageActivity.class);
        // Two taps with no looper run between them, yet the backend keeps one like and the result
        // reports a count of 1.
        d.findViewById(R.id.moments_content_iv_thumb).performClick();
        d.findViewById(R.id.moments_content_iv_thumb).performClick();
        settle();
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.moments_content_tv_thumbs));
        assertEquals(1, m.thumbs.size());
        d.onBackPressed();
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("MOMENT_THUMB_UP_COUNT", 0));
    }

    @Test
    public void rowsOpenTheDetailOfTheirType() throws Exception {
        Account.User author = user("A5.1");
        // Posts are made oldest first (words, photos, link, summary) and the feed lists newest
        // first, so row 1 is the summary and row 4 the plain text.
        post(author, "just words");
        post(author, "two pics", photo(author), photo(author));
        // The server builds the link data from the URL, and the moment is added with it.
        JSONObject link = as(author, "POST", "/common/link", "{\"url\":\"https://news.example/post/1\"}");
        MomentsApi.of(backend).add(author, "read this", Collections.emptyList(), link);
        // A summary posted through the summaries API shows in the feed as a row of its own kind.
        as(author, "POST", "/summaries/v2", "{\"cover\":\"" + SummaryApi.of(backend).defaultCovers.get(0)
                + "\",\"title\":\"复盘\",\"content\":\"先还债\"}");
        ExternalActivity a = openFeed("A5.1");

        assertEquals("复盘", text(row(a, 1), R.id.moments_content_summary_tv_title));
        row(a, 1).performClick();
        Intent s = nextStarted();
        assertEquals(SummaryDetail2Activity.class.getName(), s.getComponent().getClassName());
        // The intent carries the summary's id, which is looked up in the backend to confirm it is
        // the same summary.
        assertEquals("复盘", SummaryApi.of(backend).summaries.get(s.getStringExtra("SUMMARY_ID")).title);

        row(a, 2).performClick();
        MomentsDetailLinkActivity l = follow(MomentsDetailLinkActivity.class);
        // The link title shows the URL without its scheme.
        assertEquals("news.example/post/1", text(l.getWindow().getDecorView(), R.id.moments_content_link_tv_title));
        click(l, R.id.moments_content_link_ll);
        assertEquals(SampleWebActivity.class.getName(), nextStarted().getComponent().getClassName());

        row(a, 3).performClick();
        MomentsDetailImageActivity d = follow(MomentsDetailImageActivity.class);
        assertEquals("two pics", text(d.getWindow().getDecorView(), R.id.moments_content_tv_text));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.moments_content_imageLayout)).getChildCount());

        row(a, 4).performClick();
        d = follow(MomentsDetailImageActivity.class);
        assertEquals("just words", text(d.getWindow().getDecorView(), R.id.moments_content_tv_text));
        // A moment without photos hides the image layout.
        assertEquals(View.GONE, d.findViewById(R.id.moments_content_imageLayout).getVisibility());
    }

    @Test
    public void commentReplyAndPaidComment() throws Exception {
        Account.User author = user("A5.1");
        MomentsApi.Moment m = post(author, "talk");
        Account.User paid = user("A5.1");
        // This author charges 2 per comment; the reader is given 5 below to pay with.
        paid.profile.put("comment_fee_switch_on", true);
        paid.profile.put("comment_fee", "2");
        MomentsApi.Moment pm = post(paid, "pay to talk");
        ExternalActivity a = openFeed("A5.1");
        // Paying from a null payer credits 5 to me, so after one paid comment 5 − 2 = 3.000
        // remains.
        WalletApi.of(backend).pay(null, me, "5", "充值");

        // Row 2 is the free moment talk and row 1 the paid one, since the paid one was posted
        // later.
        row(a, 2).performClick();
        MomentsDetailImageActivity d = follow(MomentsDetailImageActivity.class);
        comment(d.findViewById(R.id.moments_content_iv_comment), "第一", R.id.moments_comment_btn_send);
        View page = d.getWindow().getDecorView();
        // Waits until the detail's comment count reads 1, since sending and reloading may take
        // more than one settle.
        until(() -> text(page, R.id.moments_content_tv_comments).equals("1"));
        assertEquals("第一", m.comments.get(0).getString("text"));
        RecyclerView list = d.findViewById(R.id.detail_common_rv_comment);
        // A real touch on a comment's text opens the box as a reply to that comment's author, here
        // the user themselves.
        touch(list, list.getChildAt(0).findViewById(R.id.comment_tv_text));
        comment(null, "回你", R.id.moments_comment_btn_send);
        until(() -> text(page, R.id.moments_content_tv_comments).equals("2"));
        // The backend puts the newest comment first, so index 0 is now the reply, addressed to me.
        assertEquals(me.uid(), m.comments.get(0).getJSONObject("reply_to_user").getLongValue("uid"));
        assertEquals("回复 " + me.profile.getString("nickname") + ": 回你", text(list.getChildAt(0), R.id.comment_tv_text));

        row(a, 1).performClick();
        d = follow(MomentsDetailImageActivity.class);
        assertEquals("支付 2 ACC 评论", text(d.getWindow().getDecorView(), R.id.moment_detail_tv_acc_comment));
        comment(d.findViewById(R.id.moment_detail_ll_acc_comment), "付费评论", R.id.moments_comment_ll_send_acc);
        // Confirming the payment dialog sends the paid comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_acc_pay_btn).performClick();
        View paidPage = d.getWindow().getDecorView();
        until(() -> text(paidPage, R.id.moments_content_tv_comments).equals("1"));
        assertEquals("付费评论", pm.comments.get(0).getString("text"));
        // 5 credited − 2 paid = 3, held with three decimals.
        assertEquals(new BigDecimal("3.000"), WalletApi.of(backend).balance(me));
    }

    @Test
    public void publishTextWithPhotosFromTheGallery() throws Exception {
        ExternalActivity a = openFeed("A5.1");
        MomentsAddActivity add = openAdd(a);
        pickPhotos(add, image("a.png"), image("b.png"));
        // Minus one for the add cell, which leaves the two picked photos.
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.moments_add_layout_photos)).getChildCount() - 1);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://blog.example/a1"));
        // Resuming the add screen makes it look at the clipboard; with photos already picked, no
        // link popup appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(add);
        later(300);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()); // photos: no link offered
        ((EditText) add.findViewById(R.id.moments_add_tv_text)).setText("周末复盘");
        click(add, R.id.tb_tv_submit);

        List<MomentsApi.Moment> mine = new ArrayList<>();
        // Collects from the backend the moments whose author is me.
        for (MomentsApi.Moment m : MomentsApi.of(backend).moments.values()) if (m.author == me) mine.add(m);
        assertEquals(2, mine.get(0).photos.size());
        assertEquals("周末复盘", mine.get(0).text);
        // Returns the add screen's result to the feed through the saved intent, which brings the
        // new moment into the list.
        shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertEquals("周末复盘", rowText(a, 1));
        assertEquals(2, ((ViewGroup) row(a, 1).findViewById(R.id.moments_content_imageLayout)).getChildCount());
    }

    @Test
    public void photosThatCannotBeSentLeaveThePostToSubmitAgain() throws Exception {
        ExternalActivity a = openFeed("A5.1");
        MomentsAddActivity add = openAdd(a);
        View submit = add.findViewById(R.id.tb_tv_submit);
        File gone = image("gone.png");
        pickPhotos(add, gone);
        // The file is removed after picking, so preparing it at submit fails.
        assertTrue(gone.delete()); // gone from the gallery before the post
        click(add, R.id.tb_tv_submit);
        assertEquals("图片处理失败", lastToast());
        // A failed submit leaves the button clickable for another try.
        assertTrue(submit.isClickable());

        pickPhotos(add, image("c.png"));
        // With the network off the photo upload fails; the finally block turns the network back
        // on.
        Backend.command(new String[]{"network", "off"});
        try {
            later(600);
            click(add, R.id.tb_tv_submit);
            ShadowDialog.getLatestDialog().cancel(); // the upload error dialog, closed with back
            settle();
            assertTrue(submit.isClickable());
            later(600);
            click(add, R.id.tb_tv_submit);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // skip
            settle();
            // Skipping the photos that failed leaves a post with no text and no photos, which is
            // refused as empty.
            assertEquals("无内容", lastToast());
            assertTrue(submit.isClickable());
        } finally {
            Backend.command(new String[]{"network", "on"});
        }
    }

    @Test
    public void publishALinkFromTheClipboardOrTheLinkScreen() throws Exception {
        ExternalActivity a = openFeed("A5.1");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL sits inside other text; the add screen picks it out and offers it in a popup
        // after opening.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "看看 https://blog.example/a1 这篇"));
        MomentsAddActivity add = openAdd(a);
        // 300 ms of looper time let the popup appear before it is read.
        later(300);
        View hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("https://blog.example/a1", text(hint, R.id.link_info_hint_tv_url));
        hint.findViewById(R.id.link_info_hint).performClick();
        settle();
        // Accepting the offer attaches the link, shown without its scheme.
        assertEquals("blog.example/a1", text(add.getWindow().getDecorView(), R.id.moments_add_ll_link_tv));

        // The clipboard link is cleared and another is entered on the link screen instead.
        click(add, R.id.moments_add_iv_link_clear);
        click(add, R.id.moments_add_iv_link);
        Intent open = nextStarted();
        AddLinkActivity l = start(AddLinkActivity.class, open);
        ((EditText) l.findViewById(R.id.et_link)).setText("nolink");
        // Text that is not a URL is refused.
        click(l, R.id.tb_tv_accomplish);
        assertEquals("请输入正确的链接", lastToast());
        ((EditText) l.findViewById(R.id.et_link)).setText("https://news.example/post/2");
        click(l, R.id.tb_tv_accomplish);
        // The link screen's result is passed back to the add screen by hand.
        shadowOf(add).receiveResult(open, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertEquals("news.example/post/2", text(add.getWindow().getDecorView(), R.id.moments_add_ll_link_tv));

        ((EditText) add.findViewById(R.id.moments_add_tv_text)).setText("值得一读");
        click(add, R.id.tb_tv_submit);
        shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        // The new row shows the link from the link screen, not the clipboard one.
        assertEquals("news.example/post/2", text(row(a, 1), R.id.moments_content_link_tv_title));
    }

    @Test
    public void photoPreviewPagesSavesAndReturnsToThePhotoShown() throws Exception {
        Account.User author = user("A5.1");
        String first = photo(author);
        post(author, "pics", first, photo(author), photo(author));
        ExternalActivity a = openFeed("A5.1");
        ViewGroup grid = row(a, 1).findViewById(R.id.moments_content_imageLayout);
        // Child 2 of the grid is the third photo, so the preview opens on it.
        grid.getChildAt(2).performClick();
        PhotoPreviewActivity p = follow(PhotoPreviewActivity.class);
        assertEquals("3/3", text(p.getWindow().getDecorView(), R.id.photo_number));
        ((ViewPager) p.findViewById(R.id.pager)).setCurrentItem(0);
        settle();
        assertEquals("1/3", text(p.getWindow().getDecorView(), R.id.photo_number));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            // Only the fragment for position 0 gets the long press, so the photo saved is the
            // first one.
            if (f.getArguments().getInt("EXTRA_CURRENT_POSITION") == 0) ((PhotoPreviewFragment) f).getPhotoView().performLongClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_save).performClick();
        // The file name is PhotoUtils.hashName of the photo's full URL plus .png, under
        // asset_download in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "asset_download/"
                + PhotoUtils.hashName(SummaryApi.of(backend).url(first)) + ".png");
        // Saving finishes after the click returns, so up to 50 steps of 100 ms are allowed for the
        // file to appear.
        for (int i = 0; i < 50 && !saved.exists(); i++) later(100);
        assertTrue(saved.exists());
        assertEquals(p.getString(R.string.photo_save_ablum_succ), lastToast());

        p.onBackPressed();
        // Reentering with the preview's result lets the feed choose the shared element for the
        // return transition.
        a.onActivityReenter(Activity.RESULT_OK, shadowOf(p).getResultIntent());
        // The callback is read by reflection from Activity's exit transition listener and asked to
        // map the shared elements.
        Field f = Activity.class.getDeclaredField("mExitTransitionListener");
        f.setAccessible(true);
        Map<String, View> shared = new HashMap<>();
        ((android.app.SharedElementCallback) f.get(a)).onMapSharedElements(new ArrayList<>(), shared);
        // The preview was left on photo 0, so the shared element is grid child 0 rather than child
        // 2, which opened it.
        assertEquals(grid.getChildAt(0), shared.get("share_1_0"));
    }

    @Test
    public void anAuthorsAvatarOrNameOpensTheirProfile() {
        Account.User author = user("A5.1");
        post(author, "hi");
        ExternalActivity a = openFeed("A5.1");
        row(a, 1).findViewById(R.id.moments_item_content_iv_avatar).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar starts ProfileActivity with the author's uid as the uid extra.
        assertEquals(author.uid(), profile.getLongExtra("uid", 0));

        row(a, 1).performClick();
        MomentsDetailImageActivity d = follow(MomentsDetailImageActivity.class);
        // In the detail, tapping the nickname opens the same profile.
        click(d, R.id.moments_content_tv_nickname);
        assertEquals(author.uid(), nextStarted().getLongExtra("uid", 0));
    }

    @Test
    public void tooLowBalanceEmptyPostAndFailedUpload() throws Exception {
        Account.User paid = user("A5.1");
        paid.profile.put("comment_fee_switch_on", true);
        paid.profile.put("comment_fee", "2");
        post(paid, "only one");
        ExternalActivity a = openFeed("A5.1");
        // A balance of 1 is below the fee of 2.
        WalletApi.of(backend).pay(null, me, "1", "充值");

        row(a, 1).performClick();
        MomentsDetailImageActivity d = follow(MomentsDetailImageActivity.class);
        comment(d.findViewById(R.id.moment_detail_ll_acc_comment), "想说", R.id.moments_comment_ll_send_acc);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The paid send is stopped by a dialog instead of a payment.
        assertEquals("ACC数量不足", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.common_single_title));

        MomentsAddActivity add = openAdd(a);
        // Submitting with no text, photo or link is refused.
        click(add, R.id.tb_tv_submit);
        assertEquals("请填写文字内容或选择图片或添加链接", lastToast());
        // The API base URL is read from a system property; it points at port 1 on localhost only
        // during the submit tap and is restored right after.
        String server = System.getProperty("asset.api.baseUrl");
        pickPhotos(add, image("good.png"));
        System.setProperty("asset.api.baseUrl", "http://127.0.0.1:1");
        click(add, R.id.tb_tv_submit);
        System.setProperty("asset.api.baseUrl", server);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        ((android.app.AlertDialog) error).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the error dialog ends the add screen with RESULT_OK.
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
