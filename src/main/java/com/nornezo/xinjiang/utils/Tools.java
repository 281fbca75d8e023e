package com.nornezo.xinjiang.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.PlayUrl;

import it.sauronsoftware.SecurityUtil;

import java.util.List;
import java.util.regex.Pattern;

public class Tools {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String MD5(String text) {
		return SecurityUtil.md5(text);
	}

	/**
	 * The address to play: without a timestamp the url itself; with one, the url signed for that
	 * time: timestamp, cid, id and sign = MD5(secure id + timestamp + cid), where the secure id is
	 * the live one for live urls.
	 */
	public static String getPlayUrl(Context context, String url, String timestamp, boolean isLive, String cid, String id) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(timestamp)) {
			return url;
		}
		String key = isLive ? Constants.SecureLIVEID : Constants.SecureID;
		return url + (url.contains("?") ? "&" : "?") + "timestamp=" + timestamp + "&cid=" + cid + "&id=" + id
				+ "&sign=" + MD5(key + timestamp + cid);
	}

	/** The first play address of a parsed reply, null when it has none. */
	public static PlayUrl getPlayUrl(ContentPlayUrl contentPlayUrl) {
		List<PlayUrl> urls = contentPlayUrl.getPlayUrls();
		if (urls == null || urls.isEmpty()) {
			return null;
		}
		return urls.get(0);
	}

	/** The first image of the first type given that has one; null when no image has these types. */
	public static ImageFile getImageUrl(List<ImageFile> files, String type1, String type2, String type3) {
		String[] types = { type1, type2, type3 };
		for (String type : types) {
			for (ImageFile file : files) {
				if (type.equals(file.getType())) {
					return file;
				}
			}
		}
		return null;
	}
}
