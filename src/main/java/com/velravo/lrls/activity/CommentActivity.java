/*
 * Shows, pages through, posts and deletes the comments for one item, whose id comes from the
 * launching intent, in a full-width window pinned to the bottom of the screen. onCreate reads the
 * intent extras, wires the list, the load-more text, the per-row reply/delete buttons and the send
 * button, then fetches the first page. Each network call builds a timestamp/appKey/sign map, POSTs
 * it through HttpUtils with a ten-second timeout, parses the reply with Gson and treats code "200"
 * as success. commentInfos accumulates pages by pageNum. A successful post or delete clears the
 * reply target, resets to page one and reloads.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.MyListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommentActivity extends Activity {

	// 评论view start

	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Taken once when the activity is constructed; its id serves as userId, fromUserId and the
	 * ownership check for deletes.
	 */
	private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

	/**
	 * Sent as composeType when posting; overwritten from the "compseType" extra and set back to 2
	 * after a successful post or delete.
	 */
	private int type = 2;// 评论内容的类型

	private NewCommentAdapter adapter = new NewCommentAdapter(this);// 评论adapter
	/**
	 * Holds every loaded page in order; the same list is handed to the adapter after each load.
	 */
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();// 评论数据
	/**
	 * One-based page index; raised before a load-more request and lowered again if that request
	 * fails.
	 */
	private int pageNum = 1;

	/**
	 * Reply target set by tapping a row; setComment sends a reply only when this and toUserId are
	 * both non-null.
	 */
	private String commentId = null;
	private String toUserId = null;
	/**
	 * Read from the "video_comment" extra (default true); decides whether ringInfo is loaded and
	 * whether moreImg stays visible.
	 */
	private boolean getMore = true;
	private TextView noCommentText;
	private MyListView songListView;
	private EditText commentEdt;
	private Button commmentBtn;
	private TextView moreCommentText;
	private String id;
	private ImageView moreImg;
	private RingInfo ringInfo;

	/**
	 * Only read from the intent when type is 6, otherwise counted from 0; it is the value
	 * broadcast after each successful post.
	 */
	private int commentNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// A touch outside the window finishes the activity.
		setFinishOnTouchOutside(true);

		getMore = getIntent().getBooleanExtra("video_comment", true);

		type = getIntent().getIntExtra("compseType", 2);
		if (type == 6) {

			commentNum = getIntent().getIntExtra("commentNum", 0);

		}
		Log.e("comment ", " type " + type);

		moreImg = (ImageView) findViewById(R.id.iv_more);

		if (getMore) {
			// When getMore is false ringInfo stays null, so a successful new comment records no
			// behavior.
			ringInfo = (RingInfo) getIntent().getSerializableExtra("ring_info");

			findViewById(R.id.more_comment).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					});

		} else {
			moreImg.setVisibility(View.INVISIBLE);
		}

		// Anchors the window to the bottom and stretches it to the display width.
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽度用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth();// 宽度为屏幕宽度
		getWindow().setAttributes(p); // 设置生效

		noCommentText = (TextView) findViewById(R.id.no_comment_text);

		songListView = (MyListView) findViewById(R.id.song_comment_list);
		commentEdt = (EditText) findViewById(R.id.comment_edt);
		commmentBtn = (Button) findViewById(R.id.comment_btn);

		songListView.setAdapter(adapter);

		moreCommentText = (TextView) findViewById(R.id.more_comment_text);

		moreCommentText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreCommentText.setText("评论加载中...");
				// After the first page pageNum is 1, so a tap requests page 2 and appends it to
				// commentInfos.
				pageNum++;
				getComment();
			}
		});
		adapter.setBtnClickListener(new ListBtnClickListener() { // 监听事件

					@Override
					public void onButtonClicked(View view, int position) {
						// Deletes only when the tapped view is user_delete and the current user
						// wrote that comment; every other tap, including delete on another user's
						// comment, starts a reply.
						if (view.getId() == R.id.user_delete
								&& userInfo.getId().equals(
										commentInfos.get(position)
												.getFromUserId())) {
							Log.e("comment delete", " delete");
							// 删除评论
							deleteComment(commentInfos.get(position).getId());

						} else {
							Log.e("comment reply", view.getId() + " reply"
									+ userInfo.getId() + "  "
									+ commentInfos.get(position).getFromUserId());

							// 回复
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);

							// Stores the reply target that setComment reads on the next send.
							commentId = commentInfos.get(position).getId();
							toUserId = commentInfos.get(position)
									.getFromUserId();
							commentEdt.setFocusable(true);

							if (commentInfos.get(position).getUserName() != null) {
								commentEdt.setHint("回复："
										+ commentInfos.get(position)
												.getUserName());
								Log.e("username", commentInfos.get(position)
										.getUserName());
							} else {
								Log.e("username", "null");
								commentEdt.setHint("回复：null");
							}

						}

					}
				});

		commmentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = commentEdt.getText().toString();
				if (str == null) {
					return;
				}
				setComment(str);
			}
		});

		// Without a composeId no list is requested; later requests send this same id.
		id = getIntent().getStringExtra("composeId");

		if (id == null) {
			return;
		}
		getComment();
	}

	/*
	 * 删除评论
	 */
	public void deleteComment(String commentDeleteId) {

		final Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", "" + MyApplication.getTime());
		map.put("appKey", Comment.appkey);
		// The signature is computed before commentId is added to the map.
		map.put("sign", Md5Util.sign(map, Comment.secret));
		
		map.put("commentId", commentDeleteId);

		RequestParams params = new RequestParams(map);
		String url = URLUtils.getDeleteComment();
		httpUtils.setTimeOut(1000 * 10);
		httpUtils.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Gson gson = new Gson();
				InfoResult result = gson.fromJson(response, InfoResult.class);

				if (result.getCode().equals("200")) {

					// Lowers the local count; no broadcast is sent here.
					commentNum--;
					Toast.makeText(CommentActivity.this, "删除成功。",
							Toast.LENGTH_SHORT).show();

					commentEdt.setHint("");
					commentEdt.setText("");
					commentId = null;
					toUserId = null;
					// The list is cleared and paging reset so the reload replaces entries instead
					// of appending page 1 after the old pages.
					pageNum = 1;
					commentInfos.clear();
					getComment();
					type = 2;

				} else {
					Toast.makeText(CommentActivity.this, "评论删除失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(CommentActivity.this, "评论删除失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 获取评论列表
	 */
	public void getComment() {

		final Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", "" + MyApplication.getTime());
		map.put("appKey", Comment.appkey);
		map.put("sign", Md5Util.sign(map, Comment.secret));
		
		map.put("userId", userInfo.getId());
		map.put("composeId", id);

		String url = URLUtils.getCommentList();
		RequestParams params = new RequestParams(map);
		// Page size is fixed at 10, matching the size check on the response.
		params.put("pageNum", pageNum);
		params.put("pageSize", 10);
		httpUtils.setTimeOut(1000 * 10);
		httpUtils.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Gson gson = new Gson();
				CommentResultInfo result = gson.fromJson(response,
						CommentResultInfo.class);

				if (result.getCode().equals("200")) {

					moreCommentText.setVisibility(View.VISIBLE);
					moreCommentText.setClickable(true);
					// Each response is appended, so commentInfos is empty only when nothing at all
					// has been loaded.
					commentInfos.addAll(result.getData());

					if (commentInfos == null || commentInfos.size() == 0) {
						songListView.setVisibility(View.GONE);
						moreCommentText.setVisibility(View.GONE);
						noCommentText.setVisibility(View.VISIBLE);
						return;
					}
					songListView.setVisibility(View.VISIBLE);
					noCommentText.setVisibility(View.GONE);

					moreCommentText.setVisibility(View.VISIBLE);

					// A page shorter than 10 marks the end: with 23 comments the pages hold 10, 10
					// and 3, and the third disables load-more; with exactly 20 a third request
					// returns 0 and does the same.
					if (result.getData().size() < 10) {
						moreCommentText.setTextColor(getResources().getColor(
								R.color.new_music_article_text_color));
						moreCommentText.setText("没有更多评论。");
						moreCommentText.setClickable(false);

					} else {
						moreCommentText.setTextColor(getResources().getColor(
								R.color.app_blue));
						moreCommentText.setText("点击查看更多评论");
						moreCommentText.setClickable(true);
					}
					adapter.setData(commentInfos);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Rolling back lets the next tap retry the same page; a failed first page leaves
				// the view unchanged.
				if (pageNum > 1) {
					pageNum--;
					moreCommentText.setText("点击查看更多评论");
				}
			}
		});
	}

	/*
	 * 评论
	 */
	public void setComment(final String str) {

		try {
			// Content containing emoji is refused before any request is built.
			if(AppManager.containsEmoji(str)){
				Toast.makeText(CommentActivity.this, "暂时不能发表情。",Toast.LENGTH_SHORT).show();
				return;
			}
		
			final Map<String, String> map = new HashMap<String, String>();
			map.put("timestamp", "" + MyApplication.getTime());
			map.put("appKey", Comment.appkey);
			map.put("sign", Md5Util.sign(map, Comment.secret));
			
			// 内容经过两次URL编码
			String mStr = URLEncoder.encode(URLEncoder.encode(str, "utf-8"),
					"utf-8");
			map.put("content", mStr);
			map.put("fromUserId", userInfo.getId());
			map.put("composeId", id);
			// 回复
			if (commentId == null || toUserId == null) {

			} else {
				// Reply fields are added only when both are set; otherwise the request posts a
				// top-level comment.
				map.put("id", commentId);
				map.put("toUserId", toUserId);
			}

			String url = URLUtils.getToComment();
			RequestParams params = new RequestParams(map);
			params.put("composeType", type);
			httpUtils.setTimeOut(1000 * 10);
			httpUtils
					.post(this, url, params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Gson gson = new Gson();
							InfoResult addResult = gson.fromJson(response,
									InfoResult.class);
							if (addResult.getCode().equals("200")) {

								// The updated count is broadcast under "comment_num" so other
								// screens can refresh their totals.
								commentNum++;
								Intent intent = new Intent(
										"com.saairui.ring.VIDEO_COMMENT_NUM ");
								intent.putExtra("comment_num", commentNum);
								sendBroadcast(intent);
								// A reply is recognised by toUserId having been put into the
								// request map.
								if (map.get("toUserId") != null) {
									Toast.makeText(CommentActivity.this,
											"回复成功。", Toast.LENGTH_SHORT).show();
								} else {

									if (ringInfo != null) {
										// Records behavior code 1016 against the ring id, only for
										// new top-level comments and only when ringInfo was
										// loaded.
										AppManager.behaviorRecord(ringInfo.getId(),
												1016, httpUtils,
												CommentActivity.this);
									}
									Toast.makeText(CommentActivity.this,
											"评论成功。", Toast.LENGTH_SHORT).show();
								}

								commentEdt.setHint("");
								commentEdt.setText("");
								commentId = null;
								toUserId = null;
								// Same reset as after a delete: back to page 1 with an empty list
								// before reloading.
								pageNum = 1;
								commentInfos.clear();
								getComment();
								type = 2;

							}else{
								Toast.makeText(CommentActivity.this,
										"服务器开小差了", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Toast.makeText(CommentActivity.this,
									"服务器开小差了", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			
		}

	}

	// 评论view end

}
