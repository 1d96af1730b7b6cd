package com.calvenia.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: SplashActivity in Robolectric against the API server at
 * -Dapp.server (default http://127.0.0.1:8080), then prints what the main screen shows.
 * Not part of the test suite; the README runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        HttpBuilder.baseUrl = System.getProperty("app.server", "http://127.0.0.1:8080");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.await(() -> InitManager.getInstance().initialized);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Main screen rows:");
        for (int i = 1; i < main.rowsLayout.getChildCount(); i++) {
            System.out.println("  " + ((TextView) main.rowsLayout.getChildAt(i)).getText());
        }
    }
}
