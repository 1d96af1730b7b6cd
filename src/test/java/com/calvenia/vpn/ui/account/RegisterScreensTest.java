package com.calvenia.vpn.ui.account;

import static com.calvenia.vpn.ui.account.PasswordScreensTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.calvenia.stub.AccountApi;
import com.calvenia.stub.User;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.login.LoginThroughMailActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Register by email or phone, and through a third party's sign-in. */
public class RegisterScreensTest extends AppTest {

    private void config(String key, Object value) {
        JsonObject config = server.seed.getAsJsonObject("config");
        if (value instanceof Boolean) {
            config.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            config.addProperty(key, (Number) value);
        } else {
            JsonArray list = new JsonArray();
            list.add((String) value);
            config.add(key, list);
        }
        CommonRepository.getInstance().loadApiConfig().blockingGet();
    }

    private User account(String token) {
        return server.userByToken(token);
    }

    @Test
    public void tabsCodeRowAndInviteHintFollowTheConfig() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(screen.isEmailMode);
        assertEquals(View.VISIBLE, screen.emailTab.getVisibility());
        assertEquals(View.VISIBLE, screen.codeLayout.getVisibility());
        assertEquals(screen.getString(R.string.app_register_invite_code_prompt_optional), screen.inviteCodeInput.getHint().toString());

        config("is_phone_register", false);
        config("is_email_verify", false);
        config("is_invite_force", true);
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(screen.isEmailMode);
        assertEquals(View.GONE, screen.phoneTab.getVisibility());
        assertEquals(View.GONE, screen.codeLayout.getVisibility());
        assertEquals(screen.getString(R.string.app_register_invite_code_prompt), screen.inviteCodeInput.getHint().toString());
        screen.emailInput.setText("new@example.com");
        screen.passwordInput.setText("newpass1");
        assertFalse(screen.registerButton.isEnabled());
        screen.inviteCodeInput.setText("ALICE1");
        assertTrue(screen.registerButton.isEnabled());
    }

    @Test
    public void emailRegistrationLogsInTheNewAccountLinkedToItsInviter() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(screen.emailTab);
        screen.emailInput.setText("new@example.com");
        click(screen.sendCodeButton);
        await(() -> !screen.sendCodeButton.isEnabled());
        screen.codeInput.setText(AccountApi.sentCode(server, "new@example.com"));
        screen.passwordInput.setText("newpass1");
        screen.inviteCodeInput.setText("ALICE1");
        click(screen.registerButton);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_register_success), latestToast());
        User created = account(AppProxy.getInstance().appSettings.getToken());
        assertEquals("new@example.com", created.email);
        assertEquals(1, created.inviter_id);
        await(() -> SelfInfoProxy.getInstance().infoBean.getId() == created.id);
    }

    @Test
    public void registrationErrors() {
        login("device-guest");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.phoneInput.setText("13800138000");
        screen.codeInput.setText("1");
        screen.passwordInput.setText("newpass1");
        click(screen.registerButton);
        await(() -> "wrong verification code".equals(latestToast()));
        screen.passwordInput.setText("newpass");
        click(screen.registerButton);
        assertEquals(screen.getString(R.string.app_register_password_prompt), latestToast());

        click(screen.emailTab);
        screen.emailInput.setText("x@other.com");
        screen.codeInput.setText("1");
        screen.passwordInput.setText("newpass1");
        config("mail_filter_list", "example.com");
        config("mail_filter_mode", 1);
        click(screen.registerButton);
        assertEquals("Registration with @other.com addresses is not allowed", latestToast());
        config("mail_filter_mode", 2);
        screen.emailInput.setText("x@Example.com");
        click(screen.registerButton);
        assertEquals("Registration with @Example.com addresses is not allowed", latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void clipboardFillsTheInviteFieldOnFirstFocusOnly() {
        login("device-guest");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "ALICE1"));
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        controller.windowFocusChanged(true);
        assertEquals("ALICE1", controller.get().inviteCodeInput.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "OTHER"));
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("ALICE1", controller.get().inviteCodeInput.getText().toString());
    }

    private RegisterByThirdActivity third(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByThirdActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(RegisterByThirdActivity.class, intent).setup().get();
    }

    @Test
    public void thirdPartySkipRegistersAndTheTokenLogsIn() {
        login("device-guest");
        assertTrue(Robolectric.buildActivity(RegisterByThirdActivity.class).create().get().isFinishing());
        RegisterByThirdActivity screen = third(RegisterByThirdActivity.phoneCodeBundle("13800138000"));
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(screen.getString(R.string.common_click_back), latestToast());
        assertFalse(screen.isFinishing());

        click(screen.tvSkip);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = shadowOf(screen).getNextStartedActivity();
        String token = login.getStringExtra(LoginThroughMailActivity.EXTRA_TOKEN);
        assertEquals("13800138000", account(token).phone);
        assertEquals(0, account(token).inviter_id);

        LoginThroughMailActivity loginScreen = Robolectric.buildActivity(LoginThroughMailActivity.class, login).setup().get();
        await(loginScreen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, AppProxy.getInstance().appSettings.getToken());
        assertEquals("13800138000", SelfInfoProxy.getInstance().infoBean.getPhone());

        RegisterByThirdActivity again = third(RegisterByThirdActivity.dypnsBundle("13800138000"));
        click(again.btnRegister);
        await(() -> "already registered".equals(latestToast()));
    }

    @Test
    public void thirdPartyForcedInviteHidesSkipAndNeedsACode() {
        login("device-guest");
        config("is_invite_force", true);
        RegisterByThirdActivity screen = third(RegisterByThirdActivity.googleBundle("google-sub-1"));
        assertEquals(View.GONE, screen.tvSkip.getVisibility());
        assertFalse(screen.btnRegister.isEnabled());
        screen.etInviteCode.setText("ALICE1");
        click(screen.btnRegister);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        String token = shadowOf(screen).getNextStartedActivity().getStringExtra(LoginThroughMailActivity.EXTRA_TOKEN);
        assertEquals(1, account(token).inviter_id);
    }
}
