package com.nornezo.xinjiang.model;

/**
 * 搜索联想Data类
 */
public class SearchSuggestionDO {
	/** 名称 */
	public String name = "";
	/** 链接 */
	public String url = "";
	
}
