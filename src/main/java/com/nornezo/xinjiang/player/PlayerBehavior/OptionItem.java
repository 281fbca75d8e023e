/*
 * Holds the select value of one config option, set at construction.
 */
package com.nornezo.xinjiang.player.PlayerBehavior;

/**
 * appcfg.xml 中的一个选项
 */
public class OptionItem {

	private int m_nSelect;

	public OptionItem(int select) {
		m_nSelect = select;
	}

	public int getSelect() {
		return m_nSelect;
	}
}
