/*
 * Shows a small popup with two choices just above an anchor view, dismisses it on either tap, and
 * then calls setTA() or setDefault() on the listener passed to show().
 */
package com.app.videodiy.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velravo.lrls.R;
import com.velravo.lrls.util.DimenUtil;

public class SetVideoRingDialog {

    private Context context;
    private View set_video_ring_dialog;
    private LinearLayout set_video_ring_dialog_swta;
    private LinearLayout set_video_ring_dialog_swmr;

    private PopupWindow popupWindow;

    private ClickListener clickListener;

    public SetVideoRingDialog(Context context) {
        this.context = context;
        set_video_ring_dialog = View.inflate(context, R.layout.set_video_ring_dialog, null);
        set_video_ring_dialog_swta = set_video_ring_dialog.findViewById(R.id.set_video_ring_dialog_swta);
        set_video_ring_dialog_swmr = set_video_ring_dialog.findViewById(R.id.set_video_ring_dialog_swmr);

        popupWindow = new PopupWindow(set_video_ring_dialog,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A focusable popup with a background drawable and outside touches enabled is dismissed by
        // touching outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        set_video_ring_dialog_swta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (clickListener != null) {
                    clickListener.setTA();
                }
            }
        });
        set_video_ring_dialog_swmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (clickListener != null) {
                    clickListener.setDefault();
                }
            }
        });
    }

    /**
     * Measures the content with unspecified specs to learn its height before it is attached. It
     * then offsets the drop-down upward by that height plus 29 dp. For example, with a 120 px
     * height and 58 px for 29 dp, yoff is -178.
     */
    public void show(View view, ClickListener clickListener) {
        this.clickListener = clickListener;

        set_video_ring_dialog.measure(0, 0);
        int height = set_video_ring_dialog.getMeasuredHeight();
        int yoff = -height-DimenUtil.dp2px(context, 29);
        popupWindow.showAsDropDown(view, 0, yoff);
    }

    public interface ClickListener {
        void setTA();

        void setDefault();
    }
}
