package com.nornezo.xinjiang.components;

/**
 * Told by a search result page whether its search found anything.
 */
public interface OnSearchFinishListener {
	void onFinish(boolean hasResults);
}
