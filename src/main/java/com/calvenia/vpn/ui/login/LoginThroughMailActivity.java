/*
 * Completes a login from a token. start launches this screen through RouterImpl with a bundle
 * built by bundleWithToken. onCreate stores the token in AppProxy's settings and then loads the
 * account info through SelfRepository, wrapped by InputTextHelper.withLoading and bound to the
 * lifecycle until ON_DESTROY. On success it opens MainActivity, clearing the task, and finishes;
 * on failure it toasts the error and finishes.
 */
package com.calvenia.vpn.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Logs in with a token that a registration gave: the token is saved, the account's info loaded,
 * and the main screen opens in place of the screens before it.
 */
public class LoginThroughMailActivity extends AppCompatActivity {

    /**
     * The key is prefixed with the class name so it cannot clash with other extras in the same
     * bundle.
     */
    public static final String EXTRA_TOKEN = LoginThroughMailActivity.class.getName() + ".token";

    public static Bundle bundleWithToken(String token) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TOKEN, token);
        return bundle;
    }

    public static void start(Activity activity, Bundle bundle) {
        RouterImpl.getInstance().startActivity(activity,
                new Intent(activity, LoginThroughMailActivity.class).putExtras(bundle), null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is stored before the info request is subscribed; a missing extra passes null
        // to setToken.
        AppProxy.getInstance().appSettings.setToken(getIntent().getStringExtra(EXTRA_TOKEN));
        InputTextHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        InputTextHelper.withLoading(SelfRepository.getInstance().loadInfo())
                                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe(info -> {
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // pressing back on the main screen does not return to the login screens.
                    startActivity(new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }, e -> {
                    CentralHub.get(IToast.class).showError(e);
                    // Finishing after an error returns the user to the screen that started this
                    // one.
                    finish();
                });
    }
}
