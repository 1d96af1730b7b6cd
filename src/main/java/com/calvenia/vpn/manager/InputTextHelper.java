package com.calvenia.vpn.manager;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;

/**
 * Input reading and the plumbing of the screens' requests.
 */
public final class InputTextHelper {

    private InputTextHelper() {
    }

    /** The trimmed text, or null when there is none. */
    public static String getText(EditText editText) {
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }

    public static boolean isEmpty(EditText editText) {
        return getText(editText) == null;
    }

    /** The single, disposed when the lifecycle reaches the event. */
    public static <T> SingleSubscribeProxy<T> bindLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return single.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, event)));
    }

    /** The single with the loading dialog shown while it runs. */
    public static <T> Single<T> withLoading(Single<T> single) {
        return single.compose(new LoadingSingleTransformer<>());
    }
}
