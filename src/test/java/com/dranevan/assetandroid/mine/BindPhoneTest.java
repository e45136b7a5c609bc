/*
 * Drives the phone-binding screen through its view ids against the test backend, reading the SMS
 * code the backend issued instead of receiving a message. One test follows a successful bind on
 * into the contacts screen. The other checks that a short number and a wrong code both leave the
 * account as it was.
 */
package com.dranevan.assetandroid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.im.PhoneContactActivity;
import com.dranevan.assetandroid.activity.person.BindPhoneActivity;
import com.dranevan.assetandroid.backend.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Binding a phone number (opened from the contacts screen for a user without one). */
public class BindPhoneTest extends AppTestBase {

    /**
     * Replaces the whole text of the view with the given id; the cast fails if that view is not an
     * EditText.
     */
    private static void type(BindPhoneActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeBindsThePhoneAndTheContactsStepFollows() {
        Account.User u = signIn();
        String phone = newPhone();
        BindPhoneActivity a = start(BindPhoneActivity.class);
        // The entry fields sit in a layout that this button reveals, so it is tapped before
        // anything is typed.
        click(a, R.id.bind_phone_btn_bind);
        assertTrue(a.findViewById(R.id.bind_phone_ll_bind).isShown());

        type(a, R.id.bind_phone_et_number, phone);
        click(a, R.id.bind_phone_tv_verify_code);
        assertEquals("验证码已发送", lastToast());
        // The backend records each code it sends under the phone number, so this is the exact code
        // a user would type.
        type(a, R.id.bind_phone_et_verify_code, backend.account.smsCodes.get(phone));
        click(a, R.id.bind_phone_btn_ensure);
        assertEquals("手机号: " + phone, ((TextView) a.findViewById(R.id.bind_phone_tv_phone_hint)).getText().toString());
        assertEquals(phone, u.phone());
        assertEquals(phone, UserSession.getInstance().getUserInfo().getMobile_phone());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(a, R.id.bind_phone_btn_view);
        assertEquals(PhoneContactActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aShortNumberOrAWrongCodeIsRefused() {
        Account.User u = signIn();
        String own = u.phone(), phone = newPhone();
        BindPhoneActivity a = start(BindPhoneActivity.class);
        click(a, R.id.bind_phone_btn_bind);
        // Seven digits, short of the eleven that the toast asks for.
        type(a, R.id.bind_phone_et_number, "1380013");
        click(a, R.id.bind_phone_tv_verify_code);
        assertEquals("请输入11位手机号", lastToast());
        assertFalse(a.findViewById(R.id.bind_phone_btn_ensure).isEnabled());

        type(a, R.id.bind_phone_et_number, phone);
        click(a, R.id.bind_phone_tv_verify_code);
        String code = backend.account.smsCodes.get(phone);
        // Picks a code that is sure to differ from the issued one: 000001 if the real code is
        // 000000, otherwise 000000.
        type(a, R.id.bind_phone_et_verify_code, code.equals("000000") ? "000001" : "000000");
        click(a, R.id.bind_phone_btn_ensure);
        assertEquals("绑定失败", lastToast());
        assertEquals(own, u.phone());
        // The backend holds no account under the new number.
        assertNull(backend.account.usersByPhone.get(phone));
    }
}
