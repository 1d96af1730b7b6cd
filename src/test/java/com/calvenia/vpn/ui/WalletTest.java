/*
 * Covers the wallet screens for the seeded device-alice account: balance, balance log paging,
 * withdrawal checks and submission, withdrawal orders, invites, rebates, traffic log and messages.
 * The static helpers run the main looper clock while polling and wait out the click throttle
 * before each click. Rows are read through findViewHolderForAdapterPosition, so a row can be
 * checked only once it is bound. Some tests change server data directly, before login or between
 * lifecycle steps, to prove the screens reload it.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.stub.User;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

public class WalletTest extends AppTest {

    /** Waits with the clock running, for the refresh layout's delays and animations. */
    static void waitFor(BooleanSupplier condition) {
        await(() -> {
            // Each poll advances the clock by 50 ms, so delayed posts and animation frames get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits until the list shows its first rows. */
    static RecyclerView rows(RecyclerView list, int count) {
        // Once position count − 1 is bound, the first count rows can be read with view() and
        // text().
        waitFor(() -> list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    static <V extends View> V view(RecyclerView list, int row, int id) {
        // Returns null for an unbound row and then fails, so call rows() first.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) view(list, row, id)).getText().toString();
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String date(String pattern, long time) {
        // Expected dates are formatted in the JVM's default zone and locale, so they match only if
        // the screens use the same ones.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    @Test
    public void walletShowsTheBalanceOnEveryResumeAndOpensDetailAndWithdraw() {
        login("device-alice");
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = controller.get();
        await(() -> "50.00".contentEquals(wallet.balanceView.getText()));
        // Changing the server balance and then pausing and resuming shows the screen fetches it
        // again on resume: 7.5 appears as "7.50".
        server.userById(1).balance = 7.5;
        controller.pause().resume();
        await(() -> "7.50".contentEquals(wallet.balanceView.getText()));
        click(wallet.detailView);
        assertEquals(BalanceDetailActivity.class.getName(), started(wallet));
        click(wallet.withdrawButton);
        assertEquals(WithdrawActivity.class.getName(), started(wallet));
    }

    @Test
    public void balanceLogPagesByLastIdUntilAnEmptyPage() {
        login("device-alice");
        BalanceDetailActivity log = open(BalanceDetailActivity.class);
        rows(log.recyclerView, 2);
        // The first page holds 20 entries. Row 0 is a loss drawn in red, and row 1 a gain in the
        // primary colour.
        assertEquals(20, log.adapter.getItemCount());
        TextView loss = view(log.recyclerView, 0, R.id.tv_amount);
        TextView gain = view(log.recyclerView, 1, R.id.tv_amount);
        assertEquals("-3.50", loss.getText().toString());
        assertEquals(0xFFFF3415, loss.getCurrentTextColor());
        assertEquals("+1.25", gain.getText().toString());
        assertEquals(ContextCompat.getColor(log, R.color.uikit_color_light_primary), gain.getCurrentTextColor());

        log.refreshLayout.autoLoadMore();
        // The second page adds 5 entries, for 25 in all.
        waitFor(() -> log.adapter.getItemCount() == 25);
        // autoLoadMore returns false while the layout is still busy, so the test polls until it
        // starts the third load.
        waitFor(() -> log.refreshLayout.autoLoadMore());
        waitFor(() -> log.refreshLayout.getState() == RefreshState.None);
        // The empty third page ended paging: no further load-more starts.
        assertFalse(log.refreshLayout.autoLoadMore());
        assertEquals(25, log.adapter.getItemCount());
    }

    @Test
    public void withdrawChecksRunInOrderEachWithItsToastAndNoDialog() {
        login("device-alice");
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        // The minimum appears in the tip as soon as the screen opens. The hint fills only after
        // the balance loads.
        assertEquals("Minimum withdrawal: 10.00 USDT", withdraw.tipView.getText().toString());
        await(() -> withdraw.amountInput.getHint() != null);
        // The address field is filled with the saved address, so it is cleared to reach the
        // missing-address check.
        withdraw.addressInput.setText("");
        // Checks run in this order: empty, not a number, below the 10.00 minimum (9.99), then a
        // valid amount with no address. Each step fixes only the previous error.
        String[][] steps = {{"", "Enter an amount"}, {"abc", "The amount is not a number"},
                {"9.99", "The amount must be at least 10.00"}, {"10", "Enter a USDT address"}};
        for (String[] step : steps) {
            withdraw.amountInput.setText(step[0]);
            click(withdraw.withdrawButton);
            assertEquals(step[1], latestToast());
            assertFalse(ShadowDialog.getLatestDialog() instanceof WithdrawConfirmDialog);
        }
    }

    @Test
    public void withdrawConfirmSubmitsAndTheServerRefusesMoreThanTheBalance() {
        login("device-alice");
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        await(() -> withdraw.amountInput.getHint() != null);
        assertEquals("Available: 50.00", withdraw.amountInput.getHint().toString());
        assertEquals("TQ1xYzAbCdEfGh2345", withdraw.addressInput.getText().toString());
        // 60 is more than the balance of 50, yet the app still opens the confirm dialog. Only the
        // server refuses it.
        withdraw.amountInput.setText("60");
        click(withdraw.withdrawButton);
        WithdrawConfirmDialog dialog = (WithdrawConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("Amount: 60.00", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("Address: TQ1xYzAbCdEfGh2345", ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // After cancel, a second click opens a new dialog, which is the one confirmed below.
        click(withdraw.withdrawButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "Insufficient balance".equals(latestToast()));
        assertEquals(50.0, server.userById(1).balance, 0);

        withdraw.amountInput.setText("20");
        withdraw.addressInput.setText("TNew7654321");
        click(withdraw.withdrawButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(withdraw::isFinishing);
        // The withdrawal of 20 from 50 leaves 30. The screen finishes and opens the withdrawal
        // order list.
        assertEquals(30.0, server.userById(1).balance, 0);
        assertEquals("Withdrawal submitted", latestToast());
        assertEquals(WithdrawOrderActivity.class.getName(), started(withdraw));
        // The wallet answers with the address saved with this withdrawal.
        WithdrawActivity again = open(WithdrawActivity.class);
        await(() -> again.amountInput.getHint() != null);
        assertEquals("TNew7654321", again.addressInput.getText().toString());
    }

    @Test
    public void withdrawOrdersShowStateBadgesAndCopyTheTradeNumber() {
        login("device-alice");
        RecyclerView list = rows(open(WithdrawOrderActivity.class).recyclerView, 3);
        // Each row gives the amount, the state text, its colour and the state icon, for the three
        // seeded orders in list order.
        Object[][] rows = {{"$12.50", "Withdrawing", 0xff00b08f, R.drawable.app_withdraw_order_state_withdrawing},
                {"$8.50", "Success", 0xff939699, R.drawable.app_withdraw_order_state_success},
                {"$5.00", "Canceled", 0xffff3c3c, R.drawable.app_withdraw_order_state_canceled}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(list, i, R.id.tv_amount));
            assertEquals(rows[i][1], text(list, i, R.id.tv_state));
            assertEquals(rows[i][2], ((TextView) view(list, i, R.id.tv_state)).getCurrentTextColor());
            assertEquals(rows[i][3], shadowOf(((ImageView) view(list, i, R.id.iv_state)).getDrawable()).getCreatedFromResId());
        }
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping either the trade number value or the copy row copies that row's trade number.
        view(list, 0, R.id.tv_trade_no_value).performClick();
        assertEquals("W1765000000003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view(list, 1, R.id.ll_trade_no_copy).performClick();
        assertEquals("W1765000000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", latestToast());
    }

    @Test
    public void invitedUsersPageByPageNumber() {
        login("device-alice");
        User newest = null;
        // 21 added users plus the account's existing invitees make 23. That fills the first page
        // of 20 and leaves 3 for page 2.
        for (int i = 0; i < 21; i++) {
            newest = server.addUser();
            newest.inviter_id = 1;
        }
        InviteDetailActivity invites = open(InviteDetailActivity.class);
        rows(invites.recyclerView, 1);
        assertEquals(20, invites.adapter.getItemCount());
        // The newest invitee comes first. IDs are shown as 100000 + id.
        assertEquals("ID: " + (100000 + newest.id), text(invites.recyclerView, 0, R.id.tv_id));
        assertEquals(date("yyyy-MM-dd", newest.create_time), text(invites.recyclerView, 0, R.id.tv_time));
        invites.refreshLayout.autoLoadMore();
        waitFor(() -> invites.adapter.getItemCount() == 23);
        assertEquals(2, invites.page);
    }

    @Test
    public void rebatesShowAccountDayAmountsAndRatio() {
        login("device-alice");
        RecyclerView list = rows(open(RebateDetailActivity.class).recyclerView, 2);
        int[] ids = {R.id.tv_id, R.id.tv_time, R.id.tv_pay_amount, R.id.tv_rebate_amount, R.id.tv_ratio};
        String[][] rows = {{"ID: 100004", date("yyyy-MM-dd", 1765007200000L), "12.50", "1.25", "Ratio 10%"},
                {"ID: 100003", date("yyyy-MM-dd", 1765003600000L), "30.00", "7.50", "Ratio 25%"}};
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(rows[row][i], text(list, row, ids[i]));
            }
        }
    }

    @Test
    public void trafficRowsTakeTheirPlaceBackgroundsAndUnits() {
        login("device-alice");
        TrafficActivity traffic = open(TrafficActivity.class);
        RecyclerView list = rows(traffic.recyclerView, 3);
        // The first row takes the top background, a middle row plain white, and the last row the
        // bottom background with its divider hidden. Sizes carry their own unit: GB, MB, B.
        Object[][] rows = {{"3.00 GB", R.drawable.app_traffice_item_bg_top, View.VISIBLE},
                {"1.50 MB", android.R.color.white, View.VISIBLE},
                {"512.00 B", R.drawable.app_traffice_item_bg_bottom, View.GONE}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(list, i, R.id.tv_traffic));
            assertEquals(rows[i][1], shadowOf(view(list, i, R.id.cl_root).getBackground()).getCreatedFromResId());
            assertEquals(rows[i][2], view(list, i, R.id.vw_line).getVisibility());
        }
        assertEquals(date("yyyy-MM-dd HH:mm", 1765007200000L), text(list, 0, R.id.tv_time));
        // A single-row list gets the fully rounded background and no divider.
        traffic.adapter.setList(new ArrayList<>(traffic.adapter.getData().subList(0, 1)));
        rows(list, 1);
        assertEquals(R.drawable.app_solid_ffffffff_corner_10dp, shadowOf(view(list, 0, R.id.cl_root).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(list, 0, R.id.vw_line).getVisibility());
    }

    @Test
    public void trafficLoadMoreRebindsTheFormerLastRow() {
        // The seed is changed before login so the screen loads the larger list. 18 copies added to
        // the seeded logs make 21 in all: a page of 20, then 1 more.
        JsonArray seeded = server.seed.getAsJsonObject("wallet").getAsJsonObject("users")
                .getAsJsonObject("device-alice").getAsJsonArray("traffic_logs");
        for (int i = 0; i < 18; i++) {
            seeded.add(seeded.get(0).deepCopy());
        }
        login("device-alice");
        TrafficActivity traffic = open(TrafficActivity.class);
        // Scrolling to row 19 binds the last row of the first page before loading more.
        rows(traffic.recyclerView, 1).scrollToPosition(19);
        rows(traffic.recyclerView, 20);
        traffic.refreshLayout.autoLoadMore();
        waitFor(() -> traffic.adapter.getItemCount() == 21);
        traffic.recyclerView.scrollToPosition(20);
        RecyclerView list = rows(traffic.recyclerView, 21);
        // After load-more, row 19 is no longer last, so it must be rebound with the middle
        // background and a visible divider.
        assertEquals(android.R.color.white, shadowOf(view(list, 19, R.id.cl_root).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(list, 19, R.id.vw_line).getVisibility());
        assertEquals(View.GONE, view(list, 20, R.id.vw_line).getVisibility());
    }

    @Test
    public void messagesAreShownAndMarkedRead() {
        login("device-alice");
        RecyclerView list = rows(open(MessageActivity.class).recyclerView, 2);
        assertEquals("Maintenance", text(list, 0, R.id.tv_title));
        assertEquals(date("yyyy-MM-dd HH:mm", 1765086400000L), text(list, 0, R.id.tv_time));
        assertEquals("Thanks for joining.", text(list, 1, R.id.tv_content));
        // Opening the list records the newest message's time as the read time.
        assertEquals(1765086400000L, MessageManager.getInstance().getReadTime());
    }

    @Test
    public void aFailedMessageRequestToasts() {
        // Without login, the request fails and its error message is toasted.
        open(MessageActivity.class);
        await(() -> "not logged in".equals(latestToast()));
    }
}
