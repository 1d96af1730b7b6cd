/*
 * Copies the app name, version name and version code to the clipboard and confirms it with a
 * toast.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;

/**
 * The About screen's logo (0) and version text (1): both copy "name version (code)".
 */
public class AboutClickListener implements View.OnClickListener {

    public final int mode;

    public AboutClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // With version name 1.2 and code 12, the copied text is the app name followed by " 1.2
        // (12)", whatever the mode.
        ClipboardUtils.copyText(v.getContext().getString(R.string.app_name) + " " + AppUtils.getAppVersionName()
                + " (" + AppUtils.getAppVersionCode() + ")");
        CentralHub.get(IToast.class).show(R.string.app_common_copied);
    }
}
