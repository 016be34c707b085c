/*
 * Shows the membership price, lets the user choose between WeChat and Alipay, and asks
 * OrderHttpHelper for an order string for the current kid. The price fetch retries every 10
 * seconds after a failure. The two checkboxes are kept mutually exclusive like radio buttons.
 * Payment results arrive as EventBus PayEvents, which is why the activity registers in onCreate
 * and unregisters in onDestroy.
 */
package com.lanroro.mobile.chinababy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.MyApplication;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.http.OrderHttpHelper;
import com.lanroro.mobile.chinababy.model.PayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecharageActivity extends BaseActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button btnPay;
	private CommonTitleBar titleBar;
	private CheckBox cbWx;
	private CheckBox cbAlipay;
	private TextView tvMoneyValue;
	/**
	 * Not assigned in this class; getPayValue passes its own anonymous listener.
	 */
	private OnRequestListener mOnRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharage);
		findView();
		init();
		EventBus.getDefault().register(this);
	}

	private void init() {
		titleBar.setTitlte("会员付费");
		tvMoneyValue = (TextView) findViewById(R.id.tv_money_value);
		titleBar.setLeftBtn(R.drawable.nav_back_selector,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		getPayValue();
	}

	private void getPayValue() {
		OrderHttpHelper.getInstance().getPayValue(this, new OnRequestListener() {
			@Override
			public void onGetPrice(double price) {
				if (tvMoneyValue != null)
					tvMoneyValue.setText(price + "元");
			}

			@Override
			public void onGetPriceFail() {
				// Retries the price fetch every 10 seconds until it succeeds or the screen is
				// left.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Stops the retry chain once the activity is finishing, so no further
						// requests are made after leaving.
						if (!isFinishing()) {
							getPayValue();
						}
					}
				}, 10000);
			}
		});
	}

	@Subscribe
	public void onPayEvent(PayEvent payEvent){
		if (payEvent == null) return;
		// Result 0 closes the screen and result 2 shows a failure toast; any other value is
		// ignored.
		if (payEvent.getResult() == 0){
			finish();
		}else if (payEvent.getResult() == 2){
			ToastUtils.show(RecharageActivity.this,"支付失败");
		}
	}

	private void findView() {
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(this);
		cbWx = (CheckBox) findViewById(R.id.cb_check_wx);
		cbAlipay = (CheckBox) findViewById(R.id.cb_check_alipay);
		titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
		cbWx.setOnCheckedChangeListener(this);
		cbAlipay.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Alipay is used whenever the WeChat box is unchecked, including when neither box is
			// checked.
			if(cbWx.isChecked()){
				OrderHttpHelper.getInstance().getWXString(this, String.valueOf(MyApplication.kidid));
			}else{
				OrderHttpHelper.getInstance().getAlipayString(this, String.valueOf(MyApplication.kidid));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
		if (compoundButton.getId() == R.id.cb_check_alipay) {
			// Checking one box unchecks and enables the other and disables itself, so the user can
			// only switch by tapping the unchecked box. The nested setChecked calls fire this
			// listener again with the opposite box, and that call ends in the same state.
			cbAlipay.setChecked(isCheck);
			cbWx.setChecked(!isCheck);
			cbWx.setEnabled(isCheck);
			cbAlipay.setEnabled(!isCheck);
		} else {
			cbWx.setChecked(isCheck);
			cbAlipay.setChecked(!isCheck);
			cbAlipay.setEnabled(isCheck);
			cbWx.setEnabled(!isCheck);
		}
	}

	/**
	 * Callback for the price request: the price on success, or a failure signal that triggers a
	 * retry.
	 */
	public interface OnRequestListener{

		void onGetPrice(double price);

		void onGetPriceFail();
	}
}
