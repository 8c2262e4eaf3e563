/*
 * Dialog that RpSecondDialog opens when its bind request answers 9999 or 202. The close button
 * only dismisses it. The rp_get button dismisses it, stores isSaveLogin=false in the loginInfo
 * preferences, sets the shared phoneOperateType to "-1", starts LoginActivity and finishes the
 * hosting activity.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.util.HttpUtils;

public class RpExistDialog extends Dialog {
    private Context context;
    private HttpUtils httpUtils = new HttpUtils();

    public RpExistDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RpExistDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_rp_exist_dialog, null);
        setContentView(v);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);

        init();
    }

    private void init() {
        // The editor is created once in init and captured by the rp_get listener, so each tap
        // writes through the same editor.
        final SharedPreferences.Editor editor = this.context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rp_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog window from staying attached to an activity
                // that is about to finish.
                dismiss();

                editor.putBoolean("isSaveLogin", false);
                // commit writes synchronously, so the cleared flag is on disk before LoginActivity
                // is started.
                editor.commit();
                MyApplication.phoneOperateType = "-1";
                // The same context is used to start LoginActivity and, on the next line, is cast
                // to Activity. The dialog must therefore be built with an Activity context, or the
                // cast throws ClassCastException.
                context.startActivity(new Intent(context, LoginActivity.class));
                ((Activity) context).finish();
            }
        });
    }

}
