/*
 * Stands in for the analytics SDK's com.android.buriedpoint.api.MobclickAgent (no registry serves
 * it): events are dropped, nothing goes out.
 */
package com.android.buriedpoint.api;

import android.content.Context;

import java.util.UUID;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** A new id for one play session, passed back with onContentPlay. */
	public static String getTicketId(Context context) {
		return UUID.randomUUID().toString();
	}

	public static void onFolderClick(Context context, String folderCode, String folderName) {
	}

	public static void onFolderClick(Context context, String parentCode, String folderCode,
			String folderName) {
	}

	public static void onFolderContentClick(Context context, String folderCode, String seriesCode,
			String seriesName, String contentCode, String contentName, String typeName) {
	}

	public static void onContentPlay(Context context, String a1, String typeName, String a3, String chooseName,
			String parentFolderCode, String folderCode, String seriesCode, String seriesName, String contentCode,
			String contentName, String a11, String ticket) {
	}

	public static void onContentChoose(Context context, String a1, String folderCode, String a3,
			String kind, String a5, String value) {
	}

	public static void onUserSearch(Context context, String keyword) {
	}

	public static void onUserRegistered(Context context, String account, String userId) {
	}
}
