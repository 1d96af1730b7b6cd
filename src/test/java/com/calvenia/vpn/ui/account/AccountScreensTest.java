/*
 * Drives the account screens under Robolectric against the test server held by AppTest. Each test
 * logs in, builds an activity, types into its fields and taps through click. It then waits with
 * await for the asynchronous reply before checking the toast, whether the screen is finishing, and
 * the user record the server now holds. me() reads the server's record for whichever account the
 * app is signed in as. config() edits the seeded server config and reloads it into the app, so
 * screens built or tapped after a config call see the new flags.
 */
package com.calvenia.vpn.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.stub.AccountApi;
import com.calvenia.stub.User;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.ChangePasswordActivity;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.SetPasswordActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.login.LoginThroughMailActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Set, change and reset a password, link an account, register. */
public class AccountScreensTest extends AppTest {

    /** A tap past the double-tap guard. */
    private static void click(View view) {
        // Advancing the Robolectric clock by one second before each tap spaces consecutive taps
        // apart in time, which is what lets a second tap in the same test reach the screen instead
        // of being taken for a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    private User me() {
        // Looks up the server's user for the token the app currently holds, so after a register or
        // link this follows the new account rather than the one first logged in.
        return server.userByToken(AppProxy.getInstance().appSettings.getToken());
    }

    private void config(String json) {
        // Merges each top-level key of the JSON into the seeded config, replacing keys already
        // there and keeping the rest. Gson's parser is lenient here, so unquoted keys as in
        // {is_invite_force: true} are accepted.
        JsonParser.parseString(json).getAsJsonObject().entrySet()
                .forEach(e -> server.seed.getAsJsonObject("config").add(e.getKey(), e.getValue()));
        // blockingGet makes the app finish reloading the config before the caller goes on, so the
        // next screen or tap sees the new values instead of racing the fetch.
        CommonRepository.getInstance().loadApiConfig().blockingGet();
    }

    @Test
    public void setPasswordSavesItAndTheAccountCountsAsHavingOne() {
        login("device-alice");
        // Clearing the server-side password and reloading the profile gives an account without a
        // password, so the rejected first attempt can be shown to leave it null.
        me().password = null;
        SelfRepository.getInstance().loadInfo().blockingGet();
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Confirm stays disabled while the field is empty; the password's form is checked only on
        // tap.
        assertFalse(screen.btnConfirm.isEnabled());
        screen.etPassword.setText("abcdef");
        assertTrue(screen.btnConfirm.isEnabled());
        // The letters-only abcdef is turned down on the device with the prompt toast and nothing
        // reaches the server, as the still-null password shows; abc123, with letters and digits,
        // is accepted.
        click(screen.btnConfirm);
        assertEquals(screen.getString(R.string.app_register_password_prompt), latestToast());
        assertNull(me().password);

        screen.etPassword.setText("abc123");
        click(screen.btnConfirm);
        // Saving is asynchronous, so the test waits for the screen to close before reading the
        // server record.
        await(screen::isFinishing);
        assertEquals("abc123", me().password);
        // The app's cached profile is updated as well, not only the server record.
        assertTrue(SelfInfoProxy.getInstance().infoBean.isSet_password());
    }

