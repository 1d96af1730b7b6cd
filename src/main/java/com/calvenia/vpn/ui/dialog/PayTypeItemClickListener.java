/*
 * Handles item clicks in the pay type dialog's list. The row's item is looked up by position in
 * the adapter, passed to the dialog's listener, and then the dialog is dismissed.
 */
package com.calvenia.vpn.ui.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/** A tapped pay method goes to the dialog's listener, and the dialog closes. */
public class PayTypeItemClickListener implements OnItemClickListener {

    public final PayTypeDialog dialog;
    public final int mode;

    public PayTypeItemClickListener(PayTypeDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // The listener runs before dismiss, while the dialog is still showing.
        dialog.listener.onSelected(adapter.getItem(position));
        dialog.dismiss();
    }
}
