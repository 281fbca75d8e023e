package com.nornezo.xinjiang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.xinjiang.MyApplication;

/**
 * Key/value settings in the SharedPreferences file Constants.KEY_Preference. Every value is kept as
 * a String; floats are stored as their decimal text so Float.parseFloat reads them back.
 */
public class StoragePreference {
	private static StoragePreference instance = null;

	public static synchronized StoragePreference ShareInstance() {
		if (instance == null) {
			instance = new StoragePreference();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MyApplication.context.getSharedPreferences(Constants.KEY_Preference, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the literal "" (the same object) for a missing or empty value, since callers compare
	 * with == "".
	 */
	public String get(String key) {
		String value = prefs().getString(key, null);
		if (value == null || value.length() == 0) {
			return "";
		}
		return value;
	}

	public void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void put(String key, float value) {
		put(key, String.valueOf(value));
	}
}
