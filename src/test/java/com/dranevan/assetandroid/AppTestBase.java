package com.dranevan.assetandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.PreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the screen tests: the backend stand-in runs in-process (one per test JVM), the app's
 * ApiClient and ASWebSocket point at it, and helpers let the app's network calls and main looper
 * run to rest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    private static final AtomicLong phones = new AtomicLong(13800000000L);

    @Before
    public void startBackend() throws Exception {
        if (backend == null) backend = new Backend().start(0);
        backend.useForApp();
        ApiClient.getInstance().clearAuthToken();
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() { return String.valueOf(phones.incrementAndGet()); }

    /** A user the server knows, signed in on the app as a returning user would be. */
    protected Account.User signIn() { return signIn(backend.account.newUser(newPhone())); }

    protected Account.User signIn(Account.User u) {
        String token = backend.account.signIn(u);
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), null, "X-Auth-Token", token);
        ApiClient.getInstance().setAuthToken(token);
        UserSession.getInstance().saveUserInfo(JSON.parseObject(u.profile.toJSONString(), ASUserInfo.class));
        return u;
    }

    /** Registers the phone as a new user does on the login screen (agreement, SMS code); the app is then signed in. */
    protected static void register(String phone) {
        RegisterOrLoginActivity a = start(RegisterOrLoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_agreement_ensure).performClick();
        ((EditText) a.findViewById(R.id.phonenumber)).setText(phone);
        click(a, R.id.btn_getverifycode);
        ((EditText) a.findViewById(R.id.verifycode)).setText(backend.account.smsCodes.get(phone));
        click(a, R.id.registerorloginwithcode);
    }

    /** Runs the main looper and waits for the app's calls to the backend until all is quiet. */
    protected static void settle() {
        int quiet = 0;
        int seen = -1;
        for (int round = 0; round < 200 && quiet < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = backend.log.size();
            quiet = now == seen && inFlight() == 0 ? quiet + 1 : 0;
            seen = now;
            try { Thread.sleep(40); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's HTTP calls not yet answered (their callbacks then wait on the main looper). */
    private static int inFlight() {
        int n = 0;
        for (String name : new String[]{"client", "timeoutClient"}) {
            try {
                java.lang.reflect.Field f = ApiClient.class.getDeclaredField(name);
                f.setAccessible(true);
                n += ((okhttp3.OkHttpClient) f.get(ApiClient.getInstance())).dispatcher().runningCallsCount();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }

    /** Starts a screen (created, started, resumed, shown) and lets it load. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String lastToast() { return ShadowToast.getTextOfLatestToast(); }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
        settle();
    }
}
