/*
 * Hosts the menu page in a WebView that is built when the dialog is created and loaded on every
 * show, so setUrl must come before show. In float mode at most one binding result reaches the
 * listener: either the page's bindResult or, without one, the cancel sent on dismiss.
 * reportBinding clears floatMode first, so a later dismiss adds no second report. release clears
 * it before dismissing, so tearing down the menu reports nothing.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSBindingListener;

/**
 * The float menu: a full-screen dialog showing the platform's menu page. The page talks back
 * through the "fyosSdk" JavaScript object: close() closes the menu, and in float (account binding)
 * mode bindResult(code, message) reports the binding, code 1 for success, to the binding listener.
 * Closing the menu in float mode without a result reports a failed binding.
 */
public class MenuDialog extends Dialog {
    private final Activity activity;
    private WebView webView;
    private String url;
    /**
     * Set through setFloatMode; cleared by each report and by release.
     */
    private boolean floatMode = false;

    public MenuDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // Runs on every dismiss, including close() from the page, so leaving float mode without a
        // result is reported as a failed binding with code 0 and message "cancel".
        setOnDismissListener(dialog -> {
            if (floatMode) {
                reportBinding(0, "cancel");
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PageBridge(), "fyosSdk");
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFloatMode(boolean floatMode) {
        this.floatMode = floatMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so webView exists by the time the url is
        // loaded.
        super.show();
        webView.loadUrl(url);
    }

    public void release() {
        if (isShowing()) {
            floatMode = false;
            dismiss();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private void reportBinding(int code, String message) {
        floatMode = false;
        OSBindingListener listener = FoyoOSSDK.getInstance().getBindingListener();
        if (listener == null) {
            return;
        }
        // Only code 1 counts as success; any other code passes the page's message to bindFailed.
        if (code == 1) {
            listener.bindSuccess();
        } else {
            listener.bindFailed(message);
        }
    }

    private class PageBridge {
        @JavascriptInterface
        public void close() {
            // The page calls bridge methods off the main thread, so the dismiss is posted to the
            // UI thread.
            activity.runOnUiThread(MenuDialog.this::dismiss);
        }

        @JavascriptInterface
        public void bindResult(final int code, final String message) {
            activity.runOnUiThread(() -> {
                // Checked again on the UI thread, because the menu may have been dismissed or
                // released, which clears floatMode, before this runs.
                if (floatMode) {
                    reportBinding(code, message);
                }
            });
        }
    }
}
