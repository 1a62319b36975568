/*
 * Polls a server for the payment result of the bill code saved in preferences, and moves the app
 * to a receipt screen once the trade completes. Each start of the service runs a short worker
 * thread that raises a shared poll counter and posts to a main-thread handler, which sends the
 * pay-result request. On the fourth start, when the counter has reached 3, a second handler is
 * posted instead and shows a dialog asking whether to keep waiting. Replies come back through
 * response() into resolveJson(), which routes them by request tag. A completed trade opens
 * ConfirmationReceipt, status -2 asks the user to log in again, and any other status shows the
 * server's message.
 */
package com.lorleto.zhongtai.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorleto.zhongtai.ConfirmationReceipt;
import com.lorleto.zhongtai.MneyReceivables;
import com.lorleto.zhongtai.R;
import com.lorleto.zhongtai.app.AppApplication;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.AppConstants;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CustomDialog;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service implements HttpRequest.OnHttpResponseListener {

	public static final String ACTION = "com.lorleto.zhongtai.service.PollingService";
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;
	/**
	 * Activity held by the application object; it serves as the context for the network check and
	 * the request, and it is finished when the receipt opens or the user stops waiting.
	 */
	MneyReceivables mneyReceivables = null;
	String billCode;
	/**
	 * Request tag passed to getPayResult and matched in resolveJson's switch, so only pay-result
	 * replies are parsed there.
	 */
	private final int WHAT_PAYRESULT = 2;
	/**
	 * Pay-result polls since the last reset; PollingThread reads and raises it under the service's
	 * monitor, and the keep-waiting button sets it back to 0.
	 */
	int pollCount = 0;
	Handler clockHandler = null;
	Handler pollHandler = null;
	PollingThread pollingThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		// 服务创建后才有上下文，在此读取保存的单号
		billCode = AccountUtil.getBillCode(getApplicationContext());
		mneyReceivables = ((AppApplication) getApplication())
				.getMneyReceivables();
		initData();
	}

	protected void initData() {
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
		// A Handler built without a looper attaches to the thread that runs onCreate, the main
		// thread, so the request and the toasts run there and not on the polling thread.
		clockHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (HttpUtils.isNetworkReachable(mneyReceivables)) {
						// The check uses the code read in onCreate, while the request reads the
						// saved code again through the activity's context; with no code, no
						// request is sent but the poll is still counted.
						if (null != billCode && !"".equals(billCode)) {
							Log.i("billCode", billCode + "");
							// The reply arrives later in response() with what equal to
							// WHAT_PAYRESULT.
							http.getPayResult(mneyReceivables, WHAT_PAYRESULT,
									AccountUtil
											.getBillCode(mneyReceivables));
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
					}

				}
			}

		};
		pollHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// Dialogs must be shown from the main thread, so the worker thread only posts
					// this message.
					pollingDialog();
				}
			}

		};

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start makes a new thread and overwrites the field. From 0, starts one to three
		// raise the count to 1, 2, 3 and each posts a request; the fourth sees 3 and posts the
		// dialog message.
		pollingThread = new PollingThread();
		pollingThread.start();
	}

	class PollingThread extends Thread {

		@Override
		public void run() {
			// Starts close together run their threads at once; the count is read and raised by one
			// thread at a time.
			synchronized (PollingService.this) {
				if (pollCount >= 3) {
					pollHandler.sendEmptyMessage(1);
					pollingThread.interrupt();
				} else {
					pollCount = pollCount + 1;
					clockHandler.sendEmptyMessage(1);
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// The dialog is dismissed before parsing, so it closes even when the body is null or
		// cannot be parsed.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		resolveJson(value, what);
	}

	public void resolveJson(String value, int what) {
		// A null body is ignored. A missing key throws JSONException, which is caught below and
		// ends handling with a message.
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				switch (what) {
				case WHAT_PAYRESULT:
					// String.valueOf lets a numeric 1 and the string "1" compare the same way,
					// since both become "1".
					String status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						String tradeStatus = String.valueOf(json
								.get("tradeStatus"));
						// Any tradeStatus other than "1" does nothing here; no request follows
						// until the service is started again.
						if ("1".equals(tradeStatus)) {
							String payBy = String.valueOf(json.get("payBy"));
							String amount = String.valueOf(json.get("amount"));
							String balancePay = String.valueOf(json
									.get("balancePay"));// 余额支付的金额
							String offlinePay = String.valueOf(json
									.get("offlinePay"));// 线下支付的金额
							String restorePay = String.valueOf(json
									.get("restorePay"));// 还原余额支付的金额
							String cardCode = String.valueOf(json
									.get("cardCode"));
							String type = String.valueOf(json.get("type"));
							String mobile = String.valueOf(json.get("mobile"));
							// This local shadows the field, so the extra carries the server's bill
							// code, not the saved one.
							String billCode = String
									.valueOf(json.get("billCode"));
							Intent intent = new Intent(this,
									ConfirmationReceipt.class);
							// A service has no task of its own to start the screen in.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("payBy", payBy);
							intent.putExtra("amount", amount);
							intent.putExtra("balancePay", balancePay);
							intent.putExtra("offlinePay", offlinePay);
							intent.putExtra("restorePay", restorePay);
							intent.putExtra("cardCode", cardCode);
							intent.putExtra("type", type);
							intent.putExtra("mobile", mobile);
							intent.putExtra("billCode", billCode);
							startActivity(intent);
							// The receivables activity is closed after the receipt starts, and the
							// slide animations are applied to that transition.
							mneyReceivables.finish();
							mneyReceivables.overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					} else if (status != null && status.equals("-2")) {
						showLoginDialog();
					} else {
						// If the reply has no "message" key, getString throws and the
						// parse-failure toast is shown instead.
						String message = json.getString("message");
						Toast.makeText(this, message + "", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			} catch (JSONException e) {
				Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示重新登录对话框
	 */
	private void showLoginDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(getString(R.string.str_login_again_hint))
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The login screen is opened from the receivables activity with
								// request code ACCOUNT_LOGIN.
								BaseTools.startLoginActivity(mneyReceivables,
										AppConstants.ACCOUNT_LOGIN);
							}
						}).create().show();
	}

	// 轮询超过3次后提示是否继续等待
	private void pollingDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle("等待时间较长，需要继续吗")
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancel leaves the counter at 3, so any later start shows this
								// dialog again without polling.
								mneyReceivables.finish();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Continue resets the counter and starts a thread at once, without
								// waiting for another start; that thread sends the first of three
								// more requests.
								pollCount = 0;
								pollingThread = new PollingThread();
								pollingThread.start();
							}
						}).create().show();
	}

}
