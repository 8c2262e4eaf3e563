/*
 * Static helper that shows a centred popup confirming cancellation of a VIP subscription.
 * Confirming opens a loading popup and calls ApiTools.unSubVideoVip. On success the JSON reply is
 * parsed into OrderCodeInfo, and the outcome is shown through UnSubVipTipsDialog before the
 * confirm popup closes. Both popups sit in static fields so the async callback can close them, and
 * a second call overwrites them.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.model.OrderCodeInfo;
import com.velravo.lrls.util.ApiTools;
import com.velravo.lrls.util.ValueUtil;

public class UnSubVipConfirmDialog {
    static PopupWindow popupWindow;
    private static PopupWindow loading;

    public static void showUnsubConfirm(final Context context) {
        View view = View.inflate(context, R.layout.dialog_vip_unsub_confirm, null);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        popupWindow = DialogTool.showPopupWindow(view, Gravity.CENTER);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The (Activity) cast means showUnsubConfirm must receive an Activity context once
                // the user confirms.
                loading = DialogTool.showLoading((Activity) context);
                unsubVip(context);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    private static void unsubVip(final Context context) {
        new ApiTools().unSubVideoVip(context, new ApiTools.CallBack() {
            @Override
            public void success(String result) {
                // The loading popup is closed first, on every path through the success callback.
                loading.dismiss();
                String msg = "";
                Log.i("unSubVideoVip", " success: " + result);
                // An empty reply skips parsing and leaves msg as "", which leads to the plain
                // failure text.
                if (!ValueUtil.StringEmpty(result)) {
                    OrderCodeInfo info = new Gson().fromJson(result, OrderCodeInfo.class);
                    // Either of the two status codes, compared without regard to case, counts as a
                    // successful cancellation and returns early.
                    if (info.getStatus().equalsIgnoreCase("000000") ||
                            info.getStatus().equalsIgnoreCase("803022")) {
                        UnSubVipTipsDialog.showUnsubTips(context, "退订成功！");
                        popupWindow.dismiss();
                        return;
                    } else {
                        msg = info.getMessage();
                    }
                }

                // A server message of "X" yields "退订失败！X"; a missing or empty message yields
                // "退订失败！" alone.
                if (!ValueUtil.StringEmpty(msg)) {
                    UnSubVipTipsDialog.showUnsubTips(context, "退订失败！" + msg);
                } else {
                    UnSubVipTipsDialog.showUnsubTips(context, "退订失败！");
                }
                // In the failure case, as in the success case, the confirm popup closes after the
                // result popup is shown.
                popupWindow.dismiss();
            }

            @Override
            public void failure(String result) {

            }
        });
    }
}
