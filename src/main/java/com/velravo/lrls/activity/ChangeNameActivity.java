/*
 * Dialog-style screen that changes the user's nickname. onCreate centres the window at full screen
 * width, wires the close and submit buttons and requests a token. Submitting a non-empty name
 * calls setChangeName, which signs the request with that token. On a "200" reply the new name goes
 * into the shared UserInfo and the "loginInfo" preferences and is returned to the caller with
 * result code 200 under the "name" extra.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.TokenInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChangeNameActivity extends Activity {

    private Button changeBtn;
    private EditText nameEdt;
    private String name,token;

    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Shared user object from AppManager; a successful change updates its nickname in place, so
     * other screens that hold it see the new name.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_change_name);

        sp=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor=sp.edit();


        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER; // 设置位置居中显示
        p.width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(p); // 设置生效

        nameEdt = findViewById(R.id.name_edt);
        changeBtn = findViewById(R.id.name_btn);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameEdt.getText().toString();
                if(name==null || name.isEmpty()){
                    Toast.makeText(ChangeNameActivity.this,"名称不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                setChangeName();
            }
        });
        // Called after the listeners are set, so a tap before the reply arrives finds token null
        // and gets the try-later message.
        getToken();
    }


    /**
     * Builds and posts the nickname update. Any exception thrown while encoding or posting is
     * caught and ignored, and the method then ends with no message.
     */
    public void setChangeName(){
        try {
            Map<String, String> map = new HashMap<>();
            String timestamp = MyApplication.getTime() + "";

            map.put("timestamp", timestamp);
            map.put("appKey", Comment.appkey);
            // Checked after timestamp and appKey are put but before signing, so nothing is sent
            // without a token.
            if (token == null) {
                Toast.makeText(ChangeNameActivity.this, "暂时无法修改昵称，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            String sign = Md5Util.sign(map, token);
            map.put("sign", sign);
            map.put("userId", userInfo.getId());   //id
            String s = URLEncoder.encode(name, "utf-8");
            // The name is URL-encoded twice: 李 becomes %E6%9D%8E and then %25E6%259D%258E, because
            // the second pass encodes each %.
            map.put("nickName", URLEncoder.encode(s, "utf-8"));
            // Always sent as "0"; the screen has no field for it.
            map.put("sex", "0");
            String url = URLUtils.getUpdateMessage();

            RequestParams params = new RequestParams(map);
            httpUtils.setTimeOut(10000);
            HttpUtils.post(ChangeNameActivity.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    InfoResult info = gson.fromJson(s, InfoResult.class);
                    if (info.getCode().equals("200")) {
                        userInfo.setNickName(name);
                        editor.putString("nickName", name);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        // Result code 200 with the "name" extra lets the calling screen show the
                        // new name without reloading it.
                        setResult(200, intent);
                        finish();
                    }
                }

                // Network failures and replies other than "200" leave the dialog open with no
                // message.
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Same token request as in BindPhoneActivity: signed with the shared secret over appKey and
     * timestamp only, with userId and mobile added afterwards, and token set only when the reply
     * code is "0".
     */
    public void getToken() {
        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());   //id
        map.put("mobile", userInfo.getUserPhone());

        String url = URLUtils.getToken();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        HttpUtils.post(ChangeNameActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                TokenInfo tk = gson.fromJson(s, TokenInfo.class);
                if (tk.getCode().equals("0")) {
                    token = tk.getData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }


}
