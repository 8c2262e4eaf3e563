/*
 * Shows one web page whose address and title arrive as intent extras, with a loading bar, a share
 * button and back navigation. The extras "web site" and "web name" feed both the WebView load and
 * the share payload. Both the toolbar back button and the hardware back key step back through the
 * WebView history first, and leave the activity only when no history is left. Page script can call
 * into the activity through the JavaScript bridge named "android". The WebView is torn down in
 * onDestroy.
 */
package com.velravo.lrls.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.R;
import com.velravo.lrls.util.StatusBarUtil;

public class WebActivity extends AppCompatActivity {

    /**
     * Set in onCreate and set to null in onDestroy, so the listeners and callbacks that use it
     * rely on running between those two.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private TextView title;

    private String name;
    private String webSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.activity_web);

        // Goes one step back in the page history when there is one, otherwise closes the activity,
        // the same as the hardware back key in onKeyDown.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebActivity.this.finish();
                }
            }
        });

        // These extras are read before any click can happen, so the share handler above sees them
        // set. A missing extra leaves the field null.
        name = getIntent().getStringExtra("web name");
        webSite = getIntent().getStringExtra("web site");
        findViewById(R.id.web_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share card is built at click time from the page address, the title, a
                // bundled thumbnail and a fixed hashtag description. The picker offers just the
                // four listed targets, and shareListener reports the outcome.
                UMImage image = new UMImage(WebActivity.this,R.mipmap.share_img);//资源文件
                UMWeb web = new UMWeb(webSite);
                web.setTitle(name);//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");
                new ShareAction(WebActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
            }
        });

        title = (TextView)findViewById(R.id.web_title);
        title.setText(name);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.webView);

        // Exposes this activity's @JavascriptInterface methods to page script under the name
        // "android", so the page can call android.getClient(...).
        webView.addJavascriptInterface(this,"android");//添加js监听 这样html就能调用客户端
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        // Replaces the whole default user agent with this fixed string, so servers see it in place
        // of the browser's usual identification.
        webSettings.setUserAgentString("APP/ANDROID/CAOMEI");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // LOAD_NO_CACHE makes every load come from the network, even when revisiting pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        webView.loadUrl(webSite);
    }

    /**
     * This is a field initializer, so it is non-null before onCreate wires the share button.
     * Success and error show a toast, while cancel and start are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };


    //WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载进度等
    private WebChromeClient webChromeClient = new WebChromeClient() {
        //不支持js的alert弹窗，需要自己监听然后通知error给用户
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog is native and cannot be cancelled, but result.confirm() is called at once
            // so the page's script continues without waiting for the button. Returning true tells
            // the WebView the alert has been handled.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        //获取网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("WebActivity","网页标题:"+title);
        }

        //加载进度回调
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and drives the bar directly. The page start and
            // finish callbacks below show and hide the bar.
            progressBar.setProgress(newProgress);
        }

    };
    //WebViewClient主要帮助WebView处理各种通知、请求事件的
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default decision, so links are loaded inside this WebView rather than
            // passed to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    //回调  按下键盘监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("WebActivity","是否有上一个页面:"+webView.canGoBack());
        // Consumes the back key only when there is history to go back to. Otherwise the default
        // handling closes the activity.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @JavascriptInterface
    public void getClient(String str) {
        Log.i("WebActivity","html调用客户端:"+str);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading, detaches child views and destroys the WebView, then drops the reference
        // so the destroyed instance is not reused.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
