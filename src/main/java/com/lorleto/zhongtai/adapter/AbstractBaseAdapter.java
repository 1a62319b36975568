/*
 * Base list adapter over an in-memory dataList. getView inflates getLayoutID() only when the list
 * offers no view to reuse, keeps a ViewHolder in the row's tag, and hands it to the subclass's
 * onBindViewHolder for every position. Counts, items and removals all act on dataList, and item
 * ids are simply positions.
 */
package com.lorleto.zhongtai.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates getLayoutID() for each row and hands a ViewHolder that caches the row's views to
 * onBindViewHolder.
 */
public abstract class AbstractBaseAdapter<T> extends SimpleBaseAdapter<T> {
	protected Context mContext;
	protected List<T> dataList = new ArrayList<T>();

	public AbstractBaseAdapter(Context context) {
		mContext = context;
	}

	public abstract int getLayoutID();

	public abstract void onBindViewHolder(int position, ViewHolder holder, ViewGroup parent);

	public static class ViewHolder {
		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * Each id is looked up once per row view and then cached; an id the row lacks is stored as
		 * null, so it is searched again on the next call.
		 */
		public View getView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder in the tag, so binding reuses the cached
		// child views instead of inflating again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutID(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		onBindViewHolder(position, holder, parent);
		return convertView;
	}

	@Override
	public List<T> getDataList() {
		return dataList;
	}

	@Override
	public void removeData(int position) {
		// An out-of-range position throws from List.remove before the list is notified.
		dataList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void recycleData() {
		// Empties the data without notifying, so the rows on screen stay until the next
		// notifyDataSetChanged.
		dataList.clear();
	}

	@Override
	public void clearDataList() {
		dataList.clear();
		notifyDataSetChanged();
	}
}
