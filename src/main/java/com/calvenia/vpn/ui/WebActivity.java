/*
 * Shows one web page under a title bar: the layout and status view ids come from the BaseActivity
 * hooks, and initView reads the title and URL from the launching intent's extras and loads the URL
 * into the WebView.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airrift.alpha.tool.R;
import com.calvenia.uikit.activity.BaseActivity;

/**
 * A web page with its title, opened through RouterImpl.openWebPage.
 */
public class WebActivity extends BaseActivity {

    /**
     * A caller puts both keys on the intent; initView reads them, and a missing title extra leaves
     * the title text empty.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((WebView) findViewById(R.id.wv_content)).loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
