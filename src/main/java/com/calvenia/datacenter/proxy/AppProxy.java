package com.calvenia.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.UUID;

/**
 * The app's persisted settings.
 */
public final class AppProxy {

    private static final AppProxy INSTANCE = new AppProxy();

    public final AppSettings appSettings = new AppSettings();

    public static AppProxy getInstance() {
        return INSTANCE;
    }

    /** Settings kept in SharedPreferences; each setter saves at once. */
    public static final class AppSettings {

        private SharedPreferences prefs() {
            return Utils.getApp().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        }

        public String getToken() {
            return prefs().getString("token", null);
        }

        public void setToken(String token) {
            prefs().edit().putString("token", token).apply();
        }

        /** A random id made on first use, which the device login sends. */
        public String getDeviceId() {
            String id = prefs().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs().edit().putString("device_id", id).apply();
            }
            return id;
        }

        /** The proxy core's DNS mode: "fake-ip" or "redir-host". */
        public String getEnhancedMode() {
            return prefs().getString("enhanced_mode", "fake-ip");
        }

        public void setEnhancedMode(String mode) {
            prefs().edit().putString("enhanced_mode", mode).apply();
        }
    }
}
