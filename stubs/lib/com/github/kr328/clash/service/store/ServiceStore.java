package com.github.kr328.clash.service.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.kr328.clash.service.model.AccessControlMode;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the clash core's service store (the core is not served): the access control mode and
 * package set, kept in SharedPreferences.
 */
public class ServiceStore {
    private static final String KEY_MODE = "access_control_mode";
    private static final String KEY_PACKAGES = "access_control_packages";

    private final SharedPreferences preferences;

    public ServiceStore(Context context) {
        preferences = context.getSharedPreferences("service", Context.MODE_PRIVATE);
    }

    public AccessControlMode getAccessControlMode() {
        return AccessControlMode.valueOf(preferences.getString(KEY_MODE, AccessControlMode.AcceptAll.name()));
    }

    public void setAccessControlMode(AccessControlMode mode) {
        preferences.edit().putString(KEY_MODE, mode.name()).apply();
    }

    public Set<String> getAccessControlPackages() {
        return new HashSet<>(preferences.getStringSet(KEY_PACKAGES, new HashSet<>()));
    }

    public void setAccessControlPackages(Set<String> packages) {
        preferences.edit().putStringSet(KEY_PACKAGES, new HashSet<>(packages)).apply();
    }
}
