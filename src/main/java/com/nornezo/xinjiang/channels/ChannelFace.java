/*
 * Validates the fields of a channel order report, then posts them on a background thread to a
 * server as one DES-encrypted JSON value, signed with an MD5 of the timestamp and a fixed key. The
 * order method is static and does not use the lazily created singleton, and the debug flag gates
 * console and log output. Invalid fields reach the caller as NullPointerException before any
 * thread starts, while encryption or network failures are only logged.
 */
package com.nornezo.xinjiang.channels;

import com.google.gson.Gson;
import com.nornezo.xinjiang.utils.MyLog;

import it.sauronsoftware.DESUtil;
import it.sauronsoftware.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

public class ChannelFace {
	
	/**
	 * Joined after the timestamp with a bar before MD5 hashing to build the secretCode parameter.
	 */
	public static final String hashKey = "HASH_KEY_PLACEHOLDER";
	public static boolean debug = true;
	private static ChannelFace face;
	/**
	 * Creates the shared instance on the first call and prints a notice when debug is set.
	 */
	public static ChannelFace getInstance(){
		if(face == null){
			face = new ChannelFace();
			if(debug){
				System.out.println("getInstance - init --");
			}
		}
		return face;
	}
	
	
	/**
	 * 渠道订购 (后台无返回值，所以本地定义了几种异常，以处理相应异常信息)
	 * @param httpUrl    	请求的服务器URL地址
	 * @param des_key    	des加密key
	 * 【以下为消息体】
	 * @param mnc        	运营厂商分类 (1.移动,2.联通,3.电信)
	 * @param apn        	上网方式 (1:wifi,2:cmnet,3:uninet,4:Ctnet)
	 * @param channelCode	渠道编码
	 * @param phoneNumber	Imsi
	 * @param productCode	产品编码
	 * @param columnCode	栏目编码
	 * @param columnName	栏目名称
	 * @param contentCode	内容编码
	 * @param contentName	内容名称
	 * @param price			价格
	 * @param businessType	业务类型
	 * @param orderFlag		订购结果(0:失败,1:成功,2:-退订成功,3:用户等待确认--计费未回调，99:用户关闭订购界面，强制关闭下载结果)
	 * @param orderMsg		订购结果描述
	 * @param areaCode		省份编码
	 * @param consumption	是否需要短信验证(0-不需要短信验证、1-需要短信验证)
	 * @param softwareVersion 版本信息(如:？.？.?.)
	 */
	public static void extendedVersionOrder(String httpUrl, String des_key ,
		String mnc, String apn,String channelCode, String phoneNumber,
		String productCode, String columnCode, String columnName,
		String contentCode, String contentName, double price,
		int businessType, int orderFlag, String orderMsg,String areaCode,
		int consumption,String softwareVersion) throws NullPointerException{
		
		final ExtendedVersionOrder order = new ExtendedVersionOrder();
		
		if(isEmpty(mnc)) throw new NullPointerException("mnc is null !");
		order.setMnc(mnc);
		
		if(isEmpty(apn)) throw new NullPointerException("apn is null !");
		order.setApn(apn);
		
		if(isEmpty(channelCode)) throw new NullPointerException("channelCode is null !");
		order.setChannelCode(channelCode);
		
		if(isEmpty(productCode)) throw new NullPointerException("productCode is null !");
		order.setProductCode(productCode);
		
		// Range checks also throw NullPointerException, so a caller catching that type sees both
		// missing and out-of-range values; here only 0, 1 or 2 pass.
		if(businessType < 0 || businessType > 2) 
			throw new NullPointerException("businessType must >=0 && <=2 !");
		order.setBusinessType(businessType);
		
		// Accepts 0 through 3 plus the special value 99; for example 99 passes while 4 or -1
		// throws.
		if((orderFlag < 0 || orderFlag > 3) && orderFlag != 99)
			throw new NullPointerException("orderFlag must >=0 && <=3 || 99 !");
		order.setOrderFlag(orderFlag);
		
		// orderMsg, columnName, contentName and price are stored unchecked, so a null string goes
		// to Gson, which leaves null fields out by default.
		order.setOrderMsg(orderMsg);
		
		if(isEmpty(areaCode)) throw new NullPointerException("areaCode is null !");
		order.setAreaCode(areaCode);
		
		if(isEmpty(phoneNumber)) throw new NullPointerException("phoneNumber is null !");
		order.setPhoneNumber(phoneNumber);
		
		if(isEmpty(columnCode)) throw new NullPointerException("columnCode is null !");
		order.setColumnCode(columnCode);
		
		order.setColumnName(columnName);
		
		if(isEmpty(contentCode)) throw new NullPointerException("contentCode is null !");
		order.setContentCode(contentCode);
		
		order.setContentName(contentName);
		
		order.setPrice(price);
		
		if(isEmpty(softwareVersion)) throw new NullPointerException("softwareVersion is null !");
		order.setSoftwareVersion(softwareVersion);
		
		// Only 0, 1 and 2 pass this check; any other value throws before the request is built.
		if(consumption < 0 || consumption > 2) 
			throw new NullPointerException("consumption must >=0 && <=4 !");
		order.setConsumption(consumption);
		
		
		// Sending runs off the caller's thread, so the method returns once validation passes and
		// the caller never sees the server's reply.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					long timeStamp = System.currentTimeMillis();
					Map<String,String> paramsMap = new HashMap<String, String>();
					paramsMap.put("timeStamp", String.valueOf(timeStamp));
					// For a timestamp of 1700000000000 the hashed input is that number, a bar,
					// then hashKey.
					paramsMap.put("secretCode", SecurityUtil.md5(timeStamp + "|"+hashKey));
					// The whole order object is serialized by Gson and DES-encrypted with des_key
					// into the single value parameter.
					String value = DESUtil.encrypt(new Gson().toJson(order), des_key);
					paramsMap.put("value", value);
					if(debug) MyLog.Logi("channelMessage ## value ## ", value);
					
					long startTime = System.currentTimeMillis();
					// Posts the three parameters; the response is only logged, together with its
					// elapsed milliseconds.
					String result = HttpClientUtil.sendData(HttpClientUtil.Method.POST,
							httpUrl, null, paramsMap, null);
					if(debug) MyLog.Logi("channelMessage ## result ## ", 
							"["+(System.currentTimeMillis() - startTime)+"]:"+result);
					
				} catch (Exception e) {
					// Any failure is logged and dropped here, since the detached thread has no
					// path back to the caller.
					e.printStackTrace();
					MyLog.Logi("channelMessage ##  Exception ", e.toString());
				}
			}
		}).start();
		
	}
	
	public static boolean isEmpty(String string){
		// Because of trim, whitespace-only strings count as empty as well as null.
		return string == null || "".equalsIgnoreCase(string.trim());
	}
}
