/*
 * Finishes creating a new account after a phone-code, Dypns or Google sign-in, with an optional or
 * mandatory invite code. A caller puts one parcelled bean in the intent extras using
 * phoneCodeBundle, dypnsBundle or googleBundle. loadRegisterBean, run from initArgs and again from
 * onNewIntent, picks that bean into registerBean, or finishes the screen when none is found.
 * initView reads the config flag that makes the invite code mandatory and sets up the skip link,
 * the hint and the register button to match. Either click calls register, which sends a
 * RegisterRequest for the bean's type and, on success, opens LoginThroughMailActivity with the
 * returned token.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.RegisterRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.ui.login.LoginThroughMailActivity;
import com.calvenia.vpn.util.ClipboardUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Phone Google Dypns 绑定新账号
 *
 */
public class RegisterByThirdActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Hidden when the invite code is mandatory, because skipping sends a null code.
     */
    public TextView tvSkip;
    public EditText etInviteCode;
    public Button btnRegister;
    /**
     * Set only by loadRegisterBean to one of the three bean subclasses; its runtime class picks
     * the request type in register.
     */
    public BaseRegisterBean registerBean;
    /**
     * Read from the config in initView; it is false when no config is loaded.
     */
    public boolean inviteCodeRequired;
    /**
     * Makes onWindowFocusChanged read the clipboard only on the first focus gain of this instance.
     */
    public boolean clipboardChecked = false;

    /**
     * Each key is prefixed with the class name so it cannot clash with other extras;
     * loadRegisterBean looks them up in the order phone code, Google, Dypns.
     */
    public static final String PHONE_CODE_KEY = RegisterByThirdActivity.class.getName() + ".phonecode";
    public static final String DYPNS_KEY = RegisterByThirdActivity.class.getName() + ".dypns";
    public static final String GOOGLE_KEY = RegisterByThirdActivity.class.getName() + ".google";

    /**
     * Empty marker type that lets registerBean hold any of the three beans so register can branch
     * on instanceof.
     */
    public abstract static class BaseRegisterBean {

    }

    /**
     * Carries the phone number given to phoneCodeBundle as a single parcelled string.
     */
    public static class PhoneCodeRegisterBean extends BaseRegisterBean implements Parcelable {

        public final String value;

        public PhoneCodeRegisterBean(String value) {
            this.value = value;
        }

        /**
         * Reads back the one string that writeToParcel writes; the two must stay in the same order
         * if fields are ever added.
         */
        public PhoneCodeRegisterBean(Parcel in) {
            value = in.readString();
        }

        /**
         * Lets BundleCompat.getParcelable rebuild the bean from the intent extras.
         */
        public static final Creator<PhoneCodeRegisterBean> CREATOR = new Creator<PhoneCodeRegisterBean>() {
            @Override
            public PhoneCodeRegisterBean createFromParcel(Parcel in) {
                return new PhoneCodeRegisterBean(in);
            }

            @Override
            public PhoneCodeRegisterBean[] newArray(int size) {
                return new PhoneCodeRegisterBean[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(value);
        }
    }

    /**
     * Same shape as the phone-code bean, but a distinct class, so the key and class lookup select
     * a different request type.
     */
    public static class DypnsRegisterBean extends BaseRegisterBean implements Parcelable {

        public final String value;

        public DypnsRegisterBean(String value) {
            this.value = value;
        }

        public DypnsRegisterBean(Parcel in) {
            value = in.readString();
        }

        public static final Creator<DypnsRegisterBean> CREATOR = new Creator<DypnsRegisterBean>() {
            @Override
            public DypnsRegisterBean createFromParcel(Parcel in) {
                return new DypnsRegisterBean(in);
            }

            @Override
            public DypnsRegisterBean[] newArray(int size) {
                return new DypnsRegisterBean[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(value);
        }
    }

    /**
     * value holds the sub string that googleBundle receives.
     */
    public static class GoogleRegisterBean extends BaseRegisterBean implements Parcelable {

        public final String value;

        public GoogleRegisterBean(String value) {
            this.value = value;
        }

        public GoogleRegisterBean(Parcel in) {
            value = in.readString();
        }

        public static final Creator<GoogleRegisterBean> CREATOR = new Creator<GoogleRegisterBean>() {
            @Override
            public GoogleRegisterBean createFromParcel(Parcel in) {
                return new GoogleRegisterBean(in);
            }

            @Override
            public GoogleRegisterBean[] newArray(int size) {
                return new GoogleRegisterBean[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(value);
        }
    }

    /**
     * Each builder returns a fresh Bundle holding only its own bean, meant to be passed as the
     * intent extras this screen reads.
     */
    public static Bundle phoneCodeBundle(String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                PHONE_CODE_KEY,
                new PhoneCodeRegisterBean(phoneNumber)
        );
        return bundle;
    }

    public static Bundle dypnsBundle(String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                DYPNS_KEY,
                new DypnsRegisterBean(phoneNumber)
        );
        return bundle;
    }

    public static Bundle googleBundle(String sub) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                GOOGLE_KEY,
                new GoogleRegisterBean(sub)
        );
        return bundle;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_register_by_third;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    /**
     * Returns false when the base setup fails or no bean is found; in the second case
     * loadRegisterBean has already called finish.
     */
    @Override
    public final boolean initArgs(@Nullable Bundle savedInstanceState) {
        if (!super.initArgs(savedInstanceState)) {
            return false;
        }
        return loadRegisterBean();
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        tvSkip = findViewById(R.id.tv_skip);
        etInviteCode = findViewById(R.id.et_invite_code);
        btnRegister = findViewById(R.id.btn_register);

        /* 拦截返回键 */
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Toast.makeText(RegisterByThirdActivity.this, R.string.common_click_back, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Add TextWatcher for real-time button state updates
        etInviteCode.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });

        // Obtain invite code required flag from ConfigBean
        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        // A missing config counts as not mandatory, which shows the skip link and the optional
        // hint.
        inviteCodeRequired = configBean != null && configBean.isIs_invite_force();

        // Update UI based on invite code requirement
        tvSkip.setVisibility(inviteCodeRequired ? View.GONE : View.VISIBLE);
        etInviteCode.setHint(inviteCodeRequired ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);

        tvSkip.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        
        // Set initial button state
        updateButtonState();
    }

    /**
     * Registers through the request type matching the loaded bean; a null invite code skips it.
     */
    public final void register(String inviteCode) {
        if (registerBean instanceof PhoneCodeRegisterBean) {
            VerifyRepository repository = VerifyRepository.getInstance();
            Single<String> single = InputTextHelper.withLoading(repository.requestExecutor.execute(
                            new RegisterRequest(repository, ((PhoneCodeRegisterBean) registerBean).value, inviteCode, 0)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<String> proxy = InputTextHelper.bindLifecycle(
                                getLifecycle(),
                                Lifecycle.Event.ON_DESTROY,
                                single
                        );
            // On success the token is wrapped by LoginThroughMailActivity.bundleWithToken and that
            // screen is started; this activity is not finished here.
            proxy
                    .subscribe(
                            token -> {
                                // 验证token
                                Bundle vfyArg = LoginThroughMailActivity.bundleWithToken(token);
                                LoginThroughMailActivity.start(this, vfyArg);
                            },
                            CentralHub.get(IToast.class)::showError
                    );
            return;
        }

        // Same pipeline as the phone-code branch, with type number 1.
        if (registerBean instanceof DypnsRegisterBean) {
            VerifyRepository repository = VerifyRepository.getInstance();
            Single<String> single = InputTextHelper.withLoading(repository.requestExecutor.execute(
                            new RegisterRequest(repository, ((DypnsRegisterBean) registerBean).value, inviteCode, 1)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<String> proxy = InputTextHelper.bindLifecycle(
                                getLifecycle(),
                                Lifecycle.Event.ON_DESTROY,
                                single
                        );
            proxy
                    .subscribe(
                            token -> {
                                // 验证token
                                Bundle vfyArg = LoginThroughMailActivity.bundleWithToken(token);
                                LoginThroughMailActivity.start(this, vfyArg);
                            },
                            CentralHub.get(IToast.class)::showError
                    );
            return;
        }

        // Same pipeline, with type number 3 and the Google sub as the value.
        if (registerBean instanceof GoogleRegisterBean) {
            VerifyRepository repository = VerifyRepository.getInstance();
            Single<String> single = InputTextHelper.withLoading(repository.requestExecutor.execute(
                            new RegisterRequest(repository, ((GoogleRegisterBean) registerBean).value, inviteCode, 3)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<String> proxy = InputTextHelper.bindLifecycle(
                                getLifecycle(),
                                Lifecycle.Event.ON_DESTROY,
                                single
                        );
            proxy
                    .subscribe(
                            token -> {
                                // 验证token
                                Bundle vfyArg = LoginThroughMailActivity.bundleWithToken(token);
                                LoginThroughMailActivity.start(this, vfyArg);
                            },
                            CentralHub.get(IToast.class)::showError
                    );
        }
    }

    /**
     * Update button enabled state based on invite code requirement and input validation
     */
    public final void updateButtonState() {
        // If invite code is required, button should be disabled when input is empty
        // If invite code is not required, button should always be enabled
        boolean shouldEnable = !inviteCodeRequired || !InputTextHelper.isEmpty(etInviteCode);
        btnRegister.setEnabled(shouldEnable);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the interface's default onClick instead of handling it here; the
        // per-view handling is in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before loadRegisterBean, which reads getIntent(); without it the old extras
        // would be read again. If the new extras hold no bean, the screen finishes.
        this.setIntent(intent);
        // 复用 activity, 刷新页面
        loadRegisterBean();
    }

    /**
     * The order decides precedence: extras holding both a phone-code and a Google bean give the
     * phone-code bean. A missing bundle, or one holding none of the three keys, finishes the
     * activity and returns false.
     */
    public final boolean loadRegisterBean() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return false;
        }
        PhoneCodeRegisterBean phoneCodeRegisterBean = BundleCompat.getParcelable(bundle, PHONE_CODE_KEY, PhoneCodeRegisterBean.class);
        if (phoneCodeRegisterBean == null) {
            GoogleRegisterBean googleRegisterBean = BundleCompat.getParcelable(bundle, GOOGLE_KEY, GoogleRegisterBean.class);
            if (googleRegisterBean == null) {
                DypnsRegisterBean dypnsRegisterBean = BundleCompat.getParcelable(bundle, DYPNS_KEY, DypnsRegisterBean.class);
                if (dypnsRegisterBean == null) {
                    finish();
                    return false;
                }
                registerBean = dypnsRegisterBean;
                return true;
            }
            registerBean = googleRegisterBean;
            return true;
        }
        registerBean = phoneCodeRegisterBean;
        return true;
    }

    @Override
    public void onThrottleClick(View v) {
        // Skip sends a null code. Register sends the trimmed text, for example "  AB12 " becomes
        // "AB12", and this can be an empty string when the code is optional.
        final int id = v.getId();
        if (id == R.id.tv_skip) {
            // Skip to register with null invite code
            register(null);
        } else if (id == R.id.btn_register) {
            // Register with invite code
            register(etInviteCode.getText().toString().trim());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain counts; a non-null clipboard string replaces the field text,
        // and that also fires the TextWatcher and updates the button.
        if (hasFocus && !clipboardChecked) {
            clipboardChecked = true;
            String clipboardContent = ClipboardUtil.getText();
            if (clipboardContent != null) {
                etInviteCode.setText(clipboardContent);
            }
        }
    }
}
