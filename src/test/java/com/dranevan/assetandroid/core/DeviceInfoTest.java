/*
 * Tests DeviceInfo's two invite-link checks on sample URIs. It also checks that a link delivered
 * in a VIEW intent to SplashActivity is saved under the inviteRoom preference.
 */
package com.dranevan.assetandroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Game-room invite links: which links count, and the one that starts the app is kept for the game. */
public class DeviceInfoTest extends AppTestBase {

    private static final String LINK = "https://share.app.example/invite?roomId=88&ownerId=42";

    @Test
    public void inviteLinks() {
        // A link with both roomId and ownerId is an invite link and also a valid one.
        assertTrue(DeviceInfo.isInviteLink(Uri.parse(LINK)));
        assertTrue(DeviceInfo.isValidInviteLink(Uri.parse(LINK)));
        Uri noOwner = Uri.parse("https://share.app.example/invite?roomId=88");
        assertTrue(DeviceInfo.isInviteLink(noOwner));
        // A link without ownerId is still an invite link, but it is not valid.
        assertFalse(DeviceInfo.isValidInviteLink(noOwner));
        // A non-numeric ownerId such as 4a makes the link invalid.
        assertFalse(DeviceInfo.isValidInviteLink(Uri.parse("https://share.app.example/invite?roomId=88&ownerId=4a")));
        // Without roomId the URI is not an invite link at all.
        assertFalse(DeviceInfo.isInviteLink(Uri.parse("https://share.app.example/invite?ownerId=42")));
        assertFalse(DeviceInfo.isInviteLink(Uri.parse("mailto:roomId=88")));
        // Null input is rejected without throwing.
        assertFalse(DeviceInfo.isInviteLink(null));

        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        // The preference read falls back to "" if nothing was saved, so the equality check shows
        // that the full link was stored.
        assertEquals(LINK, PreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), null, "inviteRoom", ""));
    }
}
