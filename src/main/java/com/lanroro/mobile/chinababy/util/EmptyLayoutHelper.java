/*
 * Switches a screen between its content layout and an empty or loading layout by toggling
 * visibility; each toggle skips a null view, so either layout may be absent.
 */
package com.lanroro.mobile.chinababy.util;

import android.view.View;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.widget.LoadingView;

@SuppressWarnings("unused")
public class EmptyLayoutHelper {

	private View containerLayout;
	private View emptyLayout;

	public EmptyLayoutHelper(View listLayout, View emptyLayout) {
		containerLayout = listLayout;
		this.emptyLayout = emptyLayout;
		// The empty layout starts hidden only when it is a LoadingView containing a gif_loading
		// child; otherwise it keeps its inflated visibility.
		if (emptyLayout != null) {
			View view = emptyLayout.findViewById(R.id.gif_loading);
			if (view != null && emptyLayout instanceof LoadingView) {
				setVisibility(emptyLayout, View.GONE);
			}
		}
	}

	public void showLoading() {
		setVisibility(containerLayout, View.GONE);

		setVisibility(emptyLayout, View.VISIBLE);

	}

	public void hideLoading() {

		setVisibility(containerLayout, View.VISIBLE);

		setVisibility(emptyLayout, View.GONE);
	}

	private void setVisibility(View view, int visible) {
		if (view != null) {
			view.setVisibility(visible);
		}
	}

}
