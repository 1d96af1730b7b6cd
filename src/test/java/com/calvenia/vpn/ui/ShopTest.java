/*
 * Runs the shop flow under Robolectric. It builds ShopActivity, waits for the plan pages to fill,
 * and taps a plan row to open PayConfirmDialog. From there it covers coupon checks, balance use,
 * the pay method list, the pay QR code screen, and finally the order list with its detail dialog.
 * The helpers follow one pattern: act on a view, then poll with await until the loaded list or the
 * expected dialog appears, because content shows up only after loading. Some cases build beans
 * from short JSON snippets with the shared Gson, so prices and flags can be set without server
 * data.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean.PayMethodBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shop, confirm, pay method, pay code and orders. */
public class ShopTest extends AppTest {

    /**
     * Gson's fromJson reads leniently, so unquoted snippets such as {price:30} or
     * {pay_type:alipay} parse into beans.
     */
    private static final Gson GSON = new Gson();

    /**
     * setup() takes the activity through create, start and resume. Each call gives a new instance
     * that reads whatever config is current at that moment.
     */
    private static ShopActivity shop() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    /**
     * Pages are found by the tag "f" + position, which is how ViewPager2's FragmentStateAdapter
     * tags its fragments. The wait ends only once the fragment exists and its root view, cast
     * straight to RecyclerView, has laid out at least one row.
     */
    private static RecyclerView plans(ShopActivity shop, int page) {
        await(() -> {
            ShopPlanFragment f = (ShopPlanFragment) shop.getSupportFragmentManager().findFragmentByTag("f" + page);
            return f != null && ((RecyclerView) f.getView()).getChildCount() > 0;
        });
        // The lookup is repeated because the await lambda can only return a boolean, not the list
        // it found.
        return (RecyclerView) shop.getSupportFragmentManager().findFragmentByTag("f" + page).getView();
    }

    private static String first(ShopActivity shop, int page) {
        return text(plans(shop, page).getChildAt(0).findViewById(R.id.tv_name));
    }

