/*
 * A bottom-anchored, full-width dialog that applies one ring as the phone ringtone, notification
 * sound or alarm. setRingInfo and setPath feed it, and ringInfo must be set before any button is
 * pressed. Each button checks whether a file exists at path: if so it applies the sound at once;
 * if not it stores the choice in type and opens DownloadDialog. The download listener then replays
 * the same steps for the stored type on success. Applying reports the setting to the server, sets
 * the system sound through RingUtil, records a behaviour event, refreshes that row's label and
 * sends a change broadcast.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.RingUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 设置彩铃弹框
 */

public class SettingRingDialog extends Dialog {
    private TextView my_diy_list_sls_wdld_name;
    private TextView my_diy_list_sls_wddx_name;
    private TextView my_diy_list_sls_wdnz_name;
    private Button my_diy_list_sls_wdld_btn;
    private Button my_diy_list_sls_wdnz_btn;
    private Button my_diy_list_sls_wddx_btn;
    private RelativeLayout my_diy_list_sls_rl;
    private TextView my_diy_list_sls_title;
    private String ringId;
    private RingInfo ringInfo;
    /**
     * 用户是否登录
     */
    private boolean isLogin = AppManager.getAppManager().getLogin();
    /**
     * userInfo is read from AppManager once, when the dialog object is constructed, and addRingNum
     * later sends that snapshot's id.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private DownloadDialog downloadDialog;
    private String path = "";
    private Context context;
    private int canDownload = 0;
    /**
     * Holds the local file location that each button checks with FileUtil.isExist and passes to
     * RingUtil.setVoice.
     */
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * These three values are the switch keys in the download callback and the type parameter that
     * addRingNum sends to the server.
     */
    public static final int PHONE = 7;
    public static final int TIPS = 8;
    public static final int ALARM = 9;

