package com.lanroro.mobile.chinababy.util;

import android.app.Application;

/**
 * Holds the application for MyApplication.getContext().
 */
public class AppInfo {

	/**
	 * Null until init.
	 */
	private Application application;

	public AppInfo() {
	}

	public void init(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}
}
