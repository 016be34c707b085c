/*
 * Collects a phone number and, once the input is exactly 11 characters long, enables the Next
 * button, which asks the presenter to send a verification code. afterTextChanged drives the UI
 * state on each edit: a label shown whenever there is text, and an icon showing a check or a clear
 * image. isOk and isCanclose track which of these the icon means. The presenter is built and its
 * onCreate called before the views are set up, and the text watcher is removed in onDestroy.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.presenter.VerifyPhonePresenter;

/**
 * 验证手机号页面
 */
public class VerifyPhoneActivity extends BaseActivity implements IVerifyphoneView , OnClickListener , TextWatcher{

	private TextView mNext;
	private ImageView mGou;
	private View mPhoneText;
	private EditText mPhoneNumInput;
	private VerifyPhonePresenter presenter;
	/**
	 * isOk is true only while the input has 11 characters. isCanclose turns true once that length
	 * has been reached and resets when the field is emptied.
	 */
	private boolean isOk,isCanclose;
	private CommonTitleBar mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		setPresenter();
		presenter.onCreate();
		initTitle();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:			
			presenter.sendVerifyCode(mPhoneNumInput.getText().toString());
			break;

		default:
			break;
		}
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
		return this;
	}
	
	private void setPresenter(){
		presenter = new VerifyPhonePresenter(this);
	}

	private void initTitle(){
		mTitleBar = (CommonTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitlte("验证手机");
	}

	private void initView(){
		mPhoneText = findViewById(R.id.phone_nuber_text);
		mPhoneNumInput = (EditText) findViewById(R.id.phone_nuber_input);
		mGou = (ImageView) findViewById(R.id.gou);
		mGou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the field only while the length is not 11. At 11 the icon shows the check
				// image and a tap does nothing.
				if(!isOk){
					mPhoneNumInput.setText("");
				}
			}
		});
		mGou.setVisibility(View.INVISIBLE);
		mNext = (TextView) findViewById(R.id.next);
		mNext.setEnabled(false);
		mNext.setClickable(false);
		mNext.setOnClickListener(this);
		mPhoneNumInput.addTextChangedListener(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable phoneNum) {
		if(phoneNum!=null && phoneNum.length()>0){
			mPhoneText.setVisibility(View.VISIBLE);
		}else{
			mPhoneText.setVisibility(View.INVISIBLE);
		}
		// Length counts characters, not digits, so any 11-character entry enables Next.
		if(phoneNum!=null&&phoneNum.length()==11){
			mNext.setEnabled(true);
			mNext.setClickable(true);
			mGou.setVisibility(View.VISIBLE);
			mGou.setImageResource(R.drawable.right);
			isCanclose = true;
			isOk = true;
		}else{
			mNext.setEnabled(false);	
			mNext.setClickable(false);
			if(phoneNum==null||phoneNum.length()==0){
				mGou.setVisibility(View.INVISIBLE);
				isCanclose = false;
			}else{
				// After a full-length number has been typed once, shortening it swaps the check
				// for the clear icon. Before that, partial input leaves the icon invisible, as set
				// in initView.
				if(isCanclose){
					mGou.setVisibility(View.VISIBLE);
					mGou.setImageResource(R.drawable.clean_num);
				}
			}
			isOk = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhoneNumInput != null){
			mPhoneNumInput.removeTextChangedListener(this);
		}
	}
}
