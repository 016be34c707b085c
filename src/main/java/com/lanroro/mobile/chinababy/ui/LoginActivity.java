/*
 * Signs the user in with a six-digit SMS code; LoginPresenter sends the code and performs the
 * login. A picture-code dialog appears half a second after creation, and the send button also asks
 * the presenter for a code. The presenter then calls countDown, which locks the send button for 60
 * seconds through the shared Handler. The next button sends the typed code only when the agreement
 * box is ticked. onDestroy clears every pending Handler task.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.presenter.LoginPresenter;

public class LoginActivity extends BaseActivity implements ILoginView, OnClickListener, TextWatcher {

	 private CheckBox mCheckBox;
	 private View  mVerifyText;
	 private TextView mSendVify;
	 private EditText mVerifyNumInput;
	 private TextView mNext;
	 private CommonTitleBar mTitleBar;
	 private LoginPresenter presenter;
	 private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mHandler=new Handler();
		initTitle();
		initView();
		// The presenter is created after the views are bound, and the dialog and click handlers
		// that use it only run later.
		presenter=new LoginPresenter(this);
		presenter.onCreate();
		// Shows the dialog 500 ms after creation. Its verify action asks the presenter to send the
		// SMS code.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				DialogPicVerify.create(LoginActivity.this)
					.onVerify(new Dialog.OnClickListener() {
						
						@Override
						public boolean onClick(Dialog dlg) {
							presenter.smsVerify();
							return false;
						}
					})
					.show();
			}
		}, 500);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
		if(mVerifyNumInput!=null){
			mVerifyNumInput.removeTextChangedListener(this);
		}
		// Also drops the picture-code dialog still waiting to show.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		presenter.onPuse();
	}
	@Override
	public Activity getActivityForView() {
		return LoginActivity.this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The verify view appears once any code has been typed.
		if(editable!=null && editable.length()>0){
			mVerifyText.setVisibility(View.VISIBLE);
		}else{
			mVerifyText.setVisibility(View.INVISIBLE);
		}
		// The next button is enabled only for a six-digit code
		if(editable!=null && editable.length()==6){
			mNext.setEnabled(true);
			mNext.setClickable(true);
		}else{
			mNext.setEnabled(false);
			mNext.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// Login is tried only with the agreement box ticked. Otherwise a toast asks the user
			// to agree.
			if(mCheckBox.isChecked()){
				presenter.login(mVerifyNumInput.getText().toString());
			}else{
				ToastUtils.show(this, "请同意使用协议");
			}
			break;
		}
	}

    private void initTitle() {
        mTitleBar=(CommonTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitlte("登录");
    }
    private void initView(){
    	mCheckBox=(CheckBox) findViewById(R.id.checkbox);
    	mVerifyText=findViewById(R.id.verify);
    	mVerifyNumInput=(EditText) findViewById(R.id.verify_input);
    	mNext=(TextView) findViewById(R.id.next);
    	mSendVify=(TextView)findViewById(R.id.fasong);
		mSendVify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.smsVerify();
			}
		});

    	mVerifyNumInput.addTextChangedListener(this);
    	mNext.setOnClickListener(this);
		// Opens the agreement page at Config.XIEYI_URL in the in-app web view.
		findViewById(R.id.to_xieyi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipUtils.toWebViewActivity(LoginActivity.this
						, Config.XIEYI_URL
						, true
						, "星禾用户协议");
			}
		});
    	mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

    }

	@Override
	public void countDown() {
		mSendVify.setEnabled(false);
		count=60;
		// Removing any pending tick first stops repeated calls from running two countdowns at
		// once. The first tick comes one second later.
		mHandler.removeCallbacks(countDownRunable);
		mHandler.postDelayed(countDownRunable,1000);
	}
	/**
	 * Seconds left on the countdown. The first tick shows 60. The 60th tick, about a minute after
	 * countDown, brings count to 0, so it restores the plain text and re-enables the button.
	 */
	private int count;
	// Shows the remaining seconds once a second, then re-enables the send button
	private Runnable countDownRunable=new Runnable() {
		
		@Override
		public void run() {
			mSendVify.setText("("+count+")发送验证码");
			count--;
			if(count>0){
				mHandler.postDelayed(this, 1000);
			}else{
				mSendVify.setEnabled(true);
				mSendVify.setText("发送验证码");
			}
		}
	};
}
