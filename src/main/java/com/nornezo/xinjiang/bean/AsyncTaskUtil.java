/*
 * Launches an AsyncTask with a one-slot params array of String, Integer or JSONObject, choosing
 * how it runs by platform version.
 */
package com.nornezo.xinjiang.bean;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONObject;

public class AsyncTaskUtil{
	public static void startTaskWithString(AsyncTask asyncTask) {
		startTask(asyncTask, new String[1]);
	}

	public static void startTaskWithInt(AsyncTask asyncTask) {
		startTask(asyncTask, new Integer[1]);
	}

	public static void startTaskWithJson(AsyncTask asyncTask) {
		startTask(asyncTask, new JSONObject[1]);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void startTask(AsyncTask asyncTask, Object[] objs) {
		// From API 11 the task runs on the shared thread pool executor; older releases fall back
		// to plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					objs);
		} else {
			asyncTask.execute(objs);
		}
	}
}
