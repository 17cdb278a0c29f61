/*
 * Frees a bitmap's pixels, skipping null or already recycled bitmaps.
 */
package com.me.app.andbase;

import android.graphics.Bitmap;

public class AbImageUtil {

	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
