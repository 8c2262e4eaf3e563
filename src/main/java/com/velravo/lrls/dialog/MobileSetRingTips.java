/*
 * Shows a confirmation dialog for making a video the user's ringback video, with behaviour that
 * depends on the carrier type of the signed-in user's number. onCreate classifies the number
 * through PhoneUtil and styles the two explanatory texts. For type 1 numbers only, it also
 * preloads a page into the embedded WebView; that page reports results back through an
 * AndroidJsUtil bridge registered as "app". The confirm button then either calls the page's
 * toLogin() function (type 1), or calls the ApiTools order or set-ring endpoint depending on video
 * VIP status (type 2). Failures surface through NormalDialog using the shared title, desc and
 * btnText fields.
 */
package com.velravo.lrls.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.common.utils.ToastUtil;
import com.google.gson.Gson;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.model.BaseModel;
import com.velravo.lrls.model.GetOrderCodeInfo;
import com.velravo.lrls.model.OrderCodeInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.AndroidJsUtil;
import com.velravo.lrls.util.ApiTools;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.DoubleClickUtils;
import com.velravo.lrls.util.PhoneUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.UserManager;
import com.velravo.lrls.util.ValueUtil;

public class MobileSetRingTips extends BaseDialog {

    private static final String TAG = "MobileSetRingTips";

    @BindView(R.id.tv_ringName)
    TextView tvRingName;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    @BindView(R.id.tv_mobile_video_desc)
    TextView tvMobileVideoDesc;

    @BindView(R.id.webView)
    WebView webView;

    /**
     * Kept as an Activity because it starts MyWebView and is passed to the NormalDialog and
     * VideoShowCommonDialog shown as results.
     */
    private Activity context;
    private ShortVideoInfo videoInfo;

    /**
     * True only when phoneType is 1; it gates the WebView preload in onCreate, which also
     * guarantees that user info was non-null before openMiguOrder reads it.
     */
    private boolean isMobile = false;

    /**
     * Stays 0 when there is no user info or PhoneUtil returns anything other than "1" or "2"; in
     * that case the confirm button only shows a toast.
     */
    private int phoneType = 0; // 1 - 移动  2 - 联通

    /**
     * Loading popup created in onClick for type 1 numbers and dismissed through handler when the
     * bridge reports complete.
     */
    private PopupWindow popupWindow;

    public MobileSetRingTips(@NonNull Activity context, int themeResId, ShortVideoInfo videoInfo) {
        super(context, themeResId);
        this.context = context;
        this.videoInfo = videoInfo;
    }

    public MobileSetRingTips(@NonNull Activity context, ShortVideoInfo videoInfo) {
        this(context, R.style.MyDiaLog, videoInfo);
    }

    /**
     * Codes the page passes to the bridge's error callback; SUCCESS falls through to the generic
     * dialog with whatever text the fields currently hold.
     */
    private static final int SUCCESS = 200;
    private static final int OPEN_FAIL = 201;
    private static final int NOT_VOLTE = 202;
    private static final int SET_FAIL = 203;
    private static final int PHONE_FILTER = 204;


    /**
     * Defaults for the failure dialog; error() overwrites them, and the unicom failure paths reuse
     * whatever values they hold at that moment.
     */
    private String title = "视频彩铃功能开通失败，请稍后重试！";
    private String desc = "";
    private String btnText = "知道了";

