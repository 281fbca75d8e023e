/*
 * Stands in for the analytics SDK's shared.local.data.AppConfig (no registry serves it): the user
 * the app reports is only kept in memory, nothing goes out.
 */
package shared.local.data;

public class AppConfig {
	private static String[] userInfo;
	private static int userState;

	/** state: 1 logged in, 2 logged out, as the app passes it. */
	public static synchronized void setUserInfo(String a1, String a2, String account, String userId,
			String name, int state) {
		userInfo = new String[] { a1, a2, account, userId, name };
		userState = state;
	}

	public static synchronized String[] getUserInfo() {
		return userInfo;
	}

	public static synchronized int getUserState() {
		return userState;
	}
}
