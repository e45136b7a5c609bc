/*
 * Gives EventBus a prebuilt table of subscriber methods so it does not have to find them by
 * scanning classes. The static block registers one class, MySummary2Activity, whose onGetMessage
 * method receives String events on the main thread. getSubscriberInfo returns that entry, or null
 * for any other class.
 */
package com.dranevan.assetandroid;

import com.dranevan.assetandroid.activity.summary.MySummary2Activity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {
        // The true argument tells EventBus to also check the activity's superclasses for
        // subscriber methods.
        putSubscriberInfo(new SimpleSubscriberInfo(MySummary2Activity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetMessage", String.class, ThreadMode.MAIN),
        }));
    }

    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        subscriberInfos.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
