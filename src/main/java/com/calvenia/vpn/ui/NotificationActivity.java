/*
 * Shows one notice that arrives in the launching intent as a parcelable under the key
 * "notification". initArgs reads it, and initView fills the title, a seconds-precision timestamp
 * and HTML content. initView reads notice directly, so it relies on initArgs having stored it.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.core.text.HtmlCompat;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.uikit.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivity extends BaseActivity {

    public TextView titleView;
    public TextView timeView;
    public TextView contentView;
    public NoticesBean.NoticeBean notice;

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_notification;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initArgs(@Nullable Bundle savedInstanceState) {
        if (!super.initArgs(savedInstanceState)) {
            return false;
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras there is no notice to show, so the activity finishes and returns false,
        // just as when super.initArgs fails.
        if (bundle == null) {
            finish();
            return false;
        }

        // BundleCompat reads the parcelable with an explicit class across API levels. notice stays
        // null if the key is absent.
        notice = BundleCompat.getParcelable(bundle, "notification", NoticesBean.NoticeBean.class);
        return true;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        titleView = findViewById(R.id.tv_notice_title);
        timeView = findViewById(R.id.tv_notice_time);
        contentView = findViewById(R.id.tv_notice_content);

        titleView.setText(notice.getTitle());
        // notify_time is passed to Date(long), so it is read as epoch milliseconds. It is shown to
        // the second in the app's locale.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(notice.getNotify_time())));
        // The content is parsed as HTML in legacy mode, so tags such as links and bold text become
        // spans rather than literal text.
        contentView.setText(HtmlCompat.fromHtml(notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The movement method makes the link spans from the HTML respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
