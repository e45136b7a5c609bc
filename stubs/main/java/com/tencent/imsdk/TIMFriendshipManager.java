// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** User profiles: fetched ones are kept in a local cache that queryUserProfile reads. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> cache = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The cached profile, or null when it was never fetched. */
    public synchronized TIMUserProfile queryUserProfile(String identifier) {
        return cache.get(identifier);
    }

    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        final List<TIMUserProfile> profiles = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                TIMUserProfile profile = cache.get(id);
                if (profile == null) {
                    profile = new TIMUserProfile();
                    cache.put(id, profile);
                }
                profiles.add(profile);
            }
        }
        TIMManager.post(() -> callBack.onSuccess(profiles));
    }
}
