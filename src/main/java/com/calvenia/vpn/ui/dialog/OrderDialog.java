/*
 * Shows the details of one order in a dialog. The order bean comes in through the constructor and
 * is kept final. initView looks up each view in the layout named by getLayoutId and fills it from
 * that bean in a single pass. Taps on the trade number and the confirm button go through
 * ThrottleClickListener's default onClick before reaching onThrottleClick, which either copies the
 * trade number or dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDialog extends BaseDialog implements ThrottleClickListener {

    /**
     * Source of every displayed value. It is read only in initView, so the dialog shows the order
     * as it was when the dialog was built.
     */
    public final OrdersBean.OrderBean order;

    public TextView nameText;
    public TextView statusText;
    public TextView originPriceText;
    public ConstraintLayout couponPriceLayout;
    public TextView couponPriceText;
    public ConstraintLayout balancePriceLayout;
    public TextView balancePriceText;
    public TextView payPriceText;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoText;
    public TextView createTimeText;
    public TextView payTimeText;
    public Button confirmButton;

    public OrderDialog(final FragmentActivity activity, final OrdersBean.OrderBean order) {
        super(activity);

        this.order = order;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_order;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        nameText = findViewById(R.id.tv_name);
        statusText = findViewById(R.id.tv_status);
        originPriceText = findViewById(R.id.tv_origin_price_value);
        couponPriceLayout = findViewById(R.id.cl_coupon_pay_price);
        couponPriceText = findViewById(R.id.tv_coupon_pay_price_value);
        balancePriceLayout = findViewById(R.id.cl_balance_pay_price);
        balancePriceText = findViewById(R.id.tv_balance_pay_price_value);
        payPriceText = findViewById(R.id.tv_pay_price_value);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoText = findViewById(R.id.tv_trade_no_value);
        createTimeText = findViewById(R.id.tv_create_time_value);
        payTimeText = findViewById(R.id.tv_pay_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        nameText.setText(order.getPlan().getName());

        // Maps invoice_status to a label and a colour. The three paid variants share one colour
        // and differ only by whether the order status is "carried". An unknown status is reported
        // through CommonUtil.reportError, and the status view keeps whatever text and colour the
        // layout gives it.
        switch (order.getInvoice_status()) {
            case "unpaid":
                statusText.setText(R.string.app_order_status_unpaid);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_unpaid));
                break;
            case "paid_gateway":
            case "paid_balance":
            case "paid_admin":
                if ("carried".equals(order.getStatus())) {
                    statusText.setText(R.string.app_order_status_carried);
                } else {
                    statusText.setText(R.string.app_order_status_paid);
                }
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_paid));
                break;
            case "cancelled":
                statusText.setText(R.string.app_order_status_canceled);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_canceled));
                break;
            default:
                CommonUtil.reportError("Wrong order invoice status: " + order.getInvoice_status());
                break;
        }

        // The original price is the plan's list price. The amount actually charged is
        // order.getPrice(), shown further down, with the coupon and balance deductions listed
        // between the two.
        originPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, order.getPlan().getPrice()));

        // A deduction row appears only for a positive amount; zero or a negative value hides the
        // row, so a coupon of 0 produces no "-" line. Shown amounts are prefixed with "-" ahead of
        // the currency string.
        if (order.getCoupon_pay_price() > 0) {
            couponPriceLayout.setVisibility(View.VISIBLE);
            couponPriceText.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, order.getCoupon_pay_price()));
        } else {
            couponPriceLayout.setVisibility(View.GONE);
        }

        if (order.getBalance_pay_price() > 0) {
            balancePriceLayout.setVisibility(View.VISIBLE);
            balancePriceText.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, order.getBalance_pay_price()));
        } else {
            balancePriceLayout.setVisibility(View.GONE);
        }

        payPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, order.getPrice()));

        tradeNoText.setText(order.getTrade_no());

        // new Date(long) treats create_time and invoice_pay_time as milliseconds since the epoch.
        // The pattern is fixed; only the locale follows the app language setting.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        createTimeText.setText(format.format(new Date(order.getCreate_time())));
        // When the pay time is null the view keeps its layout text instead of a formatted date.
        if (order.getInvoice_pay_time() != null) {
            payTimeText.setText(format.format(new Date(order.getInvoice_pay_time())));
        }

        // The row and the number text both lead to the same copy branch, so tapping either one
        // copies the number.
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Delegates to the interface's default onClick, which decides when onThrottleClick runs.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {

        final int id = v.getId();
        if (id == R.id.ll_trade_no_copy || id == R.id.tv_trade_no_value) {

            // Copies the displayed text, which is the order's trade number set in initView. It
            // then shows a confirmation through the IToast service obtained from CentralHub.
            ClipboardUtils.copyText(tradeNoText.getText());
            CentralHub.get(IToast.class).show(R.string.app_common_copied);

        } else if (id == R.id.btn_confirm) {

            // Confirm only closes the dialog and changes nothing about the order.
            dismiss();
        }
    }
}
