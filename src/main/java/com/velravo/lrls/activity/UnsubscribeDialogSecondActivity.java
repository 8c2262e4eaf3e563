/*
 * Second step of a cancel-subscription dialog. The close and sure buttons just dismiss it, while
 * the cancel button posts a signed unsubscribe request for the signed-in user's phone number. When
 * the response code is "200", it opens the result dialog, sets the stored userLevel in the
 * loginInfo preferences to "0" and closes itself; any other code only shows a failure toast.
 */
package com.velravo.lrls.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UnsubscribeDialogSecondActivity extends BaseDialogActivity {

    /**
     * Read once when the activity is constructed, so unsubscribe() uses whichever user AppManager
     * held at that moment.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsubscribe_dialog_second);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button, not the sure button, is the one that sends the unsubscribe
                // request.
                unsubscribe();
            }
        });
    }

    private void unsubscribe() {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        // The sign covers only timestamp and appKey. account is added afterwards, so it is sent
        // but not covered by the signature, and moving this line would change the sign.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("account", userInfo.getUserPhone());

        String url = URLUtils.getUnsubVip();
        RequestParams requestParams = new RequestParams(params);
        Log.e("tuiding", requestParams.toString());
        // Thirty seconds, given in milliseconds.
        httpUtils.setTimeOut(30 * 1000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("tuiding", s);
                InfoResult result = new Gson().fromJson(s, InfoResult.class);
                // Only the exact string "200" counts as success; any other code falls through to
                // the toast.
                if (result.getCode().equals("200")) {
                    startActivity(new Intent(UnsubscribeDialogSecondActivity.this, UnsubscribeDialogResultActivity.class));
                    SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The level is stored as the string "0". commit() writes synchronously, so the
                    // value is saved before finish() closes this dialog.
                    editor.putString("userLevel", "0");
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(UnsubscribeDialogSecondActivity.this, "退订失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }
}
