/*
 * Robolectric tests of the settings screen, each run after the seeded device's init. They cover:
 * which password row shows for the account's name and password, the battery row, the fake-ip
 * toggle, the access-control mode dialog and package picker, the cache clear's loading dialog, and
 * the log upload. Several tests change the stub server's user or seed, reload through a repository
 * with blockingGet, then await the screen. The screen picks up those reloads on the main looper,
 * not at once.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.airrift.alpha.tool.R;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.stub.SettingApi;
import com.calvenia.stub.User;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class SettingActivityTest extends AppTest {

    /**
     * Builds a fresh SettingActivity, taking it through create, start and resume.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the class name of the next activity started from the given one. It throws
     * NullPointerException if nothing was started.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void passwordRowsFollowLoginNameAndPasswordAndOpenTheirScreens() {
        login("device-alice");
        SettingActivity setting = open();
        // With both a user name and a password, only the change-password row shows.
        assertEquals(View.GONE, setting.setPasswordLayout.getVisibility());
        assertEquals(View.VISIBLE, setting.changePasswordLayout.getVisibility());
        setting.changePasswordLayout.performClick();
        assertEquals(ChangePasswordActivity.class.getName(), opened(setting));

        // Finds the stub's user record by the saved token, so edits to it change what the next
        // info load returns.
        User alice = server.userByToken(AppProxy.getInstance().appSettings.getToken());
        // With no password, the set-password row takes the place of the change-password row.
        alice.password = null;
        SelfRepository.getInstance().loadInfo().blockingGet();
        await(() -> setting.setPasswordLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, setting.changePasswordLayout.getVisibility());
        setting.setPasswordLayout.performClick();
        assertEquals(SetPasswordActivity.class.getName(), opened(setting));

        // With no user name, neither password row shows, whatever the password.
        alice.user_name = null;
        SelfRepository.getInstance().loadInfo().blockingGet();
        await(() -> setting.setPasswordLayout.getVisibility() == View.GONE);
        assertEquals(View.GONE, setting.changePasswordLayout.getVisibility());

        alice.user_name = "alice";
        SelfRepository.getInstance().loadInfo().blockingGet();
        // With account login turned off in the API config, neither row shows even though the name
        // is back. This is checked on a newly opened screen.
        server.seed.getAsJsonObject("config").addProperty("is_account_login", false);
        CommonRepository.getInstance().loadApiConfig().blockingGet();
        SettingActivity noAccountLogin = open();
        assertEquals(View.GONE, noAccountLogin.setPasswordLayout.getVisibility());
        assertEquals(View.GONE, noAccountLogin.changePasswordLayout.getVisibility());
    }

    @Test
    public void batteryRowToastsWhenExemptElseOpensTheRequest() {
        login("device-alice");
        SettingActivity setting = open();
        PowerManager power = setting.getSystemService(PowerManager.class);
        // When the app is already exempt from battery optimizations, the row only shows a toast.
        shadowOf(power).setIgnoringBatteryOptimizations(setting.getPackageName(), true);
        setting.batteryLayout.performClick();
        assertEquals(setting.getString(R.string.app_setting_battery_ignored), latestToast());

        shadowOf(power).setIgnoringBatteryOptimizations(setting.getPackageName(), false);
        ResolveInfo request = new ResolveInfo();
        request.activityInfo = new ActivityInfo();
        request.activityInfo.packageName = "com.android.settings";
        request.activityInfo.name = "RequestIgnoreBatteryOptimizations";
        // Registers an activity for the request intent, so the row has a screen to start once the
        // exemption is off.
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + setting.getPackageName())), request);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        setting.batteryLayout.performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        assertEquals("package:" + setting.getPackageName(), intent.getDataString());
    }

    @Test
    public void fakeIpToggleShowsSavesAndFollowsTheMode() {
        login("device-alice");
        AppProxy.AppSettings settings = AppProxy.getInstance().appSettings;
        // Starts from redir-host so the toggle opens in the off state. Each tap flips it and saves
        // fake-ip or redir-host to the settings.
        settings.setEnhancedMode("redir-host");
        SettingActivity setting = open();
        assertFalse(setting.fakeIpToggle.toggleOn);
        setting.fakeIpToggle.performClick();
        assertTrue(setting.fakeIpToggle.toggleOn);
        assertEquals("fake-ip", settings.getEnhancedMode());
        setting.fakeIpToggle.performClick();
        assertEquals("redir-host", settings.getEnhancedMode());

        // An EnhancedModeChangedEvent posted on the VPN event bus turns the toggle on without a
        // tap. await runs the main looper so the event is delivered.
        VPNRepository.getInstance().getEventBus().post(new EnhancedModeChangedEvent("fake-ip"));
        await(() -> setting.fakeIpToggle.toggleOn);
    }

    @Test
    public void accessControlModeIsChosenInTheDialogAndReadAgainAfterThePicker() {
        login("device-alice");
        ServiceStore store = new ServiceStore(org.robolectric.RuntimeEnvironment.getApplication());
        // The mode is saved before the screen opens, so the value row must read it from the store
        // when the screen is created.
        store.setAccessControlMode(AccessControlMode.DenySelected);
        SettingActivity setting = open();
        assertEquals(setting.getString(R.string.app_setting_access_control_mode_deny_selected_apps),
                setting.accessControlModeValue.getText().toString());

        setting.accessControlModeLayout.performClick();
        AccessControlModeDialog dialog = (AccessControlModeDialog) ShadowDialog.getLatestDialog();
        // The dialog marks the current mode. Picking another one closes the dialog, saves the new
        // mode to the store and updates the value row.
        assertTrue(dialog.findViewById(R.id.tv_deny_selected).isSelected());
        dialog.findViewById(R.id.tv_allow_selected).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AccessControlMode.AcceptSelected, store.getAccessControlMode());
        assertEquals(setting.getString(R.string.app_setting_access_control_mode_allow_selected_apps),
                setting.accessControlModeValue.getText().toString());

        setting.accessControlPackageLayout.performClick();
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(AccessControlPackageActivity.class.getName(), picker.getComponent().getClassName());
        // The mode is changed in the store while the picker is open, then a cancelled result comes
        // back. The value row must show the store's new mode even for RESULT_CANCELED.
        store.setAccessControlMode(AccessControlMode.AcceptAll);
        shadowOf(setting).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(setting.getString(R.string.app_setting_access_control_mode_allow_all_apps),
                setting.accessControlModeValue.getText().toString());
    }

    @Test
    public void clearShowsTheLoadingForOneAndAHalfSeconds() {
        login("device-alice");
        SettingActivity setting = open();
        setting.clearCacheLayout.performClick();
        // Runs the work posted by the click, so the loading dialog is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        long begin = System.currentTimeMillis();
        await(() -> !loading.isShowing());
        // The dialog must stay up for at least 1400 ms of wall time, which leaves a margin below
        // the 1.5 s in the test name.
        assertTrue(System.currentTimeMillis() - begin >= 1400);
    }

    @Test
    public void uploadLogRowFollowsTheConfigAndSendsTheLog() {
        login("device-alice");
        // Writes an error into the log that the upload is expected to carry.
        CommonUtil.reportError("tunnel broke");
        SettingActivity setting = open();
        assertEquals(View.VISIBLE, setting.uploadLogLayout.getVisibility());
        setting.uploadLogLayout.performClick();
        CommonWhiteDialog dialog = (CommonWhiteDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog sends the log. SettingApi.logs gives what the stub server
        // received, and the first upload comes first.
        dialog.findViewById(R.id.btn_confirm).performClick();
        await(() -> setting.getString(R.string.app_upload_log_success).equals(latestToast()));
        JsonObject upload = SettingApi.logs(server).get(0);
        assertTrue(upload.get("log").getAsString().contains("tunnel broke"));

        // An empty upload_url in the API config hides the row once the reloaded config reaches the
        // screen.
        server.seed.getAsJsonObject("config").addProperty("upload_url", "");
        CommonRepository.getInstance().loadApiConfig().blockingGet();
        await(() -> setting.uploadLogLayout.getVisibility() == View.GONE);
    }
}
