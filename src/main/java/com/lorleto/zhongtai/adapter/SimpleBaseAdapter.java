/*
 * Declares the data operations a BaseAdapter subclass must add: reading, appending, removing and
 * clearing bound items, recycling data, and handling item clicks.
 */
package com.lorleto.zhongtai.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleBaseAdapter<T> extends BaseAdapter{

	
	/**获得绑定的数据*/
	public abstract List<T> getDataList();

	/**添加绑定的数据*/
	public abstract void addDataList(List<T> mList);
	
	/**删除绑定数据*/
	public abstract void removeData(int position);
	
	public abstract void onItemClick(int position);
	
	/**回收数据*/
	public abstract void recycleData();

	public abstract void clearDataList();
}
