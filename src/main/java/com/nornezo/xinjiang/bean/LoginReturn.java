package com.nornezo.xinjiang.bean;

/**
 * Reply of the sign-in service (Gson): return_message, user_id; the e-mail is added by the app.
 */
public class LoginReturn {

	private String return_message;
	private String user_id;
	private String email;

	public String getReturn_message() {
		return return_message;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
