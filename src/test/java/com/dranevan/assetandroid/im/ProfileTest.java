/*
 * Drives the profile screen through AppActivity.gotoProfile, which only queues an intent: after
 * each settle the test takes that intent with nextStarted and starts ProfileActivity from it
 * itself. Bob is opened first by uid and then by IM id with an empty uid. A third start uses a
 * bare intent that carries neither, and the screen answers it with a toast.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.ProfileActivity;
import com.dranevan.assetandroid.activity.summary.MySummary2Activity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Another user's profile, opened from the game by uid or by IM id. */
public class ProfileTest extends ImTestBase {

    @Test
    public void profileByUidOrImId() {
        home();
        Account.User bob = other("Bob");
        bob.profile.put("level", 7);
        bob.profile.put("location", "上海 浦东");
        bob.profile.put("bio", "爱读书");
        bob.profile.put("avatar", backend.baseUrl() + "/files/bob.png");

        AppActivity.gotoProfile(String.valueOf(bob.uid()), null);
        settle();
        ProfileActivity screen = start(ProfileActivity.class, nextStarted());
        // Bob has nothing in the moments backend, so the screen's empty-moments string must be
        // among the shown texts, and level 7 must be shown as "Lv7".
        assertTrue(texts(screen).containsAll(Arrays.asList("Bob", "Lv7", "上海 浦东", "爱读书", screen.getString(R.string.no_moments))));
        click(screen, R.id.profile_user_head);
        Intent preview = nextStarted();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview screen gets a one-item list holding the avatar URL put on Bob's profile
        // above.
        assertEquals(Arrays.asList(bob.profile.getString("avatar")), preview.getStringArrayListExtra("EXTRA_CURRENT_URL"));
        click(screen, R.id.profile_ll_moments);
        Intent moments = nextStarted();
        assertEquals(MySummary2Activity.class.getName(), moments.getComponent().getClassName());
        // The moments screen is told whose moments to show by uid; 0 is only the default, so a
        // missing extra fails this check.
        assertEquals(bob.uid(), moments.getLongExtra("uid", 0));

        AppActivity.gotoProfile("", imId(bob));
        settle();
        screen = start(ProfileActivity.class, nextStarted());
        assertTrue(texts(screen).contains("Bob"));

        start(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        assertEquals("get data fail", lastToast());
    }
}
