/*
 * Tests for the IM contacts screen, built on ImTestBase helpers (home, other, im(), settle, start,
 * nextStarted, click, texts, lastToast). Each test signs in a user, sets up server-side users,
 * friendships or stored requests, and opens ContactActivity through the intent that
 * AppActivity.gotoIMIntent launches. It then clicks views and checks what is shown, which
 * activities are started with which extras, and the server and local database state that results.
 * AddressBook supplies the device contacts for the phone tests, which register it under the
 * contacts authority and grant READ_CONTACTS before opening the phone page.
 */
package com.dranevan.assetandroid.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.activity.im.ContactActivity;
import com.dranevan.assetandroid.activity.im.FriendsInvitesActivity;
import com.dranevan.assetandroid.activity.im.PhoneContactActivity;
import com.dranevan.assetandroid.activity.im.ProfileActivity;
import com.dranevan.assetandroid.activity.person.BindPhoneActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.im.FriendRequestBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Contacts: friends, the requests badge, the friend fee panel, phone contacts. */
public class ContactsTest extends ImTestBase {

    /** The device's address book. */
    public static class AddressBook extends ContentProvider {
        /**
         * Shared by every test that registers the provider, so each such test assigns it first;
         * with no rows, query returns a cursor with the two columns and no rows.
         */
        static String[][] rows = {};

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the uri, projection, selection, arguments and sort order, and returns every row
         * in array order under the display-name and number columns; any sorting seen on the phone
         * page therefore comes from the screen.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) c.addRow(row);
            return c;
        }

        /**
         * The remaining provider operations do nothing: they return null or 0, since the screens
         * only read contacts.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The order matters: gotoIMIntent launches the IM entry, settle runs the pending work so the
     * contacts intent gets started, and only then is that intent taken and started as
     * ContactActivity.
     */
    private static ContactActivity contacts() {
        AppActivity.gotoIMIntent();
        settle();
        return start(ContactActivity.class, nextStarted());
    }

    @Test
    public void friendsFromServerOpenProfileAndSwipeDelete() {
        Account.User me = home();
        Account.User bob = other("Bob");
        im().befriend(me, bob);
        assertTrue(AppActivity.fetchContactsList());
        runServices();
        ContactActivity screen = contacts();
        assertTrue(texts(screen).contains("Bob"));

        click(screen, R.id.item_contact_ll_item);
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.uid(), profile.getLongExtra("uid", 0));

        click(screen, R.id.item_contact_ll_delete);
        assertEquals("删除操作成功", lastToast());
        assertFalse(im().areFriends(me, bob));
        assertFalse(texts(screen).contains("Bob"));
        DatabaseManager.getInstance().openDatabase();
        assertTrue(DatabaseManager.getInstance().listFriends().isEmpty());
    }

    @Test
    public void requestsBadgeAndFriendFeePanel() {
        Account.User me = home();
        DatabaseManager.getInstance().saveFriendRequest(new FriendRequestBean(other("A").uid()));
        DatabaseManager.getInstance().saveFriendRequest(new FriendRequestBean(other("B").uid()));
        ASUserInfo info = UserSession.getInstance().getUserInfo();
        info.setAsset_level("A5.3");
        UserSession.getInstance().saveUserInfo(info);
        AppActivity.gotoIMIntent();
        settle();
        // Built with an ActivityController rather than start so the same instance can be paused
        // and resumed to refresh the badge.
        ActivityController<ContactActivity> c = Robolectric.buildActivity(ContactActivity.class, nextStarted()).setup();
        settle();
        ContactActivity screen = c.get();
        assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.contact_tv_requests_unread)).getText().toString());
        // A5 may not charge a fee: the hint shows and the button is off
        assertTrue(screen.findViewById(R.id.contact_tv_friend_fee_hint).isShown());
        assertFalse(screen.findViewById(R.id.contact_btn_open_friend_fee).isEnabled());

        click(screen, R.id.contact_ll_new_friends);
        start(FriendsInvitesActivity.class, nextStarted());
        // Pausing and resuming makes the screen refresh the badge, which the earlier visit to the
        // new-friends page has cleared.
        c.pause().resume();
        settle();
        assertFalse(screen.findViewById(R.id.contact_tv_requests_unread).isShown());

        // a level that may charge: the fee page opens for the friend fee, and the fee set shows
        info.setAsset_level("A6.1");
        UserSession.getInstance().saveUserInfo(info);
        // A fresh contacts screen is opened so the A6.1 level saved just above is read.
        screen = contacts();
        assertTrue(screen.findViewById(R.id.contact_btn_open_friend_fee).isEnabled());
        click(screen, R.id.contact_btn_open_friend_fee);
        Intent fee = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentSettingActivity.class.getName(), fee.getComponent().getClassName());
        // Type 1 selects the friend fee; the group test expects 2 for a group fee.
        assertEquals(1, fee.getIntExtra("TYPE", 0));
        info.setFriend_fee_switch_on(true);
        info.setFriend_fee("5.000");
        UserSession.getInstance().saveUserInfo(info);
        // The result carries code 0 and no data, so "5.000" can only come from the screen
        // rereading the saved user info when the result arrives.
        shadowOf(screen).receiveResult(fee, 0, null);
        assertTrue(texts(screen).contains("5.000"));
    }

    @Test
    public void inviteWeChatFriendsWithoutWeChat() {
        home();
        ContactActivity screen = contacts();
        // Opening the screen already fetches the WeChat invitation link, before anything is
        // clicked.
        assertTrue(backend.log.contains("GET /invitation/sign-up/wechat"));
        click(screen, R.id.contact_ll_wx_friends);
        // no WeChat app on this device: the real SDK takes the link and sends nothing, so no share is counted
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("WxShareHelper webpage sent:false")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("WxShareHelper share complete")));
    }

    @Test
    public void phoneContactsInviteAndAdd() {
        // Set before any screen loads, because the expected index letters and their order depend
        // on the default locale.
        Locale.setDefault(Locale.CHINA);
        Account.User me = home();
        Account.User zhang = other("张三"), amy = other("Amy");
        im().befriend(me, amy);
        String unregistered = newPhone();
        // One registered non-friend, one number with no account and one existing friend, which
        // should show 添加, 邀请 and 已添加.
        AddressBook.rows = new String[][]{{"张三", zhang.phone()}, {"李四", unregistered}, {"Amy", amy.phone()}};
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactActivity screen = contacts();
        click(screen, R.id.contact_ll_phone_friends);
        PhoneContactActivity phone = start(PhoneContactActivity.class, nextStarted());
        // The phone page loads its contacts later, so delayed tasks are run before reading the
        // texts.
        later();
        List<String> shown = texts(phone);
        assertTrue(shown.containsAll(Arrays.asList("A", "Amy", "已添加", "L", "李四", "邀请", "Z", "张三", "添加")));
        // The rows are given as 张三, 李四, Amy, but the page lists Amy, 李四, 张三 under A, L and Z.
        assertTrue(shown.indexOf("Amy") < shown.indexOf("李四") && shown.indexOf("李四") < shown.indexOf("张三"));

        withText(phone, "添加").performClick();
        settle();
        assertEquals("已申请", lastToast());
        // Adding sends a friend request on the server, and its receiver is the registered contact.
        assertEquals(zhang, im().invites.get(im().invites.size() - 1).receiver);
        withText(phone, "邀请").performClick();
        settle();
        // Inviting records the unregistered number against the inviting user's uid.
        assertEquals(Long.valueOf(me.uid()), im().phoneInvitations.get(unregistered));
    }

    @Test
    public void phoneContactsAfterAnUnreadableNumber() {
        Locale.setDefault(Locale.CHINA);
        home();
        Account.User zhang = other("张三");
        // "1" is not a usable phone number, but it comes first, and the contact after it must
        // still be listed.
        AddressBook.rows = new String[][]{{"内线", "1"}, {"张三", zhang.phone()}};
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactActivity screen = contacts();
        click(screen, R.id.contact_ll_phone_friends);
        PhoneContactActivity phone = start(PhoneContactActivity.class, nextStarted());
        later();
        assertTrue(texts(phone).containsAll(Arrays.asList("内线", "张三")));
    }

    @Test
    public void phoneContactsNeedABoundPhoneAndPermission() {
        home();
        ASUserInfo info = UserSession.getInstance().getUserInfo();
        ContactActivity screen = contacts();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        click(screen, R.id.contact_ll_phone_friends);
        // The denial is delivered directly with request code 501 and result -1, which is
        // PackageManager.PERMISSION_DENIED.
        screen.onRequestPermissionsResult(501, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertEquals(screen.getString(R.string.app_tips_permissions_contacts), lastToast());

        // With no mobile phone, the bind-phone page opens even though the permission is still
        // denied, so the phone check acts first.
        info.setMobile_phone(null);
        UserSession.getInstance().saveUserInfo(info);
        click(screen, R.id.contact_ll_phone_friends);
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
