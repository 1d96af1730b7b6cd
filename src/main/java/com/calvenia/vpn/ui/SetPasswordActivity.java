/*
 * Lets the user set a password. The confirm button turns on once the field has text. A click
 * checks the text with ValidUtil.isValidPassword, posts it to /api/user/setPassword, passes the
 * response through RepositoryMapper with SelfRepository, and shows a loading state while the
 * request runs. On success the screen closes; failures are shown through the IToast service.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.SetPasswordBean;
import com.calvenia.datacenter.manager.RepositoryMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * 设置免密密码
 *
 */
public class SetPasswordActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_INDEX = 0;
    public EditText etPassword;
    public Button btnConfirm;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_set_password;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        etPassword = findViewById(R.id.et_password);
        btnConfirm = findViewById(R.id.btn_confirm);

        // The button's enabled state is set only here, on each edit, so before the first edit it
        // keeps whatever state the layout gives it.
        etPassword.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        btnConfirm.setEnabled(!InputTextHelper.isEmpty(etPassword));
                    }
                }
        );
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the interface's default onClick; the confirm handling is in
        // onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String password = InputTextHelper.getText(etPassword);
            // A password that fails validation only shows the prompt toast; no request is sent.
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                return;
            }
            SelfRepository repository = SelfRepository.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            params.put("password", password);
            HttpBuilder builder = new HttpBuilder("/api/user/setPassword");
            // The only parameter sent is the password under the key "password".
            builder.params = params;
            Single<SetPasswordBean> request = builder.request(SetPasswordBean.class)
                    .observeOn(AndroidSchedulers.mainThread());
            // The mapped response goes through LoadingSingleTransformer and is moved back to the
            // main thread after flatMap, so finish and the error toast run on the UI thread. The
            // subscription is disposed at ON_DESTROY.
            SingleSubscribeProxy<Object> proxy = InputTextHelper.bindLifecycle(
                    getLifecycle(),
                    Lifecycle.Event.ON_DESTROY,
                    request
                            .flatMap(new RepositoryMapper(repository, 19))
                            .compose(new LoadingSingleTransformer<>())
                            .observeOn(AndroidSchedulers.mainThread())
            );
            proxy
                    .subscribe(
                            ignored -> finish(),
                            CentralHub.get(IToast.class)::showError
                    );
        }
    }
}
