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
import com.dranevan.assetandroid.bean.financial.Profession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's local store (Realm stand-in): saved as the loaders save, read as the screens read. */
public class DatabaseManagerTest extends AppTestBase {

    @Test
    public void savedRowsAreFoundPerUser() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.closeDatabase();
        UserSession.getInstance().clearUserInfo();
        assertFalse("no user, no database", db.openDatabase());
        assertFalse(db.saveFriends(friends("[{\"id\":\"1\",\"user\":{\"uid\":7,\"im_id\":\"im7\"}}]")));

        signIn();
        assertTrue(db.openDatabase());
        assertTrue(db.saveProfessions(new ArrayList<>(JSON.parseArray("["
                + "{\"id\":1,\"industry\":\"金融\",\"sub_industry\":\"银行\",\"profession\":\"柜员\"},"
                + "{\"id\":2,\"industry\":\"金融\",\"sub_industry\":\"银行\",\"profession\":\"客户经理\"},"
                + "{\"id\":3,\"industry\":\"金融\",\"sub_industry\":\"证券\",\"profession\":\"分析师\"},"
                + "{\"id\":4,\"industry\":\"教育\",\"sub_industry\":\"中学\",\"profession\":\"教师\"}]", Profession.class))));
        assertEquals(2, db.listIndustries().size());
        assertEquals(2, db.listSubIndustries("金融").size());
        assertEquals(2, db.listProfessionsBySubIndustry("银行").size());
        assertEquals("分析师", db.searchProfessions("析").get(0).getProfession());
        assertNull(db.searchProfessions(""));

        assertTrue(db.saveFriends(friends("[{\"id\":\"1\",\"user\":{\"uid\":7,\"im_id\":\"im7\",\"nickname\":\"七\"}},"
                + "{\"id\":\"2\",\"user\":{\"uid\":8,\"im_id\":\"im8\"}}]")));
        assertEquals("七", db.findFriendByImId("im7").getUser().getNickname());
        db.deleteFriendByUid(7L);
        assertNull(db.findFriendByImId("im7"));
        assertEquals(1, db.listFriends().size());
    }

    private static List<ASFriend> friends(String json) {
        return JSON.parseArray(json, ASFriend.class);
    }
}
