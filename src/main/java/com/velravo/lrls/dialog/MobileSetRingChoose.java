/*
 * Lets the user choose how a short video is used. One option opens VideoSetRingPreviewActivity
 * with callType 1 straight away. The other first goes through LogonHandler.checkLogon and opens
 * the same screen with callType 2 from the finish callback. When isVideoRing is false, the to-call
 * views are drawn in grey, but their click handling does not change.
 */
package com.velravo.lrls.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.VideoSetRingPreviewActivity;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.model.ShortVideoInfo;

public class MobileSetRingChoose extends BaseDialog {
	@BindView(R.id.iv_to_call)
	ImageView ivToCall;
	@BindView(R.id.tv_to_call)
	TextView tvToCall;
	@BindView(R.id.tv_to_tag)
	TextView tvToTag;
	@BindView(R.id.tv_to_call_desc)
	TextView tvToCallDesc;

	private Context context;
	private boolean isVideoRing;

	public MobileSetRingChoose(@NonNull Context context, boolean isVideoRing, ShortVideoInfo videoInfo) {
		this(context, R.style.MyDiaLog, isVideoRing, videoInfo);
	}

	private ShortVideoInfo videoInfo;

	public MobileSetRingChoose(@NonNull Context context, int themeResId, boolean isVideoRing,
			ShortVideoInfo videoInfo) {
		super(context, themeResId);
		this.context = context;
		this.isVideoRing = isVideoRing;
		this.videoInfo = videoInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_video_set_ring_choose, null);
		// Binds the fields to the inflated view before setContentView. Binding must come first
		// because the colour changes below use those fields.
		ButterKnife.bind(this, dialogView);

		if (!isVideoRing) {
			ivToCall.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_call_grey));
			tvToCall.setTextColor(getContext().getResources().getColor(R.color.color8b));
			tvToCallDesc.setTextColor(getContext().getResources().getColor(R.color.color8b));
			tvToTag.setTextColor(Color.WHITE);
			tvToTag.setBackground(getContext().getResources().getDrawable(R.drawable.btn_corner4_disable_shape));
		}

		setContentView(dialogView);
	}

	/**
	 * All three ids arrive here through the generated binding, which wraps each one in a
	 * debouncing listener.
	 */
	@OnClick({ R.id.close_dialog, R.id.ly_from_call, R.id.ly_to_call })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog:
			dismiss();
			break;

		case R.id.ly_from_call:
			MobclickAgent.onEvent(context, "30013");
			Intent intent = new Intent(context, VideoSetRingPreviewActivity.class);
			intent.putExtra("videoInfo", videoInfo);
			intent.putExtra("callType", 1);
			context.startActivity(intent);
			dismiss();
			break;

		case R.id.ly_to_call:
			MobclickAgent.onEvent(context, "30016");
			// dismiss below runs as soon as checkLogon returns, so the dialog closes whether or
			// not finish has been called yet. finish uses the captured context and videoInfo.
			LogonHandler.checkLogon(context, new LogonHandler.LogonHandlerListener() {
				@Override
				public void finish() {
					Intent it = new Intent(context, VideoSetRingPreviewActivity.class);
					it.putExtra("videoInfo", videoInfo);
					it.putExtra("callType", 2);
					context.startActivity(it);
				}
			});
			dismiss();
			break;
		}
	}
}
