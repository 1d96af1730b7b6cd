package com.calvenia.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ServerConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.stub.StubServer;
import com.calvenia.vpn.manager.init.InitManager;

import common.InitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a stub API server in-process on a free port, seeded from the seed file,
 * with the app pointed at it and its singletons as at a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, "stubs/server/seed.json");
        HttpBuilder.baseUrl = "http://127.0.0.1:" + server.port();
        restartProcess();
    }

    /** The app's singletons as at a cold start; the saved settings stay. */
    public static void restartProcess() {
        InitManager init = InitManager.getInstance();
        init.reset();
        init.initialized = false;
        init.currentTaskIndex = -1;
        ApiConfigProxy.getInstance().config = null;
        ServerConfigProxy.getInstance().serverConfig = new ServerConfigBean();
        SelfInfoProxy.getInstance().infoBean = null;
    }

    @After
    public void stopServer() {
        // Runs what the test left on the main looper, which the next test would drop, so that
        // no repository's event bus is left waiting for a message it posted.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Starts the app's own init as the seeded device and waits until it has run. */
    public void login(String deviceId) {
        Utils.getApp().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("device_id", deviceId).commit();
        InitHelper.prepare(InitManager.getInstance().initState);
        InitManager.getInstance().startTask(0);
        await(() -> InitManager.getInstance().initialized);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s; last toast: " + latestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
