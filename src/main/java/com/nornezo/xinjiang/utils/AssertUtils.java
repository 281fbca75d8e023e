/*
 * Formats an episode label: "N集全" when the parsed total equals count, otherwise "更新至N集"; an
 * unparsable total counts as 0.
 */
package com.nornezo.xinjiang.utils;

public class AssertUtils {
	//根据总集数和当前集数，返回“更新至10集或10集全”字段
	public static String getDramadataString(String total_count,int count){
		int total=0;
		try{
			total=Integer.parseInt(total_count);
		}catch(NumberFormatException e){
		}
		String content="更新至" + count+"集";
		if(total==count){
			content=count+"集全";
		}
		return content;
	}
    
}
