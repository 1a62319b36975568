/*
 * Signs a merchant in with a phone number and an SMS verification code, then opens MainActivity.
 * Taps on the code link and the login button are checked here and sent through HttpRequest tagged
 * with WHAT_AUTH or WHAT_REGISTER. The listener callback response closes the loading dialog and
 * hands the body to resolveJson, which routes on that tag. A successful code request posts to
 * clockHandler. That starts a ThreadShow, which lowers repeat_count once a second and posts each
 * value to myHandler to relabel the code link. A successful login saves the account fields through
 * AccountUtil before switching screens, and onDestroy stops any countdown thread still running.
 */
package com.lorleto.zhongtai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CheckUtil;
import com.lorleto.zhongtai.tools.CommonUtils;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.lorleto.zhongtai.view.CustomDialog_Tradingcode;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LogingActivity extends Activity implements View.OnClickListener,
		HttpRequest.OnHttpResponseListener {
	private static final String TAG = "LoginActivity";

	private TextView auth_btn,mTitleTV;
	private EditText registerPhone,registerAuth;
	private RelativeLayout login_btn;
	private ImageView back_btn;
	private LinearLayout screen;

	private LinearLayout lin_cooperationdes = null;
	private LinearLayout lin_customerservicehotline = null;

	/**
	 * Request tags passed to HttpRequest and handed back as what in response, so resolveJson knows
	 * which reply it is parsing.
	 */
	private final int WHAT_AUTH = 1; // 获取验证码
	private final int WHAT_REGISTER = 2; // 注册

	/**
	 * Holds the checkCode taken from the last successful code request.
	 */
	private String auth;
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;
	private TextView tempBtn;
	private EditText tempEdit;
	/**
	 * second, isClik, tempBtn and tempEdit are the state shared by startTimer and handler; second
	 * counts from 60 down to 0, and isClik is set once a code request has been sent or a tick has
	 * run.
	 */
	private int second = 60;
	private boolean isClik = false;
	Handler clockHandler = null;// 启动验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initData();

	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		screen = (LinearLayout) findViewById(R.id.screen);

		registerPhone = (EditText) findViewById(R.id.main_money_edit);
		back_btn = (ImageView) findViewById(R.id.top_back);
		back_btn.setImageResource(R.drawable.close);
		// Hidden, so leaving this screen goes through the system back key and onBackPressed.
		back_btn.setVisibility(View.GONE);

		mTitleTV = (TextView) findViewById(R.id.tv_header_title);
		mTitleTV.setText(R.string.str_user_login);

		auth_btn = (TextView) findViewById(R.id.login_register_get);
		auth_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		login_btn = (RelativeLayout) findViewById(R.id.login_button);
		registerAuth = (EditText) findViewById(R.id.main_yanzheng_edit);

		lin_cooperationdes = (LinearLayout) findViewById(R.id.lin_cooperationdes);
		lin_customerservicehotline = (LinearLayout) findViewById(R.id.lin_customerservicehotline);

		back_btn.setOnClickListener(this);
		auth_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		lin_cooperationdes.setOnClickListener(this);
		lin_customerservicehotline.setOnClickListener(this);
		/**
		 * 空白处点击, 隐藏软键盘
		 */
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard for the window of the tapped blank area; flag 0 asks for no
				// special hide behaviour.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取验证码成功后开始倒计时
		clockHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 1 is acted on; resolveJson sends it after a code request succeeds, and
				// since this handler is built from onCreate the countdown is started on the main
				// thread.
				if (msg.what == 1) {
					sixtySecondsBack();
				}
			}
		};

		mLoadingDialog = new LoadingDialog(this);

		http = new HttpRequest();
		// Registers this activity as the callback, so the reply to each of the two requests
		// arrives in response.
		http.setHttpResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is followed by an exit animation, so the screen slides out to the top instead of
		// using the default transition.
		finish();
		overridePendingTransition(0, R.anim.slide_top_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			onBackPressed();
			break;
		case R.id.login_register_get:
			// Rapid repeat taps are dropped by isFastDoubleClick before the network check runs.
			if (!CommonUtils.isFastDoubleClick()) {
				if (HttpUtils.isNetworkReachable(getApplicationContext())) {
					getAuthCode(registerPhone, auth_btn);
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接，请连接后重试", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.login_button:
			// Login is gated only on network reachability, with no double-tap check like the code
			// link has.
			if (HttpUtils.isNetworkReachable(this)) {
				register();
			} else {
				Toast.makeText(getApplicationContext(), "网络未连接，请连接后重试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.lin_cooperationdes:// 合作伙伴介绍
			Intent cooperationDes = new Intent(LogingActivity.this,
					CooperationDescription.class);
			startActivity(cooperationDes);
			break;
		case R.id.lin_customerservicehotline:// 客服热线
			Intent myIntentDial = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(myIntentDial);
			break;

		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		String phone = registerPhone.getText().toString();
		String auths = registerAuth.getText().toString();
		// Checks run in order: a non-blank phone, both phone format checks, then a trimmed code of
		// at least four characters. Each failure shows its own toast and sends nothing; for
		// example, a valid number with code 123 stops at the inputAuth toast.
		if ("".equals(phone.trim())) {
			Toast.makeText(this, getString(R.string.inputPone),
					Toast.LENGTH_SHORT).show();
		} else {
			if (BaseTools.isPhoneNumber(phone) && CheckUtil.isMobileNO(phone)) {
				if ("".equals(auths.trim()) || auths.trim().length() < 4) {
					Toast.makeText(this, getString(R.string.inputAuth),
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog stays up until response dismisses it, whatever the reply is.
					mLoadingDialog.show();
					http.register(phone, auths, WHAT_REGISTER);
				}
			} else {
				Toast.makeText(this, getString(R.string.phoneformat),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getAuthCode(EditText edit, TextView btn) {
		String pone = edit.getText().toString();
		if ("".equals(pone.trim())) {
			Toast.makeText(this, getString(R.string.inputPone),
					Toast.LENGTH_LONG).show();
		} else {
			// The trimmed number must pass isMobileNO and be at least 11 characters long, while
			// the untrimmed text is what gets sent. isClik is set as soon as the request goes out,
			// before any reply.
			if (CheckUtil.isMobileNO(pone.trim()) && pone.trim().length() >= 11) {
				http.getAuthCode(pone, WHAT_AUTH, "0");
				isClik = true;
			} else {
				Toast.makeText(this, "输入合理的手机号", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 计时器
	 */
	private void startTimer(EditText edit, TextView btn) {
		tempBtn = btn;
		tempEdit = edit;
		// While isClik is true, a tap only repeats the sent toast. Otherwise the button is locked
		// and a timer fires every 1000 ms starting at once, each tick posting what 1 to handler.
		// On the tick where second is 0, it unlocks the button and cancels the timer.
		if (isClik) {
			Toast.makeText(this, R.string.sendAuth, Toast.LENGTH_SHORT).show();
		} else {
			btn.setClickable(false);
			Timer timer = new Timer();
			final TimerTask task = new TimerTask() {
				public void run() {
					isClik = true;
					if (second == 0) {
						tempBtn.setClickable(true);
						timer.cancel();
						isClik = false;
					}
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(task, 0, 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tempBtn.setText(String.valueOf(second) + "秒");
				if (second == 0) {
					tempBtn.setText(R.string.get_auth);
				}
				second--;
				if (second < 0) {
					second = 60;
				}
				if (tempEdit.getText().toString().trim().equals("")) {
					tempEdit.setHint(R.string.get_auth_agin);
				}
				break;
			}
		};
	};

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// Loading框关闭
		if (mLoadingDialog != null) {
			// The dialog is closed before parsing, so neither an error toast nor a screen switch
			// leaves it open.
			mLoadingDialog.dismiss();
		}
		resolveJson(value, what);
	}

	public void resolveJson(String value, int what) {
		// A null body is ignored; a JSONException shows a message.
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				if (what == WHAT_AUTH) {// 获取验证码
					String status = json.getString("status");
					Log.e(TAG, "WHAT_AUTH --> status = " + status);
					// Status -1 and -3 both clear the phone hint, and -3 also shows a dialog whose
					// positive button calls the hotline. A status other than -1, -3 or 1 changes
					// nothing.
					if ("-1".equals(status)) {
						registerPhone.setHint("");
						Toast.makeText(LogingActivity.this, "获取验证码失败",
								Toast.LENGTH_LONG).show();
					} else if ("-3".equals(status)) {
						CustomDialog_Tradingcode.Builder customBuilder = new CustomDialog_Tradingcode.Builder(
								LogingActivity.this);
						customBuilder
								.setTitle("您还未加入示例商户联盟，如有意向可拨打客服热线沟通咨询！")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}

										})
								.setPositiveButton("拨打电话",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// 拨打客服热线
												Intent myIntentDial = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:4000000000"));
												startActivity(myIntentDial);
											}
										}).create().show();

						registerPhone.setHint("");
					} else if ("1".equals(status)) {
						// data is read as text and parsed again before checkCode is taken from it;
						// the countdown starts only after that parse succeeds.
						String data = json.getString("data");
						JSONObject datajs = new JSONObject(data);
						auth = datajs.getString("checkCode");
						clockHandler.sendEmptyMessage(1);
					}
				} else if (what == WHAT_REGISTER) {
					String status = json.getString("status");

					if ("1".equals(status)) {
						// json.get throws if any of these keys is absent. Then nothing is saved
						// and the app stays on this screen. A JSON null becomes the text "null"
						// through String.valueOf, so the check below reads the JSON itself.
						String shopName = String.valueOf(json.get("shopName"));
						String mobile = String.valueOf(json.get("mobile"));
						String type = String.valueOf(json.get("type"));
						String headImage = String
								.valueOf(json.get("headImage"));
						String account_id = String.valueOf(json.get("userId"));
						String userName = String.valueOf(json.get("userName"));
						String shopId = String.valueOf(json.get("shopId"));
						String token = String.valueOf(json.get("token"));

						// Account fields are saved only when both token and userId are non-null,
						// but MainActivity is opened either way once status is 1.
						if (!json.isNull("token") && !json.isNull("userId")) {
							AccountUtil.saveShopName(LogingActivity.this,
									shopName);
							AccountUtil.saveMobile(LogingActivity.this, mobile);
							AccountUtil.saveType(LogingActivity.this, type);
							AccountUtil.saveHeadImage(LogingActivity.this,
									headImage);
							AccountUtil.saveAccountId(LogingActivity.this,
									account_id);
							AccountUtil.saveUserName(LogingActivity.this,
									userName);
							AccountUtil.saveShopId(LogingActivity.this, shopId);
							AccountUtil.saveToken(LogingActivity.this, token);
						}
						Intent mainIntent = new Intent(LogingActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
						LogingActivity.this.finish();
					} else {
						// A failed login shows the server's message; a reply with no message key
						// falls through to the parse-failure toast.
						String message = json.getString("message");
						Toast.makeText(LogingActivity.this, message + "",
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(LogingActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 验证码60秒倒计时
	 */
	private int repeat_count = 60;
	/**
	 * Bound to the thread that creates the activity, this handler applies each tick posted by
	 * ThreadShow. When arg1 is above 0 it shows the seconds. When arg1 is 0 it restores the link
	 * and resets repeat_count to 60, so the next countdown starts full.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.arg1 == 0) {
					auth_btn.setEnabled(true);
					auth_btn.setText("获取验证码");
					auth_btn.setClickable(true);
					repeat_count = 60;
				} else {
					auth_btn.setText(msg.arg1 + "秒");
				}
				break;
			}
		};
	};

	private void sixtySecondsBack() {
		// The link stays unclickable until myHandler receives the 0 tick, so taps on it cannot
		// request another code in the meantime.
		auth_btn.setClickable(false);
		// 刷新验证码
		countdownThread = new ThreadShow();
		countdownThread.start();
	}

	/**
	 * Kept so onDestroy can stop it; each call to sixtySecondsBack replaces it.
	 */
	private ThreadShow countdownThread;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownThread != null) {
			// The flag is set to false and the thread woken, so the countdown ends with the screen.
			countdownThread.setRunning(false);
			countdownThread.interrupt();
		}
	}

	class ThreadShow extends Thread {
		/**
		 * volatile, so the false written by onDestroy on the main thread is seen by the loop.
		 */
		private volatile boolean isRunning = true;

		public boolean isRunning() {
			return isRunning;
		}

		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public void run() {
			// isRunning is checked before each tick; the loop runs until repeat_count reaches 0.
			while (isRunning) {
				try {
					// repeat_count每次减1
					repeat_count = repeat_count - 1;
					Thread.sleep(1000);

					Message message = Message.obtain();
					message.what = 2;
					message.arg1 = repeat_count;
					if (repeat_count > 0) {
						myHandler.sendMessage(message);
					} else if (repeat_count == 0) {
						Log.i("aa", "come out");
						myHandler.sendMessage(message);
						// 跳出循环，停止线程
						break;
					}
				} catch (Exception e) {

				}
			}
		}
	}

}
