/*
 * Runs a two-request flow. onCreate starts getToken, whose reply fills the token field, and the
 * save button later calls setChangeName, which needs that token to sign the update. On a "200"
 * reply, the new name is written to the shared UserInfo, to the loginInfo preferences under
 * nickName, and to an in-app broadcast carrying the name and phone. The user taken from AppManager
 * when the dialog is built supplies the id and phone for both requests.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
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

/**
 * Changes the nickname: fetches the user's token on open, sends the new name signed with it, then
 * stores the name and broadcasts com.sairui.ring.CHANGE_NAME.
 */
public class ChangeNameDialog extends Dialog {

    private Context context;
    private EditText nameEdt;
    private String name, token;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Taken once at construction; setChangeName later writes the new name into this same object.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    public ChangeNameDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_change_name);
        nameEdt = (EditText) findViewById(R.id.name_edt);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameEdt.getText().toString();
                // Only an empty string is refused; a name made only of spaces passes through
                // unchanged.
                if (name.isEmpty()) {
                    Toast.makeText(context, "名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                setChangeName();
            }
        });
        // The token request runs asynchronously, so a tap on save before its reply arrives finds
        // token still null.
        getToken();
    }

    private void setChangeName() {
        // token stays null if getToken has not answered yet, failed, or got a code other than "0";
        // in each case the user is asked to try later.
        if (token == null) {
            Toast.makeText(context, "暂时无法修改昵称，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature is computed over the map as it stands here, holding only timestamp and
        // appKey, with the token as the key. userId, nickName and sex are added after signing.
        map.put("sign", Md5Util.sign(map, token));
        map.put("userId", userInfo.getId());
        try {
            // The name is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb". If encoding
            // throws, the update is dropped with no message.
            map.put("nickName", URLEncoder.encode(URLEncoder.encode(name, "utf-8"), "utf-8"));
        } catch (Exception e) {
            return;
        }
        // sex is always sent as "0" along with the name.
        map.put("sex", "0");
        httpUtils.setTimeOut(10000);
        HttpUtils.post(context, URLUtils.getUpdateMessage(), new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                InfoResult info = new Gson().fromJson(s, InfoResult.class);
                // Success means code "200". Any other code shows the failure toast and leaves the
                // dialog open, as a transport failure does.
                if ("200".equals(info.getCode())) {
                    userInfo.setNickName(name);
                    SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                    editor.putString("nickName", name);
                    editor.commit();
                    // setPackage limits the broadcast to receivers in this app.
                    Intent intent = new Intent("com.sairui.ring.CHANGE_NAME");
                    intent.putExtra("changeName", name);
                    intent.putExtra("changePhone", userInfo.getUserPhone());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "昵称修改成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(context, "昵称修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, "昵称修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getToken() {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", Comment.appkey);
        map.put("timestamp", MyApplication.getTime() + "");
        // This request is signed with the app secret instead of a user token, again over timestamp
        // and appKey only.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", userInfo.getId());
        map.put("mobile", userInfo.getUserPhone());
        httpUtils.setTimeOut(10000);
        HttpUtils.post(context, URLUtils.getToken(), new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                TokenInfo tk = new Gson().fromJson(s, TokenInfo.class);
                // Only code "0" stores the token. Any other reply, and onFailure, leave it null
                // with no message.
                if ("0".equals(tk.getCode())) {
                    token = tk.getData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }
}
