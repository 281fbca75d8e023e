/*
 * Stands in for xUtils 2.x com.lidroid.xutils.view.annotation.ContentView (not served by any
 * registry): the layout ViewUtils.inject sets as an Activity's content view.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
	int value();
}
