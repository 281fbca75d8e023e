/*
 * Lets PanelManage track a screen by its panel ID and reach the Activity behind it.
 */
package com.nornezo.xinjiang.panel;

import android.app.Activity;

public interface Panel {
	public int getPanelID();
	public Activity getActivity() ;
}
