/*
 * Shows a centered two-button popup. Each button calls its matching TipsDialogListener method,
 * close() or delect(), and then dismisses the popup. The listener and the popup are both set by
 * show(), so show() must run before either button can be tapped.
 */
package com.app.videodiy.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.DialogTool;

public class TipsDialog {

    private View video_diy_tips_dialog;
    private TextView video_diy_tips_dialog_close;
    private TextView video_diy_tips_dialog_delect;

    private PopupWindow popupWindow;

    private TipsDialogListener tipsDialogListener;

    public TipsDialog(Context context) {
        video_diy_tips_dialog = View.inflate(context, R.layout.video_diy_tips_dialog, null);

        video_diy_tips_dialog_close = video_diy_tips_dialog.findViewById(R.id.video_diy_tips_dialog_close);
        video_diy_tips_dialog_delect = video_diy_tips_dialog.findViewById(R.id.video_diy_tips_dialog_delect);

        video_diy_tips_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal. It is not checked for null, so show() must
                // have supplied one.
                tipsDialogListener.close();
                popupWindow.dismiss();
            }
        });

        video_diy_tips_dialog_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialogListener.delect();
                popupWindow.dismiss();
            }
        });
    }

    public void show(TipsDialogListener tipsDialogListener) {
        this.tipsDialogListener = tipsDialogListener;

        // Keeps the PopupWindow that DialogTool.showPopupWindow returns, because the button
        // handlers dismiss it.
        popupWindow = DialogTool.showPopupWindow(video_diy_tips_dialog, Gravity.CENTER);
    }

    public interface TipsDialogListener {
        void close();

        void delect();
    }
}
