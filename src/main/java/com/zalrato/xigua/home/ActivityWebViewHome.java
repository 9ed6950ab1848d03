/*
 * Shows a single WebView and loads into it the address from the starting intent's "url" extra,
 * which ActivityHome supplies when it opens this screen.
 */
package com.zalrato.xigua.home;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellelor.wechatdemo.R;

public class ActivityWebViewHome extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_web_com_hope_framework_pay);
		webView = findViewById(R.id.public_web_webview);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
