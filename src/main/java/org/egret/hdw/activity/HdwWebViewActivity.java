/*
 * Shows the URL passed in the url extra full screen in a WebView. startActivityWebView is the way
 * in, and nothing is returned to the caller.
 */
package org.egret.hdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that shows a web page in a WebView.
 */
public class HdwWebViewActivity extends Activity {
	private static final String URL = "url";

	public static void startActivityWebView(Activity activity, String url) {
		Intent intent = new Intent(activity, HdwWebViewActivity.class);
		intent.putExtra(URL, url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load inside this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(URL));
	}
}
