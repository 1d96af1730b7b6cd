package com.calvenia.vpn.service;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;

import io.reactivex.Single;

/** Checks that a permission is held; it shows no dialogs of its own. */
public class PermissionApplyManagerImpl implements IPermissionApplyManager {

    @Override
    public Single<Optional> requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting) {
        return Single.fromCallable(() -> {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(permission);
            }
            return Optional.EMPTY;
        });
    }
}
