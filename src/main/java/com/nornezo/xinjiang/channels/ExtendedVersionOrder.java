/*
 * Write-only data holder: each setter stores one value in the same-named field, and there are no
 * getters, so values leave the object only through reflection-based serialization that reads the
 * fields directly. With no annotations here, renaming or retyping a field changes the key or value
 * type in the produced message, even though no Java caller would notice.
 */
package com.nornezo.xinjiang.channels;

/**
 * 渠道订购上报的消息体，由ChannelFace.extendedVersionOrder填写，Gson序列化后DES加密发送。
 */
public class ExtendedVersionOrder {

	private String mnc;
	private String apn;
	private String channelCode;
	private String phoneNumber;
	private String productCode;
	private String columnCode;
	private String columnName;
	private String contentCode;
	private String contentName;
	/**
	 * Numeric fields such as this one stay at Java's default 0 when never set, so a report that
	 * skips their setters still carries zero instead of leaving them out.
	 */
	private double price;
	private int businessType;
	private int orderFlag;
	private String orderMsg;
	private String areaCode;
	private int consumption;
	private String softwareVersion;

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public void setOrderFlag(int orderFlag) {
		this.orderFlag = orderFlag;
	}

	public void setOrderMsg(String orderMsg) {
		this.orderMsg = orderMsg;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
