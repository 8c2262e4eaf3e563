/*
 * Shows a centered popup from the dialog_normal layout with a title, an optional subtitle and one
 * button. The two static overloads take either plain strings or styled title text. Each one fills
 * the layout's views and hands the view to DialogTool.showPopupWindow. It then gives both the
 * close icon and the button a listener that dismisses the returned popup. No state is shared
 * between calls.
 */
package com.velravo.lrls.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.util.ValueUtil;

public class NormalDialog {
	public static void show(Context context,String title, String subTitle,String btnTitle){
		View view = View.inflate(context, R.layout.dialog_normal, null);
		
		TextView txtTitle = (TextView)view.findViewById(R.id.diy_music_editor_exit_txt0);
		TextView txtSub = (TextView)view.findViewById(R.id.diy_music_editor_exit_txt);
		Button btnClick = (Button)view.findViewById(R.id.diy_music_editor_exit_qd);
		ImageView exit = (ImageView)view.findViewById(R.id.diy_music_editor_exit_close);
		 
		txtTitle.setText(title);
		txtSub.setText(subTitle);
		// The subtitle view is set to GONE when ValueUtil.StringEmpty judges the text empty, so
		// the layout closes up instead of keeping a blank line.
		if(ValueUtil.StringEmpty(subTitle)){
			txtSub.setVisibility(View.GONE);
		}
		btnClick.setText(btnTitle);
		
		// The listeners are attached only after showing, because they need the PopupWindow this
		// call returns. It is final so the anonymous listeners can capture it.
		final PopupWindow pw = DialogTool.showPopupWindow(view, Gravity.CENTER);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
		// The button has no action of its own; like the close icon, it only dismisses the popup.
		btnClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}
	
	

	public static void show(Context context, SpannableStringBuilder title,String btnTitle){
		View view = View.inflate(context, R.layout.dialog_normal, null);
		
		TextView txtTitle = (TextView)view.findViewById(R.id.diy_music_editor_exit_txt0);
		TextView txtSub = (TextView)view.findViewById(R.id.diy_music_editor_exit_txt);
		Button btnClick = (Button)view.findViewById(R.id.diy_music_editor_exit_qd);
		ImageView exit = (ImageView)view.findViewById(R.id.diy_music_editor_exit_close);
		 
		txtTitle.setText(title);
		// The first argument adds 0.5 px and the second multiplies the line height by 1.2, so a 20
		// px line becomes 24.5 px.
		txtTitle.setLineSpacing(0.5f, 1.2f);
		// This overload takes no subtitle, so the subtitle view is always hidden.
		txtSub.setVisibility(View.GONE);
		btnClick.setText(btnTitle);
		
		final PopupWindow pw = DialogTool.showPopupWindow(view, Gravity.CENTER);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
		btnClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}
}
