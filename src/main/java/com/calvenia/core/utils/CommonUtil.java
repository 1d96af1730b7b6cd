package com.calvenia.core.utils;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error reporting: each report is logged and appended to the app's log file, which the settings
 * screen can upload.
 */
public final class CommonUtil {

    private static final String TAG = "App";

    private CommonUtil() {
    }

    public static File getLogFile() {
        return new File(Utils.getApp().getFilesDir(), "app.log");
    }

    public static synchronized void reportError(String message) {
        Log.e(TAG, message);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(getLogFile(), true)) {
            writer.write(time + " E " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file not written", e);
        }
    }
}
