/*
 * Opens the page named in the "URL" extra in a WebView. The title bar is shown only when the
 * "withTitle" extra is true. Links tapped inside the page load in the same WebView instead of
 * being handed to another app.
 */
package com.lanroro.mobile.chinababy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanroro.mobile.chinababy.R;

public class WebViewActivity extends BaseActivity{
	private WebView mWebView;
	private static final String Tag="WebViewActivity";
	private CommonTitleBar titleBar;
	String title;
	boolean withTitle=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mWebView = (WebView) findViewById(R.id.webview);
		Intent intent=getIntent();
		String url=intent.getStringExtra("URL");
		withTitle=intent.getBooleanExtra("withTitle", false);
		title=intent.getStringExtra("title");
		// withTitle and title are read first because initTitle uses both to set the bar's text and
		// visibility.
		initTitle();
		Log.d(Tag, "url:"+url);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				// Returning true tells WebView this navigation was handled here, after the URL was
				// loaded in this view.
				return true;
			}
		});
		mWebView.loadUrl(url);
	}
	
	private void initTitle(){
		titleBar=(CommonTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitlte(""+title);
		titleBar.setLeftBtn(R.drawable.nav_back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(withTitle){
			titleBar.setVisibility(View.VISIBLE);
		}else{
			// GONE, unlike INVISIBLE, also frees the bar's space so the page fills it.
			titleBar.setVisibility(View.GONE);
		}
	}

}
