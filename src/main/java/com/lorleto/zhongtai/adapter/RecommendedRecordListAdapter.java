/*
 * Binds RecommendedRecordBean items to recommendedrecord_item rows showing company, manager name
 * and creation time. getView inflates a row only when no recycled view is offered. It caches the
 * three text views in a ViewHolder stored as the row's tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.lorleto.zhongtai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleto.zhongtai.R;
import com.lorleto.zhongtai.bean.RecommendedRecordBean;

import java.util.List;

public class RecommendedRecordListAdapter extends BaseAdapter{
	Context mContext;
	private List<RecommendedRecordBean> mRecommendedRecords;
	
	class ViewHolder{
		private TextView tv_company,tv_managername,tv_createtime;
	}
	
	public RecommendedRecordListAdapter(Context context,List<RecommendedRecordBean> list){
		this.mRecommendedRecords=list;
		this.mContext=context;
	}
	@Override
	public int getCount() {
		int count = 0;
		// Null and empty lists both give zero, so getView is never called for them.
		if (mRecommendedRecords == null||mRecommendedRecords.size()<=0) {
			count = 0;
		} else {
			count = mRecommendedRecords.size();
		}
		return count;
	}
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check. It relies on position being below getCount.
		return mRecommendedRecords.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items change.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendedRecordBean mRecommendedRecordBean=mRecommendedRecords.get(position);
		ViewHolder holder;
		LayoutInflater inflater=LayoutInflater.from(mContext);
		if(convertView!=null){
			// Every recycled view was built by the else branch, so its tag is a ViewHolder.
			holder=(ViewHolder) convertView.getTag();
		}else{
			convertView=inflater.inflate(R.layout.recommendedrecord_item, parent, false);
			holder=new ViewHolder();
			holder.tv_company=(TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_managername=(TextView) convertView.findViewById(R.id.tv_managername);
			holder.tv_createtime=(TextView) convertView.findViewById(R.id.tv_createtime);
			convertView.setTag(holder);
		}
		holder.tv_company.setText(mRecommendedRecordBean.getCompany());
		holder.tv_managername.setText(mRecommendedRecordBean.getManagerName());
		holder.tv_createtime.setText(mRecommendedRecordBean.getCreateTime());
		return convertView;
	}
}
