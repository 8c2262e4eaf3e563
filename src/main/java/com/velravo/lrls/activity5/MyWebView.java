/*
 * Displays a web page inside the app, taking the url, an optional title (name) and an optional
 * push_id from the launching Intent. When push_id is present it is passed to PushHandler.readPush
 * before the page loads. The WebView runs JavaScript and logs each navigated and finished URL, and
 * the back row simply finishes the activity.
 */
package com.velravo.lrls.activity5;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.PushHandler;

public class MyWebView extends Activity {
    private LinearLayout my_webview_back;
    private TextView my_webview_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_webview);

        Intent i = getIntent();
        String url = i.getStringExtra("url");
        String name = i.getStringExtra("name");
        String pushID = i.getStringExtra("push_id");
        // Without a push_id extra no read is reported.
        if (null != pushID){
            PushHandler.readPush(this,pushID);
        }
        my_webview_back = (LinearLayout) findViewById(R.id.my_webview_back);
        my_webview_name = (TextView) findViewById(R.id.my_webview_name);

        // If no name extra is given, the title keeps whatever text the layout sets.
        if (null != name) {
            my_webview_name.setText(name);
        }

        WebView wb = (WebView) findViewById(R.id.my_webview_wb);
        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Returning false leaves the touch unconsumed, so the WebView still handles scrolling and
        // taps itself.
        wb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        wb.setWebViewClient(new WebViewClient() {

            // Logs the URL and defers to the default, which lets the WebView load the link in
            // place instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("WebViewClient", "coog_" + url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.e("WebViewClient", "coog_" + url);
            }
        });

        wb.setWebChromeClient(new WebChromeClient());
        wb.loadUrl(url);
        my_webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebView.this.finish();
            }
        });
    }
}
