/*
 * Binds a list of billing records to a list view, one main_bill_item row per record. The
 * constructor keeps the caller's list by reference, so later changes to that list show up once the
 * owner refreshes the view. getView inflates a row only when no recycled view is offered. It
 * caches the row's six text views in a ViewHolder stored as the view's tag, so recycled rows skip
 * the findViewById lookups.
 */
package com.lorleto.zhongtai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleto.zhongtai.R;
import com.lorleto.zhongtai.bean.BillingManage;

import java.util.List;

public class BillingManageListAdapter extends BaseAdapter{
	/**
	 * May be null. getCount then reports zero and getItem returns null, so the list view never
	 * asks getView for a row.
	 */
	private List<BillingManage> mBillingManages= null;
	Context mContext;
	
	class ViewHolder{
		private TextView tv_billcode,tv_tradestatus,tv_createdat,tv_amount,
				tv_createdby,tv_mobile;
	}
	
	public BillingManageListAdapter(Context context,List<BillingManage> billingManage){
		mBillingManages=billingManage;
		mContext=context;
	}
	@Override
	public int getCount() {
		int count = 0;
		if (mBillingManages == null) {
			Log.i("count", "0");
			count = 0;
		} else {
			count = mBillingManages.size();
		}
		return count;
	}
	@Override
	public Object getItem(int position) {
		if (mBillingManages == null) {
			return null;
		}
		return mBillingManages.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when records are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the list is non-null, which holds whenever getCount returned more than zero.
		BillingManage mBillingManage=mBillingManages.get(position);
		ViewHolder holder;	
		LayoutInflater inflater=LayoutInflater.from(mContext);
		// Every recycled view was built by the else branch below, so its tag is a ViewHolder.
		if(convertView!=null){
			holder=(ViewHolder) convertView.getTag();
		}else{
			convertView=inflater.inflate(R.layout.main_bill_item, parent, false);
			holder=new ViewHolder();
			holder.tv_billcode=(TextView) convertView.findViewById(R.id.tv_billcode);
			holder.tv_tradestatus=(TextView) convertView.findViewById(R.id.tv_tradestatus);
			holder.tv_createdat=(TextView) convertView.findViewById(R.id.tv_createdat);
			holder.tv_amount=(TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_createdby=(TextView) convertView.findViewById(R.id.tv_createdby);
			holder.tv_mobile=(TextView) convertView.findViewById(R.id.tv_mobile);
			convertView.setTag(holder);
		}
		holder.tv_billcode.setText(mBillingManage.getBillCode());
		
		// Status codes "0" to "4" become display labels. "0" is shown in red and every other value
		// uses tab_item_press. Any other value is shown as the raw code.
		String tradeStatus = mBillingManage.getTradeStatus();
		if("0".equals(tradeStatus)){
			tradeStatus = "待支付";
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.red));
		}else if("1".equals(tradeStatus)){
			tradeStatus = "待确认";
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.tab_item_press));
		}else if("2".equals(tradeStatus)){
			tradeStatus = "已取消";
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.tab_item_press));
		}else if("3".equals(tradeStatus)){
			tradeStatus = "交易完成";
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.tab_item_press));
		}else if("4".equals(tradeStatus)){
			tradeStatus = "交易关闭";
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.tab_item_press));
		}else{
			// Setting the color in this branch too matters, because a recycled row may still be
			// red from an earlier status "0" record.
			holder.tv_tradestatus.setTextColor(mContext.getResources().getColor(R.color.tab_item_press));
		}
		holder.tv_tradestatus.setText(tradeStatus);
		
		holder.tv_createdat.setText(mBillingManage.getCreatedAt());
		// The amount is concatenated with a currency suffix, so it is shown as text whatever its
		// type.
		holder.tv_amount.setText(mBillingManage.getAmount()+"元");
		holder.tv_createdby.setText(mBillingManage.getCreatedBy());
		holder.tv_mobile.setText(mBillingManage.getMobile());
		return convertView;
	}
}
