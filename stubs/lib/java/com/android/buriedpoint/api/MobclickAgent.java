/*
 * Stands in for the analytics SDK's com.android.buriedpoint.api.MobclickAgent (no registry serves
 * it): events are only recorded in memory, nothing goes out.
 */
package com.android.buriedpoint.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MobclickAgent {
	private static final List<String> EVENTS = new ArrayList<String>();

	private static synchronized void record(String event, Object... args) {
		EVENTS.add(event + Arrays.toString(args));
	}

	/** The events recorded so far, in order, each as "name[arg, ...]". */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(EVENTS);
	}

	public static void onResume(Context context) {
		record("onResume", context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("onPause", context.getClass().getName());
	}

	/** A new id for one play session, passed back with onContentPlay. */
	public static String getTicketId(Context context) {
		return UUID.randomUUID().toString();
	}

	public static void onFolderClick(Context context, String folderCode, String folderName) {
		record("onFolderClick", folderCode, folderName);
	}

	public static void onFolderClick(Context context, String parentCode, String folderCode,
			String folderName) {
		record("onFolderClick", parentCode, folderCode, folderName);
	}

	public static void onFolderContentClick(Context context, String folderCode, String seriesCode,
			String seriesName, String contentCode, String contentName, String typeName) {
		record("onFolderContentClick", folderCode, seriesCode, seriesName, contentCode, contentName,
				typeName);
	}

	public static void onContentPlay(Context context, String a1, String a2, String a3, String a4,
			String a5, String a6, String a7, String a8, String a9, String a10, String a11, String ticket) {
		record("onContentPlay", a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, ticket);
	}

	public static void onContentChoose(Context context, String a1, String folderCode, String a3,
			String kind, String a5, String value) {
		record("onContentChoose", a1, folderCode, a3, kind, a5, value);
	}

	public static void onUserSearch(Context context, String keyword) {
		record("onUserSearch", keyword);
	}

	public static void onUserRegistered(Context context, String account, String userId) {
		record("onUserRegistered", account, userId);
	}
}
