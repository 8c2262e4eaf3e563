/*
 * Shows a pop-up with how many comments and likes the current user has received. onCreate inflates
 * the layout and calls init, which sizes the window, binds the views, wires the buttons and starts
 * getMessageNum at once. A 200 reply goes to showInfo, which fills infoText with coloured HTML.
 * Until that reply arrives, or if it never does, infoText keeps the layout's own content.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.MyMessageActivity;
import com.velravo.lrls.model.MsgNumInfo;
import com.velravo.lrls.model.MsgNumResultInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MessageNumDialog extends Dialog {
	private Button sureBtn;
	private ImageView closeImg;
	private TextView infoText, msgPageTo;
	private HttpUtils httpUtils = new HttpUtils();
	private Context context;
	/**
	 * Read from AppManager when the dialog is built; its id is sent as userId in getMessageNum.
	 */
	private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
	private String likeCount, commentCount;

	public MessageNumDialog(@NonNull Context context) {
		this(context, R.style.MyDiaLog);
	}

	public MessageNumDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_new_msg_num, null);
		setContentView(dialogView);
		init();
	}

	private void init() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the dialog width to 74% of the screen width, truncated to an int. On a display 1080
		// pixels wide, 1080 × 0.74 = 799.2, which gives 799.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.74); // 宽度
		dialogWindow.setAttributes(lp);

		infoText = (TextView) findViewById(R.id.result_info_text);
		msgPageTo = (TextView) findViewById(R.id.msg_num_go_page);
		sureBtn = (Button) findViewById(R.id.msg_num_sure);
		closeImg = (ImageView) findViewById(R.id.msg_num_close);

		msgPageTo.setText("去看看");
		// Opens the message list without closing this dialog; only sureBtn and closeImg dismiss
		// it.
		msgPageTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, MyMessageActivity.class));
			}
		});
		// The request starts only after the views are bound, so infoText exists by the time
		// showInfo runs.
		getMessageNum();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Signs timestamp and appKey, then adds sign and userId, and sets type as the integer 3 on the
	 * RequestParams. The request is posted with a 10 000 ms timeout.
	 */
	public void getMessageNum() {
		Map<String, String> contentParams = new HashMap<String, String>();
		contentParams.put("timestamp", MyApplication.getTime() + "");
		contentParams.put("appKey", Comment.appkey);
		// At this point the map holds only timestamp and appKey; sign and userId are added after
		// signing.
		String sign = Md5Util.sign(contentParams, Comment.secret);
		contentParams.put("sign", sign);
		contentParams.put("userId", userInfo.getId());

		String videoUrl = URLUtils.getMsgNum();
		RequestParams params = new RequestParams(contentParams);
		params.put("type", Integer.valueOf("3"));
		Log.e("search ", " hot search failure   " + params.toString());
		this.httpUtils.setTimeOut(10000);
		httpUtils.post(context, videoUrl, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.e("msg ", " msg  done : " + s);
				MsgNumResultInfo msgNumResultInfo = new Gson().fromJson(s, MsgNumResultInfo.class);
				// Only a 200 code updates the counts and the text; other codes and transport
				// failures are only logged.
				if (msgNumResultInfo.getCode().equals("200")) {
					MsgNumInfo msgNumInfo = msgNumResultInfo.getData();
					commentCount = msgNumInfo.getCommentCount();
					likeCount = msgNumInfo.getLikeCount();
					String commentLike = msgNumInfo.getCommentLike();
					showInfo(commentCount, likeCount, commentLike);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("msg ", " msg  failure " + s);
			}
		});
	}

	public void showInfo(String commentCount, String likeCount, String commentLike) {
		StringBuffer buffer = new StringBuffer("");
		// Turns the colour resource into a #RRGGBB string by masking off the alpha byte. For
		// example, 0xFF123456 & 0xFFFFFF = 0x123456, which formats as #123456 for the font tags
		// below.
		String red = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.new_red));
		buffer.append("<font color='#595757'>过去的时间里：</font>");
		buffer.append("<br/>");
		// Each count gets a leading space and is wrapped in the red font tag; the text around it
		// uses a fixed grey.
		buffer.append("<font color='#595757'>你总共收到: </font>").append("<font color='" + red + "'>").append(" "+commentCount).append("</font>");
		buffer.append("<font color='#595757'> 条评论</font><br/>");
		buffer.append("<font color='" + red + "'>").append(" "+likeCount).append("</font>").append("<font color='#595757'> 个点赞</font>");
		// Html.fromHtml turns the font and br tags into styled text for the TextView.
		infoText.setText(Html.fromHtml(buffer.toString()));
	}
}
