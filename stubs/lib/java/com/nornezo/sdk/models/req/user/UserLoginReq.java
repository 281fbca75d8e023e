/*
 * Stands in for the maker's SDK request bean com.nornezo.sdk.models.req.user.UserLoginReq (no
 * registry serves it): a plain bean that HttpHelper.createRequest turns into a JSON body.
 */
package com.nornezo.sdk.models.req.user;

import java.io.Serializable;

public class UserLoginReq implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uuid;
	public String user_id;
	public String os_version;
	public String channel;
}
