/*
 * Offers a form for recommending a fleet team, checks the entries, and posts them to the server,
 * with a header link to the recommendation record list. onClick checks the fields in order: fleet
 * name, owner name, phone present, then phone format. It then fills in defaults for an empty count
 * and note, rejects a note longer than MAX_LENGTH, and sends the submission when the network is
 * reachable. The reply comes back through response, which closes the loading dialog and passes the
 * body to resolveJson. On status 1 the form is emptied, on -2 a login prompt appears, and
 * otherwise the server's message is shown. A text watcher keeps a character counter for the note
 * field.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CheckUtil;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedTeam extends Activity implements View.OnClickListener, HttpRequest.OnHttpResponseListener {
	private LinearLayout screen;
	private HttpRequest http;// 网络请求
	private LoadingDialog mLoadingDialog;// 等待dialog
	TextView tv_title_other = null;
	EditText et_company = null;
	EditText et_managername = null;
	EditText et_managermobile = null;
	EditText et_number = null;
	/**
	 * Request code sent with the submission and matched in resolveJson.
	 */
	private final int WHAT_SUBMIT = 2;
	/**
	 * Longest note: checked at submit and shown in the counter text.
	 */
	final int MAX_LENGTH = 35;
	/**
	 * Counter value for the note; it starts at MAX_LENGTH and is replaced by the real length on
	 * the first edit.
	 */
	int inputLength = MAX_LENGTH;
	EditText main_edit_beizhu;
	private TextView main_mon_beizhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendedteam);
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

	// 初始化视图
	protected void initView() {
		screen = (LinearLayout) findViewById(R.id.screen);
		tv_title_other = (TextView) findViewById(R.id.tv_title_other);
		// Underlines the header link that opens the record list.
		tv_title_other.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		et_company = (EditText) findViewById(R.id.et_company);
		et_managername = (EditText) findViewById(R.id.et_managername);
		et_managermobile = (EditText) findViewById(R.id.et_managermobile);
		et_number = (EditText) findViewById(R.id.et_number);
		main_edit_beizhu = (EditText) findViewById(R.id.main_edit_beizhu);
		main_mon_beizhu = (TextView) findViewById(R.id.main_mon_beizhu);
		main_edit_beizhu.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// inputLength holds the current text length; with 12 characters
				// the counter reads (12/35).
				if (inputLength >= 0) {
					inputLength = main_edit_beizhu.getText().length();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				// This runs before onTextChanged updates inputLength, so it shows the previous
				// length; afterTextChanged then shows the new one.
				main_mon_beizhu.setText("(" + inputLength + "/" + MAX_LENGTH + ")");
			}

			@Override
			public void afterTextChanged(Editable s) {
				main_mon_beizhu.setText("(" + inputLength + "/" + MAX_LENGTH + ")");
			}
		});
		// 键盘隐藏
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) RecommendedTeam.this.getSystemService(INPUT_METHOD_SERVICE);
				// 点击屏幕隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	// 初始化数据
	protected void initData() {
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
	}

	protected void setListener() {
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.tv_title_other).setOnClickListener(this);
		findViewById(R.id.submit_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_title_other:
			// Opens the recommendation record list with a slide-in from the right.
			Intent intent = new Intent(RecommendedTeam.this, RecommendedRecord.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.submit_button:
			String company = et_company.getText().toString().trim();
			String managername = et_managername.getText().toString().trim();
			String managermobile = et_managermobile.getText().toString().trim();
			String number = et_number.getText().toString().trim();
			String beizhu = main_edit_beizhu.getText().toString().trim();

			// The checks run in order, and only the first one that fails is reported.
			if ("".equals(company)) {
				Toast.makeText(RecommendedTeam.this, "输入车队名称", Toast.LENGTH_LONG).show();
			} else if ("".equals(managername)) {
				Toast.makeText(RecommendedTeam.this, "输入车主姓名", Toast.LENGTH_LONG).show();
			} else if ("".equals(managermobile)) {
				Toast.makeText(RecommendedTeam.this, "输入联系电话", Toast.LENGTH_LONG).show();
			} else if (BaseTools.isPhoneNumber(managermobile) && CheckUtil.isMobileNO(managermobile)) {
				// An empty count is sent as 0.
				if ("".equals(number)) {
					number = "0";
				}
				if ("".equals(beizhu) || beizhu == null) {
					beizhu = "";
				} else {
					// 备注长度
					if (beizhu.length() > MAX_LENGTH) {
						Toast.makeText(RecommendedTeam.this, "备注信息最多输入35字", Toast.LENGTH_LONG).show();
						break;
					}
				}
				// When offline, nothing is sent and the loading dialog is not shown.
				if (HttpUtils.isNetworkReachable(RecommendedTeam.this)) {
					mLoadingDialog.show();
					http.getSubmit(RecommendedTeam.this, WHAT_SUBMIT, company, managername, managermobile, number,
							beizhu);
				} else {
					Toast.makeText(RecommendedTeam.this, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RecommendedTeam.this, getString(R.string.phoneformat), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理回调消息
	 */
	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// The dialog is closed before parsing, so it ends even if the reply is null or malformed.
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();// 数据加载完成，取消dialog
		// 处理数据
		resolveJson(value, what);

	}

	/** 解析数据 **/
	public void resolveJson(String value, int what) {
		// A null body is ignored without any message to the user.
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				switch (what) {
				case WHAT_SUBMIT:
					String status = String.valueOf(json.get("status"));
					if ("1".equals(status)) {
						// Clearing the note also fires the text watcher, so the counter resets to
						// (0/35).
						et_company.setText("");
						et_managername.setText("");
						et_managermobile.setText("");
						et_number.setText("");
						main_edit_beizhu.setText("");
						Toast.makeText(RecommendedTeam.this, "提交成功", Toast.LENGTH_LONG).show();
					} else if (status != null && status.equals("-2")) {
						String message = json.getString("message");
						// Status -2 shows a login prompt with the server's message.
						BaseTools.showLoginDialog(this, this, message);
					} else {
						String message = json.getString("message");
						Toast.makeText(RecommendedTeam.this, message + "", Toast.LENGTH_LONG).show();
					}

					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Ends up here when the body is not JSON, or when status or message is missing.
				Toast.makeText(RecommendedTeam.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
