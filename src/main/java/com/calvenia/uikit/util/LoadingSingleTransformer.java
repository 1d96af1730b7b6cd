package com.calvenia.uikit.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.ActivityUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows a loading dialog over the top activity from subscription until the single ends.
 */
public class LoadingSingleTransformer<T> implements SingleTransformer<T, T> {

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        Dialog[] holder = new Dialog[1];
        return upstream
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> holder[0] = show())
                .doFinally(() -> {
                    if (holder[0] != null && holder[0].isShowing()) {
                        holder[0].dismiss();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public static Dialog show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
