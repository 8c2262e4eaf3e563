/*
 * Loads the URL from the "web site" intent extra into a WebView, under a title taken from "web
 * name". JavaScript and DOM storage are on, and a progress bar follows the page load. Both the
 * on-screen back button and the hardware back key step back through the page history first, and
 * only close the screen when there is nothing to go back to.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.util.StatusBarUtil;

/**
 * H5 page of the new screens (the welfare survey): loads the "web site" extra under the "web name"
 * title; back goes back in the page's history first.
 */
public class WebActivity extends BasicsActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.v5_web_activity);
        ((TextView) findViewById(R.id.v5_web_title)).setText(getIntent().getStringExtra("web name"));
        progressBar = (ProgressBar) findViewById(R.id.v5_web_progress);
        webView = (WebView) findViewById(R.id.v5_web_view);
        WebSettings webSettings = webView.getSettings();
        // The page sees this fixed user-agent string instead of the WebView default.
        webSettings.setUserAgentString("APP/ANDROID/CAOMEI");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // With a WebViewClient set, links open inside this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.v5_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as onKeyDown, so both back paths behave alike.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("web site"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity is not finished; otherwise the
        // default handling closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed with the activity to release its resources.
        super.onDestroy();
        webView.destroy();
    }
}
