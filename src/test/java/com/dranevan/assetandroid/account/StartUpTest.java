/*
 * Tests what SplashActivity does at start-up. A stored token leads home with the user loaded
 * again, while a token the server no longer knows leads back to login with the session emptied.
 * One test checks that the install-parameters flag is stored after a start. Another checks that
 * the review flag follows whether the server lists this version and channel as under review. Any
 * change to the shared backend is undone in a finally block.
 */
package com.dranevan.assetandroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start-up with a stored token, and the channel state read at start-up. */
public class StartUpTest extends AppTestBase {

    @Test
    public void storedTokenGoesHomeAndAnExpiredOneBackToLogin() {
        Account.User u = signIn();
        // The cached user is cleared, so the uid check below shows that the splash screen loaded
        // the user again from the server.
        UserSession.getInstance().clearUserInfo();
        start(SplashActivity.class);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(u.uid(), UserSession.getInstance().getUserInfo().getUid());

        backend.account.tokens.values().remove(u); // the session expired on the server
        start(SplashActivity.class);
        // An unknown token gives the login-expired toast. The app then starts the login screen and
        // empties both the token and the cached user.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_login_expired), lastToast());
        assertEquals(RegisterOrLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", UserSession.getInstance().getAuthToken());
        assertNull(UserSession.getInstance().getUserInfo());
    }

    @Test
    public void theInstallParametersAreRemembered() {
        start(SplashActivity.class);
        // The stored flag must be true; the false default would fail the assertion if the splash
        // screen never wrote the key.
        assertTrue((Boolean) PreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), null, "key_Has_Get_InstallParams", false));
    }

    @Test
    public void channelStateSetsTheReviewFlag() {
        // The server looks up review state by version and channel joined with "@".
        String key = AppActivity.getAppVersion() + "@" + AppActivity.getChannel();
        AppApi.of(backend).reviewing.add(key);
        try {
            start(SplashActivity.class);
            assertTrue(AppState.getInstance().getFlag());
        } finally {
            AppApi.of(backend).reviewing.remove(key);
        }
        // Starting again without the key must clear the flag, so the value is set at each
        // start-up.
        start(SplashActivity.class);
        assertFalse(AppState.getInstance().getFlag());
    }
}
