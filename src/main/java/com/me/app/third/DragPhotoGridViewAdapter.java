/*
 * Backs the photo grid of AbDragGridView. Each ImageUploadInfo becomes a width-by-height,
 * center-cropped ImageView: the add-photo button shows a drawable resource, and photos load
 * through Picasso. The adapter edits the caller's list in place. It keeps the button at index 0
 * when photos are replaced and reorders items for drag moves. It also resizes the GridView to fit
 * all rows, since the grid sits inside a ScrollView.
 */
package com.me.app.third;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 可拖动的图片网格适配器，直接操作调用者的列表，第一项为添加图片的按钮
 */
public class DragPhotoGridViewAdapter extends BaseAdapter {

	/**
	 * This must match the GridView's column count, or updateViewSize computes the wrong number of
	 * rows.
	 */
	private static final int COLUMNS = 3;
	private Context context;
	private List<ImageUploadInfo> list;
	private int width;
	private int height;
	private GridView gridView;

	public DragPhotoGridViewAdapter(Context context, List<ImageUploadInfo> list, int width, int height, GridView gridView) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.height = height;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view this adapter creates is an ImageView, so a recycled convertView can be cast
		// directly.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageUploadInfo info = list.get(position);
		if (info.isCamBtn()) {
			// 按钮的path为图片资源id
			imageView.setImageResource(Integer.parseInt(info.getPath()));
		} else {
			// Resizing before center-cropping makes Picasso decode the photo at cell size rather
			// than full resolution.
			Picasso.with(context).load(Uri.parse(info.getPath())).resize(width, height).centerCrop().into(imageView);
		}
		return imageView;
	}

	/**
	 * 按行数设置网格高度（网格在ScrollView中）
	 */
	public void updateViewSize() {
		// Ceiling division. For example, 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, so the
		// height becomes 3 * (height + vertical spacing).
		int rows = (list.size() + COLUMNS - 1) / COLUMNS;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = rows * (height + gridView.getVerticalSpacing());
		gridView.setLayoutParams(params);
	}

	/**
	 * 以选中的图片替换原有图片，添加按钮仍在第一位
	 */
	public void addItems(List<ImageUploadInfo> items) {
		// The list must not be empty and must hold the add button first; an empty list throws
		// IndexOutOfBoundsException here.
		ImageUploadInfo camBtn = list.get(0);
		list.clear();
		list.add(camBtn);
		list.addAll(items);
		notifyDataSetChanged();
		updateViewSize();
	}

	/**
	 * 把from位置的图片移到to位置
	 */
	public void move(int from, int to) {
		// The item is removed and then inserted. For example, [btn, a, b, c] with move(1, 3)
		// becomes [btn, b, c] and then [btn, b, c, a]. The count is unchanged, so no resize is
		// needed.
		list.add(to, list.remove(from));
		notifyDataSetChanged();
	}
}