    /**
     * Message 1 dismisses the loading popup; posting through this Handler runs the dismissal on
     * the thread that created the dialog rather than on whichever thread invokes the bridge
     * callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    private String stttingID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent so the layout root becomes the content view;
        // ButterKnife.bind then fills the bound fields and click handlers through
        // MobileSetRingTips_ViewBinding.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_video_mobile_set_ring_tips, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        if (AppManager.getAppManager().getUserInfo() != null) {
            // Only the exact results "1" and "2" (compared case-insensitively) set a type, and
            // only "1" enables the WebView flow.
            if (PhoneUtil.execute(AppManager.getAppManager().getUserInfo().getUserPhone()).equalsIgnoreCase("1")) {
                phoneType = 1;
                isMobile = true;
            } else if (PhoneUtil.execute(AppManager.getAppManager().getUserInfo().getUserPhone()).equalsIgnoreCase("2")) {
                phoneType = 2;
            }
        }
        String message = "您正在设置\"" + videoInfo.getRingName() + "\"为您的视频彩铃";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        // Offset 5 is the opening quote, right after the five-character prefix, and the end is
        // length+7, just past the closing quote; for a ring name of length 2 the bold span is
        // 5..9, covering the quotes and the name.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, videoInfo.getRingName().length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRingName.setText(spannableString);
        tvRingName.setLineSpacing(0.5f, 1.2f);

        // This local desc shadows the failure-dialog field of the same name; type 2 and
        // unclassified numbers both get the unicom text.
        String desc = getContext().getResources().getString(phoneType == 1 ? R.string.mobile_ring_desc : R.string.unicom_ring_desc);
        // Relies on the chosen string resource containing this phrase with at least five
        // characters from its start, since those five characters are coloured red.
        int length = desc.indexOf("不限次");
        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.new_red));
        builder.setSpan(foregroundColorSpan, length, length + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan style = new StyleSpan(Typeface.BOLD);
        // The first four characters of the description are always bolded, whichever resource was
        // chosen.
        builder.setSpan(style, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvMobileVideoDesc.setText(builder);
        tvMobileVideoDesc.setLineSpacing(0.5f, 1.2f);

        // Loading the page here, before any tap, lets the confirm button later call toLogin() on
        // an already loaded page.
        if (isMobile) {
            openMiguOrder();
        }
    }

    /**
     * clContainer is bound to this handler but has no case below, so taps on it are absorbed
     * without action.
     */
    @OnClick({R.id.v5_welfare_dialog_close, R.id.sure_btn, R.id.clContainer})
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.v5_welfare_dialog_close:
                dismiss();
                break;
            case R.id.sure_btn:
                // Taps that DoubleClickUtils reports as repeats within the 2000 window are ignored
                // entirely.
                if (!DoubleClickUtils.isDoubleClick(2000)) {
                    if (phoneType == 1) {
                        dismiss();
                        // The dialog is dismissed and the loading popup takes its place; toLogin()
                        // is then sent to the page loaded by openMiguOrder, and the popup is
                        // cleared when the bridge reports complete.
                        popupWindow = DialogTool.showLoading(context, "设置中");
                        toLoginToJs();
                    } else if (phoneType == 2) {
                        // VIP users set the ring directly; others are first sent to the ordering
                        // page.
                        if (UserManager.getInstance().isVideoVip()) {
                            unicomSetRing(videoInfo.getVrbtId());
                        } else {
                            unicomOrder();
                        }
                    } else {
                        ToastUtil.showToast(context, "视频彩铃暂仅不支持该号码喔");
                    }
                }
                break;
        }
    }

    /**
     * Requests an order for type 2 numbers; on success the response's aid is opened in MyWebView,
     * otherwise the failure dialog is shown.
     */
    private void unicomOrder() {
        ApiTools apiTools = new ApiTools();
        apiTools.doUnicomOrder(context, new ApiTools.CallBack() {
            @Override
            public void failure(String errorMsg) {
                // The failure callback shows the error dialog but leaves this dialog open, unlike
                // the unusable-response path in success.
                NormalDialog.show(context, title, desc, btnText);
            }

            @Override
            public void success(String s) {
                Log.i(TAG, "unicomOrder success: " + s);
                if (!ValueUtil.StringEmpty(s)) {
                    Gson gson = new Gson();
                    GetOrderCodeInfo orderCodeInfo = gson.fromJson(s, GetOrderCodeInfo.class);
                    // The code is compared as the string "200" here; success needs both that code
                    // and non-null data, otherwise control falls to the failure dialog below.
                    if (orderCodeInfo.getCode().equals("200")) {
                        OrderCodeInfo order = orderCodeInfo.getData();
                        if (order != null) {
                            Intent intent = new Intent(context, MyWebView.class);
                            // The aid value is what MyWebView receives as its "url" extra.
                            intent.putExtra("url", order.getAid());
                            context.startActivity(intent);
                            dismiss();
                            return;
                        }
                    }
                }
                NormalDialog.show(context,title,desc,btnText);
                dismiss();
            }
        });
    }

    /**
     * Sets the given video id as the ring for a type 2 VIP user; a BaseModel code of 200 opens
     * VideoShowCommonDialog with type 2, and any other result shows the failure dialog.
     */
    private void unicomSetRing(String vrbtId) {
        ApiTools apiTools = new ApiTools();
        apiTools.doUnicomSetRing(context, vrbtId, new ApiTools.CallBack() {
            @Override
            public void failure(String errorMsg) {
                NormalDialog.show(context, title, desc, btnText);
            }

            @Override
            public void success(String s) {
                Log.i(TAG, "unicomSetRing success: " + s);
                if (!ValueUtil.StringEmpty(s)) {
                    Gson gson = new Gson();
                    BaseModel baseModel = gson.fromJson(s, BaseModel.class);
                    if (baseModel != null && baseModel.getCode() == 200) {
                        VideoShowCommonDialog dialog = new VideoShowCommonDialog(context, R.style.MyDiaLog, 2);
                        dialog.show();
                        dismiss();
                        return;
                    }
                }
                NormalDialog.show(context, title, desc, btnText);
                dismiss();
            }
        });
    }

    /**
     * Configures the WebView for scripts and DOM storage, registers the bridge and loads the ring
     * page with the user's number and video id; type 1 numbers with a non-empty video id are the
     * only ones that reach loadUrl.
     */
    private void openMiguOrder() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // The bridge is registered under the name "app", so page script reaches the listener below
        // through that object.
        webView.addJavascriptInterface(new AndroidJsUtil(context, new AndroidJsUtil.OrderListener() {
            @Override
            public void success() {
                dismiss();
            }

            @Override
            public void complete() {
                // Does not dismiss the dialog itself; it only removes the loading popup via
                // handler.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void error(int errorCode) {
                // Every error first dismisses this dialog, then chooses the text for the result
                // dialog.
                dismiss();
                switch (errorCode) {
                    case OPEN_FAIL:
                        title = "视频彩铃功能开通失败，请稍后重试！";
                        desc = "";
                        btnText = "知道了";
                        break;
                    case NOT_VOLTE:
                        title = "设置视频彩铃需开通VOLTE功能，请发送短信KT-VOLT到10086免费开通！";
                        SpannableStringBuilder sbb = new SpannableStringBuilder(title);
                        StyleSpan bold = new StyleSpan(Typeface.BOLD);
                        // Offsets index the fixed title: bold runs from 17 (the start of the
                        // instruction after the comma) to the end, and red covers 35..37, the two
                        // characters just after the number 10086.
                        sbb.setSpan(bold, 17, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.new_red));
                        sbb.setSpan(colorSpan, 35, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        btnText = "知道了";

                        NormalDialog.show(context, sbb, btnText);
                        // Returns early because the spanned text is shown with its own
                        // NormalDialog overload; the generic call below would lose the styling.
                        return;
                    case SET_FAIL:
                        title = "视频彩铃设置失败，请换一个试试！";
                        desc = "";
                        btnText = "知道了";
                        break;
                    case PHONE_FILTER:
                        title = "抱歉，您的号码暂不支持此功能 ";
                        desc = "有疑问请拨打移动客服10086咨询";
                        btnText = "知道了";
                        break;
                    case SUCCESS:
                        break;
                }
                NormalDialog.show(context, title, desc, btnText);
            }
        }), "app");

        webView.setWebChromeClient(new WebChromeClient());
        // getUserInfo() is non-null here because onCreate only calls this method after checking
        // it.
        String phone = AppManager.getAppManager().getUserInfo().getUserPhone();
        String vrbtId = videoInfo.getVrbtId();
        // The local stttingID is the value that goes into the URL; BindMobileSetID is called with
        // an empty second argument.
        String stttingID = ApiTools.BindMobileSetID(context, "");
        // Rechecks the number, so an empty phone or a non-"1" result only shows a toast and loads
        // nothing.
        if (!ValueUtil.StringEmpty(phone) && PhoneUtil.execute(phone).equals("1")) {
            if (ValueUtil.StringEmpty(vrbtId)) {
                ToastUtil.showToast(context, "视频彩铃id为空喔！换一首试试吧");
                return;
            }
            // Query parameters phone, vrbtId and stttingID are appended by plain string
            // concatenation.
            webView.loadUrl(URLUtils.getMiguVideoRingJsApi()
                    + "?phone=" + phone
                    + "&vrbtId=" + vrbtId
                    + "&stttingID="+stttingID);
            // The client is installed after loadUrl has been issued; each navigated URL is loaded
            // into this same WebView, and returning true stops any other handler from opening it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    // 设置不用系统浏览器打开,直接显示在当前Webview
                    view.setWebChromeClient(new WebChromeClientProgress());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        } else {
            ToastUtil.showToast(context, "视频彩铃暂仅支持移动号码喔！");
        }
    }

    /**
     * Only forwards progress to the base class.
     */
    private class WebChromeClientProgress extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * js 通信 我就要登陆
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void toLoginToJs() {
        // Calls the page's global toLogin() function, so it depends on the page loaded by
        // openMiguOrder; the page's results come back through the "app" bridge.
        webView.loadUrl("javascript:toLogin()");
    }

}
