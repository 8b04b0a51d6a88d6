package com.smart.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application object, reachable everywhere through REF_SMART_APPLICATION, and the one
 * preferences file every screen reads and writes.
 */
public class SmartApplication extends Application {

    public static SmartApplication REF_SMART_APPLICATION;

    @Override
    public void onCreate() {
        super.onCreate();
        REF_SMART_APPLICATION = this;
    }

    public SharedPreferences readSharedPreferences() {
        return getSharedPreferences("SmartApplication", Context.MODE_PRIVATE);
    }

    public void writeSharedPreferences(String key, String value) {
        readSharedPreferences().edit().putString(key, value).apply();
    }
}
