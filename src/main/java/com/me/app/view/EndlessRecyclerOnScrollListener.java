/*
 * RecyclerView scroll listener that calls onLoadMore with the next page number once the last item
 * is visible. It then refuses further calls until the item count changes.
 */
package com.me.app.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑到列表末尾时加载下一页，每到一次末尾只加载一次
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private LinearLayoutManager layoutManager;
	private int previousTotal = 0;
	private boolean loading = false;
	/**
	 * Starts at 1, so the first load asks for page 2. It only ever increases.
	 */
	private int currentPage = 1;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int totalItemCount = layoutManager.getItemCount();
		// 列表变长（下一页到了）或被清空重载后，才能再次加载
		if (totalItemCount != previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && totalItemCount > 0
				&& layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
			loading = true;
			currentPage++;
			onLoadMore(currentPage);
		}
	}

	public abstract void onLoadMore(int currentPage);
}
