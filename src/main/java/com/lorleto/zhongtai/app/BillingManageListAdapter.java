/*
 * Fills main_bill_item rows from maps keyed by field name, using the dataList and ViewHolder that
 * AbstractBaseAdapter provides.
 */
package com.lorleto.zhongtai.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleto.zhongtai.R;
import com.lorleto.zhongtai.adapter.AbstractBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class BillingManageListAdapter extends AbstractBaseAdapter<HashMap<String, Object>>{
	public BillingManageListAdapter(Context context) {
		super(context);
	}
	@Override
	public int getLayoutID() {
		return R.layout.main_bill_item; // set the view item
	}

	@Override
	public void onBindViewHolder(int position,ViewHolder holder,ViewGroup parent) {
		// Each value is cast to String, so a map holding a non-String value under one of these
		// keys throws ClassCastException. The trade status is shown as its raw value, with no
		// label mapping.
		HashMap<String, Object> map = dataList.get(position);
		
		((TextView) holder.getView(R.id.tv_billcode)).setText((String)map.get("billCode"));
		((TextView) holder.getView(R.id.tv_tradestatus)).setText((String)map.get("tradeStatus"));
		((TextView) holder.getView(R.id.tv_createdat)).setText((String)map.get("createdAt"));
		((TextView) holder.getView(R.id.tv_amount)).setText((String)map.get("amount"));
		((TextView) holder.getView(R.id.tv_createdby)).setText((String)map.get("createdBy"));
		((TextView) holder.getView(R.id.tv_mobile)).setText((String)map.get("mobile"));
	}
	@Override
	public void addDataList(List<HashMap<String, Object>> mList) {
		// Appends rather than replaces. notifyDataSetChanged then makes the list view redraw with
		// the added rows.
		dataList.addAll(mList);
		notifyDataSetChanged();
	}
	@Override
	public void onItemClick(int position) {
	}
}
