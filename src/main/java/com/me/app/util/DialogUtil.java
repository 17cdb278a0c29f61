/*
 * Builds and immediately shows AlertDialogs with fixed button labels. It returns the shown dialog
 * so callers and tests can reach its buttons.
 */
package com.me.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * 确认对话框：确定时执行listener
	 */
	public static AlertDialog getDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		// The cancel button has no listener, so it only dismisses the dialog.
		return new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 提示对话框
	 */
	public static AlertDialog getDialogNoStyle(Context context, String msg) {
		return new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}
}
