/*
 * Builds the settings screen: it binds rows for passwords, battery optimisation, fake-ip mode,
 * per-app access control, cache clearing, log upload and account cancellation, and sends row taps
 * through onThrottleClick. Start-up state comes from ApiConfigProxy, SelfInfoProxy, AppProxy and a
 * ServiceStore created in onPreCreate, which initView relies on already being set. At the end of
 * initView the screen subscribes to three repository event buses and redraws the password rows,
 * the fake-ip toggle and the upload row on the main thread as events arrive, until onRelease
 * unsubscribes. Rx work is tied to the activity's destroy event.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Row views bound in initView; they stay null until then, which is why the event subscriptions
     * are made only at the end of initView.
     */
    public ConstraintLayout setPasswordLayout;
    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout batteryLayout;
    public IosLikeToggleButton fakeIpToggle;
    public ConstraintLayout accessControlModeLayout;
    public TextView accessControlModeValue;
    public ConstraintLayout accessControlPackageLayout;
    public ConstraintLayout clearCacheLayout;
    public ConstraintLayout uploadLogLayout;
    public ConstraintLayout cancelAccountLayout;

    /**
     * True only when the server config exists and enables account login; read once in initView and
     * then used by updateAccountVisibility to decide whether any password row may appear.
     */
    public boolean isAccountLogin;
    /**
     * Registered as a field initializer because the activity result API needs registration before
     * the activity starts; the callback reads serviceStore only when a result arrives, not at
     * construction when the field is still null, and redraws the mode label from the store.
     */
    public final ActivityResultLauncher<Intent> packageResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> showAccessControlMode(this.serviceStore.getAccessControlMode()));
    /**
     * Created in onPreCreate; the source of the access control mode shown in the label and passed
     * to the mode dialog.
     */
    public ServiceStore serviceStore;

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_setting;
    }

    @Override
    public final boolean onPreCreate(@Nullable Bundle savedInstanceState) {
        // When the base class refuses, creation stops here and serviceStore is never built.
        if (!super.onPreCreate(savedInstanceState)) {
            return false;
        }

        serviceStore = new ServiceStore(this);

        return true;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setPasswordLayout = findViewById(R.id.cl_set_password);
        changePasswordLayout = findViewById(R.id.cl_change_password);
        batteryLayout = findViewById(R.id.cl_battery);
        fakeIpToggle = findViewById(R.id.tb_fake_ip);
        accessControlModeLayout = findViewById(R.id.cl_access_control_mode);
        accessControlModeValue = findViewById(R.id.tv_access_control_mode_value);
        accessControlPackageLayout = findViewById(R.id.cl_access_control_package);
        clearCacheLayout = findViewById(R.id.cl_clear);
        uploadLogLayout = findViewById(R.id.cl_upload_log);
        cancelAccountLayout = findViewById(R.id.cl_cancel_account);

        // The battery row is always shown; its click branch decides at tap time whether a request
        // is needed.
        batteryLayout.setVisibility(View.VISIBLE);

        setPasswordLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        // The toggle only writes the mode to VPNRepository: on means "fake-ip", off means
        // "redir-host". What the toggle displays is set separately from the stored mode below and
        // in onEnhancedModeChanged.
        fakeIpToggle.setToggleChangedListener(toggled ->
                VPNRepository.getInstance().setEnhancedMode((toggled ? "fake-ip" : "redir-host"))
        );
        accessControlModeLayout.setOnClickListener(this);
        accessControlPackageLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        uploadLogLayout.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);

        // init accountLogin
        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        // A missing config counts as no account login, which later hides both password rows.
        isAccountLogin = configBean != null && configBean.isIs_account_login();

        // init manage account
        updateAccountVisibility(SelfInfoProxy.getInstance().infoBean);

        // init fakeIpToggle
        // Any stored mode other than "fake-ip", including an empty one, shows the toggle off. The
        // same rule is kept in onEnhancedModeChanged.
        if (AppProxy.getInstance().appSettings.getEnhancedMode().equals("fake-ip")) {
            // toggleOn is checked first so the toggle is only redrawn when its state differs from
            // the mode.
            if (!fakeIpToggle.toggleOn) {
                fakeIpToggle.toggleOn = true;
                fakeIpToggle.refreshToggle(true);
            }
        } else {
            if (fakeIpToggle.toggleOn) {
                fakeIpToggle.toggleOn = false;
                fakeIpToggle.refreshToggle(false);
            }
        }

        // init AccessControlMode
        showAccessControlMode(serviceStore.getAccessControlMode());

        // init uploadLog button
        if (configBean == null || TextUtils.isEmpty(configBean.getUpload_url())) {
            // The upload row shows only when the config carries a non-empty upload URL; a null
            // config hides it. onApiConfigChanged applies the same rule when the config changes.
            uploadLogLayout.setVisibility(View.GONE);
        } else {
            uploadLogLayout.setVisibility(View.VISIBLE);
        }

        // Hidden here regardless of config or login state.
        cancelAccountLayout.setVisibility(View.GONE);

        // Subscriptions come last, after every view field is bound, because the subscribed
        // handlers write to those views.
        CommonRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final void onRelease() {
        // Unsubscribes from the same three buses initView used, so the repositories stop
        // delivering events to this activity.
        CommonRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * AcceptSelected is allow selected, DenySelected is deny selected, and AcceptAll is allow all.
     * mode must not be null.
     */
    public final void showAccessControlMode(AccessControlMode mode) {
        String str;
        // Any constant other than AcceptSelected or DenySelected falls to the default branch and
        // reads as allow-all.
        switch (mode) {
            case AcceptSelected:
                str = getString(R.string.app_setting_access_control_mode_allow_selected_apps);
                break;
            case DenySelected:
                str = getString(R.string.app_setting_access_control_mode_deny_selected_apps);
                break;
            default:
                str = getString(R.string.app_setting_access_control_mode_allow_all_apps);
        }
        accessControlModeValue.setText(str);
    }

    /**
     * Shows at most one of the two password rows. Both are hidden unless account login is on and
     * the user has a non-empty name; then set_password picks which one shows, e.g. login on, name
     * "a", set_password false gives the set-password row only.
     */
    public final void updateAccountVisibility(InfoBean infoBean) {
        if (!isAccountLogin || infoBean == null || TextUtils.isEmpty(infoBean.getUser_name())) {
            setPasswordLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        } else {
            // 满足条件
            if (infoBean.isSet_password()) {
                setPasswordLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                setPasswordLayout.setVisibility(View.VISIBLE);
                changePasswordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which the view updates need; a
     * null infoBean in the event hides both password rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(@NonNull SelfInfoChangedEvent event) {
        InfoBean infoBean = event.infoBean;
        updateAccountVisibility(infoBean);
    }

    /**
     * Applies the same display rule as initView; enhancedMode must be non-null, since equals is
     * called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnhancedModeChanged(@NonNull EnhancedModeChangedEvent event) {
        String enhancedModeStr = event.enhancedMode;
        if (enhancedModeStr.equals("fake-ip")) {
            if (!fakeIpToggle.toggleOn) {
                fakeIpToggle.toggleOn = true;
                fakeIpToggle.refreshToggle(true);
            }
        } else {
            if (fakeIpToggle.toggleOn) {
                fakeIpToggle.toggleOn = false;
                fakeIpToggle.refreshToggle(false);
            }
        }
    }

    /**
     * Only the upload row reacts to a config change; isAccountLogin keeps the value read in
     * initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(@NonNull ApiConfigChangedEvent event) {
        ConfigBean configBean = event.configBean;
        if (configBean == null || TextUtils.isEmpty(configBean.getUpload_url())) {
            uploadLogLayout.setVisibility(View.GONE);
        } else {
            uploadLogLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hands the click to ThrottleClickListener's default onClick; the per-view actions live in
        // onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        // Each branch matches one row id and returns; taps on any other view do nothing.
        int viewId = v.getId();
        if (viewId == R.id.cl_set_password) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), SetPasswordActivity.class);
            // Screens are opened through RouterImpl from the current top activity, with an intent
            // built on the application context.
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
            return;
        }

        if (viewId == R.id.cl_change_password) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ChangePasswordActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
            return;
        }

        if (viewId == R.id.cl_battery) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A missing PowerManager is treated like an app that is already exempt, so the user
            // only gets the toast.
            if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                // 已设置为不限制
                CentralHub.get(IToast.class).show(R.string.app_setting_battery_ignored);
                return;
            }

            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request intent needs a package: URI naming this app. resolveActivity guards
            // against devices with no screen for it, where startActivity would throw; on such
            // devices the tap does nothing.
            intent.setData(Uri.parse("package:" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return;
        }

        if (viewId == R.id.cl_access_control_mode) {
            // The dialog opens on the stored mode, and its listener refreshes the label with
            // whatever mode the dialog reports.
            AccessControlModeDialog dialog = new AccessControlModeDialog(this, serviceStore.getAccessControlMode());
            dialog.modeSelectedListener = this::showAccessControlMode;
            dialog.show();
            return;
        }

        if (viewId == R.id.cl_access_control_package) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), AccessControlPackageActivity.class);
            // Launching through packageResultLauncher means the mode label is read again from
            // serviceStore when that screen returns.
            impl.startActivity(ActivityUtils.getTopActivity(), intent, packageResultLauncher);
            return;
        }

        if (viewId == R.id.cl_clear) {
            // 显示 1.5 秒的加载框，页面销毁时自动取消
            Single<Long> single = Single.timer(1500L, TimeUnit.MILLISECONDS)
                    .compose(new LoadingSingleTransformer<>())
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<Long> proxy = InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            // Success needs no action once the timer fires; only an error reaches the toast.
            proxy.subscribe(ignored -> {
            }, toast::showError);
            return;
        }

        if (viewId == R.id.cl_upload_log) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(this);
            dialog.setContentText(getString(R.string.app_upload_log_confirm_dialog_content));
            dialog.setTitleText(getString(R.string.app_setting_upload_log));
            dialog.setCancelable(false);
            dialog.viewClickListener = new CommonWhiteDialog.ViewClickListener() {
                @Override
                public void onCancel() {
                }

                // onSure sends no detail (null), while onSureDetail forwards the text the dialog
                // hands back.
                @Override
                public void onSure() {
                    uploadLog(null);
                }

                @Override
                public void onSureDetail(String content) {
                    uploadLog(content);
                }
            };
            dialog.show();
            return;
        }

        if (viewId == R.id.cl_cancel_account) {
            CancelAccountDialog dialog = new CancelAccountDialog(this);
            dialog.callbackListener = type -> {
            };
            dialog.show();
            return;
        }
    }

    /** Uploads the app's log with the typed detail and toasts the result. */
    public final void uploadLog(String detail) {
        // detail is null when the plain confirm button is used. The request is wrapped by
        // InputTextHelper.withLoading and bound to ON_DESTROY, so leaving the screen disposes it
        // and neither toast fires afterwards.
        IToast toast = CentralHub.get(IToast.class);
        InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                InputTextHelper.withLoading(CommonRepository.getInstance().uploadLog(detail)))
                .subscribe(ignored -> toast.showSuccess(R.string.app_upload_log_success), toast::showError);
    }
}
