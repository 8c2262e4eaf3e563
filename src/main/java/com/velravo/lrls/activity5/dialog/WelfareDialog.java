/*
 * Wraps a popup with a close button and a claim button, both image views. show must run before
 * either is tapped, because both handlers dismiss the popupWindow field that show assigns.
 * Claiming reads the current user's id and phone from AppManager, adds them as query parameters to
 * a survey page address and opens it in WebActivity.
 */
package com.velravo.lrls.activity5.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.WebActivity;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.util.AppManager;

public class WelfareDialog {

    private View v5_welfare_dialog;
    private ImageView v5_welfare_dialog_close;
    private ImageView v5_welfare_dialog_lq;

    private PopupWindow popupWindow;

    public WelfareDialog(final Context context) {
        v5_welfare_dialog = View.inflate(context, R.layout.v5_welfare_dialog,null);
        v5_welfare_dialog_close = v5_welfare_dialog.findViewById(R.id.v5_welfare_dialog_close);
        v5_welfare_dialog_lq = v5_welfare_dialog.findViewById(R.id.v5_welfare_dialog_lq);

        v5_welfare_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow stays null until show has run.
                popupWindow.dismiss();
            }
        });
        v5_welfare_dialog_lq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User details are read when the button is tapped, so they belong to whoever is
                // logged in at that moment.
                String userId = AppManager.getAppManager().getUserInfo().getId();
                String userPhone = AppManager.getAppManager().getUserInfo().getUserPhone();
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web site","http://web.example:1001/cmh5/survey.html?userId=" + userId + "&phone=" + userPhone);
                // WebActivity gets an empty name together with the address.
                intent.putExtra("web name", "");
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    public void show() {
        popupWindow = DialogTool.showPopupWindow(v5_welfare_dialog, Gravity.CENTER);
    }
}
