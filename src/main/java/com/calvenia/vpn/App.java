package com.calvenia.vpn;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.vpn.service.ToastImpl;

/**
 * The application: initialises the utilities and registers the app's services.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        CentralHub.register(IToast.class, new ToastImpl());
    }
}
