/*
 * Dialog showing a title and a message taken from its constructor. It is made non-cancelable, so
 * only its OK button closes it. On OK it dismisses itself first and then reports to the listener,
 * if one was given.
 */
package com.nornezo.xinjiang.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.idiandian.R;

/**
 * VIP领取结果对话框：显示标题和结果，点“确定”后关闭并通知监听者。
 */
public class VipMessageDialog extends Dialog {

	public interface OnMessageListener {
		void onMessage(String name, int value);
	}

	private OnMessageListener mListener;
	private String mMsg;
	private String mTitle;

	public VipMessageDialog(Context context, OnMessageListener listener, String msg, String title, int theme) {
		super(context, theme);
		mListener = listener;
		mMsg = msg;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_message);
		setCancelable(false);
		((TextView) findViewById(R.id.vip_dialog_title)).setText(mTitle);
		((TextView) findViewById(R.id.vip_dialog_msg)).setText(mMsg);
		Button ok = (Button) findViewById(R.id.vip_dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					// The name argument receives the message text, not the title, and the value is
					// always 1.
					mListener.onMessage(mMsg, 1);
				}
			}
		});
	}
}
