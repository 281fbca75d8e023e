package com.nornezo.xinjiang.utils;

import android.widget.Toast;

import com.nornezo.xinjiang.MyApplication;

/**
 * Short toast through the application context.
 */
public class ShowMessage {
	public static void TostMsg(String msg) {
		Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
	}
}
