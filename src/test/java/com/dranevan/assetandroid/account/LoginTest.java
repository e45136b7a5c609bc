/*
 * Drives the login screens through their views against the in-process backend. SMS codes,
 * passwords and tokens are read straight from the backend's account data, and results are checked
 * through toasts and the next started activity. agreed opens register-or-login with the agreement
 * accepted, type fills an EditText, str reads a string resource, and later moves the main looper's
 * clock before settling, for screens that start the next one after a delay.
 */
package com.dranevan.assetandroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.login.PasswordLoginActivity;
import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.activity.login.SetPasswordActivity;
import com.dranevan.assetandroid.activity.person.UserInfoActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.network.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The login screen's jobs: agreement, SMS code, register, sign in by code, password and WeChat. */
public class LoginTest extends AppTestBase {

    private RegisterOrLoginActivity agreed() {
        RegisterOrLoginActivity a = start(RegisterOrLoginActivity.class);
        // Accepting the dialog is needed before the screen sends any request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_agreement_ensure).performClick();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    @Test
    public void agreementDialogMustBeAcceptedBeforeAnyLogin() {
        RegisterOrLoginActivity a = start(RegisterOrLoginActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dlg_agreement_cancel).performClick();
        assertFalse(d.isShowing());
        String phone = newPhone();
        type(a, R.id.phonenumber, phone);
        click(a, R.id.btn_getverifycode);
        // Asking for a code while declined shows the same dialog again, and no code reaches the
        // backend for this phone.
        assertTrue("declined: asked again", d.isShowing());
        assertNull(backend.account.smsCodes.get(phone));
        d.findViewById(R.id.dlg_agreement_ensure).performClick();
        assertFalse(d.isShowing());
        // Accepting also ticks the agreement checkbox.
        assertTrue(((CheckBox) a.findViewById(R.id.checkAgreementBox)).isChecked());
    }

    @Test
    public void smsCodeIsAskedForRegisterThenSignIn() {
        RegisterOrLoginActivity a = agreed();
        // A seven-digit number is refused with the SMS request error toast.
        type(a, R.id.phonenumber, "1380000");
        click(a, R.id.btn_getverifycode);
        assertEquals(str(R.string.tips_login_error_sms_request), lastToast());

        Account.User known = backend.account.newUser(newPhone());
        type(a, R.id.phonenumber, known.phone());
        click(a, R.id.btn_getverifycode);
        assertEquals(str(R.string.tips_login_sms_sent), lastToast());
        // The backend logs each SMS with its purpose. Here it is sign_in because the phone already
        // has an account.
        assertTrue(backend.log.contains("SMS to " + known.phone() + " (sign_in): " + backend.account.smsCodes.get(known.phone())));
    }

    @Test
    public void registerSetPasswordAndFirstProfileLeadHome() {
        String phone = newPhone();
        RegisterOrLoginActivity a = agreed();
        type(a, R.id.phonenumber, phone);
        click(a, R.id.btn_getverifycode);
        // Picks a code that cannot be the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        type(a, R.id.verifycode, "000000".equals(backend.account.smsCodes.get(phone)) ? "111111" : "000000");
        click(a, R.id.registerorloginwithcode);
        // This message is compared as a literal string, while the sign-in test below compares a
        // resource string.
        assertEquals("验证码错误", lastToast());

        type(a, R.id.verifycode, backend.account.smsCodes.get(phone));
        click(a, R.id.registerorloginwithcode);
        assertEquals(str(R.string.tips_login_register_success), lastToast());
        // SetPassword starts after a delay, so the clock moves 700 ms before the intent is read.
        later(700);
        Intent next = nextStarted();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity s = start(SetPasswordActivity.class, next);
        // Five matching characters are refused with the length toast.
        type(s, R.id.inputPasswordEdit, "abc12");
        type(s, R.id.confirmInputPasswordEdit, "abc12");
        click(s, R.id.setPasswordButton);
        assertEquals(str(R.string.tips_login_error_confirm_pwd_long), lastToast());
        type(s, R.id.inputPasswordEdit, "secret1");
        type(s, R.id.confirmInputPasswordEdit, "secret2");
        click(s, R.id.setPasswordButton);
        assertEquals(str(R.string.tips_login_error_confirm_pwd_equal), lastToast());
        type(s, R.id.confirmInputPasswordEdit, "secret1");
        click(s, R.id.setPasswordButton);
        // The password is read back from the backend's user record to show that the request
        // reached it.
        assertEquals("secret1", backend.account.usersByPhone.get(phone).password);
        later(700);
        next = nextStarted();
        // The set-password screen opens the profile screen in first-setup mode.
        assertTrue(next.getBooleanExtra("IS_FIRST_SET_INFO", false));

        UserInfoActivity u = start(UserInfoActivity.class, next);
        assertEquals(backend.account.usersByPhone.get(phone).profile.getString("nickname"),
                ((android.widget.TextView) u.findViewById(R.id.userInfoRow_nickName_value_TextView)).getText().toString());
        // Finishing the first profile leads to home.
        click(u, R.id.tb_tv_accomplish);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInWithSmsCode() {
        Account.User u = backend.account.newUser(newPhone());
        RegisterOrLoginActivity a = agreed();
        type(a, R.id.phonenumber, u.phone());
        click(a, R.id.btn_getverifycode);
        // Uses the same always-wrong code choice as the register test.
        type(a, R.id.verifycode, "000000".equals(backend.account.smsCodes.get(u.phone())) ? "111111" : "000000");
        click(a, R.id.registerorloginwithcode);
        assertEquals(str(R.string.tips_login_error_sms), lastToast());
        // A wrong code starts no screen.
        assertNull(nextStarted());

        type(a, R.id.verifycode, backend.account.smsCodes.get(u.phone()));
        click(a, R.id.registerorloginwithcode);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(u.uid(), UserSession.getInstance().getUserInfo().getUid());
        // The token the app now holds must belong to this same user on the backend.
        assertEquals(u, backend.account.userOfToken(ApiClient.getInstance().getAuthToken()));
    }

    @Test
    public void signInWithPassword() {
        Account.User u = backend.account.newUser(newPhone());
        u.password = "secret1";
        PasswordLoginActivity p = start(PasswordLoginActivity.class);
        type(p, R.id.et_passwordLogin_phone, u.phone());
        click(p, R.id.btn_passwordLogin_login);
        // With no password typed, the empty-fields toast appears.
        assertEquals(str(R.string.tips_login_params_empty), lastToast());
        type(p, R.id.et_passwordLogin_pwd, "wrong12");
        click(p, R.id.btn_passwordLogin_login);
        assertEquals(str(R.string.tips_login_error_phone_pwd), lastToast());
        // Only the phone changes. An unknown number with a wrong password gives the not-exist
        // toast, not the password toast.
        type(p, R.id.et_passwordLogin_phone, newPhone());
        click(p, R.id.btn_passwordLogin_login);
        assertEquals(str(R.string.tips_login_error_phone_not_exist), lastToast());
        // None of the three failures started a screen.
        assertNull(nextStarted());

        type(p, R.id.et_passwordLogin_phone, u.phone());
        type(p, R.id.et_passwordLogin_pwd, "secret1");
        click(p, R.id.btn_passwordLogin_login);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(u.uid(), UserSession.getInstance().getUserInfo().getUid());
    }

    @Test
    public void weChatLoginSignsInWithTheAuthCode() {
        RegisterOrLoginActivity a = agreed();
        click(a, R.id.loginWechatButton); // no WeChat app here: the SDK sends nothing
        assertNull(nextStarted());

        // Sends the same action and extra key that the WeChat callback screen broadcasts after a
        // granted login. newPhone only serves to make the code unique.
        Intent auth = new Intent("com.dranevan.assetandroid_WXCHAT_AUTH_CODE");
        auth.putExtra("SendAuth.Resp.code", "wx-code-" + newPhone());
        LocalBroadcastManager.getInstance(a).sendBroadcast(auth);
        settle();
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The test never created this user, so it is looked up through the token the app now
        // holds.
        Account.User u = backend.account.userOfToken(ApiClient.getInstance().getAuthToken());
        assertEquals(u.uid(), UserSession.getInstance().getUserInfo().getUid());
    }
}
