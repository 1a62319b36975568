package com.lorleto.zhongtai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (list position 0) and a load-more footer. Pulling
 * the header past READY_HEIGHT and letting go calls onRefresh; scrolling to the footer or tapping
 * it calls onLoadMore. stopRefresh and stopLoadMore put them back to rest.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
	private static final int READY_HEIGHT = 60;

	private final TextView mHeaderView;
	private final TextView mFooterView;
	private OnListViewListener mListener;
	private float mLastY = -1;
	private boolean mRefreshing = false;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		// The list measures a row of height 0 as wrap_content, so the height is set inside a holder.
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView);
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 30, 0, 30);
		mFooterView.setText("加载更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mFooterView.setText("加载更多");
	}

	private void startLoadMore() {
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		if (mRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else {
			mHeaderView.setText(height >= READY_HEIGHT ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = mHeaderView.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Half the finger's travel, so the header lags behind it.
				setHeaderHeight(Math.max(0, height + (int) (deltaY / 2)));
				setSelection(0);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && height > 0) {
				// The list takes the end of a pull as a cancel, not as a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (height >= READY_HEIGHT) {
					mRefreshing = true;
					setHeaderHeight(READY_HEIGHT);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
