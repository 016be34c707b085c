/*
 * Gives callers the Activity behind a view; fragments return getActivity(), activities return
 * themselves.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;

public interface IBaseView {

    Activity getActivityForView();
}
