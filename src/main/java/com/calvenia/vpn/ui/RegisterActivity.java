/*
 * Builds a sign-up form that registers an account either by email or by phone number, shaped by
 * the ConfigBean held in ApiConfigProxy. initView reads that config once into three requirement
 * flags, attaches text watchers and click listeners, arranges the two tabs and picks the starting
 * mode through setEmailMode. Every text change and every mode switch ends in updateRegisterButton,
 * which enables the button only when the fields the current mode needs are non-empty. Clicks are
 * dispatched by view id in onThrottleClick, which checks formats and then sends a verification
 * code or a RegisterRequest. Each request's result is observed on the main thread and handled by
 * RegisterCallback, or by a toast on error.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RegisterRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.ValidUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import callback.ToastErrorConsumer;

/**
 * Registration screen that can register by email or by phone. The config read in initView decides
 * which tabs show, whether a verification code is needed and whether an invite code is mandatory.
 */
public class RegisterActivity extends BaseActivity implements ThrottleClickListener {

    public TextView emailTab;
    public View emailSelectIndicator;
    public TextView phoneTab;
    public View phoneSelectIndicator;
    public EditText emailInput;
    public EditText phoneInput;
    public ConstraintLayout codeLayout;
    public EditText codeInput;
    public CountdownTextView sendCodeButton;
    public EditText passwordInput;
    public EditText inviteCodeInput;
    public TextView loginLink;
    public Button registerButton;

    public static final int INITIAL_STATE = 0;
    /**
     * Holds the selected tab and starts false. setEmailMode compares against it, so its value
     * decides whether a tab click does anything.
     */
    public boolean isEmailMode;

    public boolean clipboardChecked = false;
    /**
     * These three requirement flags are set once in initView from the config. When there is no
     * config, all three stay false, so the code row is hidden and the invite code is optional.
     */
    public boolean emailVerifyRequired;
    public boolean phoneVerifyRequired;
    public boolean inviteCodeRequired;

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_register;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        emailTab = findViewById(R.id.tv_email);
        emailSelectIndicator = findViewById(R.id.vw_email_select);

