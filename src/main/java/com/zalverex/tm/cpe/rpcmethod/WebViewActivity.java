package com.zalverex.tm.cpe.rpcmethod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverex.tm.cpe.R;

/**
 * Opens the "URL" extra in a WebView when the box has no browser; shows the loading view until
 * the page finishes and the load_fail view if it cannot be loaded.
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    private View mLoading;

    private View mLoadFail;

    /**
     * Only a main-frame error sets this, and nothing clears it. The WebView stays hidden even
     * though onPageFinished still fires after a failure.
     */
    private boolean mFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_load);
        mWebView = (WebView) findViewById(R.id.webview);
        mLoading = findViewById(R.id.loading);
        mLoadFail = findViewById(R.id.load_fail);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoading.setVisibility(View.GONE);
                // onPageFinished fires for failed loads too, so it checks mFailed before showing
                // the WebView.
                if (!mFailed) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself counts; a missing image or script does not.
                if (request.isForMainFrame()) {
                    mFailed = true;
                    mLoading.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    mLoadFail.setVisibility(View.VISIBLE);
                }
            }
        });
        mLoadFail.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mWebView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