    @Test
    public void setPasswordServerErrorToastsAndStays() {
        login("device-alice");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        screen.etPassword.setText("abc123");
        click(screen.btnConfirm);
        // Here alice keeps her seeded password, so the server refuses and its own message becomes
        // the toast while the screen stays open.
        await(() -> "the password is already set".equals(latestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksTheNewOneAndTheOldOne() {
        login("device-alice");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        screen.oldPasswordEdit.setText("wrong1");
        // Confirm needs both fields filled before it is enabled.
        assertFalse(screen.confirmButton.isEnabled());
        screen.newPasswordEdit.setText("short");
        assertTrue(screen.confirmButton.isEnabled());
        click(screen.confirmButton);
        // short is refused on the device with the new-password prompt before the old password is
        // ever sent.
        assertEquals(screen.getString(R.string.app_change_password_password_new_prompt), latestToast());

        screen.newPasswordEdit.setText("newpass1");
        click(screen.confirmButton);
        // With a well-formed new password the request goes out and the server's text for the wrong
        // old password is shown.
        await(() -> "wrong old password".equals(latestToast()));
        // alice123 is the stored old password, so this attempt goes through and the server now
        // holds newpass1.
        screen.oldPasswordEdit.setText("alice123");
        click(screen.confirmButton);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_change_password_success), latestToast());
        assertEquals("newpass1", me().password);
    }

    @Test
    public void linkAccountStripsSpacesChecksAndBindsTheName() {
        login("device-guest");
        LinkAccountActivity screen = Robolectric.buildActivity(LinkAccountActivity.class).setup().get();
        screen.etUsername.setText("b-b");
        screen.etPassword.setText("pass12");
        click(screen.btnLink);
        // A name with a hyphen is rejected locally with the wrong-account toast.
        assertEquals(screen.getString(R.string.app_register_wrong_account), latestToast());
        screen.etUsername.setText("bob 12");
        screen.etPassword.setText("123456");
        click(screen.btnLink);
        // bob 12 passes the name check, so the digits-only password is what draws the prompt
        // toast.
        assertEquals(screen.getString(R.string.app_register_password_prompt), latestToast());

        screen.etUsername.setText("Ali ce");
        screen.etPassword.setText("pass12");
        click(screen.btnLink);
        // Once its space is stripped this name clashes with an existing account, and the server's
        // message is shown.
        await(() -> "the account name is taken".equals(latestToast()));
        screen.etUsername.setText("bob 12");
        click(screen.btnLink);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_link_account_success), latestToast());
        // The space in bob 12 is removed before binding: bob12 lands on both the server and the
        // cached profile.
        assertEquals("bob12", me().user_name);
        assertEquals("bob12", SelfInfoProxy.getInstance().infoBean.getUser_name());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A settings screen built after linking treats the account as having a password: the
        // set-password row is hidden and the change-password row is shown.
        assertEquals(View.GONE, settings.setPasswordLayout.getVisibility());
        assertEquals(View.VISIBLE, settings.changePasswordLayout.getVisibility());
    }

    @Test
    public void forgetPasswordSendsACodeAndResetsWithIt() {
        login("device-guest");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The screen opens in phone mode, so the email field starts hidden.
        assertEquals(View.GONE, screen.etEmail.getVisibility());
        screen.etPhone.setText("2380013800");
        click(screen.ctvCode);
        // This number is refused on the device with the wrong-phone toast, before any code is
        // requested.
        assertEquals(screen.getString(R.string.app_forget_password_wrong_phone), latestToast());

        click(screen.tvEmail);
        // tvEmail switches to email mode, swapping which of the two inputs is visible.
        assertEquals(View.VISIBLE, screen.etEmail.getVisibility());
        assertEquals(View.GONE, screen.etPhone.getVisibility());
        screen.etEmail.setText("alice@");
        click(screen.ctvCode);
        // alice@ has no domain and is refused locally.
        assertEquals(screen.getString(R.string.app_forget_password_wrong_email), latestToast());
        screen.etEmail.setText("alice@example.com");
        click(screen.ctvCode);
        await(() -> !screen.ctvCode.isEnabled());
        // After a successful code request the button is disabled and shows a countdown starting at
        // 60s.
        assertEquals("60s", screen.ctvCode.getText().toString());

        screen.etCode.setText("0");
        screen.etPassword.setText("reset99");
        assertTrue(screen.btnConfirm.isEnabled());
        click(screen.btnConfirm);
        // Code 0 does not match the one sent, so the server's error toast appears and the screen
        // stays open.
        await(() -> "wrong verification code".equals(latestToast()));
        // AccountApi.sentCode reads the code the test server recorded for that address.
        screen.etCode.setText(AccountApi.sentCode(server, "alice@example.com"));
        click(screen.btnConfirm);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_change_password_success), latestToast());
        // The reset lands on user 1, the owner of that address, even though the app is signed in
        // as the guest.
        assertEquals("reset99", server.userById(1).password);
    }

    @Test
    public void forgetPasswordLoginClosesAndServiceOpensThePage() {
        login("device-guest");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        click(screen.tvService);
        // The service link starts an activity whose data string is the service chat page.
        assertEquals("https://service.example.com/chat", shadowOf(screen).getNextStartedActivity().getDataString());
        click(screen.tvLogin);
        // The login link only closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerShowsBothTabsInsideTheWindow() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits for layout to settle so window positions and the decor height are real values.
        await(() -> !screen.phoneTab.isLayoutRequested());
        int windowHeight = screen.getWindow().getDecorView().getHeight();
        for (View tab : new View[] {screen.emailTab, screen.phoneTab}) {
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // Each tab's bottom edge must lie within the decor view's height; on failure the
            // message gives the tab's top y and the window height.
            assertTrue(at[1] + " of " + windowHeight, at[1] + tab.getHeight() <= windowHeight);
        }
        click(screen.emailTab);
        assertTrue(screen.isEmailMode);
    }

    @Test
    public void registerTabsCodeRowAndInviteHintFollowTheConfig() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(screen.isEmailMode);
        assertEquals(View.VISIBLE, screen.emailTab.getVisibility());
        assertEquals(View.VISIBLE, screen.codeLayout.getVisibility());
        // Under the seeded config registration opens in phone mode with both tabs, the code row
        // shown and the invite code marked optional.
        assertEquals(screen.getString(R.string.app_register_invite_code_prompt_optional), screen.inviteCodeInput.getHint().toString());

        // Turning off phone registration and email verification while forcing invites changes a
        // newly built screen: email mode only, no code row, and the required invite hint.
        config("{is_phone_register: false, is_email_verify: false, is_invite_force: true}");
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(screen.isEmailMode);
        assertEquals(View.GONE, screen.phoneTab.getVisibility());
        assertEquals(View.GONE, screen.codeLayout.getVisibility());
        assertEquals(screen.getString(R.string.app_register_invite_code_prompt), screen.inviteCodeInput.getHint().toString());
        screen.emailInput.setText("new@example.com");
        screen.passwordInput.setText("newpass1");
        // With invites forced, an email and a password are not enough; register is enabled only
        // once an invite code is typed.
        assertFalse(screen.registerButton.isEnabled());
        screen.inviteCodeInput.setText("ALICE1");
        assertTrue(screen.registerButton.isEnabled());
    }

    @Test
    public void registerByEmailLogsInTheNewAccountLinkedToItsInviter() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen.emailTab);
        screen.emailInput.setText("new@example.com");
        click(screen.sendCodeButton);
        await(() -> !screen.sendCodeButton.isEnabled());
        screen.codeInput.setText(AccountApi.sentCode(server, "new@example.com"));
        screen.passwordInput.setText("newpass1");
        // ALICE1 belongs to user 1, so the new account's inviter_id becomes 1.
        screen.inviteCodeInput.setText("ALICE1");
        click(screen.registerButton);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_register_success), latestToast());
        User created = me();
        assertEquals("new@example.com", created.email);
        assertEquals(1, created.inviter_id);
        // The cached profile switches to the new account asynchronously, hence the wait.
        await(() -> SelfInfoProxy.getInstance().infoBean.getId() == created.id);

        // After restartProcess and a fresh SplashActivity run, the profile loaded once InitManager
        // is initialized must again be the new account, so the sign-in survives the restart.
        AppTest.restartProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> InitManager.getInstance().initialized);
        assertEquals(created.id, SelfInfoProxy.getInstance().infoBean.getId());
    }

    @Test
    public void registerHonoursTheMailFilter() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen.emailTab);
        screen.emailInput.setText("x@other.com");
        screen.codeInput.setText("1");
        screen.passwordInput.setText("newpass1");
        // The filter is read at tap time, so setting it after the form is filled still applies.
        // Mode 1 with example.com rejects other.com, so mode 1 admits only listed domains, and the
        // toast names the domain as typed.
        config("{mail_filter_mode: 1, mail_filter_list: ['example.com']}");
        click(screen.registerButton);
        assertEquals("Registration with @other.com addresses is not allowed", latestToast());
        config("{mail_filter_mode: 2}");
        screen.emailInput.setText("x@Example.com");
        click(screen.registerButton);
        assertEquals("Registration with @Example.com addresses is not allowed", latestToast());
    }

    @Test
    public void registerClipboardFillsTheInviteFieldOnFirstFocusOnly() {
        login("device-guest");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is placed on the clipboard before the screen opens.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "ALICE1"));
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        // The first window-focus gain copies the clip into the invite field.
        controller.windowFocusChanged(true);
        assertEquals("ALICE1", controller.get().inviteCodeInput.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "OTHER"));
        // Losing and regaining focus with a different clip leaves the field as it was, so the
        // paste happens once per screen.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("ALICE1", controller.get().inviteCodeInput.getText().toString());
    }

    private RegisterByThirdActivity third(Bundle bundle) {
        // Wraps the given extras, taken from the activity's own bundle factories, in an intent for
        // RegisterByThirdActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByThirdActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(RegisterByThirdActivity.class, intent).setup().get();
    }

    private static Intent loginIntent(RegisterByThirdActivity screen) {
        // Waits until the screen has started another activity. Peeking leaves the intent queued
        // for the get that follows.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void registerByThirdSkipsTheInviteAndTheTokenLogsIn() {
        login("device-guest");
        // Created with no extras, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(RegisterByThirdActivity.class).create().get().isFinishing());
        RegisterByThirdActivity screen = third(RegisterByThirdActivity.phoneCodeBundle("13800138000"));
        // A first back press only shows the press-again toast and keeps the screen open.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(screen.getString(R.string.common_click_back), latestToast());
        assertFalse(screen.isFinishing());

        // Skipping the invite registers the phone account and passes its token to
        // LoginThroughMailActivity as an extra.
        click(screen.tvSkip);
        Intent login = loginIntent(screen);
        String token = login.getStringExtra(LoginThroughMailActivity.EXTRA_TOKEN);
        assertEquals("13800138000", server.userByToken(token).phone);
        // Running that login screen with the intent saves the token, loads the profile for that
        // phone number and opens MainActivity.
        LoginThroughMailActivity loginScreen = Robolectric.buildActivity(LoginThroughMailActivity.class, login).setup().get();
        await(loginScreen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, AppProxy.getInstance().appSettings.getToken());
        assertEquals("13800138000", SelfInfoProxy.getInstance().infoBean.getPhone());
    }

    @Test
    public void registerByThirdWithForcedInviteHidesSkipAndNeedsACode() {
        login("device-guest");
        config("{is_invite_force: true}");
        // With invites forced the skip link is hidden and register stays disabled until a code is
        // typed; a Google sign-in bundle is used here.
        RegisterByThirdActivity screen = third(RegisterByThirdActivity.googleBundle("google-sub-1"));
        assertEquals(View.GONE, screen.tvSkip.getVisibility());
        assertFalse(screen.btnRegister.isEnabled());
        screen.etInviteCode.setText("ALICE1");
        click(screen.btnRegister);
        String token = loginIntent(screen).getStringExtra(LoginThroughMailActivity.EXTRA_TOKEN);
        assertEquals(1, server.userByToken(token).inviter_id);
    }
}
