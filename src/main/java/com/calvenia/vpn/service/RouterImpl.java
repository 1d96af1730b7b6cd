/*
 * Starts activities through one method that tries a result launcher, then the given activity, then
 * the application context. The browser, the in-app web page and the service link all go through
 * it, using the top activity.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.vpn.ui.WebActivity;

/**
 * Opens screens, the browser and web pages.
 */
public final class RouterImpl {

    private static final RouterImpl INSTANCE = new RouterImpl();

    public static RouterImpl getInstance() {
        return INSTANCE;
    }

    /** Through the launcher when there is one (its result comes back), else from the activity. */
    public void startActivity(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        if (launcher != null) {
            launcher.launch(intent);
        } else if (activity != null) {
            activity.startActivity(intent);
        } else {
            // With neither a launcher nor an activity, the application context starts it, and a
            // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openBrowser(String url) {
        startActivity(ActivityUtils.getTopActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
    }

    public void openWebPage(String url, String title) {
        // The intent is built with the application context but started from the top activity; when
        // there is none, the new-task fallback applies.
        Intent intent = new Intent(Utils.getApp(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, title);
        startActivity(ActivityUtils.getTopActivity(), intent, null);
    }

    /** The customer-service page of the API config, in the browser. */
    public void openService() {
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // Nothing opens when the config is not loaded yet or has no URL.
        if (config != null && !TextUtils.isEmpty(config.getService_url())) {
            openBrowser(config.getService_url());
        }
    }
}
