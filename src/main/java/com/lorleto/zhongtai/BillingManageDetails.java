/*
 * Shows one bill's details. The bill code from the launching intent is requested from the server
 * while the activity is created, and the JSON reply is written into the labelled text views of the
 * bill_detail layout. onCreate calls initData, which shows the loading dialog and starts the
 * request, then initView, which binds the views, then setListener, which wires the back arrow. The
 * HTTP helper calls back into response, which closes the dialog and passes the body to
 * resolveJson; only replies tagged WHAT_BILLINGDETAILS are decoded.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManageDetails extends Activity implements View.OnClickListener, HttpRequest.OnHttpResponseListener {

	ImageView top_back = null;
	TextView tv_header_title = null;
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;

	/**
	 * Request tag passed to getBillingDetails and checked again in resolveJson, so a reply is
	 * parsed only when it carries this value.
	 */
	private final int WHAT_BILLINGDETAILS = 2;
	/**
	 * 账单
	 */
	String billCode = null;
	TextView tv_billCode = null;
	TextView tv_tradeCode = null;
	TextView tv_type = null;
	TextView tv_cardCode = null;
	TextView tv_amount = null;
	TextView tv_remark = null;
	TextView tv_tradeStatus = null;
	TextView tv_createdAt = null;
	TextView tv_createdBy = null;
	TextView tv_mobile = null;
	TextView tv_payTime = null;
	private TextView detail_bill_kh_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail);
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

		tv_billCode = (TextView) findViewById(R.id.detail_bh_number);
		tv_tradeCode = (TextView) findViewById(R.id.detail_jym_number);
		tv_type = (TextView) findViewById(R.id.detail_lx_number);
		tv_cardCode = (TextView) findViewById(R.id.detail_kh_number);
		tv_amount = (TextView) findViewById(R.id.detail_je_number);
		tv_remark = (TextView) findViewById(R.id.detail_bz_number);
		tv_tradeStatus = (TextView) findViewById(R.id.detail_zt_number);
		tv_createdAt = (TextView) findViewById(R.id.detail_sj_number);
		tv_createdBy = (TextView) findViewById(R.id.detail_ren_number);
		tv_mobile = (TextView) findViewById(R.id.detail_vipp_number);
		tv_payTime = (TextView) findViewById(R.id.detail_fk_number);
		detail_bill_kh_number = (TextView) findViewById(R.id.detail_bill_kh_number);
		// When the account type stored by AccountUtil is "0", the card-number label and its value
		// are both hidden; resolveJson still sets the value's text, it just is not shown.
		if("0".equals(AccountUtil.getType(BillingManageDetails.this))){
			detail_bill_kh_number.setVisibility(View.GONE);
			tv_cardCode.setVisibility(View.GONE);
		}
		tv_header_title.setText("账单详情");
	}

	protected void initData() {
		// The bill code comes only from the "billCode" extra; getStringExtra yields null if the
		// launcher left it out, and that null is passed to getBillingDetails as is.
		billCode = getIntent().getStringExtra("billCode");
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
		// With no network no request is made, so response never runs and the fields keep their
		// layout text.
		if (HttpUtils.isNetworkReachable(this)) {
			mLoadingDialog.show();
			http.getBillingDetails(this, WHAT_BILLINGDETAILS, billCode);
		} else {
			Toast.makeText(this, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
		}
	}

	protected void setListener() {
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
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

	/**
	 * type 0：充值 1：消费 tradeStatus 0：待支付 1：待确认 2：已取消 3：交易完成 4:交易关闭
	 */
	public void resolveJson(String value, int what) {
		// A null body is ignored; response has already closed the dialog, so the screen keeps its
		// empty fields.
		if (value == null) {

		} else {
			try {
				JSONObject json = new JSONObject(value);
				if (what == WHAT_BILLINGDETAILS) {
					// json.get throws JSONException when the key is absent, which lands in the
					// catch and shows the parse-failure toast. String.valueOf gives the same text
					// "1" for a number 1 and a string "1".
					String status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						// All keys are read before any view is touched, so one missing key aborts
						// the whole fill. A JSON null value arrives as the text "null" and is
						// shown as such.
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

						tv_billCode.setText(jsonBillCode);
						tv_tradeCode.setText(jsonTradeCode);
						// Only "1" selects the consumption label; "0" and any other value fall
						// through to the recharge label.
						if ("1".equals(jsonType)) {
							tv_type.setText("消费");
						} else {
							tv_type.setText("充值");
						}
						tv_cardCode.setText(jsonCardCode);
						// The amount is shown as received with the yuan suffix, e.g. 25.5 becomes
						// "25.5元".
						tv_amount.setText(jsonAmount + "元");
						tv_remark.setText(jsonRemark);
						// Code "0" is coloured red and codes 1 to 4 share the tab_item_press
						// colour. An unknown code keeps its raw text and the view's current
						// colour.
						if ("0".equals(jsonTradeStatus)) {
							jsonTradeStatus = "待支付";
							tv_tradeStatus.setTextColor(getResources().getColor(R.color.red));
						} else if ("1".equals(jsonTradeStatus)) {
							jsonTradeStatus = "待确认";
							tv_tradeStatus.setTextColor(getResources().getColor(R.color.tab_item_press));
						} else if ("2".equals(jsonTradeStatus)) {
							jsonTradeStatus = "已取消";
							tv_tradeStatus.setTextColor(getResources().getColor(R.color.tab_item_press));
						} else if ("3".equals(jsonTradeStatus)) {
							jsonTradeStatus = "交易完成";
							tv_tradeStatus.setTextColor(getResources().getColor(R.color.tab_item_press));
						} else if ("4".equals(jsonTradeStatus)) {
							jsonTradeStatus = "交易关闭";
							tv_tradeStatus.setTextColor(getResources().getColor(R.color.tab_item_press));
						}
						tv_tradeStatus.setText(jsonTradeStatus);

						tv_createdAt.setText(jsonCreatedAt);
						tv_createdBy.setText(jsonCreatedBy);
						tv_mobile.setText(jsonMobile);
						tv_payTime.setText(jsonPayTime);
					}else if (status != null && status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(BillingManageDetails.this, this, message);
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
