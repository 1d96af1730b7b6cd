/*
 * Shows the about screen: the version name and code, plus links to the official website, user
 * agreement and privacy policy, whose URLs come from the server config in ServerConfigProxy.
 * initView binds the views, sets their visibility from that config and registers with the shared
 * event bus, and onRelease unregisters it. When a ServerConfigChangedEvent arrives, only the
 * website row is checked again. Clicks on the website row and the agreement and privacy texts go
 * through throttled handling into onThrottleClick, which opens the configured URL in a browser or
 * an in-app web page.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.AppUtils;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.service.RouterImpl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements ThrottleClickListener {

    public ImageView logoView;
    public ConstraintLayout websiteLayout;
    public TextView versionText;
    public TextView agreementText;
    public TextView splitText;
    public TextView privacyText;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_about;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void onRelease() {
        // Matches the register call at the end of initView, so the event bus stops delivering
        // config events to a released activity.
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        logoView = findViewById(R.id.iv_logo);
        websiteLayout = findViewById(R.id.cl_website);
        versionText = findViewById(R.id.tv_version);
        agreementText = findViewById(R.id.tv_agreement);
        splitText = findViewById(R.id.tv_split);
        privacyText = findViewById(R.id.tv_privacy);
        // Fills the version template with the app's version name first and its version code
        // second.
        versionText.setText(I18nUtil.format(getString(R.string.app_about_version_value), AppUtils.getAppVersionName(), AppUtils.getAppVersionCode()));
        String userAgreement = ServerConfigProxy.getInstance().serverConfig.getData().getUserAgreement();
        String privacyPolicy = ServerConfigProxy.getInstance().serverConfig.getData().getPrivacyPolicy();
        // The agreement, separator and privacy texts are shown or hidden together. If either URL
        // is non-empty all three appear, so with only an agreement URL the privacy text is still
        // visible, but clicking it does nothing because onThrottleClick skips empty URLs.
        if (TextUtils.isEmpty(userAgreement) && TextUtils.isEmpty(privacyPolicy)) {
            agreementText.setVisibility(View.GONE);
            splitText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
        } else {
            agreementText.setVisibility(View.VISIBLE);
            splitText.setVisibility(View.VISIBLE);
            privacyText.setVisibility(View.VISIBLE);
        }
        // The logo and version text get separate AboutClickListener instances, created with 0 and
        // 1. The website row and both link texts route their clicks to this activity.
        logoView.setOnClickListener(new AboutClickListener(0));
        versionText.setOnClickListener(new AboutClickListener(1));
        websiteLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        updateWebsiteVisibility();
        // Registered last, after the views are bound, because onServerConfigChanged touches
        // websiteLayout.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Hides the website row when the config has no official website URL. It runs once from
     * initView and again on each config change; the agreement and privacy texts keep the state set
     * in initView.
     */
    public final void updateWebsiteVisibility() {
        if (TextUtils.isEmpty(ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite())) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Delegates to the throttled click handling of ThrottleClickListener
        ThrottleClickListener.super.onClick(view);
    }

    /**
     * MAIN thread mode is needed because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateWebsiteVisibility();
    }

    @Override
    public void onThrottleClick(View v) {
        // Each branch reads the URL again at click time, so a config update after initView is
        // picked up. A branch does nothing when its value is empty.
        if (v.getId() == R.id.cl_website) {
            String website = ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite();
            if (!TextUtils.isEmpty(website)) {
                RouterImpl.getInstance().openBrowser(website);
            }
        } else if (v.getId() == R.id.tv_agreement) {
            String agreement = ServerConfigProxy.getInstance().serverConfig.getData().getUserAgreement();
            if (!TextUtils.isEmpty(agreement)) {
                // The agreement and privacy pages open in an in-app web page titled with the
                // matching string resource, while the website goes to a browser.
                RouterImpl.getInstance().openWebPage(agreement, getString(R.string.app_common_user_agreement));
            }
        } else if (v.getId() == R.id.tv_privacy) {
            String privacy = ServerConfigProxy.getInstance().serverConfig.getData().getPrivacyPolicy();
            if (!TextUtils.isEmpty(privacy)) {
                RouterImpl.getInstance().openWebPage(privacy, getString(R.string.app_common_privacy_policy));
            }
        }
    }
}
