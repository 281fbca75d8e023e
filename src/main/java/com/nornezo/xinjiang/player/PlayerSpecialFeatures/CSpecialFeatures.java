/*
 * Stores the last video width and height set on it, both starting at 0.
 */
package com.nornezo.xinjiang.player.PlayerSpecialFeatures;

/**
 * 记录视频的宽高
 */
public class CSpecialFeatures {

	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;

	public void setVideoWidth(int width) {
		m_nVideoWidth = width;
	}

	public void setVideoHeight(int height) {
		m_nVideoHeight = height;
	}
}
