package com.dalvovex.kuku;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The application named in the manifest. It keeps itself on onCreate, so the static getters
 * return it once the host has started the app.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private int gameLoad;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so both static getters return null until the host has called onCreate.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The manifest's CHANNEL meta-data, or null if the lookup fails.
     */
    public String getChannel() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // getString gives null when the manifest has no CHANNEL entry, so callers see null
            // either way.
            return applicationInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getGameLoad() {
        return gameLoad;
    }
}
