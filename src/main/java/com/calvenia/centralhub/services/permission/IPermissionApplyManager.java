package com.calvenia.centralhub.services.permission;

import com.calvenia.core.Optional;

import io.reactivex.Single;

/** Runtime permissions: the single succeeds when the permission is held and fails otherwise. */
public interface IPermissionApplyManager {

    Single<Optional> requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting);

    /** The texts of a dialog that explains a permission. */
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
