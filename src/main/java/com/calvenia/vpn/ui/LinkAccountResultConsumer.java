/*
 * Ends a successful account link: it shows the success toast, then closes the linking screen. It
 * does the same for any result and any mode.
 */
package com.calvenia.vpn.ui;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

/**
 * A linked account: the success toast, and the screen closes.
 */
public final class LinkAccountResultConsumer implements Consumer {

    public final LinkAccountActivity activity;
    public final int mode;

    public LinkAccountResultConsumer(LinkAccountActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void accept(Object result) {
        CentralHub.get(IToast.class).showSuccess(R.string.app_link_account_success);
        // The toast is queued before the screen closes, and the registered service shows it with
        // the application context, so it stays after the screen is gone.
        activity.finish();
    }
}
