/*
 * Shows the app's privacy policy, loaded from a fixed remote address into a WebView, with a back
 * image that closes the screen. The settings turn on JavaScript, DOM storage and database storage,
 * and turn off file access, password saving and zoom. They also fit the page's wide viewport to
 * the screen and disable caching, so the page is fetched again each time it opens.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velravo.lrls.R;

public class AppPrivacyTipsActivity extends AppCompatActivity {

    private ImageView ivAppPrivacyBack;
    private WebView webViewPrivacy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_tips);

        ivAppPrivacyBack = (ImageView) findViewById(R.id.ivAppPrivacyBack);
        webViewPrivacy = (WebView) findViewById(R.id.webViewPrivacy);

        ivAppPrivacyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setting a plain WebViewClient keeps links followed from the policy page inside this
        // WebView instead of opening an external browser.
        webViewPrivacy.setWebChromeClient(new WebChromeClient());
        webViewPrivacy.setWebViewClient(new WebViewClient());
        WebSettings webSettings=webViewPrivacy.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webViewPrivacy.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);
        // File access is off, so the page cannot load local file: resources.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("UTF-8");//设置字符编码

        webSettings.setSavePassword(false);//设置webview是否保存密码
        // Together with overview mode on the next line, the page is laid out at the width its
        // viewport asks for and then zoomed out so that width fits the screen.
        webSettings.setUseWideViewPort(true);//让webview读取网页设置的viewport,pc版
        webSettings.setLoadWithOverviewMode(true);//缩小页面>以全屏形式来显示
        webSettings.setSupportZoom(false);//设置WebView不支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Renders the WebView in a hardware layer.
        webViewPrivacy.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        // LOAD_NO_CACHE means the policy is always downloaded fresh rather than served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //设置webview缓存
        webViewPrivacy.loadUrl("https://web.privacy.example/app-privacy/lrenling.html");
    }

}
