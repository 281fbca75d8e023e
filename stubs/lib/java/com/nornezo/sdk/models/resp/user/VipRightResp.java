/*
 * Stands in for the maker's SDK reply bean com.nornezo.sdk.models.resp.user.VipRightResp (no
 * registry serves it): a plain bean read by Gson from the "body" of a ResponseBean.
 */
package com.nornezo.sdk.models.resp.user;

import java.io.Serializable;

public class VipRightResp implements Serializable {

	private static final long serialVersionUID = 1L;

	public int vip_days;
	public int vip_status;
}
