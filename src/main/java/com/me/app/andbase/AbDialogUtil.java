/*
 * Keeps at most one dialog on screen through a static field. Every show call first dismisses
 * whatever dialog is current and then stores and returns the new one. removeDialog clears it.
 */
package com.me.app.andbase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框：同一时间只显示一个
 */
public class AbDialogUtil {

	/**
	 * The one current dialog, or null when none is shown.
	 */
	private static Dialog dialog;

	/**
	 * 以gravity位置显示view
	 */
	public static Dialog showDialog(View view, int gravity) {
		// Dismissing first means two dialogs from this class never stack.
		removeDialog(view.getContext());
		dialog = new Dialog(view.getContext());
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// The window spans the full width and wraps its content height at the given gravity;
		// Gravity.BOTTOM, for example, pins it to the bottom edge.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	public static Dialog showProgressDialog(Context context, int indeterminateDrawable, String message) {
		removeDialog(context);
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// Back cannot close it, so the caller must end it with removeDialog.
		progressDialog.setCancelable(false);
		progressDialog.show();
		dialog = progressDialog;
		return dialog;
	}

	public static void removeDialog(Context context) {
		// Nothing happens when no dialog is current, and clearing the field keeps a later call
		// from dismissing it twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
