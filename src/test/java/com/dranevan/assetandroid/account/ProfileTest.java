/*
 * Tests each profile editor as a user would use it, and checks that the server-side profile and
 * the profile screen's row agree afterwards. Most editors are reached the same way: open taps a
 * row on UserInfoActivity and starts the screen that was requested for a result. The test fills in
 * that screen and confirms, then done hands its result back so the profile screen can refresh. The
 * region test chains three such screens. The birthday is picked in a dialog on the profile screen
 * itself. The avatar goes through an album pick and a crop result.
 */
package com.dranevan.assetandroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.person.UserInfoActivity;
import com.dranevan.assetandroid.activity.userinfo.BioActivity;
import com.dranevan.assetandroid.activity.userinfo.DistractCityActivity;
import com.dranevan.assetandroid.activity.userinfo.DistractNationActivity;
import com.dranevan.assetandroid.activity.userinfo.DistractProvinceActivity;
import com.dranevan.assetandroid.activity.userinfo.GenderActivity;
import com.dranevan.assetandroid.activity.userinfo.ModifyAvatarActivity;
import com.dranevan.assetandroid.activity.userinfo.NicknameActivity;
import com.dranevan.assetandroid.backend.Account;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile editors, each opened from the profile screen, saved on the server and shown. */
public class ProfileTest extends AppTestBase {

    /** Taps a row (or list item) and starts the screen it opened for a result. */
    private static <T extends Activity> T open(Activity from, View tapped, Class<T> cls) {
        // The tap only records a start request in Robolectric; the screen is built afterwards from
        // that recorded intent, so the extras the app put in reach the new screen.
        tapped.performClick();
        settle();
        // Null here, and a failure on the next line, means the tap started nothing for a result.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // Starting from the recorded intent, rather than a fresh one, is what lets done route the
        // result back under the same request.
        return start(cls, next.intent);
    }

    /** The screen finished: its result goes back to the screen that opened it. */
    private static void done(Activity from, Activity child) {
        // Checked first so the result handed back is the one the screen finished with, not one
        // left over from an earlier step.
        assertTrue(child.isFinishing());
        // receiveResult calls the parent's onActivityResult with the child's result code and data,
        // standing in for Android returning to the opener.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static View item(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_distract);
        // A RecyclerView under Robolectric binds no rows until it is measured and laid out.
        // Forcing an exact 720x1280 pass gives the rows view holders. Without it
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * Writes a real 8x8 JPEG so code that decodes or uploads the file finds valid image data;
     * try-with-resources closes the stream before the file is used.
     */
    private static File jpeg(File f) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void nicknamePassesTheTextCheckIsSavedAndShown() {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        NicknameActivity n = open(ui, ui.findViewById(R.id.userInfoRow_nickName), NicknameActivity.class);
        // With the field still empty, confirming must not finish the screen.
        click(n, R.id.tb_tv_accomplish);
        assertFalse("empty: nothing to check", n.isFinishing());
        type(n, R.id.et_nickname, "赌博高手");
        // This nickname is rejected by the text check: the sensitive-word toast shows and the
        // screen stays open.
        click(n, R.id.tb_tv_accomplish);
        assertEquals(n.getString(R.string.sensitive_tips), lastToast());
        assertFalse(n.isFinishing());
        type(n, R.id.et_nickname, "小明");
        click(n, R.id.tb_tv_accomplish);
        done(ui, n);
        // The value is checked twice: in the server's copy of the profile and in the row's value
        // text.
        assertEquals("小明", u.profile.getString("nickname"));
        assertEquals("小明", text(ui, R.id.userInfoRow_nickName_value_TextView));
    }

    @Test
    public void bioPassesTheTextCheckIsSavedAndShown() {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        BioActivity b = open(ui, ui.findViewById(R.id.userInfoRow_bio), BioActivity.class);
        // The bio starts empty for a freshly signed-in user.
        assertEquals("", text(b, R.id.et_bio));
        type(b, R.id.et_bio, "价值投资者");
        click(b, R.id.tb_tv_accomplish);
        done(ui, b);
        assertEquals("价值投资者", u.profile.getString("bio"));
        assertEquals("价值投资者", text(ui, R.id.userInfoRow_bio_value_TextView));
    }

    @Test
    public void genderIsSavedAndShown() {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        GenderActivity g = open(ui, ui.findViewById(R.id.userInfoRow_gender), GenderActivity.class);
        click(g, R.id.ll_women);
        click(g, R.id.tb_tv_accomplish);
        done(ui, g);
        // Picking the women row stores gender 2, and the row shows the women string.
        assertEquals(2, u.profile.getIntValue("gender"));
        assertEquals(ui.getString(R.string.women), text(ui, R.id.userInfoRow_gender_value_TextView));
    }

    @Test
    public void birthdayIsPickedSavedAndShown() {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        click(ui, R.id.userInfoRow_birthday);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1990, 4, 17);
        // DatePicker months count from zero, so updateDate(1990, 4, 17) means 17 May. After the
        // positive button it is stored and shown as 1990-05-17.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1990-05-17", u.profile.getString("birthday"));
        assertEquals("1990-05-17", text(ui, R.id.userInfoRow_birthday_value_TextView));
    }

    @Test
    public void regionIsPickedCountryProvinceCitySavedAndShown() {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        DistractNationActivity nation = open(ui, ui.findViewById(R.id.userInfoRow_city), DistractNationActivity.class);
        DistractProvinceActivity province = open(nation, item(nation, 0), DistractProvinceActivity.class);
        DistractCityActivity city = open(province, item(province, 0), DistractCityActivity.class); // 北京市
        item(city, 2).performClick(); // 朝阳区
        click(city, R.id.tb_tv_ensure);
        // Results travel back in reverse order of opening, from city to province, province to
        // nation and nation to the profile screen. Each screen receives only its direct child's
        // result.
        done(province, city);
        done(nation, province);
        done(ui, nation);
        // The picked district is saved as one integer region code, while the row shows the city
        // and district names.
        assertEquals(110105, u.profile.getIntValue("region"));
        assertEquals("北京市 朝阳区", text(ui, R.id.userInfoRow_city_value_TextView));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws IOException {
        Account.User u = signIn();
        UserInfoActivity ui = start(UserInfoActivity.class);
        // Storage permission is granted before the avatar screen opens, as if the user had already
        // allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ModifyAvatarActivity m = open(ui, ui.findViewById(R.id.userInfoRow_avatar), ModifyAvatarActivity.class);
        click(m, R.id.tb_tv_modify);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fromAlbum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(m).getNextStartedActivityForResult();
        // Choosing the album option must launch a pick intent, whose result is then supplied with
        // the test photo's file URI.
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File photo = jpeg(new File(m.getCacheDir(), "photo.jpg"));
        shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // uCrop's screen is not run here: its crop is written where the app asked for it
        ShadowActivity.IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
        // The crop request carries the output URI the app chose. Writing a JPEG there makes the
        // cropped file exist when the app reads it back.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(out.getPath()));
        // The result repeats the output URI under the extra that uCrop results use, so the app
        // finds the cropped file as if the crop screen had run.
        shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();
        assertEquals(m.getString(R.string.app_error_operation_success), lastToast());
        click(m, R.id.tb_tv_back1);
        done(ui, m);
        // The uploaded avatar's URL contains the user's uid path. The session's cached user must
        // match the server's copy.
        assertTrue(u.profile.getString("avatar").contains("/files/avatar/" + u.uid()));
        assertEquals(u.profile.getString("avatar"), UserSession.getInstance().getUserInfo().getAvatar());
    }
}
