/*
 * Handles a successful password change at the end of an Rx chain: accept ignores the value it is
 * given, shows the success toast through CentralHub's IToast service, then finishes the activity
 * passed in.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

/**
 * A changed password: the success toast, and the screen closes.
 */
public final class SuccessConsumer implements Consumer {

    /**
     * accept finishes this screen.
     */
    public final Activity activity;
    public final int mode;

    public SuccessConsumer(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void accept(Object result) {
        CentralHub.get(IToast.class).showSuccess(R.string.app_change_password_success);
        activity.finish();
    }
}
