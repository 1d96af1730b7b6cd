/*
 * Exercises ServerListActivity against the test server's node list: the label dialog, filter tabs,
 * server rows with flags and lock marks, delay testing, the group row that picks the fastest node,
 * and recovery from a failed or outdated load. open() builds the screen and waits for either rows
 * or the tip layout. row() waits until a list position is bound. names() flattens the adapter data
 * into a string that each assertion compares against. The local click idles the main looper after
 * tapping so that queued work runs before anything is checked.
 */
package com.calvenia.vpn.ui.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class ServerListActivityTest extends AppTest {

    @Before
    public void coldStart() {
        // ServersManager and ClashNetManager are process-wide, so without this reset a list or
        // delays from an earlier test would be shown before any load.
        ServersManager.getInstance().servers = null;
        ClashNetManager.getInstance().delays.clear();
    }

    private static ServerListActivity open() {
        ServerListActivity a = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // Either outcome ends the wait: rows in the adapter, or the tip shown when loading fails.
        await(() -> a.serverAdapter.getData().size() > 0 || a.tipLayout.getVisibility() == View.VISIBLE);
        return a;
    }

    private static View row(RecyclerView list, int position) {
        // View holders appear only after a later layout pass, so the position may not be bound
        // yet.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String names(List<ServerBean> rows) {
        StringBuilder names = new StringBuilder();
        for (ServerBean bean : rows) {
            // Type 0 rows end with a colon and others with a comma, and a star marks selection.
            // Asia*:Tokyo,Singapore*,Hong Kong, reads as the selected Asia group row followed by
            // three servers, with Singapore selected.
            names.append(bean.node.name).append(bean.selected ? "*" : "").append(bean.type == 0 ? ":" : ",");
        }
        return names.toString();
    }

    private static void click(View view) {
        view.performClick();
        // One second of looper time lets posted and briefly delayed work from the tap finish
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheLabelsFiltersAndServersAndTheLabelDialogSwitchesLabel() {
        login("device-guest");
        ServerListActivity a = open();
        assertEquals(View.VISIBLE, a.labelLayout.getVisibility());
        assertEquals(View.GONE, a.tipLayout.getVisibility());
        assertEquals("Asia", text(row(a.filterList, 0), R.id.tv_name));
        assertTrue(row(a.filterList, 0).isSelected());
        assertFalse(row(a.filterList, 1).isSelected());
        // The first filter starts selected, and its list is the group row at position 0 followed
        // by Tokyo, Singapore and Hong Kong.
        assertEquals("Asia:Tokyo,Singapore,Hong Kong,", names(a.serverAdapter.getData()));
        // A guest's VIP server shows the lock instead of the selection mark.
        assertEquals(View.VISIBLE, row(a.serverList, 1).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.VISIBLE, row(a.serverList, 3).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, row(a.serverList, 3).findViewById(R.id.iv_select).getVisibility());
        // Tokyo's row uses the app_flag_jp drawable.
        assertEquals(R.drawable.app_flag_jp, flag(row(a.serverList, 1)));

        click(a.labelLayout);
        ServerListLabelDialog dialog = (ServerListLabelDialog) ShadowDialog.getLatestDialog();
        assertTrue(row(dialog.recyclerView, 0).findViewById(R.id.tv_name).isSelected());
        // Picking the second label closes the dialog and rebuilds the filters: Streaming has a
        // single filter, Video, whose rows replace the list.
        click(row(dialog.recyclerView, 1));
        assertFalse(dialog.isShowing());
        await(() -> names(a.serverAdapter.getData()).startsWith("Video:"));
        assertEquals("Streaming", a.viewModel.currentLabel.getValue().name);
        assertEquals("Video", text(row(a.filterList, 0), R.id.tv_name));
        assertEquals(1, a.filterAdapter.getItemCount());
    }

    private static int flag(View row) {
        // Reads back the drawable resource the flag ImageView was set from, through Robolectric's
        // shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flagFallsBackToTheGenericOneAndHidesWithoutACode() {
        login("device-guest");
        ServerListActivity a = open();
        click(row(a.filterList, 1));
        await(() -> names(a.serverAdapter.getData()).equals("America:New York,Toronto,Relay,"));
        assertEquals(R.drawable.app_flag_us, flag(row(a.serverList, 1)));
        // On the America filter New York shows app_flag_us, Toronto falls back to app_flag_xx, and
        // Relay at position 3 has its flag view hidden.
        assertEquals(R.drawable.app_flag_xx, flag(row(a.serverList, 2)));
        assertEquals(View.GONE, row(a.serverList, 3).findViewById(R.id.iv_flag).getVisibility());
    }

    @Test
    public void tappedFilterAndServerAreSelectedAndKeptForTheNextStart() {
        login("device-guest");
        ServerListActivity a = open();
        // Row 3 is the guest's locked server; tapping it changes no selection and saves no node.
        click(row(a.serverList, 3));
        assertEquals("Asia:Tokyo,Singapore,Hong Kong,", names(a.serverAdapter.getData()));
        assertNull(AppProxy.getInstance().appSettings.getSelectedNode());

        // Tapping Tokyo and then Singapore leaves only Singapore selected, marks the Asia group
        // row too, and saves Singapore as the chosen node.
        click(row(a.serverList, 1));
        click(row(a.serverList, 2));
        assertEquals("Asia*:Tokyo,Singapore*,Hong Kong,", names(a.serverAdapter.getData()));
        assertTrue(row(a.serverList, 2).findViewById(R.id.iv_select).isSelected());
        assertFalse(row(a.serverList, 1).findViewById(R.id.iv_select).isSelected());
        assertEquals("Singapore", AppProxy.getInstance().appSettings.getSelectedNode());

        // Switching filter moves the tab selection but leaves the saved server alone.
        click(row(a.filterList, 1));
        await(() -> names(a.serverAdapter.getData()).startsWith("America:"));
        assertTrue(row(a.filterList, 1).isSelected());
        assertFalse(row(a.filterList, 0).isSelected());

        // A new screen reopens on the filter that holds the saved node, with Singapore still
        // selected.
        ServerListActivity next = open();
        assertEquals("Asia*:Tokyo,Singapore*,Hong Kong,", names(next.serverAdapter.getData()));
    }

    @Test
    public void testButtonShowsTestingThenTheDelayOrFailed() {
        login("device-guest");
        ServerListActivity a = open();
        // The tap is made without idling, so every server row can be caught in the testing state
        // -2 before any result arrives.
        a.testButton.performClick();
        for (ServerBean bean : a.serverAdapter.getData().subList(1, 4)) {
            assertEquals(-2, bean.delay);
        }
        // Singapore at position 2 fails with -1, while Tokyo gets a non-negative delay.
        await(() -> a.serverAdapter.getData().get(2).delay == -1 && a.serverAdapter.getData().get(1).delay >= 0);
        // Extra looper time lets the rows rebind with the results before their text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A delay d shows as d followed by ms, so 42 would read 42 ms.
        assertEquals(a.serverAdapter.getData().get(1).delay + " ms", text(row(a.serverList, 1), R.id.tv_delay));
        assertEquals("Failed", text(row(a.serverList, 2), R.id.tv_delay));
        // Other filters' servers were measured too and show it when picked.
        click(row(a.filterList, 1));
        await(() -> names(a.serverAdapter.getData()).startsWith("America:"));
        assertTrue(a.serverAdapter.getData().get(1).delay >= 0);
    }

    @Test
    public void delayStatesAreShownAsTheCodeSays() {
        login("device-guest");
        ServerListActivity a = open();
        // A holder of its own for position 1, bound by hand, so each state can be checked without
        // a real test.
        BaseViewHolder holder = a.serverAdapter.createViewHolder(a.serverList, 1);
        View status = holder.getView(R.id.iv_test_status);
        // The delay codes map as follows: -2 shows Testing with the status icon, -1 shows Failed
        // with the icon, -3 shows blank without it, and 0 or more shows milliseconds without it.
        long[] delays = {-2, -1, -3, 0};
        String[] texts = {"Testing", "Failed", "", "0 ms"};
        boolean[] shown = {true, true, false, false};
        for (int i = 0; i < delays.length; i++) {
            a.serverAdapter.getData().get(1).delay = delays[i];
            a.serverAdapter.onBindViewHolder(holder, 1);
            assertEquals(texts[i], text(holder.itemView, R.id.tv_delay));
            assertEquals(shown[i], status.getVisibility() == View.VISIBLE);
            // Only a row being tested keeps a spinner.
            assertEquals(i == 0, status.getTag() != null);
        }
    }

    @Test
    public void groupRowSelectsTheFastestOrAlertsWhenAllFail() {
        login("device-guest");
        ServerListActivity a = open();
        // A tap on the group row shows the tip dialog while that filter's servers are tested;
        // state 3 marks success and closes the dialog.
        row(a.serverList, 0).performClick();
        assertTrue(a.tipDialog.isShowing());
        await(() -> Integer.valueOf(3).equals(a.viewModel.groupTestState.getValue()));
        assertFalse(a.tipDialog.isShowing());
        // Hong Kong answers too but is locked; Singapore's port is closed.
        assertEquals("Asia*:Tokyo*,Singapore,Hong Kong,", names(a.serverAdapter.getData()));
        assertEquals("Tokyo", AppProxy.getInstance().appSettings.getSelectedNode());

        // Label 1 leads to the Video filter, whose servers all fail. State 2 swaps the tip dialog
        // for an alert with the URL-test failure text, and the saved node stays Tokyo.
        a.viewModel.pickedLabel.setValue(1);
        await(() -> names(a.serverAdapter.getData()).startsWith("Video:"));
        click(row(a.serverList, 0));
        await(() -> Integer.valueOf(2).equals(a.viewModel.groupTestState.getValue()));
        assertFalse(a.tipDialog.isShowing());
        assertTrue(a.alertDialog.isShowing());
        assertEquals(a.getString(R.string.app_server_list_test_url_failed),
                ((TextView) a.alertDialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Tokyo", AppProxy.getInstance().appSettings.getSelectedNode());
    }

    @Test
    public void failedLoadShowsTheTipAndATapLoadsAgain() {
        login("device-guest");
        String token = AppProxy.getInstance().appSettings.getToken();
        AppProxy.getInstance().appSettings.setToken("expired");
        ServerListActivity a = open();
        // An unknown token makes the load fail, giving tipState 1 with the load-failed text and
        // the label bar hidden.
        assertEquals(1, a.viewModel.tipState);
        assertEquals(a.getString(R.string.app_server_list_load_failed), a.tipText.getText().toString());
        assertEquals(View.GONE, a.labelLayout.getVisibility());

        AppProxy.getInstance().appSettings.setToken(token);
        // With the real token back, tapping the tip retries and four rows appear: the group row
        // and three servers.
        click(a.tipLayout);
        await(() -> a.serverAdapter.getData().size() == 4);
        assertEquals(View.GONE, a.tipLayout.getVisibility());

        // A list held too long is loaded again; when that fails it stays, marked outdated.
        ServersManager.getInstance().loadTime = 0;
        // Setting loadTime to 0 makes the cached list as old as it can be, so opening the screen
        // tries a reload. The reload fails on the bad token, giving tipState 4: the outdated text
        // over the four rows still shown.
        AppProxy.getInstance().appSettings.setToken("expired");
        ServerListActivity b = open();
        await(() -> b.viewModel.tipState == 4);
        assertEquals(a.getString(R.string.app_server_list_outdated), b.tipText.getText().toString());
        assertEquals(4, b.serverAdapter.getData().size());

        AppProxy.getInstance().appSettings.setToken(token);
        long before = ServersManager.getInstance().loadTime;
        // A successful retry hides the tip and moves loadTime forward.
        click(b.tipLayout);
        await(() -> b.tipLayout.getVisibility() == View.GONE);
        assertTrue(ServersManager.getInstance().loadTime > before);
        assertNotNull(ServersManager.getInstance().servers);
    }
}
