/*
 * Shows an HTML string passed in the "CONTENT" extra in a WebView. The title bar takes its text
 * from the "title" extra, and its back button finishes the activity.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.lanroro.mobile.chinababy.R;

public class WebContentActivity extends Activity{
	private WebView mWebView;
	private static final String Tag="WebViewActivity";
	private CommonTitleBar titleBar;
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mWebView = (WebView) findViewById(R.id.webview);
		Intent intent=getIntent();
		String content=intent.getStringExtra("CONTENT");
		title=intent.getStringExtra("title");
		Log.d(Tag, "CONTENT:"+content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With empty base and history URLs, the markup is loaded as data, not fetched, and decoded
		// as UTF-8.
		mWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		titleBar=(CommonTitleBar) findViewById(R.id.title_bar);
		// Concatenating with an empty string turns a missing extra into the text "null" instead of
		// passing null.
		titleBar.setTitlte(""+title);
		titleBar.setLeftBtn(R.drawable.nav_back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
