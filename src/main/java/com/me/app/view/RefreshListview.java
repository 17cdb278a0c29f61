/*
 * ListView with two behaviors, both reported to a LeadtoListener. Pulling down from the top past a
 * threshold triggers a refresh through a text header row. Stopping a scroll on the last row
 * triggers a load-more. The refreshing and loading flags block repeat calls until the owner calls
 * operationComplete with 1 or 2. While the user pulls, the header's top padding grows with the
 * pull.
 */
package com.me.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView，带一个头部行
 */
public class RefreshListview extends ListView implements AbsListView.OnScrollListener {

	/**
	 * A listener must be set before either gesture completes, since it is called without a null
	 * check.
	 */
	public interface LeadtoListener {
		void meRefresh();

		void meLoading();
	}

	/** 下拉超过此距离（像素）松开即刷新 */
	private static final int REFRESH_DISTANCE = 120;
	private LeadtoListener leadtoListener;
	private TextView headerView;
	/**
	 * -1 marks a gesture that did not start with the first row on screen.
	 */
	private float downY = -1;
	private boolean refreshing = false;
	private boolean loading = false;

	public RefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, 0, 0, 0);
		// The header row is not selectable and counts in getCount.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
	}

	public void setLeadtoListener(LeadtoListener leadtoListener) {
		this.leadtoListener = leadtoListener;
	}

	/**
	 * 1：刷新结束，2：加载结束
	 */
	public void operationComplete(int type) {
		if (type == 1) {
			refreshing = false;
			headerView.setText("");
			headerView.setPadding(0, 0, 0, 0);
		} else if (type == 2) {
			loading = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pull only counts if the gesture began with the first row on screen.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				float pull = ev.getY() - downY;
				if (downY >= 0 && !refreshing && pull > 0) {
					// Padding grows at half the finger distance. For example, a 200 px pull gives
					// 100 px of padding and the release text, because 200 is over 120.
					headerView.setPadding(0, (int) pull / 2, 0, 0);
					headerView.setText(pull > REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && !refreshing && ev.getY() - downY > REFRESH_DISTANCE) {
					refreshing = true;
					headerView.setText("正在刷新...");
					leadtoListener.meRefresh();
				} else if (!refreshing) {
					// A short pull, or one that did not start at the top, collapses the header
					// again.
					operationComplete(1);
				}
				downY = -1;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && !loading && !refreshing
				&& getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			leadtoListener.meLoading();
		}
	}

	/**
	 * This is needed by OnScrollListener; loading is decided only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
