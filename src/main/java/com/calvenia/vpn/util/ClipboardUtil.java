/*
 * Gives back the text of the clipboard's first item, using the application context from
 * Utils.getApp(). A missing service, an absent or empty clip, and empty text all give null.
 */
package com.calvenia.vpn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

/**
 * Reads the clipboard.
 */
public final class ClipboardUtil {

    /**
     * No instances are made; only the static getText is used.
     */
    private ClipboardUtil() {
    }

    /** The clipboard's text, or null when it holds none. */
    public static String getText() {
        ClipboardManager manager = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, so such items come back as their
        // string form.
        CharSequence text = clip.getItemAt(0).coerceToText(Utils.getApp());
        return TextUtils.isEmpty(text) ? null : text.toString();
    }
}
