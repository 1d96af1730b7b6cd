package com.calvenia.vpn.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.stub.AccountApi;
import com.calvenia.stub.User;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.ChangePasswordActivity;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.SetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Set, change and reset a password; link an account name. */
public class PasswordScreensTest extends AppTest {

    /** A tap past the double-tap guard. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    static void type(EditText field, String text) {
        field.setText(text);
    }

    private User me() {
        return server.userByToken(AppProxy.getInstance().appSettings.getToken());
    }

    @Test
    public void setPasswordSavesItAndTheAccountCountsAsHavingOne() {
        login("device-alice");
        me().password = null;
        SelfRepository.getInstance().loadInfo().blockingGet();
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        assertFalse(screen.btnConfirm.isEnabled());
        type(screen.etPassword, "abcdef");
        assertTrue(screen.btnConfirm.isEnabled());
        click(screen.btnConfirm);
        assertEquals(screen.getString(R.string.app_register_password_prompt), latestToast());
        assertNull(me().password);

        type(screen.etPassword, "abc123");
        click(screen.btnConfirm);
        await(screen::isFinishing);
        assertEquals("abc123", me().password);
        assertTrue(SelfInfoProxy.getInstance().infoBean.isSet_password());
    }

    @Test
    public void setPasswordServerErrorToastsAndStays() {
        login("device-alice");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(screen.etPassword, "abc123");
        click(screen.btnConfirm);
        await(() -> "the password is already set".equals(latestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("alice123", me().password);
    }

    @Test
    public void changePasswordChecksTheNewOneAndTheOldOne() {
        login("device-alice");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen.oldPasswordEdit, "wrong1");
        assertFalse(screen.confirmButton.isEnabled());
        type(screen.newPasswordEdit, "short");
        assertTrue(screen.confirmButton.isEnabled());
        click(screen.confirmButton);
        assertEquals(screen.getString(R.string.app_change_password_password_new_prompt), latestToast());

        type(screen.newPasswordEdit, "newpass1");
        click(screen.confirmButton);
        await(() -> "wrong old password".equals(latestToast()));
        assertFalse(screen.isFinishing());

        type(screen.oldPasswordEdit, "alice123");
        click(screen.confirmButton);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_change_password_success), latestToast());
        assertEquals("newpass1", me().password);
    }

    @Test
    public void linkAccountStripsSpacesChecksAndBindsTheName() {
        login("device-guest");
        LinkAccountActivity screen = Robolectric.buildActivity(LinkAccountActivity.class).setup().get();
        type(screen.etUsername, "b-b");
        type(screen.etPassword, "pass12");
        click(screen.btnLink);
        assertEquals(screen.getString(R.string.app_register_wrong_account), latestToast());
        type(screen.etUsername, "bob 12");
        type(screen.etPassword, "123456");
        click(screen.btnLink);
        assertEquals(screen.getString(R.string.app_register_password_prompt), latestToast());
        assertNull(me().user_name);

        type(screen.etUsername, "Ali ce");
        type(screen.etPassword, "pass12");
        click(screen.btnLink);
        await(() -> "the account name is taken".equals(latestToast()));

        type(screen.etUsername, "bob 12");
        click(screen.btnLink);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_link_account_success), latestToast());
        assertEquals("bob12", me().user_name);
        assertEquals("bob12", SelfInfoProxy.getInstance().infoBean.getUser_name());
    }

    @Test
    public void forgetPasswordSendsACodeAndResetsWithIt() {
        login("device-guest");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        assertFalse(screen.emailMode);
        assertEquals(View.GONE, screen.etEmail.getVisibility());
        type(screen.etPhone, "2380013800");
        click(screen.ctvCode);
        assertEquals(screen.getString(R.string.app_forget_password_wrong_phone), latestToast());

        click(screen.tvEmail);
        assertTrue(screen.emailMode);
        assertEquals(View.VISIBLE, screen.etEmail.getVisibility());
        assertEquals(View.GONE, screen.etPhone.getVisibility());
        type(screen.etEmail, "alice@");
        click(screen.ctvCode);
        assertEquals(screen.getString(R.string.app_forget_password_wrong_email), latestToast());
        type(screen.etEmail, "alice@example.com");
        click(screen.ctvCode);
        await(() -> !screen.ctvCode.isEnabled());
        assertEquals("60s", screen.ctvCode.getText().toString());
        String code = AccountApi.sentCode(server, "alice@example.com");

        type(screen.etCode, "000000".equals(code) ? "111111" : "000000");
        type(screen.etPassword, "reset99");
        assertTrue(screen.btnConfirm.isEnabled());
        click(screen.btnConfirm);
        await(() -> "wrong verification code".equals(latestToast()));
        assertEquals("alice123", server.userById(1).password);

        type(screen.etCode, code);
        click(screen.btnConfirm);
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.app_change_password_success), latestToast());
        assertEquals("reset99", server.userById(1).password);
    }

    @Test
    public void forgetPasswordLoginClosesAndServiceOpensThePage() {
        login("device-guest");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        click(screen.tvService);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://service.example.com/chat", page.getDataString());
        click(screen.tvLogin);
        assertTrue(screen.isFinishing());
    }
}
