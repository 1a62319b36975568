/*
 * Lists bills page by page in a pull-to-refresh list and opens either the confirmation screen or
 * the detail screen for a tapped row. Each load goes through getBillManagement; its reply comes
 * back in response and is parsed by resolveJson into mBillingManages, which the adapter displays.
 * PageIndex and isAllProductLoadingOver hold the paging state. Refresh, resume and becoming
 * visible reset them to page 0, load-more moves to the next page, and a failed or skipped request
 * steps the page back.
 */
package com.lorleto.zhongtai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorleto.zhongtai.adapter.BillingManageListAdapter;
import com.lorleto.zhongtai.base.BaseFragment;
import com.lorleto.zhongtai.bean.BillingManage;
import com.lorleto.zhongtai.http.HttpRequest;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.HttpUtils;
import com.lorleto.zhongtai.tools.LoadingDialog;
import com.lorleto.zhongtai.view.OnListViewListener;
import com.lorleto.zhongtai.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单管理
 * 
 */
public class BillingManageFragment extends BaseFragment implements HttpRequest.OnHttpResponseListener, OnListViewListener {
	private Context mContext;
	private View mRootView;
	PullListView lv_Bill = null;
	/**
	 * The adapter is built on this same list, so rows are changed here and then shown through
	 * notifyDataSetChanged in setAdapter.
	 */
	private List<BillingManage> mBillingManages = new ArrayList<BillingManage>();
	private BillingManageListAdapter mBillingManageAdapter;
	private HttpRequest http;
	private LoadingDialog mLoadingDialog;

	private final int WHAT_BILLMANAGEMENT = 2;
	private boolean isAllProductLoadingOver = false;
	private int PageIndex = 0;
	private int size = HttpRequest.OneTimeDataSizeForOnePage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.main_bill, null);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	protected void initView() {
		lv_Bill = (PullListView) mRootView.findViewById(R.id.zhongtai_list_bill);
		lv_Bill.setOnListViewListener(this);
	}

	@Override
	protected void initData() {
		mLoadingDialog = new LoadingDialog(mContext);
		http = new HttpRequest();
		http.setHttpResponseListener(this);
	}

	@Override
	protected void setListener() {
		lv_Bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped position is reduced by one before indexing, so list position 1 maps
				// to the first bill.
				BillingManage detail = mBillingManages.get(position - 1);
				// Bills with trade status "1" open ConfirmationReceipt in fetch mode (pageType
				// "1") for a result, with request code 100. All other bills open the read-only
				// detail screen, and both paths use the slide animation.
				if ("1".equals(detail.getTradeStatus())) {
					Intent intent = new Intent(mContext, ConfirmationReceipt.class);
					intent.putExtra("pageType", "1");
					intent.putExtra("billCode", "" + detail.getBillCode());
					startActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(mContext, BillingManageDetails.class);
					intent.putExtra("billCode", "" + detail.getBillCode());
					startActivity(intent);
				}
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	private void setAdapter() {
		// The adapter is created on the first parsed reply and reused for every later one.
		if (mBillingManageAdapter == null) {
			mBillingManageAdapter = new BillingManageListAdapter(getActivity(), mBillingManages);
			lv_Bill.setAdapter(mBillingManageAdapter);
		}
		mBillingManageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		isAllProductLoadingOver = false;
		PageIndex = 0;
		getBillManagement(PageIndex, size);
	}

	@Override
	public void onLoadMore() {
		if (isAllProductLoadingOver) {
			Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
			lv_Bill.stopLoadMore();
			return;
		} else {
			// The page is advanced before the request, and resolveJson steps it back if no body
			// arrives. For example, after page 2 has loaded, load-more sets 3, and a failure
			// returns it to 2.
			PageIndex++;
			getBillManagement(PageIndex, size);
		}
	}

	/**
	 * The parameter shadows the field: the argument is what gets sent, but resolveJson reads the
	 * field PageIndex, so every caller sets the field to the same page first.
	 */
	private void getBillManagement(int PageIndex, int size) {
		if (HttpUtils.isNetworkReachable(getActivity())) {
			mLoadingDialog.show();
			http.getBillManagement(getActivity(), WHAT_BILLMANAGEMENT, "" + PageIndex, "" + size);
		} else {
			Toast.makeText(mContext, "网络未连接，请连接后重试", Toast.LENGTH_SHORT).show();
			// 没有请求：按请求失败处理（页码退回，下拉和加载状态结束）
			response(0, WHAT_BILLMANAGEMENT, null, null);
		}
	}

	@Override
	public void response(int responseCode, int what, String value, Object object) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Both indicators are stopped whatever started the load, so neither keeps spinning once a
		// reply or a failure has been handled.
		if (lv_Bill != null) {
			lv_Bill.stopRefresh();
			lv_Bill.stopLoadMore();
		}
		resolveJson(value, what);
	}

	/**
	 * type 0：充值 1：消费 tradeStatus 0：待支付 1：待确认 2：已取消 3：交易完成 4:交易关闭
	 */
	public void resolveJson(String value, int what) {
		if (value == null) {
			// 请求失败：页码退回
			if (PageIndex > 0) {
				PageIndex--;
			}
		} else {
			try {
				JSONObject json = new JSONObject(value);

				if (what == WHAT_BILLMANAGEMENT) {
					String status = String.valueOf(json.get("status"));

					if ("1".equals(status)) {
						// The "list" value is turned back into JSON text and parsed by Gson into
						// BillingManage objects.
						String jsonList = String.valueOf(json.get("list"));

						Gson gson = new Gson();
						ArrayList<BillingManage> temList = gson.fromJson(jsonList, new TypeToken<List<BillingManage>>() {
						}.getType());

						Log.i("账单", temList.size() + ":" + jsonList);
						if (temList.size() > 0) {
							// Page 0 replaces the old rows; an empty page 0 clears them below.
							if (PageIndex == 0) {
								mBillingManages.clear();
							}
							Log.i("账单dax", "dayu0");
							mBillingManages.addAll(temList);
						} else {
							// An empty page marks the end, so onLoadMore refuses further pages;
							// the page index is not stepped back here. On page 0 the old rows are
							// cleared and the no-data toast is shown.
							isAllProductLoadingOver = true;
							if (PageIndex > 0) {
								Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
							} else {
								mBillingManages.clear();
								Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT).show();
							}
						}
						setAdapter();

					} else if (status != null && status.equals("-2")) {
						String message = json.getString("message");
						BaseTools.showLoginDialog(mContext, getActivity(), message);
					} else {
						String message = json.getString("message");
						Toast.makeText(mContext, "" + message, Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 0, but only while the fragment's user-visible hint is set.
		if (getUserVisibleHint()) {
			isAllProductLoadingOver = false;
			PageIndex = 0;
			getBillManagement(0, size);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible reloads page 0 only if the fragment is already shown; otherwise
		// onResume does the load when it checks the hint.
		if (isVisibleToUser && this.isVisible()) {
			isAllProductLoadingOver = false;
			PageIndex = 0;
			getBillManagement(0, size);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
