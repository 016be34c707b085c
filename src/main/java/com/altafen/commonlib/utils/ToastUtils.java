/*
 * Shows short toasts from a string resource or from text. The resource overload resolves the text
 * and passes it to the text overload.
 */
package com.altafen.commonlib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null Context (a detached fragment) shows nothing.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        // Checked first because getResources below needs a non-null Context.
        if (context == null) {
            return;
        }
        show(context, context.getResources().getText(resId));
    }

    public static void show(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
