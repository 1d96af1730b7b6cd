/*
 * Binds an account name and password to the current user. The link button is enabled only when
 * both fields are non-empty. On click, the account is checked against ValidUtil.ACCOUNT_PATTERN
 * and the password against isValidPassword, and then both are posted to /api/user/bindAccount. The
 * response is passed through BindAccountFunction with the username and SelfRepository.
 * LoadingSingleTransformer is applied, and the final result goes to LinkAccountResultConsumer with
 * tag 2, while errors go to ToastErrorConsumer.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.BindAccountBean;
import com.calvenia.datacenter.repository.BindAccountFunction;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.util.ValidUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import callback.ToastErrorConsumer;

public class LinkAccountActivity extends BaseActivity implements ThrottleClickListener {
    public EditText etUsername;
    public EditText etPassword;
    public Button btnLink;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_link_account;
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
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLink = findViewById(R.id.btn_link);

        // Each field has its own watcher, and both call the same static check after every edit.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLinkButton(LinkAccountActivity.this);
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLinkButton(LinkAccountActivity.this);
            }
        });

        btnLink.setOnClickListener(this);
    }

    /**
     * This is static and takes the activity explicitly, so it reads that instance's fields. It
     * enables the button only when neither field is empty; format checks wait until the click.
     */
    public static void updateLinkButton(LinkAccountActivity activity) {
        activity.btnLink.setEnabled(
                !InputTextHelper.isEmpty(activity.etUsername)
                        && !InputTextHelper.isEmpty(activity.etPassword));
    }

    public static final int DEFAULT_FLAG = 0x0;

    @Override
    public void onThrottleClick(View v) {
        // The button is the only view registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.btn_link) {
            // Spaces are removed before matching, and the same stripped value is sent as the
            // account, so "ab cd" is both checked and sent as "abcd".
            String username = etUsername.getText().toString().replace(" ", "");
            // A mismatch shows the wrong-account toast. No request is sent in that case.
            if (!ValidUtil.ACCOUNT_PATTERN.matcher(username).matches()) {
                CentralHub.get(IToast.class).show(R.string.app_register_wrong_account);
                return;
            }
            // The password keeps its spaces and is checked as entered; an invalid one shows the
            // password prompt and stops the request.
            String password = InputTextHelper.getText(etPassword);
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                return;
            }
            // The repository is obtained before the request and handed to BindAccountFunction,
            // which runs on the bind response inside flatMap.
            SelfRepository repository = SelfRepository.getInstance();
            HashMap map = new HashMap<>();
            map.put("account", username);
            map.put("password", password);
            HttpBuilder builder = new HttpBuilder("/api/user/bindAccount");
            builder.params = map;
            // The second observeOn after compose makes sure the consumers run on the main thread,
            // whatever thread the flatMap result or the transformer emits on.
            InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    builder.request(BindAccountBean.class)
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new BindAccountFunction(username, 0, repository))
                            .compose(new LoadingSingleTransformer<>())
                            .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new LinkAccountResultConsumer(this, 2),
                            new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
        }
    }
}
