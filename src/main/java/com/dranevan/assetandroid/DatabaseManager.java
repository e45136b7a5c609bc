/*
 * Wraps one Realm database per signed-in user, opened by openDatabase and shared by all the save,
 * query and delete helpers. Each helper checks the realm field first. When it is null, the helper
 * returns early with false, null, -1, 0, an empty list or nothing, and does not touch storage.
 * Writes run in executeTransaction with insertOrUpdate, so an object whose primary key already
 * exists is overwritten. Queries wrap RealmResults in new ArrayLists whose elements are still live
 * Realm objects. Realm ties these objects and the instance to the thread that opened it.
 */
package com.dranevan.assetandroid;

import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.financial.Profession;
import com.dranevan.assetandroid.bean.im.AsPhoneUser;
import com.dranevan.assetandroid.bean.im.FriendRequestBean;
import com.dranevan.assetandroid.im.bean.GroupApplyStatus;
import com.dranevan.assetandroid.im.bean.GroupInfo;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.im.bean.GroupMemberIndex;
import com.dranevan.assetandroid.util.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private final static DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Null until openDatabase succeeds and again after closeDatabase; every method below checks it
     * first.
     */
    private Realm realm;

    private DatabaseManager() {
        
    }

    /**
     * Returns true at once if an open realm already exists. With no uid (0), it returns false and
     * leaves the field null. Otherwise the file name embeds the uid, so uid 42 opens
     * asset_club42.realm and each account gets its own file.
     */
    public boolean openDatabase() {
        if (realm != null && !realm.isClosed()) {
            return true;
        }
        if (UserSession.getInstance() == null || UserSession.getInstance().getUid() == 0L) {
            return false;
        }
        // Clears any closed instance left in the field before a new one is opened.
        closeDatabase();
        // Schema version 0 with deleteRealmIfMigrationNeeded means a changed model schema discards
        // the stored file instead of migrating it.
        realm = Realm.getInstance(new RealmConfiguration.Builder()
            .name("asset_club" + UserSession.getInstance().getUid() + ".realm")
            .schemaVersion(0L)
            .deleteRealmIfMigrationNeeded()
            .build());
        Logger.getInstance().logDebug("openDataBase: " + realm.getPath());
        return true;
    }

    /**
     * Can be called when nothing is open; it always returns true.
     */
    public boolean closeDatabase() {
        if (realm != null) {
            realm.close();
            realm = null;
        }

        return true;
    }

    // ************** 好友相关 **************
    // 添加好友
    public boolean saveFriend(final ASFriend friend) {
        // Returns false without writing when no database is open or the friend id is empty.
        // Otherwise it upserts the friend in its own transaction.
        if (realm == null) {
            return false;
        }
        if (friend.getId().length() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(friend);
            }
        });
        return true;
    }

    // 批量添加好友
    public boolean saveFriends(final List<ASFriend> friends) {
        if (realm == null) {
            return false;
        }
        // An empty list counts as a failed save, and no transaction is started.
        if (friends.size() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(friends);
            }
        });
        return true;
    }
    
    // 查找单个好友
    public ASFriend findFriendByImId(String friendImId) {

        if (realm == null) {
            return null;
        }
        // Filters on the nested user.im_id field and returns the first match, or null when there
        // is none.
        RealmResults friends = realm.where(ASFriend.class).equalTo("user.im_id", friendImId).findAll();
        return friends.size() > 0 ? (ASFriend) friends.first() : null;
    }
    
    // 好友列表
    public List<ASFriend> listFriends() {

        // An unopened database gives an empty list here rather than null, unlike the contact and
        // profession lists.
        if (realm == null) {
            return new ArrayList<ASFriend>();
        }
        RealmResults friends = realm.where(ASFriend.class).findAll();
        return new ArrayList<ASFriend>(friends);
    }
    public void deleteFriendByUid(Long uid) {

        if (realm == null) {
            return;
        }
        // The query runs before the transaction. deleteAllFromRealm then removes every friend
        // whose nested user.uid matches.
        final RealmResults results = realm.where(ASFriend.class).equalTo("user.uid", uid).findAll();
        
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }
    public void clearFriends(Long uid) {

        if (realm == null) {
            return;
        }
        // Selects every stored friend with no filter and deletes them all in one transaction.
        final RealmResults results = realm.where(ASFriend.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }

    // ************** 群聊用户 **************
    // 添加群信息
    public boolean saveGroupInfo(final GroupInfo groupInfo) {
        
        if (realm == null) {
            return false;
        }
        // An empty group id is rejected without writing.
        if (groupInfo.getGroup_id().length() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(groupInfo);
            }
        });
        return true;
    }

    // 群索引
    public boolean saveGroupMemberIndexes(final List<GroupMemberIndex> groupMemberIndexes) {
        if (realm == null) {
            return false;
        }
        if (groupMemberIndexes.size() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(groupMemberIndexes);
            }
        });
        return true;
    }

    // 添加群成员
    public boolean saveGroupMember(final GroupMember groupMember) {
        // Unlike the other single-object saves, no field is validated before the upsert.
        if (realm == null) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(groupMember);
            }
        });
        return true;
    }

    // 查询群成员头像
    public String findGroupMemberAvatar(final String imId) {
        if (realm == null) {
            return null;
        }
        RealmResults results = realm.where(GroupMember.class).equalTo("im_id", imId).findAll();
        // Returns the first matching member's avatar, or null when no member has this im_id.
        String avatar = results.size() > 0 ? ((GroupMember) results.first()).getAvatar() : null;
        return avatar;
    }

    // 查询群成员昵称
    public String findGroupMemberNickname(final String imId) {
        if (realm == null) {
            return null;
        }
        RealmResults results = realm.where(GroupMember.class).equalTo("im_id", imId).findAll();
        // A missing member yields an empty string here rather than null; null comes back only when
        // no database is open.
        String nickname = results.size() > 0 ? ((GroupMember) results.first()).getNickname() : "";
        return nickname;
    }

    // ************** 群申请状态 **************
    // 添加群申请状态
    public boolean saveGroupApplyStatus(final GroupApplyStatus groupApplyStatus) {

        if (realm == null) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(groupApplyStatus);
            }
        });
        return true;
    }

    // 查找
    public int findGroupApplyStatus(String applicationId) {

        if (realm == null) {
            return -1;
        }

        RealmResults results = realm.where(GroupApplyStatus.class).equalTo("application_id", applicationId).findAll();

        // -1 is returned both when no database is open and when no row matches this application
        // id.
        int status = results.size() > 0 ? ((GroupApplyStatus) results.first()).getStatus() : -1;
        return status;
    }

    // ************** 通讯录相关 **************
    // 添加通讯录用户
    public boolean savePhoneUser(final AsPhoneUser user) {
        if (realm == null) {
            return false;
        }
        // The mobile number is the required field here; an empty one is rejected.
        if (user.getMobile().length() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(user);
            }
        });
        return true;
    }
    
    // 批量添加通讯录用户
    public boolean savePhoneUsers(final List<AsPhoneUser> phoneUsers) {
        if (realm == null) {
            return false;
        }
        if (phoneUsers.size() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(phoneUsers);
            }
        });
        return true;
    }
    
    // 按姓名或手机号查找
    public List<AsPhoneUser> searchPhoneUsers(String query) {
        if (realm == null) {
            return null;
        }
        // An empty query returns the full contact list instead of building a bare wildcard match.
        if (query.length() == 0) {
            return listPhoneUsers();
        }
        // Matches the query anywhere in name or mobile. For query 138 the pattern is *138*, which
        // hits any contact whose name or mobile contains 138.
        RealmResults results = realm.where(AsPhoneUser.class)
            .like("name","*" + query + "*").or()
            .like("mobile", "*" + query + "*")
            .findAll();
        List<AsPhoneUser> phoneUsers = new ArrayList<AsPhoneUser>(results);
        return phoneUsers;
    }
    // 通讯录列表
    public ArrayList<AsPhoneUser> listPhoneUsers() {
        
        // Returns null, not an empty list, when no database is open.
        if (realm == null) {
            return null;
        }
        
        RealmResults users = realm.where(AsPhoneUser.class).findAll();
        ArrayList<AsPhoneUser> phoneUsers = new ArrayList<AsPhoneUser>(users);
        return phoneUsers;
    }
    
    // ************** 好友申请相关 **************
    // 添加好友申请
    public boolean saveFriendRequest(final FriendRequestBean friendRequestBean) {
        if (realm == null) {
            return false;
        }
        // Requests need a positive uid; 0 or a negative uid is rejected.
        if (friendRequestBean.getUid() <= 0L) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(friendRequestBean);
            }
        });
        return true;
    }

    // 未读好友申请数
    public int countUnreadFriendRequests() {
        if (realm == null) {
            return 0;
        }
        // Counts rows whose isRead is false. The result is also 0 when no database is open.
        RealmResults results = realm.where(FriendRequestBean.class)
            .equalTo("isRead", Boolean.valueOf(false)).findAll();
        return results.size();
    }
    
    public boolean markFriendRequestsRead() {
        if (realm == null) {
            return false;
        }
        // The unread rows are selected first. Each setRead(true) inside the transaction is
        // persisted when the transaction commits.
        final RealmResults results = realm.where(FriendRequestBean.class)
            .equalTo("isRead", Boolean.valueOf(false)).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(FriendRequestBean requestBean : (RealmResults<FriendRequestBean>) results) {
                    requestBean.setRead(true);
                }
            }
        });
        return true;
    }
    
    // ************** 行业相关 **************
    // 添加行业
    public boolean saveProfessions(final List<Profession> professions) {
        if (realm == null) {
            return false;
        }
        if (professions.size() <= 0) {
            return false;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(professions);
            }
        });
        return true;
    }

    // 行业查找
    public ArrayList<Profession> searchProfessions(String query) {
        if (realm == null) {
            return null;
        }
        // Unlike searchPhoneUsers, an empty query returns null here rather than all rows.
        if (query.length() == 0) {
            return null;
        }

        // Substring match on the profession field, wrapping the query in * on both sides.
        RealmResults results = realm.where(Profession.class).like("profession", "*" + query + "*").findAll();

        ArrayList<Profession> professions = new ArrayList<Profession>(results);
        return professions;
    }

    // 一级行业
    public ArrayList<Profession> listIndustries() {
        if (realm == null) {
            return null;
        }

        // distinct on industry keeps one Profession row per first-level industry value, so callers
        // read the industry field of each row.
        RealmResults industries = realm.where(Profession.class).distinct("industry").findAll();
        ArrayList<Profession> profenssions = new ArrayList<Profession>(industries);
        return profenssions;
    }

    // 二级行业
    public ArrayList<Profession> listSubIndustries(String industry) {
        if (realm == null) {
            return null;
        }

        // Restricts the rows to one industry, then keeps one row per distinct sub_industry.
        RealmResults industries = realm.where(Profession.class).equalTo("industry", industry).distinct("sub_industry").findAll();
        ArrayList<Profession> profenssions = new ArrayList<Profession>(industries);
        return profenssions;
    }

    // 三级行业
    public ArrayList<Profession> listProfessionsBySubIndustry(String subIndustry) {
        if (realm == null) {
            return null;
        }

        // No distinct here: every profession row under the sub-industry is returned.
        RealmResults professions = realm.where(Profession.class).equalTo("sub_industry", subIndustry).findAll();
        ArrayList<Profession> profenssions = new ArrayList<Profession>(professions);
        return profenssions;
    }
}
