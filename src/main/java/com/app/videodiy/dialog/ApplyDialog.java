/*
 * Shows a full-screen popup with a message, a confirm area and a close button, built once in the
 * constructor and reused by show. The close button only dismisses the popup. The confirm area
 * dismisses it and then calls whichever of the two optional callbacks are set:
 * FloatWindowManager.OnConfirmResult with true first, then ClickListener.Click with 1. The context
 * must be an Activity because show anchors the popup on its window's decor view.
 */
package com.app.videodiy.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.permission.FloatWindowManager;
import com.velravo.lrls.R;

public class ApplyDialog {
    private PopupWindow popupWindow;
    private View video_diy_apply_dialog;
    private TextView video_diy_apply_dialog_ts;
    private LinearLayout video_diy_apply_dialog_yx;
    private ImageView video_diy_apply_dialog_close;
    private FloatWindowManager.OnConfirmResult onConfirmResult;
    private ClickListener clickListener;
    private Context context;
    public ApplyDialog (Context context) {
        this.context = context;
        video_diy_apply_dialog = View.inflate(context, R.layout.video_diy_apply_dialog, null);
        video_diy_apply_dialog_ts = video_diy_apply_dialog.findViewById(R.id.video_diy_apply_dialog_ts);
        video_diy_apply_dialog_yx = video_diy_apply_dialog.findViewById(R.id.video_diy_apply_dialog_yx);
        video_diy_apply_dialog_close = video_diy_apply_dialog.findViewById(R.id.video_diy_apply_dialog_close);

        video_diy_apply_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });

        video_diy_apply_dialog_yx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (onConfirmResult != null) {
                    onConfirmResult.confirmResult(true);
                }
                if (clickListener != null) {
                    clickListener.Click(1);
                }


            }
        });
        popupWindow = new PopupWindow(video_diy_apply_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input such as Back, and with outside touches
        // enabled a touch outside it dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Black with alpha 0x6f, about 44% opacity, dims the screen behind the popup's content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x6f000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
    public void show(String ts) {
        // The message is set on each call before showing, so the same instance can be shown again
        // with new text.
        video_diy_apply_dialog_ts.setText(ts);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void setOnConfirmResult(FloatWindowManager.OnConfirmResult onConfirmResult) {
        this.onConfirmResult = onConfirmResult;
    }
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener{
        void close();
        void Click(int b);
    }
}