        phoneTab = findViewById(R.id.tv_phone);
        phoneSelectIndicator = findViewById(R.id.vw_phone_select);

        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);

        codeLayout = findViewById(R.id.cl_code);
        codeInput = findViewById(R.id.et_code);
        sendCodeButton = findViewById(R.id.ctv_code);
        passwordInput = findViewById(R.id.et_password);
        inviteCodeInput = findViewById(R.id.et_invite_code);

        loginLink = findViewById(R.id.tv_login);

        registerButton = findViewById(R.id.btn_register);

        // The config is read once here, so later changes to it do not update the flags. The
        // register click does read the config again for the mail domain filter.
        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        emailVerifyRequired = configBean != null && configBean.isIs_email_verify();
        phoneVerifyRequired = configBean != null && configBean.isIs_phone_verify();
        inviteCodeRequired = configBean != null && configBean.isIs_invite_force();
        // The hint tells the user whether the invite code is mandatory. The button rule in
        // updateRegisterButton enforces the same choice.
        inviteCodeInput.setHint(inviteCodeRequired ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);

        // Each of the five watchers only recomputes the register button's enabled state. The email
        // and phone watchers react in afterTextChanged, while the code, password and invite
        // watchers react in onTextChanged.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inviteCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // All five clickable views share this activity as their listener, and onThrottleClick
        // tells them apart by view id.
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // There are four layout outcomes. Phone and email both enabled shows both tabs with phone
        // under email. Phone only hides the email tab and anchors phone to the guideline. Email
        // only hides phone and selects email mode. With no config, both tabs show as in the first
        // case.
        if (configBean != null) {
            if (configBean.isIs_phone_register()) {
                phoneTab.setVisibility(View.VISIBLE);
                if (configBean.isIs_email_register()) {
                    emailTab.setVisibility(View.VISIBLE);
                    // The 28dp top margin is applied after the first layout pass. The listener
                    // removes itself on that first call, so the margin is set exactly once, after
                    // the constraint change below has taken effect.
                    phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            phoneTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewUtils.setMarginTop(phoneTab, 28.f);
                        }
                    });

                    // This drops the phone tab's bottom anchor and places it directly under the
                    // email tab with no bottom margin, so the two tabs stack.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                    lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    lp.topToBottom = R.id.tv_email;
                    lp.bottomMargin = 0;
                    phoneTab.setLayoutParams(lp);
                } else {
                    emailTab.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                    // With the email tab gone, the phone tab is pinned above the gl_anchor
                    // guideline. Its 106dp margin is converted to pixels for the screen density,
                    // for example 318px at a density of 3.
                    lp.bottomToTop = R.id.gl_anchor;
                    lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    lp.bottomMargin = SizeUtils.dp2px(106.f);
                    phoneTab.setLayoutParams(lp);
                }
                // force must be true here. isEmailMode starts false, so setEmailMode(false,
                // false) would return early and leave the phone tab unstyled.
                setEmailMode(false, true);
            } else {
                // In this email-only layout, the phone tab is removed from layout and the email
                // tab gets the 28dp top margin directly, with no layout listener.
                phoneTab.setVisibility(View.GONE);
                emailTab.setVisibility(View.VISIBLE);
                ViewUtils.setMarginTop(emailTab, 28.f);
                setEmailMode(true, true);
            }
        } else {
            // With no config, the layout matches the case where both registrations are enabled,
            // and phone mode is selected.
            phoneTab.setVisibility(View.VISIBLE);
            emailTab.setVisibility(View.VISIBLE);
            phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    phoneTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewUtils.setMarginTop(phoneTab, 28.f);
                }
            });

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
            lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            lp.topToBottom = R.id.tv_email;
            lp.bottomMargin = 0;
            phoneTab.setLayoutParams(lp);

            setEmailMode(false, true);
        }
    }

    /**
     * Applies the tab styling and input visibility for one mode. The code row is shown only when
     * the selected mode needs verification. Pass force to redo a full refresh even when
     * the mode is unchanged.
     */
    public final void setEmailMode(boolean isEmailMode, boolean force) {
        // Tapping the tab that is already selected changes nothing, because onThrottleClick passes
        // force as false.
        if (this.isEmailMode == isEmailMode && !force) {
            return;
        }

        this.isEmailMode = isEmailMode;

        // The selected tab is drawn at 22dp in black with its indicator shown. The other tab drops
        // to 18dp in the third-text colour. Only the selected mode's input stays visible.
        if (isEmailMode) {
            emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            emailTab.setTextColor(Color.BLACK);
            emailSelectIndicator.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);

            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            phoneSelectIndicator.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            // The code row follows the flag of the mode being shown. Switching from an email mode
            // that needs verification to a phone mode that does not hides the row but keeps any
            // typed code.
            codeLayout.setVisibility(emailVerifyRequired ? View.VISIBLE : View.GONE);
        } else {
            emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            emailTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            emailSelectIndicator.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);

            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            phoneTab.setTextColor(Color.BLACK);
            phoneSelectIndicator.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(phoneVerifyRequired ? View.VISIBLE : View.GONE);
        }

        // The visible fields have just changed, so the enabled state is recomputed against the new
        // mode's rules.
        updateRegisterButton();
    }

    /**
     * This enables the button when the mode's email or phone field, the password, and any required
     * code or invite code are all non-empty according to InputTextHelper.isEmpty. Format checks
     * only happen on click. For example, in email mode with email verification required, a filled
     * email and password but an empty code gives false, so the button stays disabled.
     */
    public final void updateRegisterButton() {
        if (isEmailMode) {
            registerButton.setEnabled(!InputTextHelper.isEmpty(emailInput) &&
                    (!emailVerifyRequired || !InputTextHelper.isEmpty(codeInput)) &&
                    !InputTextHelper.isEmpty(passwordInput) &&
                    (!inviteCodeRequired || !InputTextHelper.isEmpty(inviteCodeInput)));
        } else {
            registerButton.setEnabled((!InputTextHelper.isEmpty(phoneInput) &&
                    (!phoneVerifyRequired || !InputTextHelper.isEmpty(codeInput)) &&
                    !InputTextHelper.isEmpty(passwordInput) &&
                    (!inviteCodeRequired || !InputTextHelper.isEmpty(inviteCodeInput))));
        }
    }

    @Override
    public void onClick(View v) {
        // This defers to the ThrottleClickListener default implementation. The handling by view id
        // lives in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_email) {
            // Tab clicks pass force as false, so re-selecting the current tab skips the restyle.
            setEmailMode(true, false);
        } else if (id == R.id.tv_phone) {
            setEmailMode(false, false);
        } else if (id == R.id.ctv_code) {
            // The code is sent to whichever identifier the current mode shows. A format failure
            // shows a toast and sends nothing.
            if (isEmailMode) {
                String emailText = InputTextHelper.getText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", emailText)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }

                // The send is wrapped by withLoading and tied to this activity's lifecycle at
                // ON_DESTROY. observeOn places RegisterCallback and the error toast on the main
                // thread.
                InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(CommonRepository.getInstance().sendEmailCode(emailText))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterCallback(this, 0), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            } else {
                // Spaces are removed before matching, so digits typed in groups still pass. The
                // rest must be exactly eleven digits starting with 1. A leading 0 or a twelfth
                // digit fails.
                String phoneText = phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phoneText)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }

                InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(CommonRepository.getInstance().sendPhoneCode(phoneText))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterCallback(this, 1), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            }
        } else if (id == R.id.tv_login) {
            // The login link only closes this screen, so whatever activity is below it in the back
            // stack comes forward.
            finish();
        } else if (id == R.id.btn_register) {
            // 判断是邮箱注册还是手机号注册
            // 邮箱注册
            if (isEmailMode) {
                // The email is checked again here even if a code was already sent, because the
                // field may have been edited since.
                String emailText = InputTextHelper.getText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", emailText)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }

                // The code stays null when email verification is not required, even if the hidden
                // code field still holds text from the other mode.
                String codeText = null;
                if (emailVerifyRequired) {
                    codeText = InputTextHelper.getText(codeInput);
                }

                String passwordText = InputTextHelper.getText(passwordInput);
                // The password rule comes from ValidUtil. It is checked after the email, so a bad
                // email and a bad password together show only the email toast.
                if (!ValidUtil.isValidPassword(passwordText)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }

                // The invite code is read in every case and may be empty when it is optional. The
                // button rule has already made sure it is non-empty when it is required.
                String inviteCodeText = InputTextHelper.getText(inviteCodeInput);

                // 邮箱域名过滤：1 为白名单，2 为黑名单
                ConfigBean configBean = ApiConfigProxy.getInstance().config;
                // Filtering is skipped when there is no config, and any filter mode other than 1
                // or 2 applies no filter.
                if (configBean != null) {
                    switch (configBean.getMail_filter_mode()) {
                        case 1:
                            boolean registrationAllowed = false;
                            String domain = emailText.split("@", 2)[1];
                            for (String mail : configBean.getMail_filter_list()) {
                                if (mail.equalsIgnoreCase(domain)) {
                                    registrationAllowed = true;
									break;
                                }
                            }
							// If no allow-list entry matched, the toast names the rejected domain
							// and no request is sent.
							if (!registrationAllowed) {
                                CentralHub.get(IToast.class).show(I18nUtil.format(getString(R.string.app_register_invalid_email_filter), domain));
                                return;
                            }
                            break;

                        case 2:
                            // The block-list branch stops at the first case-insensitive match.
                            // With an empty list, every domain passes.
                            domain = emailText.split("@", 2)[1];
                            for (String mail : configBean.getMail_filter_list()) {
                                if (mail.equalsIgnoreCase(domain)) {
                                    CentralHub.get(IToast.class).show(I18nUtil.format(getString(R.string.app_register_invalid_email_filter), domain));
                                    return;
                                }
                            }
                            break;
                    }
                }

                // The request carries the email, password, a possibly null code, the invite text
                // and the constant 1. The phone branch passes 0 in that position and a different
                // RegisterCallback value.
                VerifyRepository repository = VerifyRepository.getInstance();
                InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(repository.requestExecutor.execute(
                                new RegisterRequest(repository, emailText, passwordText, codeText, inviteCodeText, 1)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterCallback(this, 3), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            } else {
                // 手机号注册
                String phoneText = phoneInput.getText().toString().replace(" ", "");
                // The phone branch repeats the send-code format check and applies no domain-style
                // filter.
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phoneText)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }

                // As with email, the code is sent only when phone verification is required, and
                // otherwise stays null.
                String codeText = null;
                if (phoneVerifyRequired) {
                    codeText = InputTextHelper.getText(codeInput);
                }

                String passwordText = InputTextHelper.getText(passwordInput);
                if (!ValidUtil.isValidPassword(passwordText)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }

                String inviteCodeText = InputTextHelper.getText(inviteCodeInput);

                // This branch runs the same executor, loading wrapper, lifecycle binding and
                // main-thread observation as the email branch, differing only in the arguments
                // shown.
                VerifyRepository repository = VerifyRepository.getInstance();
                InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(repository.requestExecutor.execute(
                                new RegisterRequest(repository, phoneText, passwordText, codeText, inviteCodeText, 0)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterCallback(this, 2), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only on the first focus gain of this instance. A recreated activity reads the
        // clipboard again. Reading on focus instead of in initView matters because Android 10 and
        // later only let the focused app read the clipboard.
        if (hasFocus && !clipboardChecked) {
            // The flag is set before reading, so a null or empty clipboard still counts as checked
            // and is not retried on later focus gains.
            clipboardChecked = true;
            String clipboardText = ClipboardUtil.getText();
            if (clipboardText != null) {
                // Any non-null clipboard text replaces the invite field, whatever it contains.
                // setText fires the invite watcher, so the register button is recomputed.
                inviteCodeInput.setText(clipboardText);
            }
        }
    }
}
