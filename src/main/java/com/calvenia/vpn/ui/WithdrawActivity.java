/*
 * Lets the user request a withdrawal of an amount to an address. initView shows a tip naming the
 * configured minimum when one is set, and each onResume reloads the wallet through loadWallet.
 * Tapping withdraw checks the inputs, opens WithdrawConfirmDialog, and calls submitWithdraw only
 * on confirm; its result goes to WithdrawResultConsumer. The order link opens
 * WithdrawOrderActivity.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class WithdrawActivity extends BaseActivity implements ThrottleClickListener {

	public static final int INITIAL_STATE = 0;

	public EditText amountInput;
	public EditText addressInput;
	public Button withdrawButton;
	public TextView orderView;
	public TextView tipView;

	/**
	 * Holds the current wallet request so loadWallet can cancel it before starting another.
	 */
	public Disposable disposable;
	public boolean firstLoad = true;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_withdraw;
	}

	@Override
	public final int getStatusViewId() {
		return R.id.vw_status;
	}

	@Override
	public final void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		orderView = findViewById(R.id.tv_order);
		amountInput = findViewById(R.id.et_amount);
		addressInput = findViewById(R.id.et_address);
		tipView = findViewById(R.id.tv_tip);
		withdrawButton = findViewById(R.id.btn_withdraw);

		orderView.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);

		ConfigBean configBean = ApiConfigProxy.getInstance().config;
		// A missing config, or a minimum of zero or less, falls back to the tip without an amount.
		if (configBean != null && configBean.getMin_withdraw_amount() > 0) {
			String textTemplate = getString(R.string.app_withdraw_tips);
			tipView.setText(I18nUtil.format(textTemplate, StringUtil.formatDecimal(2, configBean.getMin_withdraw_amount())));

		} else {
			tipView.setText(R.string.app_withdraw_tips2);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		loadWallet();
	}

	@Override
	public void onThrottleClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.tv_order) {
			RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity()
                    , new Intent(Utils.getApp(), WithdrawOrderActivity.class)
                    , null);

		} else if (viewId == R.id.btn_withdraw) {
			// The checks run in order and stop at the first failure: empty amount, unparsable
			// amount, amount below the minimum, then empty address.
			String amountInputText = InputTextHelper.getText(amountInput);
			if (TextUtils.isEmpty(amountInputText)) {
				CentralHub.get(IToast.class).show(R.string.app_withdraw_amount_prompt);
				return;
			}

			double amount;
			try {
				// Input such as "abc" throws and shows the invalid-amount toast.
				amount = Double.parseDouble(amountInputText);

			} catch (NumberFormatException e) {
				CentralHub.get(IToast.class).show(R.string.app_withdraw_amount_invalid);
				return;
			}

			ConfigBean configBean = ApiConfigProxy.getInstance().config;
			// The minimum is enforced only when a config is loaded. With a minimum of 10, an entry
			// of 9.99 is refused and the toast names the minimum.
			if (configBean != null && amount < configBean.getMin_withdraw_amount()) {
				String textTemplate = getString(R.string.app_withdraw_amount_less);
				CentralHub.get(IToast.class)
						.show(I18nUtil.format(textTemplate, StringUtil.formatDecimal(2, configBean.getMin_withdraw_amount())));
				return;
			}

			String addressInputText = InputTextHelper.getText(addressInput);
			if (TextUtils.isEmpty(addressInputText)) {
				CentralHub.get(IToast.class).show(R.string.app_withdraw_usdt_address_prompt);
				return;
			}

			WithdrawConfirmDialog dialog = new WithdrawConfirmDialog(this, amount, addressInputText);
			// The amount and address are captured at click time, so later edits to the fields do not
			// change what is submitted.
			dialog.confirmListener = () -> submitWithdraw(amount, addressInputText);
			dialog.show();
		}
	}

	/**
	 * Posts the amount and address. The request is bound to ON_DESTROY, so it keeps running while
	 * the activity is paused.
	 */
	public final void submitWithdraw(double amount, String address) {
		HashMap<String, Object> params = new HashMap<>();
		// Both values are the ones captured when the confirm dialog was built.
		params.put("amount", amount);
		params.put("address", address);

		HttpBuilder builder = new HttpBuilder("/api/user/account/withdraw");
		builder.params = params;
		Single single = InputTextHelper.withLoading(builder.request(WithdrawBean.class))
				.observeOn(AndroidSchedulers.mainThread());
		SingleSubscribeProxy<Object> proxy = InputTextHelper.bindLifecycle(
				getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
		// WithdrawResultConsumer in mode 3 handles success, and failures show the error toast.
		proxy.subscribe(new WithdrawResultConsumer(this, 3), CentralHub.get(IToast.class)::showError);
	}

	public final void loadWallet() {
		// Disposing the previous request first means repeated resumes leave only the newest wallet
		// load running.
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}

		Single single = InputTextHelper.withLoading(new HttpBuilder("/api/user/account/wallet").request(WalletBean.class))
				.observeOn(AndroidSchedulers.mainThread());
		// RequestFinallyAction in mode 4 runs on both success and error.
		Single finallySingle = single.doFinally(new RequestFinallyAction(this, 4));
		Lifecycle lifecycle = getLifecycle();
		// With no end event given, AutoDispose ends the subscription at the event that matches the
		// current one, so a load started in onResume is disposed on ON_PAUSE.
		SingleSubscribeProxy<Object> proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))
				.apply(finallySingle);
		// The same consumer class handles both outcomes: mode 2 for the wallet result and mode 0
		// for the error.
		disposable = proxy.subscribe(new WithdrawResultConsumer(this, 2), new WithdrawResultConsumer(this, 0));
	}
}
