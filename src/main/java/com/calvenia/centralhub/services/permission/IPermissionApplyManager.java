/*
 * Offers a default runtime-permission check as a Single, plus a holder for a dialog's content,
 * cancel and confirm texts. The check runs at subscription: it asks ContextCompat about the
 * application context and either emits Optional.EMPTY, because an Rx item may not be null, or
 * fails.
 */
package com.calvenia.centralhub.services.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;

import io.reactivex.Single;

/** Runtime permissions. */
public interface IPermissionApplyManager {

    /** Succeeds when the permission is held, else fails; it shows no dialogs of its own. */
    default Single<Optional> requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting) {
        return Single.fromCallable(() -> {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                // The error's message is the permission name.
                throw new SecurityException(permission);
            }
            return Optional.EMPTY;
        });
    }

    /** A permission dialog's texts. */
    class PermissionDialogInfo {
        public final String content;
        public final String cancel;
        public final String confirm;

        public PermissionDialogInfo(String content, String cancel, String confirm) {
            this.content = content;
            this.cancel = cancel;
            this.confirm = confirm;
        }
    }
}
