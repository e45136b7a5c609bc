/*
 * Tests that DatabaseManager refuses to open or save without a signed-in user. It also checks that
 * a friend saved under one signed-in user is not found after the database is reopened under the
 * next sign-in. Closing the database between steps makes each open start afresh.
 */
package com.dranevan.assetandroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASFriend;

import org.junit.Test;

import java.util.List;

/** DatabaseManager's own rules: no signed-in user, no database; one database per user. */
public class DatabaseManagerTest extends AppTestBase {

    @Test
    public void savedRowsAreFoundPerUser() {
        DatabaseManager db = DatabaseManager.getInstance();
        // Closing first makes sure a database left open by an earlier test cannot make the first
        // open succeed.
        db.closeDatabase();
        UserSession.getInstance().clearUserInfo();
        assertFalse("no user, no database", db.openDatabase());
        assertFalse(db.saveFriends(friends()));

        signIn();
        assertTrue(db.openDatabase());
        assertTrue(db.saveFriends(friends()));
        // The saved friend is found by its im id, with its nested user's nickname intact.
        assertEquals("七", db.findFriendByImId("im7").getUser().getNickname());
        // An empty profession search returns null instead of a list.
        assertNull(db.searchProfessions(""));

        db.closeDatabase();
        signIn();
        assertTrue(db.openDatabase());
        // After reopening under the new sign-in, the friend saved before is absent.
        assertNull("another user's database", db.findFriendByImId("im7"));
    }

    private static List<ASFriend> friends() {
        // One friend, whose user has uid 7, im id im7 and nickname 七.
        return JSON.parseArray("[{\"id\":\"1\",\"user\":{\"uid\":7,\"im_id\":\"im7\",\"nickname\":\"七\"}}]", ASFriend.class);
    }
}
