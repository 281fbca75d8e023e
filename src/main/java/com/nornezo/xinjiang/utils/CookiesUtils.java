/*
 * Clears session cookies and then writes the stored phone number as a cookie for the given URL's
 * host.
 */
package com.nornezo.xinjiang.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URL;

public class CookiesUtils {

    /**
     * 将用户手机号写入指定url的cookie
     *
     * @param context
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        cookieManager.removeSessionCookie();//移除  

        // Reads the phone number saved under the "UserInfo" key.
        String mUserPhone=StoragePreference.ShareInstance().get("UserInfo");

        try {
            URL urlhost = new URL(url);
            final String host = urlhost.getHost();
            String cookievalue = String.format("phoneNum=%s", mUserPhone) + String.format(";domain=%s", host) + String.format(";path=%s", "");
            cookieManager.setCookie(url, cookievalue);
            CookieSyncManager.getInstance().sync();//同步cookie  
        } catch (Exception e) {
        }
    }
}
