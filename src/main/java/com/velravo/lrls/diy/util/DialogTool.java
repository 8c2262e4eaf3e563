/*
 * Builds loading indicators from the diy_loading_layout view. The showLoading variants inflate it
 * and pass it to showPopupWindow, which covers the screen with a centered popup. addLoading
 * inserts the view into an existing parent instead. Each method returns what it created, so the
 * caller can later dismiss the popup or remove the view.
 */
package com.velravo.lrls.diy.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravo.lrls.R;

public class DialogTool {
	public static PopupWindow showPopupWindow(View v, int gravity) {
		// Both sizes are MATCH_PARENT, so the content view and its semi-transparent black
		// background fill the whole window.
		PopupWindow mPopupWindow = new PopupWindow(v,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// 设置是否可点击外部
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 刷新状态
		mPopupWindow.update();
		// 设置背景
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x6f000000));
		mPopupWindow.showAtLocation(v, gravity, 0, 0);
		// 设置关闭监听
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		return mPopupWindow;
	}

	public static PopupWindow showLoading(Context context) {
		View view = View.inflate(context, R.layout.diy_loading_layout, null);

		// No text is set here, so the layout keeps its own default text.
		return showPopupWindow(view, Gravity.CENTER);
	}

	public static PopupWindow showLoading(Context context,String text) {
		View view = View.inflate(context, R.layout.diy_loading_layout, null);
		TextView mTextView = (TextView) view.findViewById(R.id.loading_layout_text);
		mTextView.setText(text);
		return showPopupWindow(view, Gravity.CENTER);
	}

	public static View addLoading(Context context, ViewGroup parent,String text) {
		View view = View.inflate(context, R.layout.diy_loading_layout, null);
		TextView mTextView = (TextView) view.findViewById(R.id.loading_layout_text);
		mTextView.setText(text);
		// Returning true consumes every touch on the overlay, so views beneath it in parent get no
		// input while it is attached.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		parent.addView(view);
		return view;
	}
}
