package com.dranevan.assetandroid;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

/**
 * The app under the tests (Robolectric takes "Test" + the manifest's application class by itself).
 * Robolectric makes a new application for every test in the same process, while library
 * singletons the app sets once per process (Picasso's, the default EventBus) stay: they are
 * dropped before each start so ASApplication.onCreate can set them again. FileProvider's cached
 * roots (the directories of an earlier test's application) are dropped too.
 */
public class TestASApplication extends ASApplication {
    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
