/*
 * Drives a plan purchase as a chain of step objects, each an Rx consumer for one HTTP answer.
 * call() sends a request whose result comes back to accept() of the same object. accept() branches
 * on mode to show a dialog or build the next step with the next mode and request. The steps share
 * only the activity, held as host, and its lifecycle ends every request at ON_DESTROY. Mode 0
 * hands itself to the confirm dialog as payRequest; mode 3 becomes the pay-type dialog's listener;
 * mode 4 opens the pay-code screen.
 */
package com.calvenia.vpn.manager;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;

import callback.ToastErrorConsumer;
import common.DialogListener;
import io.reactivex.functions.Consumer;

/**
 * A step of buying a plan, fed the answer of the step before. Mode (extra): 0 (plan) balance in,
 * confirm dialog; 2 (dialog) order in, pay methods unless paid; 3 (order) methods in, pick one;
 * 4 (method) pay answer in, pay code.
 */
public class PaySubmitRequest implements Consumer<Object>, DialogListener {

    public final Object manager;
    /**
     * What extra holds depends on mode: the plan for 0, the dialog to close for 2, the submitted
     * order for 3, and the picked pay method for 4.
     */
    public final Object extra;
    /**
     * Must be a FragmentActivity, since call and accept cast it.
     */
    public final Object host;
    public final int mode;

    public PaySubmitRequest(Object manager, Object extra, Object host, int mode) {
        this.manager = manager;
        this.extra = extra;
        this.host = host;
        this.mode = mode;
    }

    /** Requests the path (params: key, value...) with loading; the answer comes to this step. */
    public void call(String path, Class<?> type, Object... params) {
        HttpBuilder builder = new HttpBuilder(path);
        // Params are read in pairs, a key at each even index and its value after it, so
        // ("trade_no", x) puts one entry; an odd count fails on the last key.
        for (int i = 0; i < params.length; i += 2) {
            builder.params.put((String) params[i], params[i + 1]);
        }
        // The loading dialog shows while the request runs, and an answer that arrives after
        // ON_DESTROY never reaches accept; errors are toasted instead.
        InputTextHelper.bindLifecycle(((FragmentActivity) host).getLifecycle(), Lifecycle.Event.ON_DESTROY,
                InputTextHelper.withLoading(builder.request(type))).subscribe(this, new ToastErrorConsumer(CentralHub.get(IToast.class), 0));
    }

    @Override
    public void accept(Object result) {
        FragmentActivity activity = (FragmentActivity) host;
        if (mode == 0) {
            // The coupon flag is false while the API config has not been loaded.
            ConfigBean config = ApiConfigProxy.getInstance().config;
            PayConfirmDialog dialog = new PayConfirmDialog(activity, (PlansBean.PlanGoodsBean) extra,
                    config != null && config.isIs_coupon(), (BalanceBean) result);
            dialog.payRequest = this;
            dialog.show();
        } else if (mode == 2) {
            ((Dialog) extra).dismiss();
            SubmitOrderBean order = (SubmitOrderBean) result;
            // Only the status "unpaid" goes on to ask for pay methods for the order's trade_no;
            // any other status, null included, is taken as paid and only toasts.
            if ("unpaid".equals(order.getInvoice_status())) {
                new PaySubmitRequest(manager, order, host, 3).call("/api/trans/shop/payTypes", PayTypesV2Bean.class, "trade_no", order.getTrade_no());
            } else {
                CentralHub.get(IToast.class).showSuccess(R.string.app_pay_success);
            }
        } else if (mode == 3) {
            // With this mode-3 step as listener, picking a method calls onSelected, where this
            // step's extra is the order.
            PayTypeDialog dialog = new PayTypeDialog(activity, ((PayTypesV2Bean) result).getList());
            dialog.listener = this;
            dialog.show();
        } else {
            // Mode 4: extra is the picked method and result the pay answer. The null launcher
            // starts the screen from the activity.
            PayTypesV2Bean.PayMethodBean method = (PayTypesV2Bean.PayMethodBean) extra;
            RouterImpl.getInstance().startActivity(activity, new Intent(activity, PayQRCodeActivity.class)
                    .putExtra(PayQRCodeActivity.payTypeKey, method.getPay_type())
                    .putExtra(PayQRCodeActivity.payTypeTitleKey, method.getPay_type_name())
                    .putExtra(PayQRCodeActivity.paySessionKey, ((PayBean) result).getPay_session())
                    .putExtra(PayQRCodeActivity.imgKey, ((PayBean) result).getImg()), null);
        }
    }

    /** Mode 3: the picked method is asked for the order. */
    @Override
    public void onSelected(Object method) {
        // The new mode-4 step keeps the picked method as extra, and the trade_no comes from this
        // mode-3 step's order.
        new PaySubmitRequest(manager, method, host, 4).call("/api/trans/shop/pay", PayBean.class,
                "trade_no", ((SubmitOrderBean) extra).getTrade_no(), "pay_type", ((PayTypesV2Bean.PayMethodBean) method).getPay_type());
    }
}
