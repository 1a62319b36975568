/*
 * Callbacks that PullListView makes when a pull is released far enough or when more rows are
 * wanted.
 */
package com.lorleto.zhongtai.view;

/**
 * PullListView 的下拉刷新与加载更多回调
 */
public interface OnListViewListener {
	public void onRefresh();

	public void onLoadMore();
}
