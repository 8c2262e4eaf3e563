/*
 * Static helper that shows a centred popup with a caller-supplied title and description. The
 * confirm button only closes it, while the quit text opens UnSubVipConfirmDialog and then closes
 * this popup.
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

public class UnSubVipDialog {
    private static PopupWindow loading;

    public static void showUnsub(final Context context, String title, String desc) {
        View view = View.inflate(context, R.layout.dialog_vip_unsub, null);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_desc = (TextView) view.findViewById(R.id.tv_dialog_desc);
        TextView tv_quit = (TextView) view.findViewById(R.id.tv_quit);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        // UnSubVipTipsDialog inflates the same layout and leaves these two views untouched; here
        // they are made visible explicitly.
        tv_dialog_desc.setVisibility(View.VISIBLE);
        tv_quit.setVisibility(View.VISIBLE);
        tv_dialog_title.setText(title);
        tv_dialog_desc.setText(desc);
        // The popup is a final local, so each listener closes exactly the instance created by this
        // call.
        final PopupWindow popupWindow = DialogTool.showPopupWindow(view, Gravity.CENTER);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm popup is opened before this one is dismissed.
                UnSubVipConfirmDialog.showUnsubConfirm(context);
                popupWindow.dismiss();
            }
        });
    }
}
