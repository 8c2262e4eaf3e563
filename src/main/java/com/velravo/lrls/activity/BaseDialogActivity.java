/*
 * Makes an activity window behave like a centred dialog as wide as the screen that closes when the
 * user touches outside it; the width is read from the default display once, at creation.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

public class BaseDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER; // 设置位置居中显示
        p.width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(p); // 设置生效
    }
}