    /**
     * The wait checks the type of the latest dialog Robolectric recorded. An earlier dialog of
     * another type still on screen therefore can't end it.
     */
    private static <T> T tap(RecyclerView list, int row, Class<T> next) {
        list.getChildAt(row).performClick();
        await(() -> next.isInstance(ShadowDialog.getLatestDialog()));
        return next.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Repeated calls within one test register only because each call first moves the main looper
     * clock forward before clicking.
     */
    private static void check(PayConfirmDialog dialog, String code) {
        dialog.codeEdit.setText(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click throttle
        dialog.checkButton.performClick();
    }

    @Test
    public void tabsAndPagesFollowTheShopFlags() {
        // Each entry supplies the time flag and then the traffic flag for the "{shop:{time:…}}"
        // snippet. The cases are: neither page, both pages, time only, traffic only. That gives
        // expected page counts of 0, 2, 1 and 1.
        String[] flags = {"false,traffic:false", "true,traffic:true", "true,traffic:false", "false,traffic:true"};
        for (int i = 0; i < 4; i++) {
            ApiConfigProxy.getInstance().config = GSON.fromJson("{shop:{time:" + flags[i] + "}}", ConfigBean.class);
            ShopActivity shop = shop();
            assertEquals(new int[]{0, 2, 1, 1}[i], shop.pagerAdapter.getItemCount());
            // The tabs show only when both pages exist (case 1). The pager hides only when there
            // are no pages (case 0).
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, shop.tabLayout.getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, shop.contentPager.getVisibility());
            if (i > 0) {
                // The first page is the traffic page only in case 3, where the time page is off,
                // so its first row reads "100 GB".
                assertEquals(i == 3 ? "100 GB" : "1 month", first(shop, 0));
            }
        }
        // With no config at all, the shop shows no pages, the same as both flags being false.
        ApiConfigProxy.getInstance().config = null;
        assertEquals(0, shop().pagerAdapter.getItemCount());
    }

    @Test
    public void tabsSwitchAndRestyleAndOrdersOpensTheList() {
        login("device-alice");
        ShopActivity shop = shop();
        // The time page lists two plans for this account. Both pages are present, so the traffic
        // tab can be clicked below.
        assertEquals(2, plans(shop, 0).getAdapter().getItemCount());
        shop.trafficTab.performClick();
        assertEquals(1, shop.contentPager.getCurrentItem());
        assertEquals("100 GB", first(shop, 1));
        // Selecting the traffic tab turns its title white, greys the time title to 0xFF666666 and
        // sets the tab's height to 39dp.
        assertEquals(0xFFFFFFFF, shop.trafficTitle.getCurrentTextColor());
        assertEquals(0xFF666666, shop.timeTitle.getCurrentTextColor());
        assertEquals(SizeUtils.dp2px(39), shop.trafficTab.getLayoutParams().height);

        shop.orderButton.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so later checks in the
        // same test won't see it again.
        assertEquals(OrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponAndBalancePayInFull() {
        login("device-alice"); // balance 50
        // The first time plan costs $30.00 and shows an origin price of $40.00. Its code entry is
        // visible, so coupons are on in this flow.
        PayConfirmDialog d = tap(plans(shop(), 0), 0, PayConfirmDialog.class);
        assertEquals("1 month", text(d.nameText));
        assertEquals("$30.00", text(d.priceText));
        assertEquals("$40.00", text(d.originPriceText));
        assertEquals(View.VISIBLE, d.codeLayout.getVisibility());

        check(d, "SAVE5");
        await(() -> d.discountLayout.getVisibility() == View.VISIBLE);
        assertEquals("-$5.00", text(d.discountText));
        // A rejected code toasts and leaves the earlier -$5.00 discount in place.
        check(d, "NOPE");
        await(() -> "Invalid coupon code".equals(latestToast()));
        assertEquals("-$5.00", text(d.discountText));
        check(d, "BIG50");
        // This discount equals the whole $30.00 price. With nothing left to pay, the balance row
        // hides.
        await(() -> "-$30.00".equals(text(d.discountText)));
        assertEquals(View.GONE, d.balanceLayout.getVisibility());

        // The code is set back without pressing check, so the order uses SAVE5. The $30 − $5 = $25
        // is taken from the balance of 50, leaving 25.
        d.codeEdit.setText("SAVE5");
        d.confirmButton.performClick();
        await(() -> "Payment successful".equals(latestToast()));
        assertFalse(d.isShowing());
        assertEquals(25, server.userById(1).balance, 0.001);
    }

    @Test
    public void unpaidOrderOffersPayMethodsAndOpensTheCode() {
        login("device-guest"); // balance 0
        ShopActivity shop = shop();
        shop.trafficTab.performClick();
        PayConfirmDialog confirm = tap(plans(shop, 1), 0, PayConfirmDialog.class);
        // The traffic plan has no origin price. With a zero balance, the balance row hides and the
        // full 10.00 remains to pay.
        assertEquals(View.GONE, confirm.originPriceText.getVisibility());
        assertEquals(View.GONE, confirm.balanceLayout.getVisibility());
        assertEquals("10.00", text(confirm.finalPriceText));

        // Nothing is covered by balance, so confirming leads to the pay method dialog rather than
        // to a payment.
        confirm.confirmButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        PayTypeDialog types = (PayTypeDialog) ShadowDialog.getLatestDialog();
        await(() -> types.recyclerView.getChildCount() == 3);
        // The height rule also shows in payMethodListHeightAndIcons: one method gives 140dp, three
        // wrap their content, and seven fix it at 400dp.
        assertEquals(-2, types.recyclerView.getLayoutParams().height); // WRAP_CONTENT
        // Picking the second method closes the list and starts PayQRCodeActivity. The intent
        // carries the method's type and title and a session string whose amount 10.0 matches the
        // final price.
        types.recyclerView.getChildAt(1).performClick();
        assertFalse(types.isShowing());
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent pay = shadowOf(shop).getNextStartedActivity();
        assertEquals("union_pay", pay.getStringExtra(PayQRCodeActivity.payTypeKey));
        assertEquals("UnionPay", pay.getStringExtra(PayQRCodeActivity.payTypeTitleKey));
        assertEquals("stubpay://union_pay?trade_no=SO00000005&amount=10.0", pay.getStringExtra(PayQRCodeActivity.paySessionKey));
    }

    /**
     * Builds the dialog directly from JSON beans, with no server involved. The arguments are the
     * plan price, whether code entry shows, and the balance.
     */
    private static PayConfirmDialog confirm(ShopActivity host, double price, boolean coupon, double balance) {
        PayConfirmDialog d = new PayConfirmDialog(host, GSON.fromJson("{price:" + price + "}", PlansBean.PlanGoodsBean.class),
                coupon, GSON.fromJson("{balance:" + balance + "}", BalanceBean.class));
        d.show();
        return d;
    }

    @Test
    public void priceRules() {
        ShopActivity host = shop();
        // With coupons off, both the code row and planSpace hide. The coupon takes 30 − 5 = 25,
        // the balance of 10 is used in full, and 15.00 remains.
        PayConfirmDialog d = confirm(host, 30, false, 10);
        assertEquals(View.GONE, d.codeLayout.getVisibility());
        assertEquals(View.GONE, d.planSpace.getVisibility());
        d.updateDiscount(5);
        assertEquals("-$5.00", text(d.discountText));
        assertEquals("-$10.00", text(d.balanceText));
        assertEquals("15.00", text(d.finalPriceText));

        // Here the balance of 40 covers the remaining 25. The balance row shows only the 25
        // actually used, and the final price is 0.00.
        d = confirm(host, 30, true, 40);
        assertEquals(View.VISIBLE, d.planSpace.getVisibility());
        d.updateDiscount(5);
        assertEquals("-$25.00", text(d.balanceText));
        assertEquals("0.00", text(d.finalPriceText));

        d = confirm(host, 10, true, 40);
        // A discount of 15 on a price of 10 is shown as -$10.00, capped at the price. The balance
        // row hides because nothing is left to pay.
        d.updateDiscount(15);
        assertEquals("-$10.00", text(d.discountText));
        assertEquals(View.GONE, d.balanceLayout.getVisibility());
        assertEquals("0.00", text(d.finalPriceText));
    }

    @Test
    public void payMethodListHeightAndIcons() {
        // Seven types but only five expected icons, checked against the first five rows. erc20 is
        // expected to show the usdt icon and card the unknown icon.
        String[] types = {"alipay", "wechat", "qq", "erc20", "card", "pyusd", "usdt"};
        int[] icons = {R.drawable.app_pay_type_alipay, R.drawable.app_pay_type_wechat, R.drawable.app_pay_type_qq,
                R.drawable.app_pay_type_usdt, R.drawable.app_pay_type_unknown};
        List<PayMethodBean> methods = new ArrayList<>();
        for (String type : types) {
            methods.add(GSON.fromJson("{pay_type:" + type + "}", PayMethodBean.class));
        }
        PayTypeDialog d = new PayTypeDialog(shop(), methods);
        d.show();
        assertEquals(SizeUtils.dp2px(400), d.recyclerView.getLayoutParams().height);
        // The wait asks only for as many laid-out rows as there are icons to check, not for all
        // seven.
        await(() -> d.recyclerView.getChildCount() >= icons.length);
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = d.recyclerView.getChildAt(i).findViewById(R.id.iv_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Reuses the same host activity to build a one-method dialog and check its height.
        PayTypeDialog one = new PayTypeDialog(d.activity, methods.subList(0, 1));
        one.show();
        assertEquals(SizeUtils.dp2px(140), one.recyclerView.getLayoutParams().height);
    }

    private static PayQRCodeActivity payCode(String payType) {
        // The title extra is always "Alipay", so each test shows what the tip makes of the type
        // alone.
        Intent intent = new Intent(Utils.getApp(), PayQRCodeActivity.class)
                .putExtra(PayQRCodeActivity.payTypeKey, payType)
                .putExtra(PayQRCodeActivity.payTypeTitleKey, "Alipay")
                .putExtra(PayQRCodeActivity.paySessionKey, "stubpay://alipay?trade_no=SO1");
        return Robolectric.buildActivity(PayQRCodeActivity.class, intent).setup().get();
    }

    @Test
    public void payCodeDrawsTheSessionAndSavesIt() throws Exception {
        PayQRCodeActivity pay = payCode("alipay");
        assertEquals("Open Alipay and scan the code to pay", text(pay.tipView));
        // A null type still gives the Alipay tip. In the next test, union_pay gives the UnionPay
        // tip even though the title extra says Alipay.
        assertEquals("Open Alipay and scan the code to pay", text(payCode(null).tipView));
        await(() -> pay.codeImage.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) pay.codeImage.getDrawable()).getBitmap();
        int w = code.getWidth();
        // The code bitmap's width equals the width of logoImage. The pixel read below treats the
        // bitmap as square, w by w.
        assertEquals(pay.logoImage.getWidth(), w);
        int[] pixels = new int[w * w];
        code.getPixels(pixels, 0, w, 0, 0, w, w);
        // PURE_BARCODE tells ZXing the image holds only an unrotated code. Decoding checks that
        // the drawn code carries exactly the session string from the intent.
        assertEquals("stubpay://alipay?trade_no=SO1", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

        pay.saveButton.performClick();
        await(() -> latestToast() != null);
        assertEquals("Saved to the gallery", latestToast());
    }

    @Test
    public void payCodeBackAndNavAskFirstAndOnlyConfirmLeaves() {
        PayQRCodeActivity pay = payCode("union_pay");
        assertEquals("Open UnionPay and scan the code to pay", text(pay.tipView));
        // Back does not leave at once; it shows a confirm dialog first.
        pay.getOnBackPressedDispatcher().onBackPressed();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // Cancel closes the dialog. The nav-bar back button then opens a new dialog instance
        // rather than reusing the old one.
        asked.findViewById(R.id.btn_cancel).performClick();
        pay.navView.findViewById(R.id.iv_nav_left).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(asked, again);
        assertFalse(pay.isFinishing());
        // Only confirm finishes the screen.
        again.findViewById(R.id.btn_confirm).performClick();
        assertTrue(pay.isFinishing());
    }

    // Alice's seeded orders: unpaid, paid and carried, paid by balance, cancelled
    private OrderActivity orders() {
        login("device-alice");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The wait asks for exactly the four seeded orders to be laid out before any row is
        // tapped.
        await(() -> ((RecyclerView) orders.findViewById(R.id.rv_content)).getChildCount() == 4);
        return orders;
    }

    private static OrderDialog order(OrderActivity orders, int row) {
        return tap(orders.findViewById(R.id.rv_content), row, OrderDialog.class);
    }

    @Test
    public void ordersListOpensTheDetail() {
        OrderDialog d = order(orders(), 0);
        assertEquals("1 month", text(d.nameText));
        // Unpaid order: $30.00 less a $5.00 coupon gives $25.00 to pay. There is no balance row,
        // and the pay time shows "-".
        assertEquals("$30.00", text(d.originPriceText));
        assertEquals("-$5.00", text(d.couponPriceText));
        assertEquals(View.GONE, d.balancePriceLayout.getVisibility());
        assertEquals("$25.00", text(d.payPriceText));
        // The creation time is checked only by its format and leading digits, not by an exact
        // value.
        assertTrue(text(d.createTimeText).matches("2025-12-0\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-", text(d.payTimeText));

        // Tapping the trade number copies it to the clipboard and toasts.
        d.tradeNoText.performClick();
        assertEquals("SO20261204", ClipboardUtils.getText().toString());
        assertEquals("Copied", latestToast());
        d.confirmButton.performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void orderStatusTextAndColourFollowTheInvoice() {
        OrderActivity orders = orders();
        String[] texts = {"Unpaid", "Carried", "Paid", "Canceled"};
        // Carried and Paid share the paid colour; only Unpaid and Canceled differ.
        int[] colours = {R.color.app_order_status_unpaid, R.color.app_order_status_paid, R.color.app_order_status_paid,
                R.color.app_order_status_canceled};
        for (int row = 0; row < 4; row++) {
            OrderDialog d = order(orders, row);
            assertEquals(texts[row], text(d.statusText));
            assertEquals(ContextCompat.getColor(orders, colours[row]), d.statusText.getCurrentTextColor());
            // Dismissing before the next tap keeps the next tap's wait from matching this dialog.
            d.dismiss();
        }
        // Row 2, the order paid by balance, shows its $8.00 balance deduction.
        assertEquals("-$8.00", text(order(orders, 2).balancePriceText));
    }
}
