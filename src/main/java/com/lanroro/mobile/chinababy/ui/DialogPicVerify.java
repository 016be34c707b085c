/*
 * Shows a modal picture-captcha dialog with four single-character boxes that are checked against
 * the code held by BitmapVerifyCode. Typing one character moves focus to the next box. Once the
 * boxes together hold four characters they are compared ignoring case: a match calls the onVerify
 * listener and dismisses, and a mismatch clears every box and draws a new picture. Delete keys
 * move focus backwards through the boxes using the count and flag fields. Build it with create so
 * that initDialog runs and the activity field is set.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.BitmapVerifyCode;

public class DialogPicVerify extends Dialog implements TextWatcher,View.OnFocusChangeListener,View.OnKeyListener {
    private static final String Tag = "DialogPicVerify";
    private Activity activity;
    
    private EditText e1,e2,e3,e4;
    private ImageView yanzhengma_img;
    /**
     * Called by the close button just before the host activity is finished.
     */
    Dialog.OnClickListener closeLisentner;
    /**
     * Called only after a correct code is entered, right before the dialog dismisses.
     */
    private OnClickListener listener;
    float DIALOG_WIDTH_FACTOR = 0.83f;
    /**
     * Set whenever a box's text becomes empty, including the clears after a wrong code; the next
     * handled delete consumes it instead of moving focus.
     */
    boolean flag;
    /**
     * Counts delete-key events in onKey and goes back to 0 each time it reaches 2.
     */
    int count = 0;
    DialogPicVerify(Activity activity) {
    	super(activity);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes 83% of the screen width; for example, 1080 px gives (int)896.4 = 896.
        dialogWidth = (int)((float)dm.widthPixels * DIALOG_WIDTH_FACTOR);
        rootView = LayoutInflater.from (context).inflate (R.layout.verify_pic_code, null, false);
        
        yanzhengma_img = (ImageView) rootView.findViewById(R.id.yanzhengma_img);
        // A tap on the image or a wrong entry replaces this picture with another createBitmap
        // call; the comparison reads getCode from the same singleton.
        yanzhengma_img.setImageBitmap(BitmapVerifyCode.getInstance().createBitmap());
       	rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closeLisentner!=null) {
					closeLisentner.onClick(DialogPicVerify.this);
				}
				// Uses the captured constructor argument, not the field, and finishes the host
				// activity as well as closing the dialog.
				activity.finish();
				dismiss();
			}
		});
       	yanzhengma_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yanzhengma_img.setImageBitmap(BitmapVerifyCode.getInstance().createBitmap());
			}
		});
        

		e1 =  (EditText)rootView.findViewById(R.id.e1);
		e2 =  (EditText)rootView.findViewById(R.id.e2);
		e3 =  (EditText)rootView.findViewById(R.id.e3);
		e4 =  (EditText)rootView.findViewById(R.id.e4);
		e1.setCursorVisible(true);
		// One watcher serves all four boxes, so afterTextChanged works out which box changed from
		// focus, not from the Editable it receives.
		e1.addTextChangedListener(this);
		e2.addTextChangedListener(this);
		e3.addTextChangedListener(this);
		e4.addTextChangedListener(this);
		
		e1.setOnKeyListener(this);
		e2.setOnKeyListener(this);
		e3.setOnKeyListener(this);
		e4.setOnKeyListener(this);
		
	}
	
	public static DialogPicVerify create(Activity activity) {
		DialogPicVerify dlg = new DialogPicVerify (activity);
		// initDialog runs before the activity field is assigned, so nothing in it can use that
		// field yet.
		dlg.initDialog ();
		dlg.activity = activity;
		return dlg;
	}
	
	void initDialog() {
		super.initDialog ();
		setModal (true);
        window.setAnimationStyle (0);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the boxes after a wrong code also arrives here with empty text and sets the
		// flag.
		if(s.length() == 0) {
			flag = true;
		}
		if(s.toString().length() == 1) { //当有字符进入时判断输入框焦点
			if(e1.isFocused()) {
				e1.clearFocus();
				e2.requestFocus();
			}else if(e2.isFocused()) {
				e2.clearFocus();
				e3.requestFocus();
			}else if(e3.isFocused()) {
				e3.clearFocus();
				e4.requestFocus();
			}else if(e4.isFocused()) {
				e4.clearFocus();
			}
			// Joined in box order; for example, boxes a, B, 3, x give aB3x, which matches a code
			// of AB3X because the comparison ignores case.
			String input = e1.getText().toString()+e2.getText().toString()+
					e3.getText().toString()+e4.getText().toString();
			// Any total of 4 or more is treated as a complete entry and checked.
			if(input.length() >= 4) {
				if(input.equalsIgnoreCase(BitmapVerifyCode.getInstance().getCode())) {
					if(listener != null) {
						listener.onClick(DialogPicVerify.this);
					}
					dismiss();
				}else {
					// Each setText fires this watcher again with empty text, which only sets the
					// flag.
					e1.setText("");
					e2.setText("");
					e3.setText("");
					e4.setText("");
					yanzhengma_img.setImageBitmap(BitmapVerifyCode.getInstance().createBitmap());
				}
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {  // 切换焦点
		switch(v.getId()) {
		case R.id.e1:
			if(hasFocus && e1.getText().length() == 1) {
				e1.clearFocus();
				e2.requestFocus();
			}
			break;
		case R.id.e2:
			if(hasFocus && e2.getText().length() == 1) {
				e2.clearFocus();
				e3.requestFocus();
			}
			break;
		case R.id.e3:
			if(hasFocus && e3.getText().length() == 1) {
				e3.clearFocus();
				e4.requestFocus();
			}
			break;
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The count skips every other event, so only every second delete
		// press moves focus back. The flag makes the delete that empties a box leave focus where
		// it is.
		if(keyCode == KeyEvent.KEYCODE_DEL) {
			count ++;
			if(count >= 2) {
				count = 0;
				if(flag) {
					flag = false;
				}else {
					if(e4.isFocused()) {
						e4.clearFocus();
						e3.requestFocus();
					}else if(e3.isFocused()) {
						e3.clearFocus();
						e2.requestFocus();
					}else if(e2.isFocused()) {
						e2.clearFocus();
						e1.requestFocus();
					}
				}
			}
		}
		// Returning false leaves the delete itself to the EditText, so the character is still
		// removed.
		return false;
	}

	/**
	 * Fluent setter that returns this so it can be chained after create.
	 */
	public DialogPicVerify closeButton(OnClickListener l) {
        closeLisentner = l;
        return this;
    }
	
	public DialogPicVerify onVerify(OnClickListener l) {
		listener = l;
		return this;
	}
}
