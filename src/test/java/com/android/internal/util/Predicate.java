/*
 * Stands in for the platform interface com.android.internal.util.Predicate, which Android had on
 * the devices this app was made for and which Fresco 0.14.1 calls; the API 35 runtime that
 * Robolectric hosts no longer has it. Host set-up, so it lives among the tests.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
