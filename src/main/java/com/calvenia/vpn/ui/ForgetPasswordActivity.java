/*
 * Resets a password by email or by phone number, with a code field and a new-password field shared
 * by both modes. initView binds the views, attaches one text watcher to all four inputs, routes
 * every click to onThrottleClick and starts in phone mode. The code button checks the visible
 * identifier and asks CommonRepository to send a code. The confirm button checks the identifier
 * again, checks the password and posts to one of two endpoints. Each request goes through
 * InputTextHelper.withLoading, is observed on the main thread and is passed to
 * InputTextHelper.bindLifecycle with ON_DESTROY; results go to ForgetPasswordResultConsumer with a
 * tag from 0 to 3, and errors go to ToastErrorConsumer.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordByPhoneBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.util.ValidUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import callback.ToastErrorConsumer;

public class ForgetPasswordActivity extends BaseActivity implements ThrottleClickListener {
    public TextView tvEmail;
    public View vwEmailSelect;
    public TextView tvPhone;
    public View vwPhoneSelect;

    public EditText etEmail;
    public EditText etPhone;
    public EditText etCode;
    public EditText etPassword;
    public CountdownTextView ctvCode;

    public TextView tvLogin;
    public Button btnConfirm;
    public TextView tvService;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_forget_password;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initView(Bundle bundle) {
        super.initView(bundle);
        tvEmail = findViewById(R.id.tv_email);
        vwEmailSelect = findViewById(R.id.vw_email_select);

        tvPhone = findViewById(R.id.tv_phone);
        vwPhoneSelect = findViewById(R.id.vw_phone_select);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        ctvCode = findViewById(R.id.ctv_code);

        tvLogin = findViewById(R.id.tv_login);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvService = findViewById(R.id.tv_service);

        // This listener runs once: it removes itself on the first layout pass and then sets the
        // phone tab's top margin to 28, so later layouts do not apply the margin again.
        tvPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewUtils.setMarginTop(tvPhone, 28.f);
            }
        });
        // Any of the four fields recomputes the confirm button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        };
        // All four inputs share the watcher, so typing in the hidden identifier field also
        // triggers a recompute. This does no harm because updateConfirmButton reads only the
        // fields for the current mode.
        etEmail.addTextChangedListener(watcher);
        etPhone.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);

        tvEmail.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        ctvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvService.setOnClickListener(this);

        // force is needed here because emailMode starts as false. Without it, setEmailMode(false)
        // would return early, and the tabs would never be styled and the button would never be
        // computed.
        setEmailMode(false, true);
    }

    //mode: true-Email,false-Phone
    public boolean emailMode;

    public static final int DEFAULT_FLAG = 0x0;

    /**
     * This returns early when the mode is unchanged unless force is set. The selected tab gets
     * 22dip black text, a visible underline and a visible input; the other tab gets 18dip
     * third-text colour and has its underline and input set to GONE. Hidden inputs keep their
     * text. The method ends by recomputing the button because the set of required fields has
     * changed.
     */
    public final void setEmailMode(boolean mode, boolean force) {
        if (emailMode == mode && !force) {
            return;
        }
        emailMode = mode;
        if (emailMode) {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tvEmail.setTextColor(Color.BLACK);
            vwEmailSelect.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);

            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            vwPhoneSelect.setVisibility(View.GONE);
            etPhone.setVisibility(View.GONE);
        } else {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            vwEmailSelect.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);

            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tvPhone.setTextColor(Color.BLACK);
            vwPhoneSelect.setVisibility(View.VISIBLE);
            etPhone.setVisibility(View.VISIBLE);
        }
        updateConfirmButton();
    }

    /**
     * The button is enabled only when the current identifier, the code and the password are all
     * non-empty. For example, in email mode with an email and a password but no code, it stays
     * disabled. This checks only emptiness; format checks happen on click.
     */
    public final void updateConfirmButton() {
        boolean enable;
        if (emailMode) {
            enable = !InputTextHelper.isEmpty(etEmail)
                    && !InputTextHelper.isEmpty(etCode)
                    && !InputTextHelper.isEmpty(etPassword);
        } else {
            enable = !InputTextHelper.isEmpty(etPhone)
                    && !InputTextHelper.isEmpty(etCode)
                    && !InputTextHelper.isEmpty(etPassword);
        }
        btnConfirm.setEnabled(enable);
    }

    @Override
    public void onThrottleClick(View v) {
        // The tab clicks pass force=false, so tapping the tab that is already selected does
        // nothing.
        if (v.getId() == R.id.tv_email) {
            setEmailMode(true, false);
            return;
        }
        if (v.getId() == R.id.tv_phone) {
            setEmailMode(false, false);
            return;
        }
        // The lifecycle is fetched once and bound to whichever of the four requests below is sent.
        Lifecycle lifecycle = getLifecycle();
        if (v.getId() == R.id.ctv_code) {
            if (emailMode) {
                String email = InputTextHelper.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }
                // Tag 0 marks an email code request to the result consumer; the phone branch uses
                // tag 1.
                InputTextHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(CommonRepository.getInstance().sendEmailCode(email))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new ForgetPasswordResultConsumer(this, 0),
                                new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            } else {
                // Spaces are removed before matching, so "1 2345 678 901" becomes "12345678901"
                // and passes. The pattern needs a leading 1 followed by exactly ten more digits,
                // so a "+" prefix or a twelfth digit fails.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }
                InputTextHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(CommonRepository.getInstance().sendPhoneCode(phone))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new ForgetPasswordResultConsumer(this, 1),
                                new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            }
        } else if (v.getId() == R.id.tv_login) {
            // This closes the screen; it does not open a new login screen.
            finish();
        } else if (v.getId() == R.id.btn_confirm) {
            if (emailMode) {
                String email = InputTextHelper.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }
                // The code is not checked here; only its emptiness is enforced, and only through
                // the button state. The password must pass ValidUtil.isValidPassword, or a prompt
                // toast is shown and no request is sent.
                String code = InputTextHelper.getText(etCode);
                String password = InputTextHelper.getText(etPassword);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }
                HashMap map = new HashMap<>();
                map.put("email", email);
                map.put("password", password);
                // The null check keeps verify_code out of the params when getText yields null;
                // email and password are always sent.
                if (code != null) {
                    map.put("verify_code", code);
                }
                // Email reset posts to findPassword, parses the result as FindPasswordBean and
                // reports it with tag 2.
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPassword");
                builder.params = map;
                InputTextHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(builder.request(FindPasswordBean.class))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new ForgetPasswordResultConsumer(this, 2),
                                new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            } else {
                // The same space stripping and phone pattern as the code request apply here, so a
                // number that could request a code also passes here.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }
                String code = InputTextHelper.getText(etCode);
                String password = InputTextHelper.getText(etPassword);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }
                HashMap map = new HashMap<>();
                map.put("phone", phone);
                map.put("password", password);
                if (code != null) {
                    map.put("verify_code", code);
                }
                // Phone reset posts to findPasswordByPhone, parses the result as
                // FindPasswordByPhoneBean and reports it with tag 3.
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPasswordByPhone");
                builder.params = map;
                InputTextHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(builder.request(FindPasswordByPhoneBean.class))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new ForgetPasswordResultConsumer(this, 3),
                                new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            }
        } else if (v.getId() == R.id.tv_service) {
            RouterImpl.getInstance().openService();
        }
    }
}
