/*
 * Reacts to the outcome of a password-reset step on ForgetPasswordActivity, with the action chosen
 * by the mode fixed at construction. Modes 0 and 1 reset the activity's ctvCode view. Mode 2, and
 * every other value, shows the change-password success toast and closes the activity.
 */
package com.calvenia.vpn.ui;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

public final class ForgetPasswordResultConsumer implements Consumer {

    public final int mode;
    public final ForgetPasswordActivity activity;

    public ForgetPasswordResultConsumer(ForgetPasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        // The incoming result is ignored, so only mode decides what happens.
        switch (mode) {
            case 0:
                activity.ctvCode.reset();
                break;

            case 1:
                activity.ctvCode.reset();
                break;

            case 2:
                CentralHub.get(IToast.class).showSuccess(R.string.app_change_password_success);
                activity.finish();
                break;

            default:
                CentralHub.get(IToast.class).showSuccess(R.string.app_change_password_success);
                activity.finish();
                break;
        }
    }
}
