/*
 * Popup sized to its text that closes on a touch outside it or on back. setText changes the one
 * TextView inflated in the constructor.
 */
package com.velravo.lrls.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravo.lrls.R;

/**
 * Wrap-content popup showing one block of text; a touch outside it dismisses it.
 */
public class MyPopupWindow extends PopupWindow {
    private final TextView textView;

    public MyPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_my_popup, null);
        textView = (TextView) view.findViewById(R.id.view_popup_text);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background is set because PopupWindow needs a background drawable for
        // outside touches to dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
