/*
 * Shows a paged, pull-to-refresh list of recommendation records fetched from the server. Every
 * fetch goes through getRecommendedRecord. When online it sends a request for the current page;
 * when offline it calls response with a null value so the failure path runs. response stops the
 * list's refresh and load-more indicators and hands the body to resolveJson. resolveJson parses a
 * status-tagged JSON reply, replaces the rows on page 0 or appends them on later pages, then
 * rebinds the adapter. PageIndex and isAllProductLoadingOver are shared by the paging callbacks
 * and the parser, and the parser steps the index back when a later-page request returns no body.
 */
package com.lorleto.zhongtai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorleto.zhongtai.adapter.RecommendedRecordListAdapter;
import com.lorleto.zhongtai.bean.RecommendedRecordBean;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.lorleto.zhongtai.view.OnListViewListener;
import com.lorleto.zhongtai.view.PullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐记录
 */
public class RecommendedRecord extends Activity implements
		HttpRequest.OnHttpResponseListener, OnListViewListener,
		View.OnClickListener {
	TextView tv_header_title = null;
	PullListView lv_Record = null;
	/**
	 * Request code sent with each request and matched in resolveJson to choose how the reply is
	 * handled.
	 */
	private final int WHAT_RECOMMENDEDRECORD = 2;
	private HttpRequest http;// 网络请求
	private LoadingDialog mLoadingDialog;// 等待dialog
	// 数据适配器
	private RecommendedRecordListAdapter mRecommendedRecordAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * keeps reading the same list.
	 */
	private List<RecommendedRecordBean> mRecommendedRecordBeans = new ArrayList<RecommendedRecordBean>();

	private boolean isNeedRefresh = false;
	/**
	 * Set when a later page comes back empty; onLoadMore then stops requesting, and onRefresh
	 * clears it.
	 */
	private boolean isAllProductLoadingOver = false;
	/**
	 * Zero-based page being shown or loaded; a reply for page 0 replaces the rows, a reply for a
	 * higher page appends to them.
	 */
	private int PageIndex = 0;
	private int size = HttpRequest.OneTimeDataSizeForOnePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendedrecord);
		// The first request goes out before the list view is looked up, so response checks lv_Record
		// for null.
		initData();
		initView();
		setListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长

	}

	// 初始化视图
	protected void initView() {
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("推荐记录");
		lv_Record = (PullListView) findViewById(R.id.zhongtai_list_bill);
		lv_Record.setOnListViewListener(this);
	}

	// 初始化数据
	protected void initData() {
		mLoadingDialog = new LoadingDialog(this);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
		// 推荐记录列表
		getRecommendedRecord(PageIndex, size);
	}

	// 返回按钮监听
	protected void setListener() {
		findViewById(R.id.top_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The adapter is built the first time this runs; after that only a change notice is
		// needed, because the list is updated in place.
		if (mRecommendedRecordAdapter == null) {
			mRecommendedRecordAdapter = new RecommendedRecordListAdapter(this,
					mRecommendedRecordBeans);
			// 设置数据适配器
			lv_Record.setAdapter(mRecommendedRecordAdapter);
		}
		// 更新ListView
		mRecommendedRecordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		this.isNeedRefresh = false;
		isAllProductLoadingOver = false;
		// Restarting at page 0 makes the reply replace the rows instead of adding to them.
		PageIndex = 0;
		getRecommendedRecord(PageIndex, size);
	}

	@Override
	public void onLoadMore() {
		if (isAllProductLoadingOver) {
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			lv_Record.stopLoadMore();
		} else {
			// The index advances before the request; if no body comes back, resolveJson steps it
			// back, so page 2 failing leaves PageIndex at 1.
			PageIndex++;
			getRecommendedRecord(PageIndex, size);
		}
	}

	/**
	 * These parameters hide the fields of the same names, so the values sent are the ones the
	 * caller passes; both go out as strings.
	 */
	private void getRecommendedRecord(int PageIndex, int size) {
		if (HttpUtils.isNetworkReachable(RecommendedRecord.this)) {
			mLoadingDialog.show();
			http.getRecommendedRecord(RecommendedRecord.this,
					WHAT_RECOMMENDEDRECORD, PageIndex + "", size + "");
		} else {
			Toast.makeText(RecommendedRecord.this, "网络未连接，请连接后重试",
					Toast.LENGTH_SHORT).show();
			// 没有请求：按请求失败处理（页码退回，下拉和加载状态结束）
			response(0, WHAT_RECOMMENDEDRECORD, null, null);
		}
	}

	/**
	 * 处理回调消息
	 */
	@Override
	public void response(int responseCode, int what, String value, Object object) {
		// The dialog and the list indicators are closed before parsing, so they end even when the
		// reply is null or fails to parse.
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();// 数据加载完成，取消dialog
		if (lv_Record != null) {
			lv_Record.stopRefresh();
			lv_Record.stopLoadMore();
		}
		// 处理数据
		resolveJson(value, what);

	}

	/**
	 * 解析数据
	 * 
	 * @param value
	 *            返回消息
	 * @param what
	 *            统一编号
	 */
	public void resolveJson(String value, int what) {
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				switch (what) {
				case WHAT_RECOMMENDEDRECORD:
					String status = String.valueOf(json.get("status"));
					// The status is compared as a string, so a numeric 1 and the text "1" both
					// match.
					if ("1".equals(status)) {
						String listJson = String.valueOf(json.get("list"));
						Gson gson = new Gson();
						ArrayList<RecommendedRecordBean> temList = gson
								.fromJson(
										listJson,
										new TypeToken<List<RecommendedRecordBean>>() {
										}.getType());
						// An empty page 0 keeps the rows already shown and only tells the user; an
						// empty later page marks the end of the list.
						if (temList.size() > 0) {
							if (PageIndex == 0) {
								if (mRecommendedRecordBeans == null) {
									mRecommendedRecordBeans = new ArrayList<RecommendedRecordBean>();
								}
								mRecommendedRecordBeans.clear();
							}
							mRecommendedRecordBeans.addAll(temList);
						} else {
							if (PageIndex == 0) {
								Toast.makeText(RecommendedRecord.this, "无推荐信息", Toast.LENGTH_SHORT).show();
							} else {
								isAllProductLoadingOver = true;
								Toast.makeText(RecommendedRecord.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
							}
						}
						
					} else if (status != null && status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(this, this, message);
					}else {
						String message = json.getString("message");
						Toast.makeText(RecommendedRecord.this, message + "",
								Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}
				// Runs after every parsed reply, whatever its status, so the list always reflects
				// the current rows.
				setAdapter();
			} catch (JSONException e) {
				Toast.makeText(RecommendedRecord.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		} else if (PageIndex > 0) {
			// 请求失败：页码退回
			PageIndex--;
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(this); // 统计时长

		// Returning with rows already loaded only rebinds them; with no rows, the current page is
		// requested again.
		if (mRecommendedRecordBeans != null && mRecommendedRecordBeans.size() > 0) {
			setAdapter();
		} else {
			getRecommendedRecord(PageIndex, size);
		}
	}
}