    //设置的类型
    private int type = 0;
    public SettingRingDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public SettingRingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.my_diy_list_sls_layout,null));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;//设置位置
        // Setting the width to the screen width and gravity to BOTTOM makes the dialog span the
        // bottom edge; a 1080-pixel-wide display gives a 1080-pixel dialog.
        params.width = context.getResources().getDisplayMetrics().widthPixels;//全屏
        window.setAttributes(params);
        // init must follow setContentView because its findViewById calls look up views in the
        // layout inflated just above.
        init();
    }

    public void setRingInfo(RingInfo ringInfo){
        this.ringInfo = ringInfo;
        ringId = ringInfo.getId();
    }

    private void init() {
        // One DownloadDialog per onCreate serves all three buttons; the value in type decides what
        // its single listener applies.
        downloadDialog = new DownloadDialog(context);
        downloadDialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
            @Override
            public void complete(boolean isSuccess) {
                // On a failed download nothing is applied and no broadcast is sent.
                if(isSuccess){
                    switch (type){
                        case PHONE:
                            addRingNum(PHONE);
                            new RingUtil().setVoice(context,RingUtil.RINGTONES,path);
                            AppManager.behaviorRecord(ringId, 1017, httpUtils,context);
                            // The label is read back from the system after setting, so it shows
                            // what RingUtil reports rather than the ring's own name; the
                            // (Activity) cast requires the dialog to be built with an Activity
                            // context.
                            my_diy_list_sls_wdld_name.setText(new RingUtil().getRings((Activity) context,RingUtil.RINGTONES));
                            break;
                        case TIPS:
                            addRingNum(TIPS);
                            new RingUtil().setVoice(context,RingUtil.NOTIFICATIONS,path);
                            AppManager.behaviorRecord(ringId, 1019, httpUtils,context);
                            my_diy_list_sls_wddx_name.setText(new RingUtil().getRings((Activity) context,RingUtil.NOTIFICATIONS));
                            break;
                        case ALARM:
                            addRingNum(ALARM);
                            new RingUtil().setVoice(context,RingUtil.ALARMS,path);
                            AppManager.behaviorRecord(ringId, 1018, httpUtils,context);
                            my_diy_list_sls_wdnz_name.setText(new RingUtil().getRings((Activity) context,RingUtil.ALARMS));
                            break;
                    }
                    sendBroadCast();
                }
            }
        });
        my_diy_list_sls_wdld_name = (TextView) findViewById(R.id.my_diy_list_sls_wdld_name);
        my_diy_list_sls_wdnz_name = (TextView) findViewById(R.id.my_diy_list_sls_wdnz_name);
        my_diy_list_sls_wddx_name = (TextView) findViewById(R.id.my_diy_list_sls_wddx_name);

        my_diy_list_sls_wdld_btn = (Button) findViewById(R.id.my_diy_list_sls_wdld_btn);
        my_diy_list_sls_wdnz_btn = (Button) findViewById(R.id.my_diy_list_sls_wdnz_btn);
        my_diy_list_sls_wddx_btn = (Button) findViewById(R.id.my_diy_list_sls_wddx_btn);
        my_diy_list_sls_rl = (RelativeLayout) findViewById(R.id.my_diy_list_sls_rl);

        my_diy_list_sls_title = (TextView) findViewById(R.id.my_diy_list_sls_title);

        // The title is only filled when setRingInfo ran before the first show, because onCreate
        // runs once per dialog instance.
        if(ringInfo!=null){
            my_diy_list_sls_title.setText("设置“" + ringInfo.getRingName() + "”为：");
        }
        // The three labels start with the sounds the system currently has for each category.
        my_diy_list_sls_wdld_name.setText(new RingUtil().getRings((Activity) context,RingUtil.RINGTONES));
        my_diy_list_sls_wdnz_name.setText(new RingUtil().getRings((Activity) context,RingUtil.ALARMS));
        my_diy_list_sls_wddx_name.setText(new RingUtil().getRings((Activity) context,RingUtil.NOTIFICATIONS));
        my_diy_list_sls_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        my_diy_list_sls_wdld_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three button handlers follow one pattern and differ only in category,
                // constant and event code, which must stay matched to the case in the download
                // callback.
                if(FileUtil.isExist(path)){
                            addRingNum(PHONE);
                            new RingUtil().setVoice(context,RingUtil.RINGTONES,path);
                            AppManager.behaviorRecord(ringId, 1017, httpUtils,context);
                            my_diy_list_sls_wdld_name.setText(new RingUtil().getRings((Activity) context,RingUtil.RINGTONES));
                            sendBroadCast();
                }else{
                            // type is assigned before the download starts so the completion
                            // callback takes the PHONE branch.
                            type = PHONE;
                            downloadDialog.show();
                            // setUrl is called after show on the same DownloadDialog instance.
                            downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(),ringInfo.getRingName(),1);
                }
            }
        });
        my_diy_list_sls_wddx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtil.isExist(path)) {
                    addRingNum(TIPS);
                    new RingUtil().setVoice(context,RingUtil.NOTIFICATIONS,path);
                    AppManager.behaviorRecord(ringId, 1019, httpUtils,context);
                    my_diy_list_sls_wddx_name.setText(new RingUtil().getRings((Activity) context,RingUtil.NOTIFICATIONS));
                    sendBroadCast();
                } else {
                    type = TIPS;
                    downloadDialog.show();
                    downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(),1);
                }
            }
        });
        my_diy_list_sls_wdnz_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FileUtil.isExist(path)){
                            addRingNum(ALARM);
                            new RingUtil().setVoice(context,RingUtil.ALARMS,path);
                            AppManager.behaviorRecord(ringId, 1018, httpUtils,context);
                            my_diy_list_sls_wdnz_name.setText(new RingUtil().getRings((Activity) context,RingUtil.ALARMS));
                            sendBroadCast();
                }else{
                            type = ALARM;
                            downloadDialog.show();
                            downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(),1);
                }
            }
        });
    }

    //彩铃设置
    private void addRingNum(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // The sign is computed while the map holds only timestamp and appKey, so id, userId and
        // type are added after signing and are not part of it.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("id", ringId);
        map.put("userId", userInfo.getId());
        String url = URLUtils.getRingSetNum();
        RequestParams params = new RequestParams(map);
        // type goes in as an int through RequestParams rather than through the string map.
        params.put("type", type);
        Log.e("ring add", params.toString());
        HttpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("ring add", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * The broadcast carries only an action and no extras, so a receiver learns that a sound
     * changed but not which one.
     */
    private void sendBroadCast() {
        Intent intent = new Intent("com.sairui.ring.RING_CHANGE");
        context.sendBroadcast(intent);
    }
}
