/*
 * GridView whose items, except the first, can be long-pressed and dropped on another cell to
 * reorder them through DragPhotoGridViewAdapter.move. The long press records the dragged position
 * and stops the parent ScrollView from taking the touch. onTouchEvent then consumes the gesture
 * until it ends. On release it performs the move and lets the ScrollView intercept again.
 */
package com.me.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.me.app.third.DragPhotoGridViewAdapter;

/**
 * ScrollView中的网格，长按后拖动可调整图片顺序（第一项为添加按钮，不参与拖动）
 */
public class AbDragGridView extends GridView {

	private ScrollView parentScrollView;
	/**
	 * INVALID_POSITION means no drag is in progress.
	 */
	private int dragPosition = INVALID_POSITION;

	public AbDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the add button. Returning false leaves its long press unhandled, so
				// no drag starts.
				if (position == 0) {
					return false;
				}
				// setParentScrollView must have been called before any long press reaches this
				// point.
				dragPosition = position;
				// 拖动时不让外层ScrollView滚动
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives INVALID_POSITION outside any cell. target > 0 therefore
			// ignores such drops, drops on the button, and drops back on the same cell. The
			// adapter must be a DragPhotoGridViewAdapter.
			if (ev.getAction() == MotionEvent.ACTION_UP && target > 0 && target != dragPosition) {
				((DragPhotoGridViewAdapter) getAdapter()).move(dragPosition, target);
			}
			dragPosition = INVALID_POSITION;
			parentScrollView.requestDisallowInterceptTouchEvent(false);
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
