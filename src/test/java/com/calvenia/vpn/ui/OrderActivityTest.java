package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ClipboardUtils;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.calvenia.vpn.ui.order.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderActivityTest extends AppTest {

    /** Alice's seeded orders: unpaid, paid and carried, paid by balance, cancelled. */
    private OrderActivity orders() {
        login("device-alice");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        await(() -> ((RecyclerView) orders.findViewById(R.id.rv_content)).getChildCount() == 4);
        return orders;
    }

    private static OrderDialog open(OrderActivity orders, int row) {
        ((RecyclerView) orders.findViewById(R.id.rv_content)).getChildAt(row).performClick();
        return (OrderDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void listsOrdersAndOpensTheDetail() {
        OrderDialog d = open(orders(), 0);
        assertEquals("1 month", text(d.nameText));
        assertEquals("Unpaid", text(d.statusText));
        assertEquals("$30.00", text(d.originPriceText));
        assertEquals(View.VISIBLE, d.couponPriceLayout.getVisibility());
        assertEquals("-$5.00", text(d.couponPriceText));
        assertEquals(View.GONE, d.balancePriceLayout.getVisibility());
        assertEquals("$25.00", text(d.payPriceText));
        assertTrue(text(d.createTimeText).matches("2025-12-0\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-", text(d.payTimeText));

        d.tradeNoText.performClick();
        assertEquals("SO20261204", ClipboardUtils.getText().toString());
        assertEquals("Copied", latestToast());
        d.confirmButton.performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void statusTextAndColourFollowTheInvoice() {
        OrderActivity orders = orders();
        String[] texts = {"Unpaid", "Carried", "Paid", "Canceled"};
        int[] colours = {R.color.app_order_status_unpaid, R.color.app_order_status_paid, R.color.app_order_status_paid,
                R.color.app_order_status_canceled};
        for (int row = 0; row < 4; row++) {
            OrderDialog d = open(orders, row);
            assertEquals(texts[row], text(d.statusText));
            assertEquals(ContextCompat.getColor(orders, colours[row]), d.statusText.getCurrentTextColor());
            d.dismiss();
        }
        OrderDialog byBalance = open(orders, 2);
        assertEquals("-$8.00", text(byBalance.balancePriceText));
        assertTrue(text(byBalance.payTimeText).startsWith("2025-12-0"));
    }
}
