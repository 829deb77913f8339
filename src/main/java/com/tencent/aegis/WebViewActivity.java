/*
 * Shows the URL from the launching intent's "KEY_WEBVIEW_URL" extra in a full-screen WebView with
 * JavaScript on. The inner client keeps every navigation in the same view and shows a progress
 * dialog from each page start to its finish.
 */
package com.tencent.aegis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
    private WebView mWebView;
    private ProgressDialog mProgDlg;
    /**
     * Set in onCreate to the most recently created instance, so other code can reach the live
     * activity without holding its own reference.
     */
    public static WebViewActivity activity_instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity_instance = this;

        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_WEBVIEW_URL");

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new GameWebViewClient());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(url);
        setContentView(mWebView);
    }

    @Override
    protected void onDestroy() {
        if (mProgDlg != null)
            mProgDlg.dismiss();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // while it still points at this one.
        if (activity_instance == this)
            activity_instance = null;
        super.onDestroy();
    }

    private class GameWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps the link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new dialog is built only when none exists or the old one is hidden, so a second
            // page start while the dialog is up reuses it.
            if (mProgDlg == null || !mProgDlg.isShowing()) {
                mProgDlg = new ProgressDialog(WebViewActivity.this);
                mProgDlg.setMessage("正在加载，请稍候。。。");
            }
            mProgDlg.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgDlg.dismiss();
        }

    }
}
