/*
 * Shows a bill's payment breakdown and lets the user confirm or cancel collection of that bill.
 * The "pageType" extra picks one of two modes. "0" takes every amount from the intent extras and
 * fills the views in initView. Any other value, including a missing extra, fetches the bill with
 * getBillingDetails and fills the same views in resolveJson. Both buttons call getCollectionResult
 * with a flag, and btn_type remembers which one was pressed so the reply can pick its message.
 * onCreate must run initData before initView, because initView reads the fields that initData
 * copies from the intent.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationReceipt extends Activity implements View.OnClickListener, HttpRequest.OnHttpResponseListener {

	ImageView top_back = null;
	TextView tv_header_title = null;
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;

	/**
	 * Two distinct tags let the single response callback tell a collection result (2) from a
	 * bill-detail reply (3).
	 */
	private final int WHAT_COLLECTIONRESULT = 2;
	private final int WHAT_BILLINGDETAILS = 3;
	String payBy = null;
	String amount = null;
	String balancePay = null;
	String offlinePay = null;
	String restorePay = null;
	String cardCode = null;
	String type = null;
	String mobile = null;
	/**
	 * 账单
	 */
	String billCode = null;

	TextView bus_je_text = null;
	TextView bus_ren_number = null;
	TextView bus_je_number = null;
	TextView bus_ye_number = null;
	TextView bus_xx_number = null;
	TextView bus_cf_number = null;
	TextView bus_kh_number = null;
	TextView bus_lx_number = null;

	RelativeLayout bus_cg_button = null;
	RelativeLayout bus_sb_button = null;
	/**
	 * Holds the last button pressed: "0" for cancel, "1" for confirm. It is set before the request
	 * and read when the reply arrives.
	 */
	String btn_type = "0";
	String pageType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_business_enter);
		initData();
		initView();
		setListener();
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

	protected void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		bus_je_text = (TextView) findViewById(R.id.bus_je_text);
		bus_ren_number = (TextView) findViewById(R.id.bus_ren_number);
		bus_je_number = (TextView) findViewById(R.id.bus_je_number);
		bus_ye_number = (TextView) findViewById(R.id.bus_ye_number);
		bus_xx_number = (TextView) findViewById(R.id.bus_xx_number);
		bus_cf_number = (TextView) findViewById(R.id.bus_cf_number);
		bus_kh_number = (TextView) findViewById(R.id.bus_kh_number);
		bus_lx_number = (TextView) findViewById(R.id.bus_lx_number);

		// In mode "0" the offline amount appears twice: bare in bus_je_text and with the yuan
		// suffix in bus_xx_number. Type "1" maps to consumption and any other value to recharge.
		if ("0".equals(pageType)) {
			bus_je_text.setText(offlinePay);
			bus_ren_number.setText(mobile);
			bus_je_number.setText(amount + "元");
			bus_ye_number.setText(balancePay + "元");
			bus_xx_number.setText(offlinePay + "元");
			bus_cf_number.setText(restorePay + "元");
			bus_kh_number.setText(cardCode);
			if ("1".equals(type)) {
				bus_lx_number.setText("消费");
			} else {
				bus_lx_number.setText("充值");
			}
		}
		bus_cg_button = (RelativeLayout) findViewById(R.id.bus_cg_button);
		bus_sb_button = (RelativeLayout) findViewById(R.id.bus_sb_button);
		// The back arrow is replaced by the close icon; pressing it still only finishes the
		// activity.
		top_back.setImageResource(R.drawable.close);
		tv_header_title.setText("确认收款");
	}

	protected void initData() {
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and "0".equals(null) is false, so a
		// launch without pageType takes the fetch path below.
		pageType = intent.getStringExtra("pageType");
		billCode = intent.getStringExtra("billCode");
		if ("0".equals(pageType)) {
			payBy = intent.getStringExtra("payBy");
			amount = intent.getStringExtra("amount");
			balancePay = intent.getStringExtra("balancePay");
			offlinePay = intent.getStringExtra("offlinePay");
			restorePay = intent.getStringExtra("restorePay");
			cardCode = intent.getStringExtra("cardCode");
			type = intent.getStringExtra("type");
			mobile = intent.getStringExtra("mobile");
		} else {
			if (HttpUtils.isNetworkReachable(this)) {
				mLoadingDialog.show();
				http.getBillingDetails(this, WHAT_BILLINGDETAILS, billCode);
			} else {
				Toast.makeText(this, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	protected void setListener() {
		findViewById(R.id.top_back).setOnClickListener(this);
		bus_cg_button.setOnClickListener(this);
		bus_sb_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// The sb button sends "0" and the cg button sends "1", both for the same bill code.
		// Without network neither request is made, though btn_type has already been updated.
		case R.id.bus_sb_button:
			btn_type = "0";
			if (HttpUtils.isNetworkReachable(this)) {
				mLoadingDialog.show();
				http.getCollectionResult(this, WHAT_COLLECTIONRESULT, "0", billCode);
			} else {
				Toast.makeText(this, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bus_cg_button:
			btn_type = "1";
			if (HttpUtils.isNetworkReachable(this)) {
				mLoadingDialog.show();
				http.getCollectionResult(this, WHAT_COLLECTIONRESULT, "1", billCode);
			} else {
				Toast.makeText(this, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		resolveJson(value, what);

	}

	public void resolveJson(String value, int what) {
		if (value == null) {

		} else {
			try {
				JSONObject json = new JSONObject(value);
				if (what == WHAT_COLLECTIONRESULT) {
					String status = String.valueOf(json.get("status"));
					// On success the activity closes. In fetch mode it first sets result code 101
					// with an empty intent, which the list screen receives for its request code
					// 100.
					if ("1".equals(status)) {

						if ("0".equals(btn_type)) {
							Toast.makeText(this, "取消收款成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, "收款成功", Toast.LENGTH_LONG).show();
						}
						if ("1".equals(pageType)) {
							Intent intent = new Intent();
							setResult(101, intent);
						}
						finish();
					} else if (status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(this, this, message);
					} else {
						String message = json.getString("message");
						Toast.makeText(this, "" + message, Toast.LENGTH_LONG).show();
					}
				}
				// This is a separate if rather than an else-if, but the two tags differ, so a
				// reply matches at most one branch.
				if (what == WHAT_BILLINGDETAILS) {
					String status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						// Every key, including the split amounts restorePay, offlinePay and
						// balancePay, is read before any view changes. One missing key therefore
						// leaves the screen untouched and shows the parse-failure toast.
						String jsonBillCode = String.valueOf(json.get("billCode"));
						String jsonTradeCode = String.valueOf(json.get("tradeCode"));
						String jsonType = String.valueOf(json.get("type"));
						String jsonCardCode = String.valueOf(json.get("cardCode"));
						String jsonAmount = String.valueOf(json.get("amount"));
						String jsonRemark = String.valueOf(json.get("remark"));
						String jsonTradeStatus = String.valueOf(json.get("tradeStatus"));
						String jsonCreatedAt = String.valueOf(json.get("createdAt"));
						String jsonCreatedBy = String.valueOf(json.get("createdBy"));
						String jsonMobile = String.valueOf(json.get("mobile"));
						String jsonPayTime = String.valueOf(json.get("payTime"));

						String jsonrestorePay = String.valueOf(json.get("restorePay"));
						String jsonofflinePay = String.valueOf(json.get("offlinePay"));
						String jsonbalancePay = String.valueOf(json.get("balancePay"));

						bus_je_text.setText(jsonofflinePay);
						bus_ren_number.setText(jsonMobile);
						bus_je_number.setText(jsonAmount + "元");
						bus_ye_number.setText(jsonbalancePay + "元");
						bus_xx_number.setText(jsonofflinePay + "元");
						bus_cf_number.setText(jsonrestorePay + "元");
						bus_kh_number.setText(jsonCardCode);
						if ("1".equals(jsonType)) {
							bus_lx_number.setText("消费");
						} else {
							bus_lx_number.setText("充值");
						}
					} else if (status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(this, this, message);
					} else {
						String message = json.getString("message");
						Toast.makeText(this, "" + message, Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
