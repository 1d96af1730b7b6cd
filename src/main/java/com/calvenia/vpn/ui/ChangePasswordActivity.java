/*
 * Changes the account password. Two text watchers keep the confirm button enabled only while both
 * password fields are non-empty. A throttled click checks the new password locally, then posts the
 * old and new passwords to the update-password endpoint behind a loading indicator. The result is
 * observed on the main thread, and the request is disposed at ON_DESTROY.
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
import com.calvenia.datacenter.http.modules.base.user.beans.UpdatePasswordBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;

import callback.ToastErrorConsumer;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements ThrottleClickListener {

    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public Button confirmButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_change_password;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        oldPasswordEdit = findViewById(R.id.et_password_old);
        newPasswordEdit = findViewById(R.id.et_password_new);
        confirmButton = findViewById(R.id.btn_confirm);
        // Both watchers call the same updateConfirmEnabled, so typing in either field re-evaluates
        // the button from both fields.
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled(ChangePasswordActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled(ChangePasswordActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Delegates to the throttled click handling of ThrottleClickListener
        ThrottleClickListener.super.onClick(view);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String oldPassword = InputTextHelper.getText(oldPasswordEdit);
            String newPassword = InputTextHelper.getText(newPasswordEdit);
            // Only the new password goes through ValidUtil; the old one is sent as typed. A failed
            // check shows a prompt toast and sends nothing.
            if (!ValidUtil.isValidPassword(newPassword)) {
                CentralHub.get(IToast.class).show(R.string.app_change_password_password_new_prompt);
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("new_password", newPassword);
            params.put("old_password", oldPassword);
            HttpBuilder builder = new HttpBuilder("/api/user/updatePassword");
            builder.params = params;
            // withLoading wraps the request before observeOn, and the proxy bound to ON_DESTROY
            // stops delivery if the activity is destroyed first.
            SingleSubscribeProxy proxy = InputTextHelper.bindLifecycle(
                    getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    InputTextHelper.withLoading(builder.request(UpdatePasswordBean.class))
                            .observeOn(AndroidSchedulers.mainThread()));
            // SuccessConsumer receives this activity and the argument 1, and failures are reported
            // through ToastErrorConsumer.
            proxy.subscribe(new SuccessConsumer(this, 1),
                    new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
        }
    }

    /**
     * The button is enabled only when neither field is empty; for example, old password "abc" with
     * an empty new password leaves it disabled.
     */
    public static void updateConfirmEnabled(ChangePasswordActivity activity) {
        activity.confirmButton.setEnabled(!(InputTextHelper.isEmpty(activity.oldPasswordEdit) || InputTextHelper.isEmpty(activity.newPasswordEdit)));
    }
}
