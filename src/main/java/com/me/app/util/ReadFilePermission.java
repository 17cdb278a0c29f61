/*
 * Checks READ_EXTERNAL_STORAGE and, when it is missing, asks the user for it.
 */
package com.me.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 读取图片的权限
 */
public class ReadFilePermission {

	/**
	 * 已有权限时返回true，否则以请求码10申请并返回false
	 */
	public static boolean requestPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
		// False does not mean denied: the answer arrives later through the activity's
		// onRequestPermissionsResult.
		return false;
	}
}
