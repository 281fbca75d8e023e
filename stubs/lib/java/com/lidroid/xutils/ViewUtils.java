/*
 * Stands in for xUtils 2.x com.lidroid.xutils.ViewUtils (not served by any registry): sets the
 * @ContentView layout, fills @ViewInject fields with the views of those ids and routes clicks on
 * @OnClick ids to the annotated method, all by reflection on the handler's own class.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		Class<?> type = handler.getClass();
		try {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					View v = view.findViewById(inject.value());
					if (v != null) {
						field.setAccessible(true);
						field.set(handler, v);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View v = view.findViewById(id);
				if (v != null) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							try {
								method.invoke(handler, clicked);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								throw cause instanceof RuntimeException ? (RuntimeException) cause
										: new RuntimeException(cause);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
