/*
 * Builds a popup dialog over the current activity with chained calls after create, then shows it
 * centred with show. It has a title, a top title, a content area filled by message, input or
 * setContentView, and optional positive and negative buttons. create runs the constructor, which
 * measures the width and inflates the layout, then initDialog, which wraps that layout in a
 * full-screen PopupWindow and wires the buttons and close paths. The isModal and closing flags,
 * read by the listeners, decide which close paths work: while modal, only the dialog's own dismiss
 * closes the window.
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

public class Dialog {
    Context context;
    View rootView;
    View parentView;
    View dialogView;
    FrameLayout contentContainer;
    OnClickListener listenerPosBtn;
    OnClickListener listenerNegBtn;
    TextView posBtn, negBtn;
    TextView titleTop, titleTv;
    PopupWindow window;
    int dialogWidth;
    /**
     * The dialog box is 72% of the screen width; a 1080-pixel-wide screen gives 777 pixels once
     * the cast drops the fraction.
     */
    float DIALOG_WIDTH_FACTOR = 0.72F;
    boolean isModal = false;
    /** True while the dialog closes its own window, which a modal dialog lets through. */
    boolean closing = false;

    Dialog(Activity activity) {
        context = activity;
        // The popup anchors to the first child of the activity's content view, so the activity
        // must have set its content before the dialog is built.
        parentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWidth = (int) ((float) dm.widthPixels * DIALOG_WIDTH_FACTOR);

        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dialog, null, false);
    }

    /**
     * The constructor must run before initDialog because initDialog reads rootView and
     * dialogWidth; subclasses replace both in their constructors first.
     */
    public static Dialog create(Activity activity) {
        final Dialog dlg = new Dialog(activity);
        dlg.initDialog();
        return dlg;
    }

    void initDialog() {
        // The popup fills the screen so the outer shadow catches taps outside the box, while the
        // box itself gets the computed width.
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
            @Override
            public void dismiss() {
                // The window's frame handles the back key itself, before the key listener below,
                // and closes through here; a modal dialog closes only through its own calls.
                if (!isModal || closing) {
                    super.dismiss();
                }
            }
        };
        dialogView = rootView.findViewById(R.id.widget_dialog);
        ((RelativeLayout.LayoutParams) dialogView.getLayoutParams()).width = dialogWidth;
        contentContainer = (FrameLayout) dialogView.findViewById(R.id.widget_dialog_content);

        // The window is focusable so that it receives the keys, the back key among them.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.widget_dialog_anim_style);
        dialogView.requestFocusFromTouch();

        titleTv = (TextView) dialogView.findViewById(R.id.widget_dialog_title);
        titleTv.setVisibility(View.GONE);
        titleTop = (TextView) dialogView.findViewById(R.id.widget_dialog_title_top);
        titleTop.setVisibility(View.GONE);
        listenerPosBtn = null;
        listenerNegBtn = null;
        posBtn = (TextView) dialogView.findViewById(R.id.widget_dialog_btn_positive);
        negBtn = (TextView) dialogView.findViewById(R.id.widget_dialog_btn_negative);
        posBtn.setVisibility(View.GONE);
        negBtn.setVisibility(View.GONE);
        // A listener that returns false keeps the dialog open; with no listener, or one that
        // returns true, the dialog closes through dismiss, which works even when modal.
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bDismiss = true;
                if (listenerPosBtn != null) {
                    bDismiss = listenerPosBtn.onClick(Dialog.this);
                }
                if (bDismiss) {
                    dismiss();
                }
            }
        });
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bDismiss = true;
                if (listenerNegBtn != null) {
                    bDismiss = listenerNegBtn.onClick(Dialog.this);
                }
                if (bDismiss) {
                    dismiss();
                }
            }
        });
        // Only a non-modal dialog closes when the shadow around the box is tapped.
        rootView.findViewById(R.id.widget_dialog_outer_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModal) {
                    window.dismiss();
                }

            }
        });

        dialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && !isModal) {
                    window.dismiss();
                }
                // Returns false so that the key still goes on to the other handlers.
                return false;
            }
        });
    }

    /**
     * Builds a centred text view, takes its top and bottom padding from dimension resources and
     * puts it in the content area.
     */
    public Dialog message(String message) {
        TextView msgTv = new TextView(context);
        msgTv.setTextAppearance(context, R.style.widget_dialog_content_message);
        msgTv.setGravity(Gravity.CENTER);
        Resources res = context.getResources();
        msgTv.setPadding(0, res.getDimensionPixelSize(R.dimen.widget_dialog_content_message_paddingtop), 0,
                res.getDimensionPixelSize(R.dimen.widget_dialog_content_message_paddingbottom));
        msgTv.setText(message);
        return setContentView(msgTv);
    }

    public Dialog input(String value, String hint) {
        FrameLayout fl = new FrameLayout(context);
        final EditText et = new EditText(context);
        et.setId(R.id.widget_dialog_textinput);
        fl.addView(et);
        // The input gets 17 dp of padding above and below, and its id lets getInput find it later.
        fl.setPadding(0, (int) ScreenUtils.dpToPx(context, 17), 0, (int) ScreenUtils.dpToPx(context, 17));
        et.setTextSize(16);
        et.setTextColor(context.getResources().getColor(R.color.appcolor3));
        et.setText(value);
        et.setHint(hint);
        return setContentView(fl);
    }

    /**
     * Returns null unless input has been called on this dialog.
     */
    public EditText getInput() {
        return (EditText) contentContainer.findViewById(R.id.widget_dialog_textinput);
    }

    public Dialog setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public Dialog setTitleTop(String title) {
        titleTop.setText(title);
        titleTop.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A null title keeps the button text from the layout; the button becomes visible either way.
     */
    public Dialog positiveButton(String title, OnClickListener l) {
        if (title != null) {
            posBtn.setText(title);
        }
        listenerPosBtn = l;
        posBtn.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the button with its layout text and no listener, so a tap just closes the dialog.
     */
    public Dialog positiveButton() {
        return positiveButton(null, null);
    }

    public Dialog negativeButton(String title, OnClickListener l) {
        if (title != null) {
            negBtn.setText(title);
        }
        listenerNegBtn = l;
        negBtn.setVisibility(View.VISIBLE);
        return this;
    }

    public Dialog negativeButton() {
        return negativeButton(null, null);
    }

    public void show() {
        window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // closing is raised around the call so that the overridden PopupWindow dismiss lets the
        // window close even when modal.
        closing = true;
        window.dismiss();
        closing = false;
    }

    /**
     * Chained form of setModal, for use while building the dialog.
     */
    public Dialog modal(boolean b) {
        isModal = b;
        return this;
    }

    public void setModal(boolean b) {
        isModal = b;
    }

    /**
     * Each call adds another child to the content frame, and the new content is stretched to the
     * frame's width.
     */
    public Dialog setContentView(View content) {
        contentContainer.addView(content);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    /**
     * Return true to close the dialog after the click, or false to keep it open.
     */
    public interface OnClickListener {
        boolean onClick(Dialog dlg);
    }
}
