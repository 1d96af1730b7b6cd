/*
 * Fetches the account balance again each time the screen returns to the foreground and hands it to
 * WalletResultConsumer. Taps on the detail link and the withdraw button open their screens through
 * RouterImpl.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.airrift.alpha.tool.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.InputTextHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WalletActivity extends BaseActivity implements ThrottleClickListener {

	public TextView detailView;
	public TextView balancePrefixView;
	public TextView balanceView;

	public Button withdrawButton;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_wallet;
	}

	@Override
	public final int getStatusViewId() {
		return R.id.vw_status;
	}

	@Override
	public final void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		detailView = findViewById(R.id.tv_detail);
		balancePrefixView = findViewById(R.id.tv_balance_prefix);
		balanceView = findViewById(R.id.tv_balance);
		withdrawButton = findViewById(R.id.btn_withdraw);

		detailView.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The balance is requested on every onResume, so closing the screens opened from here
		// shows fresh figures.
		Single single = new HttpBuilder("/api/user/account/balance").request(BalanceBean.class)
				.observeOn(AndroidSchedulers.mainThread());
		// ON_PAUSE is passed as the end event, pairing with the start in onResume.
		SingleSubscribeProxy<Object> proxy = InputTextHelper.bindLifecycle(
				getLifecycle(), Lifecycle.Event.ON_PAUSE, single);
		// Success goes to WalletResultConsumer in mode 5, and failure goes to the error toast.
		proxy.subscribe(new WalletResultConsumer(this, 5), CentralHub.get(IToast.class)::showError);
	}

	@Override
	public void onThrottleClick(View view) {
		// A click on any view other than the two registered ones does nothing.
		int viewId = view.getId();

		if (viewId == R.id.tv_detail) {
			// The intent is built on the application context, and the current top activity is
			// passed as the starter.
			RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity()
                    , new Intent(Utils.getApp(), BalanceDetailActivity.class)
                    , null);

		} else if (viewId == R.id.btn_withdraw) {
			RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity()
                    , new Intent(Utils.getApp(), WithdrawActivity.class)
                    , null);
		}
	}
}
