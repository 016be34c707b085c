/*
 * Builds small confirm dialogs entirely in code. Each is a padded FrameLayout holding a white
 * rounded panel with the message, a hairline, and a row of equal-width buttons. Each public
 * factory only chooses the message, the button texts, cancelability and whether the cancel button
 * reports clicks, then delegates to create. The returned Dialog is not shown yet, so callers must
 * call show.
 */
package com.lanroro.mobile.chinababy.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.R;

/**
 * Small confirm dialogs. Button 0 is cancel (left), 1 is confirm (right); every click dismisses
 * the dialog, then calls the listener.
 */
public class DialogUtil {

	/**
	 * Values passed as which to OnClickListener.
	 */
	private static final int BUTTON_CANCEL = 0;
	private static final int BUTTON_CONFIRM = 1;

	/**
	 * ARGB colours for the message, the cancel text, the confirm text and the divider lines.
	 */
	private static final int TEXT_COLOR = 0xff333333;
	private static final int CANCEL_COLOR = 0xff929292;
	private static final int CONFIRM_COLOR = 0xffe84e40;
	private static final int LINE_COLOR = 0xffe5e5e5;

	public interface OnClickListener {
		void onClick(Dialog dialog, View v, int which);
	}

	private DialogUtil() {
	}

	// the listener is only called for the confirm button
	public static Dialog getRechargeMemberDialog(Context context, OnClickListener listener) {
		return create(context, "您还不是会员，开通会员即可使用", "取消", "开通会员", true, true, listener);
	}

	public static Dialog getDelJournalDialog(Context context, OnClickListener listener) {
		return create(context, "确定删除这篇日记吗？", "取消", "删除", true, false, listener);
	}

	public static Dialog getCancelReleaseDialog(Context context, OnClickListener listener) {
		return create(context, "确定放弃发布吗？", "取消", "确定", true, false, listener);
	}

	// one OK button, not cancelable
	public static Dialog getReleaseSuccessDialog(Context context, OnClickListener listener) {
		// A null cancelText makes create leave out both the cancel button and its divider, so the
		// confirm button fills the row.
		return create(context, "发布成功", null, "确定", false, false, listener);
	}

	public static Dialog getLogoutDialog(Context context, OnClickListener listener) {
		return create(context, "确定退出登录吗？", "取消", "退出", true, false, listener);
	}

	public static Dialog getClearCacheDialog(Context context, OnClickListener listener) {
		return create(context, "确定清除缓存吗？", "取消", "确定", true, false, listener);
	}

	private static Dialog create(Context context, String message, String cancelText, String confirmText,
								 boolean cancelable, final boolean confirmOnly, final OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.channelpk_fullwith_dialog);
		// The back key and outside touches follow the same flag, so a non-cancelable dialog closes
		// only through its buttons.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		FrameLayout root = new FrameLayout(context);
		// 40 dp of side padding keeps the panel off the screen edges, which is 80 px on each side
		// at density 2.
		int margin = DensityUtil.dp2px(40);
		root.setPadding(margin, 0, margin, 0);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtil.dp2px(8));
		// A GradientDrawable gives the panel a white fill with 8 dp rounded corners.
		panel.setBackgroundDrawable(bg);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView content = new TextView(context);
		content.setText(message);
		content.setTextColor(TEXT_COLOR);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.setGravity(Gravity.CENTER);
		int pad = DensityUtil.dp2px(24);
		content.setPadding(pad, pad, pad, pad);
		panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		// A 1 px tall view serves as the line between the message and the buttons.
		panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(48)));

		if (cancelText != null) {
			TextView cancel = button(context, cancelText, CANCEL_COLOR);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is already dismissed when the listener runs.
					dialog.dismiss();
					// confirmOnly suppresses the cancel callback, but the click still closes the
					// dialog.
					if (listener != null && !confirmOnly) {
						listener.onClick(dialog, v, BUTTON_CANCEL);
					}
				}
			});
			// Zero width with weight 1 shares the row equally with the confirm button.
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

			View divider = new View(context);
			divider.setBackgroundColor(LINE_COLOR);
			// A 1 px vertical divider, added only when there is a cancel button.
			buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		TextView confirm = button(context, confirmText, CONFIRM_COLOR);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, v, BUTTON_CONFIRM);
				}
			}
		});
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		dialog.setContentView(root);
		return dialog;
	}

	/**
	 * Plain clickable TextViews act as the buttons, and no pressed-state background is set.
	 */
	private static TextView button(Context context, String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		return button;
	}
}
