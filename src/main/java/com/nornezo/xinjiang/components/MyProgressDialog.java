package com.nornezo.xinjiang.components;

import android.app.Dialog;
import android.content.Context;

import com.nornezo.xinjiang.utils.DialogUtils;

/**
 * The one loading dialog shown while a list or a play address is fetched. display replaces a
 * dialog still open; closeDialog closes it.
 */
public class MyProgressDialog {
	private static Dialog dialog = null;

	public static void display(Context context) {
		closeDialog();
		dialog = DialogUtils.createLoadingDialog(context, "正在加载...");
		dialog.show();
	}

	public static void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
