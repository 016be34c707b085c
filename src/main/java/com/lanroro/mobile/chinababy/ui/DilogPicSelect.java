/*
 * Builds a centred card dialog inside a full-screen PopupWindow, independent of the Dialog base
 * used elsewhere. create inflates the layout and hides the title, top title, both buttons and the
 * dividers. The builder methods then fill the content and reveal those parts, and show places the
 * window over the activity's first content child. Each button asks its listener whether to close:
 * no listener or true dismisses, and false keeps the dialog open. Tapping the shade outside the
 * card or pressing back closes it unless modal is set.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altafen.commonlib.utils.ScreenUtils;
import com.lanroro.mobile.chinababy.R;

public class DilogPicSelect {
	
	
	OnClickListener listenerNegBtn;
	OnClickListener listenerPosBtn;
	TextView titleTv;
	TextView posBtn;
	TextView negBtn;
	TextView titleTop; 

	/**
	 * When true, outside taps and back no longer dismiss; the buttons still follow their
	 * listeners.
	 */
	boolean isModal = false;
	
	PopupWindow window;
	FrameLayout contentContainer;
	View dialogView;
	View rootView;
	/**
	 * First child of the activity's content view; used only as the anchor for showAtLocation.
	 */
	View parentView;

	Context context;
	
	//对话框宽度占屏幕宽度的比例
	float DIALOG_WIDTH_FACTOR = 0.8f;
	/**
	 * Pixel width the card is forced to in initDialog.
	 */
	int dialogWidth;
	
	
	public interface OnClickListener {
        boolean onClick (DilogPicSelect dialog);
    }
	
	DilogPicSelect(Activity activity) {
		context = activity;
		parentView = ((ViewGroup) activity.findViewById (android.R.id.content)).getChildAt (0);
		DisplayMetrics dm = new DisplayMetrics ();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 px screen × 0.8 gives 864 px.
		dialogWidth = (int)((float)dm.widthPixels * DIALOG_WIDTH_FACTOR);
		rootView = LayoutInflater.from (context).inflate (R.layout.widget_dialog, null, false);
	}
	
	public static DilogPicSelect create(Activity activity) {
		DilogPicSelect dlg = new DilogPicSelect (activity);
		dlg.initDialog ();
		return dlg;
	}
	
	void initDialog() {
		window = new PopupWindow (rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The card is set to dialogWidth while the window fills the screen, so the rest of the
		// window is the clickable outer shadow.
		dialogView = rootView.findViewById(R.id.widget_dialog);
		((RelativeLayout.LayoutParams) dialogView.getLayoutParams()).width = dialogWidth;
    	contentContainer = (FrameLayout)dialogView.findViewById (R.id.widget_dialog_content);
    	
    	// A focusable window lets key events such as back reach the dialog's views.
    	window.setFocusable (true);
		window.setOutsideTouchable (true);
		window.setAnimationStyle (R.style.widget_dialog_anim_style);
    	
		// Gives the card focus so the key listener set below can receive back.
		dialogView.requestFocusFromTouch ();
		
        titleTv = (TextView) dialogView.findViewById (R.id.widget_dialog_title);
        titleTv.setVisibility(View.GONE);
        titleTop = (TextView) dialogView.findViewById (R.id.widget_dialog_title_top);
        titleTop.setVisibility(View.GONE);
        
        // Cleared so that a button with no listener set falls back to dismissing.
        listenerPosBtn = null;
        listenerNegBtn = null;
        posBtn = (TextView) dialogView.findViewById (R.id.widget_dialog_btn_positive);
        negBtn = (TextView) dialogView.findViewById (R.id.widget_dialog_btn_negative);
        
        posBtn.setVisibility(View.GONE);
        negBtn.setVisibility(View.GONE);
        dialogView.findViewById(R.id.line1).setVisibility(View.GONE);
        dialogView.findViewById(R.id.line2).setVisibility(View.GONE);
		posBtn.setOnClickListener (new View.OnClickListener () {
			public void onClick (View v) {
				
				// Defaults to true: with no listener, or with a listener returning true, the
				// window closes.
				boolean bDismiss = true;
				if (listenerPosBtn != null)
					bDismiss = listenerPosBtn.onClick (DilogPicSelect.this);
				if (bDismiss)	window.dismiss ();
			}
        });
		negBtn.setOnClickListener (new View.OnClickListener () {
			public void onClick (View v) {
				
				boolean bDismiss = true;
				if (listenerNegBtn != null)
					bDismiss = listenerNegBtn.onClick (DilogPicSelect.this);
				if (bDismiss)	window.dismiss ();
			}
        });
		rootView.findViewById (R.id.widget_dialog_outer_shadow).setOnClickListener (new View.OnClickListener () {
			public void onClick (View v) {
				if (!isModal)	window.dismiss ();
			}
        });
		dialogView.setOnKeyListener (new View.OnKeyListener () {
			public boolean onKey (View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && !isModal)	window.dismiss ();
				// Returning false lets other handlers still see the key.
				return false;
			}
        });
	}
	
	public DilogPicSelect message (String message) {
		TextView msgTv = new TextView (context);
		msgTv.setTextAppearance (context, R.style.widget_dialog_content_message);
		msgTv.setGravity (Gravity.CENTER);
		Resources res = context.getResources ();
		msgTv.setPadding (0, res.getDimensionPixelSize (R.dimen.widget_dialog_content_message_paddingtop), 0, res.getDimensionPixelSize (R.dimen.widget_dialog_content_message_paddingbottom));
		msgTv.setText (message);
		return setContentView (msgTv);
    }
	public DilogPicSelect input (String value, String hint) {
		FrameLayout fl = new FrameLayout (context);
		EditText et = new EditText (context);
		// The fixed id lets getInput find this field later.
		et.setId (R.id.widget_dialog_textinput);
		fl.addView (et);
		fl.setPadding (0, (int)ScreenUtils.dpToPx (context,17), 0, (int)ScreenUtils.dpToPx (context,17));
		et.setTextSize(16);
		et.setTextColor(context.getResources().getColor(R.color.appcolor3));
		et.setText (value);
		et.setHint (hint);
		return setContentView (fl);
	}
	
	public EditText getInput() {
		// Returns null if input was never called, since no view with that id was added.
		return (EditText)contentContainer.findViewById(R.id.widget_dialog_textinput);
	}
	
	public DilogPicSelect setTitle (String title) {
        titleTv.setText (title);
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }
	public DilogPicSelect setTitleTop (String title) {
		titleTop.setText (title);
		titleTop.setVisibility(View.VISIBLE);
        return this;
    }
	
    public DilogPicSelect positiveButton (String title, OnClickListener l) {
        // A null title keeps the label from the layout, which the no-argument overloads rely on.
        if (title != null) {
        	posBtn.setText (title);
        }
        listenerPosBtn = l;
        posBtn.setVisibility(View.VISIBLE);
        // The dividers appear only with the positive button; negativeButton leaves them hidden.
        dialogView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        return this;
    }
    public DilogPicSelect positiveButton () {
        return positiveButton (null, null);
    }
    public DilogPicSelect negativeButton (String title, OnClickListener l) {
    	if (title != null) {
        	negBtn.setText (title);
        }
        listenerNegBtn = l;
    	negBtn.setVisibility(View.VISIBLE);
        return this;
    }
	public DilogPicSelect negativeButton () {
        return negativeButton (null, null);
    }
	
	
	public void show () {
		// Gravity.CENTER with zero offsets positions the full-screen window; where the card sits
		// within it comes from the layout.
		window.showAtLocation (parentView, Gravity.CENTER, 0, 0);
	}
	public void dismiss () {
		window.dismiss ();
	}
	
	public DilogPicSelect modal (boolean b) {
		setModal (b);
		return this;
	}
	
	public void setModal (boolean b) {
		isModal = b;
	}
	
	public DilogPicSelect setContentView (View content) {
		// Adding first gives the view FrameLayout layout params, so the cast on the next line
		// works; each call adds another child stacked over earlier ones.
		contentContainer.addView (content);
		((FrameLayout.LayoutParams) content.getLayoutParams()).width = FrameLayout.LayoutParams.MATCH_PARENT;
		return this;
	}
}
