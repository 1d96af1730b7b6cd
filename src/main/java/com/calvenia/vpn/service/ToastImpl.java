/*
 * Shows short toasts posted to the main thread, so any thread may call the service; errors are
 * reported first and then shown by their kind.
 */
package com.calvenia.vpn.service;

import android.widget.Toast;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;

/**
 * The toast service: short toasts on the main thread.
 */
public class ToastImpl implements IToast {

    @Override
    public void show(int resId) {
        show(Utils.getApp().getString(resId));
    }

    @Override
    public void show(CharSequence text) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showSuccess(int resId) {
        // Success toasts look the same as plain ones.
        show(resId);
    }

    @Override
    public void showError(Throwable throwable) {
        CommonUtil.reportError(String.valueOf(throwable));
        // An ApiException shows its own message; any other throwable, such as a network failure,
        // shows the generic network-error string.
        if (throwable instanceof HttpBuilder.ApiException) {
            show(throwable.getMessage());
        } else {
            show(R.string.app_common_network_error);
        }
    }
}
