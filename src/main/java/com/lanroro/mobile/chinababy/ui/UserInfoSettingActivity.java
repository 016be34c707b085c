/*
 * Lets the user edit their display name and profile picture, and shows their phone number without
 * editing. When the screen is built, the presenter supplies the current name, phone and picture
 * URL, so it must exist before initView runs. Tapping the picture opens a two-button dialog that
 * starts camera capture or a local pick through PicturePickHelper. The image comes back through
 * onActivityResult, is cropped and shrunk, then kept in newBitmap. The title bar's right button
 * sends the presenter either the name alone or the bitmap plus the name, depending on whether a
 * new picture was chosen.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.PicturePickHelper;
import com.lanroro.mobile.chinababy.common.PicturePickHelper.OnPictureCropListener;
import com.lanroro.mobile.chinababy.common.PicturePickHelper.OnPicturePickListener;
import com.lanroro.mobile.chinababy.presenter.UserInfoSettingPresenter;

public class UserInfoSettingActivity extends BaseActivity implements IUserInfoSettingView,
		OnClickListener {
	private ImageView userPic;
	private EditText username;
	private TextView userPhone;
	private UserInfoSettingPresenter presenter;
	private CommonTitleBar mTitleBar;
	/**
	 * Holds the cropped, downscaled picture chosen on this screen. It stays null until a crop
	 * completes, and that null decides whether saving uploads an image.
	 */
	private Bitmap newBitmap;
	PicturePickHelper picturePickHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_setting);
		// Created first because initView reads the stored name, phone and picture from it.
		presenter=new UserInfoSettingPresenter(this);
		picturePickHelper = new PicturePickHelper(UserInfoSettingActivity.this);
		initView();
		initTitle();
	}
	
	private void initTitle() {
		mTitleBar=(CommonTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitlte("账号设置");
		mTitleBar.setLeftLayout(R.layout.publish_title_left);
		mTitleBar.findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleBar.setRightLayout(R.layout.update_info_layout);
		mTitleBar.findViewById(R.id.title_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is empty or only whitespace is rejected with a toast. The untrimmed
				// text is what gets sent.
				if(username.getText()!=null&&username.getText().toString().trim().length()!=0){
					if(newBitmap==null){
						presenter.updateInfo(username.getText().toString());
					}else{
						presenter.uploadImageToQiniu(newBitmap,username.getText().toString());
					}
				}else{
					ToastUtils.show(getActivityForView(), "名称不能为空");
				}
			}
		});		
	}
	
	private void initView(){
		userPic=(ImageView) findViewById(R.id.user_pic);
		username=(EditText) findViewById(R.id.user_name);
		userPhone=(TextView) findViewById(R.id.user_phone);
		username.setText(presenter.getUserName());
		userPhone.setText(presenter.getUserPhone());
		ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getUserPic(), userPic,null);
		userPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.user_pic:
				View view = LayoutInflater.from(getActivityForView()).inflate(
						R.layout.dialogcontent_pickpicture, null, false);
				final DilogPicSelect dialog = DilogPicSelect.create(getActivityForView())
						.setContentView(view).setTitle("请选择上传方式").modal(false);
				view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						picturePickHelper.performCameraCapture(pickListener);
						dialog.dismiss();
					}
				});					
				view.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						picturePickHelper.performLocalPicturePick(pickListener);
						dialog.dismiss();
					}
				});					
				dialog.show();
				break;
		}
	}
	
	/**
	 * Runs after a camera capture or local pick finishes and goes straight into a crop, so only
	 * the cropped result reaches newBitmap.
	 */
	PicturePickHelper.OnPicturePickListener pickListener = new OnPicturePickListener() {
		
		@Override
		public void onComplete(Uri picUri) {
			picturePickHelper.performPictureCrop(picUri, new OnPictureCropListener() {
				
				@Override
				public void onComplete(Bitmap bitmap) {
					// scale down so that neither edge exceeds maxEdge pixels
					int maxEdge = 300;
					int bmpWidth = bitmap.getWidth();
					int bmpHeight = bitmap.getHeight();

					boolean needScale = false;
					float scaleWidth = 1.f;
					float scaleHeight = 1.f;
					// Each axis is scaled on its own. A 600x200 crop gives scaleWidth 0.5 and
					// scaleHeight 1, producing a 300x200 bitmap. A 200x200 crop is kept as it is.
					if (bmpWidth > maxEdge) {
						scaleWidth = (float) maxEdge / bmpWidth;
						needScale = true;
					}

					if (bmpHeight > maxEdge) {
						scaleHeight = (float) maxEdge / bmpHeight;
						needScale = true;
					}

					if (needScale) {
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
					}

					newBitmap = bitmap;
					refreshDisplay();
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the helper without a call to super, so capture and pick results
		// reach the listeners above only through this call.
		picturePickHelper.callOnActivityResult(requestCode, resultCode, data);
	}

	private void refreshDisplay() {
		if(newBitmap!=null){
			userPic.setImageBitmap(newBitmap);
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
	
}
