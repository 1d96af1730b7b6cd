/*
 * Asks the user to confirm buying one plan and shows how its price breaks down: list price, an
 * optional original price, an optional coupon discount, a deduction from the account balance and
 * the final amount. The check button verifies the typed coupon against the verifyCoupon endpoint
 * and hands the reply to PayConfirmCallback. updateDiscount recomputes every price row from
 * discountAmount, plan and balance. The confirm button submits the order through submitOrder, but
 * only once payRequest is set, and passes the mapped result to a new PaySubmitRequest. Network
 * work is auto-disposed at a lifecycle's ON_DESTROY, and submit errors are shown as a toast.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.SizeUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.ShopRepositoryMapper;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.IMEUtil;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.StrikeTextView;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.manager.PaySubmitRequest;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import callback.ToastErrorConsumer;

import java.math.BigDecimal;
import java.util.HashMap;

public class PayConfirmDialog extends KeepStatusBarDialog implements ThrottleClickListener {

    public final PlansBean.PlanGoodsBean plan;
    /**
     * Decides whether the coupon code row is shown. It also decides whether planSpace fills the
     * gap when no discount row is visible.
     */
    public final boolean showCoupon;
    /**
     * Account balance applied after the discount. A balance of zero or less never produces a
     * deduction row.
     */
    public final BalanceBean balance;

    public ConstraintLayout rootLayout;
    public TextView nameText;
    public TextView priceText;
    public StrikeTextView originPriceText;
    public ConstraintLayout codeLayout;
    public EditText codeEdit;
    public Button checkButton;
    public ConstraintLayout discountLayout;
    public TextView discountText;
    public ConstraintLayout balanceLayout;
    public TextView balanceText;
    public Space planSpace;
    public TextView finalPriceText;
    public Button confirmButton;
    /**
     * Supplies the pay manager, the goods and the host activity used for submission. Confirm does
     * nothing while this is null.
     */
    public PaySubmitRequest payRequest;

    /**
     * Handle of the coupon check in flight. It is disposed before another check starts, so only
     * the latest reply arrives.
     */
    public Disposable couponDisposable;

    /**
     * Starts at -1 so that the first updateDiscount(0) from initView differs from it and renders
     * all rows. Afterwards it holds the last amount rendered.
     */
    public double discountAmount = -1;

    public PayConfirmDialog(final FragmentActivity activity, final PlansBean.PlanGoodsBean plan, final boolean showCoupon, final BalanceBean balance) {
        super(activity);

        this.plan = plan;
        this.showCoupon = showCoupon;
        this.balance = balance;
    }

    @Override
    public final int getNavigationViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_confirm;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setFitNavigation(true);

        rootLayout = findViewById(R.id.cl_root);
        nameText = findViewById(R.id.tv_name);
        priceText = findViewById(R.id.tv_price);
        originPriceText = findViewById(R.id.stv_origin_price);
        codeLayout = findViewById(R.id.cl_code);
        codeEdit = findViewById(R.id.et_code);
        checkButton = findViewById(R.id.btn_check);
        discountLayout = findViewById(R.id.cl_discount);
        discountText = findViewById(R.id.tv_discount_count);
        balanceLayout = findViewById(R.id.cl_balance);
        balanceText = findViewById(R.id.tv_balance_count);
        planSpace = findViewById(R.id.sp_plan);
        finalPriceText = findViewById(R.id.tv_final_price);
        confirmButton = findViewById(R.id.btn_confirm);

        nameText.setText(plan.getName());

        priceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, plan.getPrice()));
        // Without an original price, the price keeps a 15dp end margin. With one, a 5dp margin
        // leaves a small gap before the original price view. The changed params are set back on
        // the view so the change takes effect.
        final ConstraintLayout.LayoutParams priceLp = (ConstraintLayout.LayoutParams) priceText.getLayoutParams();
        if (null == plan.getOriginal_price()) {
            originPriceText.setVisibility(View.GONE);
            priceLp.setMarginEnd(SizeUtils.dp2px(15));
        } else {
            originPriceText.setVisibility(View.VISIBLE);
            originPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, plan.getOriginal_price()));
            priceLp.setMarginEnd(SizeUtils.dp2px(5));
        }
        priceText.setLayoutParams(priceLp);

        codeLayout.setVisibility(showCoupon ? View.VISIBLE : View.GONE);

        checkButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Draws the initial breakdown with no discount.
        updateDiscount(0);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The IME listener exists only between onStart and onStop. onStop sets it to null so the
        // window no longer calls back into this dialog.
        final Window window = getWindow();
        if (null != window) {
            IMEUtil.setImeListener(window, new PayConfirmCallback(this, 0));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        final Window window = getWindow();
        if (null != window) {
            IMEUtil.setImeListener(window, null);
        }
    }

    @Override
    public final void onThrottleClick(View v) {

        final int id = v.getId();
        if (id == R.id.btn_confirm) {

            // The code is read straight from the field, so it is sent even if it was never
            // checked. An empty field becomes null, and coupon_code is then left out of the
            // request.
            final String text = InputTextHelper.getText(codeEdit);
            if (null != payRequest) {
                final String couponCode = TextUtils.isEmpty(text) ? null : text;
                final PayManager payManager = (PayManager) payRequest.manager;
                // The product id comes from the goods held by payRequest, not from the plan field.
                final PlansBean.PlanGoodsBean goods = (PlansBean.PlanGoodsBean) payRequest.extra;
                final FragmentActivity activity = (FragmentActivity) payRequest.host;

                // Submit the order and hand the result back to the pay manager
                final ShopRepository repository = ShopRepository.getInstance();
                final HashMap<String, Object> params = new HashMap<>();
                params.put("product_id", goods.getProduct_id());
                if (null != couponCode) {
                    params.put("coupon_code", couponCode);
                }
                final HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
                builder.params = params;
                final Single<SubmitOrderBean> submitSingle = builder.request(SubmitOrderBean.class)
                        .observeOn(AndroidSchedulers.mainThread());
                // The reply passes through ShopRepositoryMapper and then the loading transformer.
                // It is observed on the main thread again afterwards.
                final Single mapped = submitSingle.map(new ShopRepositoryMapper(repository, 1));
                final Single loadingSingle = new LoadingSingleTransformer<>().apply(mapped)
                        .observeOn(AndroidSchedulers.mainThread());
                // Tied to the host activity's ON_DESTROY rather than the dialog's, so closing only
                // the dialog does not dispose the submission.
                final SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY))
                        .apply(loadingSingle);
                final IToast toast = CentralHub.get(IToast.class);
                // Success goes to a new PaySubmitRequest built with the same manager and host.
                // Failures are shown as a toast by ToastErrorConsumer.
                proxy.subscribe(new PaySubmitRequest(payManager, this, activity, 2), new ToastErrorConsumer(toast, 13));
            }

        } else if (id == R.id.btn_check) {

            // Cancels any earlier verification so that a slow older reply cannot overwrite the
            // result for the current code.
            if (null != couponDisposable) {
                couponDisposable.dispose();
                couponDisposable = null;
            }

            final String text = InputTextHelper.getText(codeEdit);
            if (TextUtils.isEmpty(text)) {
                // Passing the current amount makes the equality guard in updateDiscount return
                // early, so an empty code leaves the displayed discount as it is.
                updateDiscount(discountAmount);
            } else {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("product_id", plan.getProduct_id());
                params.put("coupon_code", text);
                final HttpBuilder builder = new HttpBuilder("/api/trans/shop/verifyCoupon");
                builder.params = params;
                final Single<VerifyCouponBean> single = builder.request(VerifyCouponBean.class)
                        .observeOn(AndroidSchedulers.mainThread());
                // PayConfirmFinallyAction runs once the request ends, whether by success, error or
                // disposal.
                final Single finallySingle = single.doFinally(new PayConfirmFinallyAction(this));

                // Disposed at the dialog's own ON_DESTROY. The first PayConfirmCallback is the
                // success consumer and the second is the error consumer.
                couponDisposable = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY)).apply(finallySingle)

                        .subscribe(new PayConfirmCallback(this, 1), new PayConfirmCallback(this, 2));
            }
        }
    }

    /**
     * Recomputes the breakdown only when the amount differs from the last one rendered. Example:
     * price 10, discount 3 and balance 5 give a discount row of 3, a remaining price of 7, a
     * balance row of min(5, 7) = 5 and a final price of 2. A discount of 12 on the same price
     * shows min(10, 12) = 10, clamps the price to 0 and hides the balance row.
     */
    public final void updateDiscount(final double discountAmount) {
        // BigDecimal.valueOf goes through Double.toString, so the two amounts are compared by
        // their decimal forms.
        if (!BigDecimal.valueOf(this.discountAmount).equals(BigDecimal.valueOf(discountAmount))) {
            this.discountAmount = discountAmount;

            double price = plan.getPrice();

            // Zero or a negative amount counts as no discount. The discount row hides, and
            // planSpace takes its place only when the coupon row is shown.
            if (BigDecimal.valueOf(discountAmount).compareTo(BigDecimal.ZERO) <= 0) {
                discountLayout.setVisibility(View.GONE);
                planSpace.setVisibility(showCoupon ? View.VISIBLE : View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                planSpace.setVisibility(View.GONE);

                discountText.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(
                        2, Math.min(plan.getPrice(), discountAmount)));

                // Subtracting in BigDecimal avoids binary rounding: 0.3 - 0.1 gives 0.2 rather
                // than 0.19999999999999998. The result is clamped at 0 when the discount exceeds
                // the price.
                price = Math.max(0, BigDecimal.valueOf(plan.getPrice()).subtract(BigDecimal.valueOf(
                        discountAmount)).doubleValue());
            }

            // The balance applies to what remains after the discount. The row shows the smaller of
            // the balance and the remaining price, and the remainder again cannot go below 0.
            if (balance.getBalance() <= 0 || price <= 0) {
                balanceLayout.setVisibility(View.GONE);
            } else {
                balanceLayout.setVisibility(View.VISIBLE);

                balanceText.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                        Math.min(
                                balance.getBalance(), price)));

                price = Math.max(0, BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(
                        balance.getBalance())).doubleValue());
            }

            // Unlike the other rows, the final price has no currency prefix.
            finalPriceText.setText(StringUtil.formatDecimal(2, price));
        }
    }

    public interface Listener {
    }
}
