/*
 * Static helpers shared by the screens. They cover short toasts, Gson parsing, and checks for
 * empty text, phone numbers and digit strings. They also turn a Uri into a file path, decode a
 * bitmap at reduced size, and find or write files in the app's picture directory.
 */
package com.me.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * JSON的键即类的字段名
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text such as "   " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNo(String str) {
		// matches must cover the whole string. "13912345678" passes, while "12912345678" (second
		// digit 2) and "12345" (too short) fail.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumber(String str) {
		// This needs at least one digit and nothing else, so "", "-1" and "1.5" all fail.
		return str != null && str.matches("\\d+");
	}

	/**
	 * Uri转文件路径：file或无scheme时即其路径，content时查媒体库的DATA列
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// Only a null or file scheme returns the path directly; content and any other scheme go to
		// the media query.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		// This is null when the query gives no cursor or no row.
		return path;
	}

	/**
	 * 读取图片，type为1时按w、h缩小读取，否则读原图
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (type == 1) {
			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// The sample size doubles while both halved sides still reach the target. For example,
			// 4000x3000 with w=1000 and h=750 goes 1, 2, 4 and stops at 4, because 4000/8 is below
			// 1000, so the image decodes at 1000x750.
			while (options.outWidth / (options.inSampleSize * 2) >= w
					&& options.outHeight / (options.inSampleSize * 2) >= h) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static String getImageDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// getExternalFilesDir returns null when shared storage is unavailable, so the internal
			// files directory is used instead.
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		return dir.getPath();
	}

	public static void writeBitmapToSD(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// try-with-resources closes the stream. An IOException is only printed, so the caller
			// gets no signal either way.
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
