package com.dranevan.assetandroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored user: saved, read back (also after the cache is gone), cleared; logged in by the stored token. */
public class UserSessionTest extends AppTestBase {

    @Test
    public void saveLoadClear() {
        UserSession session = UserSession.getInstance();
        ASUserInfo user = new ASUserInfo();
        user.setUid(4242);
        user.setNickname("小明");
        assertTrue(session.saveUserInfo(user));
        assertEquals(4242, session.getUid());
        assertEquals("小明", session.getUserInfo().getNickname());
        assertEquals("小明", session.loadUserInfo().getNickname());

        session.clearUserInfo();
        assertNull(session.getUserInfo());
        assertEquals(0, session.getUid());

        assertFalse(session.isLoggedIn());
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), null, "X-Auth-Token", "t1");
        assertTrue(session.isLoggedIn());
    }
}
