/*
 * Stands in for xUtils 2.x com.lidroid.xutils.view.annotation.event.OnClick (not served by any
 * registry): the view ids whose clicks ViewUtils.inject routes to a method taking a View.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
