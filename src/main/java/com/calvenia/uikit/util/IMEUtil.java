package com.calvenia.uikit.util;

import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Tells a window's listener how high the soft keyboard is. */
public final class IMEUtil {

    public interface ImeListener {
        void onImeChanged(int imeHeight);
    }

    /** Gives the listener the keyboard's height (0 when hidden) on each change of the insets; null stops it. */
    public static void setImeListener(Window window, ImeListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), listener == null ? null : (v, insets) -> {
            listener.onImeChanged(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
    }
}
