/*
 * Shows a phone-login dialog: the user enters a mobile number, requests an SMS code, then submits
 * that code to log in. Tapping the code button validates the number, calls getSmsCode, locks
 * itself and starts a CountDown that unlocks it again. The reply to that request is kept in
 * smsCodeInfo, and its data is later sent as the sid by phoneLogin. A 200 reply to the login
 * stores the user in AppManager, persists it through saveLoginInfo, sends login broadcasts,
 * notifies the optional LoginUserListener and closes the dialog. Both requests share one HttpUtils
 * instance, and each sets its own timeout just before posting.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.SmsCodeInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.PhoneUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class LoginUserDialog extends Dialog {
	/**
	 * Changes the outer TIME field, which also sets the length of the next countdown. The click
	 * handler makes codeBtn unclickable while a countdown runs, so that button cannot start a
	 * second timer.
	 */
	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setText("获取验证码");

			codeBtn.setTextColor(context.getResources().getColor(R.color.white));
			codeBtn.setClickable(true);
			codeBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);
			TIME = 60;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// TIME counts ticks rather than using millisUntilFinished. The label is only rewritten
			// while TIME is positive; onFinish sets the final text.
			TIME--;
			if (TIME > 0)
				codeBtn.setText("重新发送(" + TIME + ")");

		}

	}

	private Button codeBtn;
	private Button bindBtn;
	private EditText phoneEdt, codeEdt;
	private String phone, code;
	/**
	 * Seconds left in the resend countdown. The click handler uses it for the timer length (60 ×
	 * 1000 = 60 000 ms), and CountDown lowers and resets it.
	 */
	private int TIME = 60;
	private HttpUtils httpUtils = new HttpUtils();
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private SmsCodeInfo smsCodeInfo;
	private LoginInfo loginInfo;
	/**
	 * Taken from AppManager when the dialog is built, and replaced by the server's user after a
	 * successful login.
	 */
	private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
	private Context context;
	private String token;

	public LoginUserDialog(@NonNull Context context) {
		this(context, R.style.MyDiaLog);
	}

	public LoginUserDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_login_user, null);
		setContentView(dialogView);
		init();
	}

	/**
	 * Runs after setContentView, so the findViewById lookups find the inflated dialog views. It
	 * also opens the private loginInfo preferences that saveLoginInfo writes to.
	 */
	private void init() {
		sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		codeBtn = (Button) findViewById(R.id.bind_phone_get_code_btn);
		bindBtn = (Button) findViewById(R.id.bind_btn);
		phoneEdt = (EditText) findViewById(R.id.bind_phone_num_edit_text);
		codeEdt = (EditText) findViewById(R.id.bind_phone_code_edit_text);

		findViewById(R.id.bind_phone_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cod = codeEdt.getText().toString();
				// The entered code must be at least six characters long. Shorter input only shows
				// a toast, and phoneLogin is not called.
				if (cod == null || cod.length() < 6) {
					Toast.makeText(context, "请输入6位数的验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				code = cod;
				phoneLogin();
			}
		});
		// The login button stays unclickable until the code button below has accepted a valid
		// number.
		bindBtn.setClickable(false);

		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneEdt.getText().toString();
				// Numbers shorter than 11 characters are rejected before the format check. Longer
				// input reaches the regex, which fails it because the pattern allows exactly 11
				// digits.
				if (phone.isEmpty() || phone.length() < 11) {
					Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The pattern is a three-digit prefix from the listed ranges followed by eight
				// digits, 11 in all. For example, 13812345678 matches through 13[0-9], while
				// 12012345678 fails because no branch starts with 12.
				String regex = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(phone);
				boolean isMatch = m.matches();
				if (!isMatch) {
					Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The steps run in this order: enable login, send the SMS request, then lock
				// codeBtn and start a TIME-second timer. The lock does not wait for the request,
				// so the button stays disabled for the whole countdown even if the request fails.
				bindBtn.setClickable(true);
				getSmsCode();
				codeBtn.setTextColor(context.getResources().getColor(R.color.white));
				codeBtn.setClickable(false);
				new CountDown(TIME * 1000, 1000).start();
			}
		});
	}

	/**
	 * Posts the stored phone with fixed smsType and appType values and a 60 000 ms timeout. The
	 * parsed reply is saved in smsCodeInfo before its code is checked, so phoneLogin later sends
	 * its data as the sid. A code other than 200, or a transport failure, only shows a toast.
	 */
	public void getSmsCode() {
		String smsCodeUrl = URLUtils.getSmsCodeUrl();
		RequestParams params = new RequestParams();
		params.put("smsType", "0");
		params.put("appType", "5");
		params.put("phone", phone);
		this.httpUtils.setTimeOut(60 * 1000);
		httpUtils.post(context, smsCodeUrl, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				smsCodeInfo = new Gson().fromJson(s, SmsCodeInfo.class);
				if (!smsCodeInfo.getCode().equals("200")) {
					Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a signed login request from the phone and code and posts it with a 20 000 ms timeout.
	 * A 200 reply runs the full login sequence and 201 shows the wrong-code toast; other codes and
	 * transport failures show nothing. An exception while building the request, such as a null
	 * smsCodeInfo when no SMS reply has been parsed, is caught and shown as a login-failed toast.
	 */
	private void phoneLogin() {
		try {
			Map<String, String> contentParams = new HashMap<String, String>();
			contentParams.put("timestamp", MyApplication.getTime() + "");
			// appKey
			contentParams.put("appKey", Comment.appkey);
			// When the map is signed it holds only timestamp and appKey. Moving any later put
			// above this call would change the signed input.
			String sign = Md5Util.sign(contentParams, Comment.secret);
			contentParams.put("loginType", "0");
			contentParams.put("sid", smsCodeInfo.getData());
			contentParams.put("smsCode", code);
			contentParams.put("account", phone);
			contentParams.put("sign", sign);
			contentParams.put("channelCode", "100003");
			// umengToken is sent only when a device token is known; otherwise the field is left
			// out.
			if (Constant.deviceToken != null) {
				contentParams.put("umengToken", Constant.deviceToken);
			}
			String loginUrl = URLUtils.getLoginUrl();
			RequestParams params = new RequestParams(contentParams);
			this.httpUtils.setTimeOut(20000);
			httpUtils.post(context, loginUrl, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					Log.e("login ", " login done");
					loginInfo = new Gson().fromJson(s, LoginInfo.class);
					// AppManager and the preferences are updated, and login is flagged, before the
					// broadcasts and listener run. Anything that reads AppManager from there
					// therefore finds the new user.
					if (loginInfo.getCode().equals("200")) {
						userInfo = loginInfo.getData();
						AppManager.getAppManager().setUserInfo(userInfo);
						saveLoginInfo(userInfo);
						AppManager.getAppManager().setLogin(true);
						// An isNewUser value of 1 picks the first analytics event; any other value
						// picks the second.
						if (userInfo.getIsNewUser() == 1) {
							MobclickAgent.onEvent(context, "10001");
						} else {
							MobclickAgent.onEvent(context, "10002");
						}
						Intent intent = new Intent("com.sairui.ring.DIALOG_LOGIN");
						context.sendBroadcast(intent);

						Intent intent1 = new Intent("com.sairui.ring.VIP_ACTION");
						context.sendBroadcast(intent1);

						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

						Intent sendIntent = new Intent();
						sendIntent.setAction("com.sairui.ring.QA_QUERY_ACTION");
						context.sendBroadcast(sendIntent);
						if (loginUserListener != null) {
							loginUserListener.succeed();
						}
						AppManager.behaviorRecord(1011, httpUtils, context);
						dismiss();
					} else if (loginInfo.getCode().equals("201")) {
						Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					Log.e("login ", " login failure " + s);
				}
			});
		} catch (Exception e) {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the user into the loginInfo preferences with a fresh editor. Most fields are written
	 * only when non-null, so an earlier value under that key survives. nickName, userName, iconUrl
	 * and userPhone are written even when null, and putString with null removes the key from
	 * SharedPreferences.
	 */
	private void saveLoginInfo(UserInfo result) {
		editor = sp.edit();
		editor.putBoolean("isSaveLogin", true);
		editor.putString("id", result.getId());
		if (result.getNickName() != null) {
			editor.putString("nickName", result.getNickName());
		} else {
			editor.putString("nickName", null);
		}
		if (result.getUserName() != null) {
			editor.putString("userName", result.getUserName());
		} else {
			editor.putString("userName", result.getUserName());
		}
		if (result.getUserLevel() != null) {
			editor.putString("userLevel", result.getUserLevel());
		}
		if (result.getUserPwd() != null) {
			editor.putString("userPwd", result.getUserPwd());
		}
		if (result.getSex() != null) {
			editor.putString("sex", result.getSex());
		}
		if (result.getLabel() != null) {
			editor.putString("label", result.getLabel());
		}
		if (result.getSalt() != null) {
			editor.putString("salt", result.getSalt());
		}
		// Only a phone of exactly 11 characters is stored; it also sets
		// MyApplication.phoneOperateType from PhoneUtil.execute and saves the same value as
		// operateType. Any other phone clears userPhone but leaves an earlier operateType in
		// place.
		if (result.getUserPhone() != null && result.getUserPhone().length() == 11) {
			editor.putString("userPhone", result.getUserPhone());
			MyApplication.phoneOperateType = PhoneUtil.execute(result.getUserPhone());
			editor.putString("operateType", MyApplication.phoneOperateType);
		} else {
			editor.putString("userPhone", null);
		}
		if (result.getUserLoginType() != null) {
			editor.putString("userLoginType", result.getUserLoginType());
		}
		if (result.getVisitorToken() != null) {
			editor.putString("visitorToken", result.getVisitorToken());
		}

		if (result.getWeixinToken() != null) {
			editor.putString("weixinToken", result.getWeixinToken());
		}
		if (result.getWeiboToken() != null) {
			editor.putString("weiboToken", result.getWeiboToken());
		}
		if (result.getIconUrl() != null) {
			editor.putString("iconUrl", result.getIconUrl());
		} else {
			editor.putString("iconUrl", null);
		}
		if (result.getCreateTime() != null) {
			editor.putString("createTime", result.getCreateTime());
		}
		if (result.getUpdateTime() != null) {
			editor.putString("updateTime", result.getUpdateTime());
		}
		if (result.getState() != null) {
			editor.putString("state", result.getState());
		}
		if (result.getIsVisitor() != null) {
			editor.putString("isVisitor", result.getIsVisitor());
		}
		// commit, unlike apply, writes to disk before it returns.
		editor.commit();
	}

	/**
	 * Called once per login that returns code 200, just before the dialog dismisses itself.
	 */
	public interface LoginUserListener {
		void succeed();
	}

	private LoginUserListener loginUserListener;

	/**
	 * Optional; when no listener is set, the success path skips the callback.
	 */
	public void setLoginUserListener(LoginUserListener loginUserListener) {
		this.loginUserListener = loginUserListener;
	}
}
