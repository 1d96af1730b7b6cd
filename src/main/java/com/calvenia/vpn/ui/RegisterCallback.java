package com.calvenia.vpn.ui;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.SelfRepository;

import io.reactivex.functions.Consumer;

/**
 * RegisterActivity's results by mode: 0 email code and 1 phone code sent start the countdown;
 * 2 phone and 3 email registered: the new account's token becomes the logged-in one, its info is
 * loaded, and the screen closes with the success toast.
 */
public final class RegisterCallback implements Consumer {

    public final RegisterActivity activity;
    public final int mode;

    public RegisterCallback(RegisterActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void accept(Object result) {
        if (mode == 0 || mode == 1) {
            activity.sendCodeButton.reset();
            return;
        }
        IToast toast = CentralHub.get(IToast.class);
        AppProxy.getInstance().appSettings.setToken((String) result);
        SelfRepository.getInstance().loadInfo().subscribe(info -> {
        }, toast::showError);
        toast.showSuccess(R.string.app_register_success);
        activity.finish();
    }
}
