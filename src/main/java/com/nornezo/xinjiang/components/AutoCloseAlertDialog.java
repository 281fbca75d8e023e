package com.nornezo.xinjiang.components;

import android.app.AlertDialog;
import android.os.Handler;

/**
 * Shows an AlertDialog and dismisses it by itself after the given time.
 */
public class AutoCloseAlertDialog {

	private AlertDialog mDialog;
	private Handler mHandler = new Handler();

	public AutoCloseAlertDialog(AlertDialog dialog) {
		mDialog = dialog;
	}

	public void show(long ms) {
		mDialog.show();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}, ms);
	}
}
