package com.calvenia.centralhub.services;

/**
 * Short messages to the user.
 */
public interface IToast {

    void show(int resId);

    void show(CharSequence text);

    void showSuccess(int resId);

    /** The server's message for a refused request, else a network-error text. */
    void showError(Throwable throwable);
}
