/*
 * Shows the page named by "key_web_url" in a WebView that fills the activity, with JavaScript on.
 * The plain WebViewClient keeps links loading inside the view instead of handing them to a
 * browser.
 */
package com.melretec.ossdk.agent.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given as "key_web_url", such as the user centre.
 */
public class OSWebActivity extends Activity {
  private WebView webView;

  @SuppressLint("SetJavaScriptEnabled")
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("key_web_url"));
  }

  @Override protected void onDestroy() {
    // The WebView is destroyed before super.onDestroy() so that it does not outlive the activity.
    webView.destroy();
    super.onDestroy();
  }
}
