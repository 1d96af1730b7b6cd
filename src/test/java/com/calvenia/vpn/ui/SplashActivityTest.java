/*
 * Checks the launch screen's init sequence, which is tracked by the InitManager singleton through
 * its initialized flag and currentTaskIndex. A normal start finishes every task, stores a token
 * that matches the server's record of the signed-in user, and starts MainActivity. A token the
 * server refuses is replaced through device login. A network failure toasts the error, leaves the
 * index at 0 and the flag false, and a later start runs the tasks again. A launcher start into a
 * task that is already running finishes at once with the index left at -1.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    @Test
    public void runsTheInitTasksAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test waits on the manager's flag rather than on the screen, because the tasks finish
        // after setup() returns.
        await(() -> InitManager.getInstance().initialized);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(AppProxy.getInstance().appSettings.getToken() != null);
        // The stored token must equal the one the server holds for the user id in SelfInfoProxy.
        assertEquals(AppProxy.getInstance().appSettings.getToken(), server.userById(SelfInfoProxy.getInstance().infoBean.getId()).token);
    }

    @Test
    public void aTokenTheServerRefusesIsDroppedForTheDeviceLogin() {
        // Seeds a token the server won't accept. Passing shows that init ends with the server's
        // current token in its place.
        AppProxy.getInstance().appSettings.setToken("refused");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> InitManager.getInstance().initialized);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(AppProxy.getInstance().appSettings.getToken(), server.userById(SelfInfoProxy.getInstance().infoBean.getId()).token);
    }

    @Test
    public void failedTaskShowsTheErrorAndRunsAgainOnTheNextStart() throws Exception {
        // Stopping the server first makes the first init task fail.
        server.stop();
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> latestToast() != null);
        assertEquals(first.getString(com.airrift.alpha.tool.R.string.app_common_network_error), latestToast());
        // Index 0 shows the run stopped on the first task.
        assertEquals(0, InitManager.getInstance().currentTaskIndex);
        assertFalse(InitManager.getInstance().initialized);

        startServer();
        // A new SplashActivity on the same manager runs the sequence again now that the server is
        // back.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> InitManager.getInstance().initialized);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLauncherStartIntoARunningTaskFinishesAtOnce() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.android.controller.ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcher);
        // Not being task root, with a MAIN/LAUNCHER intent, is the case of a launcher tap while
        // the app's task is already open. Only create() runs, and that is enough to finish.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertEquals(-1, InitManager.getInstance().currentTaskIndex);
    }
}
