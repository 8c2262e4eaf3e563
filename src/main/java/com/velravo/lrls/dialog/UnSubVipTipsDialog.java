/*
 * Shows a centred popup whose title is the given text, with one button that closes it; each call
 * builds and closes its own independent popup.
 */
package com.velravo.lrls.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.DialogTool;

public class UnSubVipTipsDialog {

    public static void showUnsubTips(final Context context, String s) {
        View view = View.inflate(context, R.layout.dialog_vip_unsub, null);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        tv_dialog_title.setText(s);
        final PopupWindow popupWindow = DialogTool.showPopupWindow(view, Gravity.CENTER);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
}
