package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.SizeUtils;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.vpn.AppTest;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class ShopActivityTest extends AppTest {

    private static final Gson GSON = new Gson();

    private static ShopActivity shop() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    /** The page's plans once loaded. */
    private static RecyclerView plans(ShopActivity shop, int page) {
        await(() -> {
            ShopPlanFragment f = (ShopPlanFragment) shop.getSupportFragmentManager().findFragmentByTag("f" + page);
            return f != null && f.adapter.getItemCount() > 0 && ((RecyclerView) f.getView()).getChildCount() > 0;
        });
        return (RecyclerView) shop.getSupportFragmentManager().findFragmentByTag("f" + page).getView();
    }

    private static String name(ShopActivity shop, int page) {
        return ((TextView) plans(shop, page).getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    private static <T> T tap(RecyclerView list, int row, Class<T> next) {
        list.getChildAt(row).performClick();
        await(() -> next.isInstance(ShadowDialog.getLatestDialog()));
        return next.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Clicks after the throttle's interval. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void check(PayConfirmDialog dialog, String code) {
        dialog.codeEdit.setText(code);
        click(dialog.checkButton);
    }

    @Test
    public void tabsAndPagesFollowTheShopFlags() {
        // flags none, both, time only, traffic only; then no config at all
        String[][] flags = {{"false", "false"}, {"true", "true"}, {"true", "false"}, {"false", "true"}};
        for (int i = 0; i < flags.length; i++) {
            ApiConfigProxy.getInstance().config = GSON.fromJson(
                    "{shop:{time:" + flags[i][0] + ",traffic:" + flags[i][1] + "}}", ConfigBean.class);
            ShopActivity shop = shop();
            assertEquals(new int[]{0, 2, 1, 1}[i], shop.pagerAdapter.getItemCount());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, shop.tabLayout.getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, shop.contentPager.getVisibility());
            if (i > 0) {
                assertEquals(i == 3 ? "100 GB" : "1 month", name(shop, 0));
            }
        }
        ApiConfigProxy.getInstance().config = null;
        assertEquals(0, shop().pagerAdapter.getItemCount());
    }

    @Test
    public void tabsSwitchAndRestyleAndOrdersOpensTheList() {
        login("device-alice");
        ShopActivity shop = shop();
        assertEquals(2, plans(shop, 0).getAdapter().getItemCount());
        shop.trafficTab.performClick();
        assertEquals(1, shop.contentPager.getCurrentItem());
        assertEquals("100 GB", name(shop, 1));
        assertEquals(0xFFFFFFFF, shop.trafficTitle.getCurrentTextColor());
        assertEquals(0xFF666666, shop.timeTitle.getCurrentTextColor());
        assertEquals(SizeUtils.dp2px(39), shop.trafficTab.getLayoutParams().height);
        assertEquals(SizeUtils.dp2px(36), shop.timeTab.getLayoutParams().height);
        click(shop.timeTab);
        assertEquals(0, shop.contentPager.getCurrentItem());
        assertEquals(0xFFFFFFFF, shop.timeTitle.getCurrentTextColor());

        shop.orderButton.performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponAndBalancePayInFull() {
        login("device-alice"); // balance 50
        PayConfirmDialog dialog = tap(plans(shop(), 0), 0, PayConfirmDialog.class);
        assertEquals("1 month", text(dialog.nameText));
        assertEquals("$30.00", text(dialog.priceText));
        assertEquals("$40.00", text(dialog.originPriceText));
        assertEquals(View.VISIBLE, dialog.codeLayout.getVisibility());
        assertEquals("0.00", text(dialog.finalPriceText));

        check(dialog, "SAVE5");
        await(() -> dialog.discountLayout.getVisibility() == View.VISIBLE);
        assertEquals("-$5.00", text(dialog.discountText));
        assertEquals("-$25.00", text(dialog.balanceText));
        check(dialog, "NOPE");
        await(() -> "Invalid coupon code".equals(latestToast()));
        assertEquals("-$5.00", text(dialog.discountText));
        check(dialog, "BIG50");
        await(() -> "-$30.00".equals(text(dialog.discountText)));
        assertEquals(View.GONE, dialog.balanceLayout.getVisibility());

        dialog.codeEdit.setText("SAVE5");
        dialog.confirmButton.performClick();
        await(() -> "Payment successful".equals(latestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(25, server.userById(1).balance, 0.001);
    }

    @Test
    public void unpaidOrderOffersPayMethodsAndOpensTheCode() {
        login("device-guest"); // balance 0
        ShopActivity shop = shop();
        shop.trafficTab.performClick();
        PayConfirmDialog confirm = tap(plans(shop, 1), 0, PayConfirmDialog.class);
        assertEquals(View.GONE, confirm.originPriceText.getVisibility());
        assertEquals(View.GONE, confirm.balanceLayout.getVisibility());
        assertEquals("10.00", text(confirm.finalPriceText));

        confirm.confirmButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        PayTypeDialog types = (PayTypeDialog) ShadowDialog.getLatestDialog();
        await(() -> types.recyclerView.getChildCount() == 3);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, types.recyclerView.getLayoutParams().height);
        types.recyclerView.getChildAt(1).performClick();
        assertFalse(types.isShowing());
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent pay = shadowOf(shop).getNextStartedActivity();
        assertEquals("union_pay", pay.getStringExtra(PayQRCodeActivity.payTypeKey));
        assertEquals("UnionPay", pay.getStringExtra(PayQRCodeActivity.payTypeTitleKey));
        assertEquals("stubpay://union_pay?trade_no=SO00000005&amount=10.0", pay.getStringExtra(PayQRCodeActivity.paySessionKey));
    }

    @Test
    public void priceRules() {
        ShopActivity host = shop();
        PayConfirmDialog d = dialog(host, 30, false, 10);
        assertEquals(View.GONE, d.codeLayout.getVisibility());
        assertEquals(View.GONE, d.planSpace.getVisibility());
        assertEquals("20.00", text(d.finalPriceText));
        d.updateDiscount(5);
        assertEquals("-$5.00", text(d.discountText));
        assertEquals("-$10.00", text(d.balanceText));
        assertEquals("15.00", text(d.finalPriceText));

        d = dialog(host, 30, true, 40);
        assertEquals(View.VISIBLE, d.planSpace.getVisibility());
        d.updateDiscount(5);
        assertEquals("-$25.00", text(d.balanceText));
        assertEquals("0.00", text(d.finalPriceText));

        d = dialog(host, 10, true, 40);
        d.updateDiscount(15);
        assertEquals("-$10.00", text(d.discountText));
        assertEquals(View.GONE, d.balanceLayout.getVisibility());
        assertEquals("0.00", text(d.finalPriceText));
    }

    private static PayConfirmDialog dialog(ShopActivity host, double price, boolean coupon, double balance) {
        PayConfirmDialog d = new PayConfirmDialog(host, GSON.fromJson("{name:A,price:" + price + "}", PlansBean.PlanGoodsBean.class),
                coupon, GSON.fromJson("{balance:" + balance + "}", BalanceBean.class));
        d.show();
        return d;
    }

    @Test
    public void payMethodListHeightAndIcons() {
        String[] types = {"wechat", "qq", "erc20", "pyusd", "card", "alipay", "usdt"};
        int[] icons = {R.drawable.app_pay_type_wechat, R.drawable.app_pay_type_qq, R.drawable.app_pay_type_usdt,
                R.drawable.app_pay_type_usdt, R.drawable.app_pay_type_unknown};
        PayTypesV2Bean.PayMethodBean[] methods = new PayTypesV2Bean.PayMethodBean[types.length];
        for (int i = 0; i < types.length; i++) {
            methods[i] = GSON.fromJson("{pay_type:" + types[i] + "}", PayTypesV2Bean.PayMethodBean.class);
        }
        ShopActivity host = shop();
        PayTypeDialog many = new PayTypeDialog(host, Arrays.asList(methods));
        many.show();
        assertEquals(SizeUtils.dp2px(400), many.recyclerView.getLayoutParams().height);
        await(() -> many.recyclerView.getChildCount() >= icons.length);
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = many.recyclerView.getChildAt(i).findViewById(R.id.iv_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        PayTypeDialog one = new PayTypeDialog(host, Arrays.asList(methods[0]));
        one.show();
        assertEquals(SizeUtils.dp2px(140), one.recyclerView.getLayoutParams().height);
        assertTrue(one.isShowing());
    }
}
