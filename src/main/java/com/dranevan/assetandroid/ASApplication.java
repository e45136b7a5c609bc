/*
 * Application subclass that runs process-wide setup once per launch and then follows activity
 * lifecycle. onCreate publishes the static context first, because later steps such as the session
 * check in initChannel read it through getAppContext. It then sets up logging, the device id,
 * image loading, the analytics channel, Realm, EventBus, the lifecycle callbacks and the X5 web
 * core, in that order. The lifecycle callbacks count started activities to turn the websocket's
 * auto-reconnect on when the app reaches the foreground and off when it leaves. They also record
 * the most recently resumed activity behind a weak reference for getCurrentActivity.
 */
package com.dranevan.assetandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dranevan.assetandroid.jni.ASWebSocket;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class ASApplication extends Application {

    /**
     * Set in onCreate and null before then, so getAppContext and getInstance return null if they
     * are called earlier.
     */
    private static Context appContext;
    
    /**
     * Number of activities between onStart and onStop. Only the lifecycle callbacks change it, and
     * its changes between 0 and 1 mark foreground and background.
     */
    private int startedActivityCount = 0;

    /**
     * Weak so the application does not keep an activity alive. Volatile together with the
     * synchronized accessors publishes updates across threads.
     */
    private volatile WeakReference<Activity> currentActivityRef;
    
    /**
     * Filled by initChannel from manifest metadata. initUmeng passes channelName to the analytics
     * init.
     */
    public String channelName;
    public int channelNum;

    public static Context getAppContext() {

        return appContext;
    }

    /**
     * The cast holds because onCreate stores this Application instance itself as appContext.
     */
    public static ASApplication getInstance()
    {
        return (ASApplication) getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Must come first: initChannel calls UserSession.isLoggedIn, which reads preferences
        // through getAppContext.
        appContext = this;
        
        // Logging starts before any step that logs, beginning with logDeviceInfo.
        Logger.initXlog();

        // save device info
        logDeviceInfo();

        // assign device id
        initUserId();

        // 初始化Picasso
        Picasso.Builder picasso = new Picasso.Builder(this);
        Picasso built = picasso.build();
        // Picasso accepts a singleton only once, before its default instance is first used, and
        // throws otherwise; that is why this stays early in onCreate.
        Picasso.setSingletonInstance(built);

        // 初始化渠道
        initChannel();

        // 初始化数据库框架
        Realm.init(getApplicationContext());

        // 初始化EventBus
        org.greenrobot.eventbus.EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();

        // 注册当前onResume Activity的callback
        registerActivityLifecycleCallbacks(activityCallbacksbacks);
        
        // X5内核初始化
        initQbSdk();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the log opened by Logger.initXlog in onCreate.
        Logger.closeXlog();
    }
    
    private void initQbSdk() {
        // Loader settings are handed to the SDK before initX5Environment starts loading the core.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        // Lets the SDK download its web core over mobile data as well as over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.initX5Environment(this,  new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }
            @Override
            public void onViewInitFinished(boolean arg0) {
                // The callback only logs the boolean the SDK reports; nothing else waits on it.
                Logger.getInstance().logInfo("onViewInitFinished: " + arg0 );
            }
        });
    }

    private void initChannel() {
        // Analytics logging is on only for debug builds, while encryption of reported data is
        // enabled for every build.
        if (DeviceInfo.isDebugBuild(this)) {
            UMConfigure.setLogEnabled(true);
        }
        UMConfigure.setEncryptEnabled(true);
        

        // These defaults remain if the package lookup throws NameNotFoundException.
        String channelName = "android";
        int channelNum = 2;

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            channelNum = appInfo.metaData.getInt("CHANNELNUM", -1);
            // getInt returns the -1 default when CHANNELNUM is absent, and that case maps back to
            // 2. A manifest without the key therefore still yields channel 2.
            if (channelNum == -1) {
                channelNum = 2;
            }
            Logger.getInstance().logDebug("get manifest channel:" + channelName + " num" + channelNum);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Copies the locals into the public fields so they stay readable through getInstance()
        // after startup.
        this.channelName = channelName;
        this.channelNum = channelNum;

        Logger.getInstance().logDebug("finnal channel:" + channelName);

        // preInit runs on every launch. The full init in initUmeng runs here only if isLoggedIn
        // finds a stored auth token.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", channelName);
        if (UserSession.getInstance().isLoggedIn()) {
            initUmeng();
        }
    }

    /**
     * Reads the channelName field, so initChannel must have set it before this runs.
     */
    public void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", channelName, 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The string returned here is attached to crash reports collected by UMCrash.
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {
                return "崩溃时register的自定义内容字符串";
            }
        });
        initSocialPlatform();
    }
    
    public void initSocialPlatform() {
        PlatformConfig.setWeixin("YOUR_WECHAT_APPID", "");
        // The file provider authority is the package name plus .fileprovider; for package a.b it
        // is a.b.fileprovider.
        PlatformConfig.setWXFileProvider(getApplicationInfo().packageName + ".fileprovider");
    }
    
    private void logDeviceInfo() {

        // Writes a single info line with app version, OS version, SDK level, brand, model and
        // language.
        String str = String.format("Save DeviceInfo: AppVersion:%s; SystemVersion:%s; SystemVersionNumber:%s; DeviceBrand:%s; SystemModel:%s; SystemLang:%s;)",
            DeviceInfo.getVersionName(this),
            DeviceInfo.getSystemVersion(),
            DeviceInfo.getSdkInt(),
            DeviceInfo.getDeviceBrand(),
            DeviceInfo.getSystemModel(),
            DeviceInfo.getSystemLanguage());
        Logger.getInstance().logInfo(str);
    }

    // Activity生命周期监测
    private Application.ActivityLifecycleCallbacks activityCallbacksbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every callback takes the simple class name only for logging, and a null activity is
            // logged as null.
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivityCreated:" + localString + " savedInstanceState:" + savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            
            // A count of 0 before the increment means no activity was visible, so this start
            // brings the app to the foreground. Example: A starts (0→1, reconnect enabled), B
            // starts (1→2), A stops (2→1), B stops (1→0, reconnect disabled).
            if (startedActivityCount == 0) {
                Logger.getInstance().logDebug("Application 进入前台");
                ASWebSocket.getInstance().enableAutoReConnect();
            }
            
            startedActivityCount++;
            
            Logger.getInstance().logDebug("Application: onActivityStarted: " + localString + ">>>" + startedActivityCount);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivityResumed:" + localString);
            // The resumed activity becomes the current one and replaces any earlier reference.
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivityPaused:" + localString);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented before the check, so the last stopped activity leaves the count at 0 and
            // triggers the background branch.
            startedActivityCount--;
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivityStopped: " + localString + " >>>" + startedActivityCount);
            
            if (startedActivityCount == 0) {
                Logger.getInstance().logDebug("Application 进入后台");
                ASWebSocket.getInstance().disableAutoReConnect();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivitySaveInstanceState:" + localString + " outState:" + outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String localString = null;
            if (activity != null) {
                localString = activity.getClass().getSimpleName();
            }
            Logger.getInstance().logDebug("Application: onActivityDestroyed:" + localString);
            // Passes the destroyed instance so that only a matching reference is cleared.
            clearCurrentActivity(activity);
        }
    };
    
    /**
     * Returns null in three cases: nothing has resumed yet, the matching activity was destroyed,
     * or the garbage collector has cleared the weak reference.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * Compares by identity. If A is destroyed after B has resumed, the reference still points at B
     * and is left alone.
     */
    public synchronized void clearCurrentActivity(Activity activity) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == activity) {
            currentActivityRef = null;
        }
    }

    private void initUserId() {

        // A random UUID is generated only when no device id is stored, so the same id is kept
        // across launches.
        if(PreferenceUtil.getDeviceId(this).length() == 0) {
            PreferenceUtil.putDeviceId(this, UUID.randomUUID().toString());
        }

    }
}
