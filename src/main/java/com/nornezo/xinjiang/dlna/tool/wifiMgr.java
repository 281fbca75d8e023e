/*
 * Tracks the device's Wi-Fi IPv4 address and tells listeners when it changes. The instance
 * registers itself as a receiver for connectivity broadcasts on the context given to setContext,
 * so the constructor starts listening and destroy stops it. On each broadcast it reads the address
 * again from WifiManager and compares it with the cached mCurWifiAddress. It then stores the new
 * value and notifies the single device-manager observer first, then every registered observer.
 * getWifiIP serves the cached address, and getLocalIpAddress scans the network interfaces when
 * Wi-Fi has no address.
 */
package com.nornezo.xinjiang.dlna.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornezo.xinjiang.utils.MyLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class wifiMgr extends BroadcastReceiver {

    /**
     * Context the receiver is registered on; the Wi-Fi and connectivity lookups go through it, so
     * they need a context set (destroy clears it).
     */
    Context mContext = null;
    /**
     * Last known dotted-quad address, or null while Wi-Fi is down or before the first read; shared
     * by getWifiIP and onReceive.
     */
    String mCurWifiAddress;

    /**
     * A HashSet, so each observer is held once and the observers are notified in no fixed order.
     */
    Set<wifiIPChangeObserver> registerHandlers_ = new HashSet<wifiIPChangeObserver>();
    /**
     * Notified apart from the registered set, and before it, on every broadcast.
     */
    wifiIPChangeObserver deviceMgrhandler;


    public wifiMgr(Context c) {
        setContext(c);
    }

    /**
     * Unregisters the receiver through setContext(null) before the observers are dropped, so no
     * broadcast reaches them afterwards.
     */
    public void destroy() {
        setContext(null);
        registerHandlers_.clear();
        deviceMgrhandler = null;
    }

    public void setDeviceMgrObserver(wifiIPChangeObserver observer) {
        deviceMgrhandler = observer;
    }

    public void registerObserver(wifiIPChangeObserver observer) {

        try {
            if (!registerHandlers_.contains(observer)) {
                registerHandlers_.add(observer);
            }

        } catch (Exception e) {
            MyLog.Loge(profile.TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public void unRegisterObserver(wifiIPChangeObserver observer) {
        try {
            if (registerHandlers_.contains(observer)) {
                registerHandlers_.remove(observer);
            }

        } catch (Exception e) {
            MyLog.Loge(profile.TAG, "[wifiMgr] unRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The receiver is bound to the context it was registered on, so the old context is
     * unregistered before it is replaced; passing null only unregisters.
     */
    public void setContext(Context c) {
        if (null != mContext) {
            mContext.unregisterReceiver(this);
        }

        mContext = c;
        if (null != mContext) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(this, filter);
        }
    }

    /**
     * Reads the live connected state from ConnectivityManager rather than the cached address.
     */
    public boolean isEnableWifiNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    /**
     * Fills the cache lazily; a null read is not kept, so the next call asks WifiManager again.
     */
    public String getWifiIP() {

        if (null != mCurWifiAddress) {
            return mCurWifiAddress;
        } else {
            mCurWifiAddress = getWifiIPAddress();
            return mCurWifiAddress;
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.Logd(profile.TAG, "[wifiMgr] onReceive");

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (null != wifi && wifi.isConnected()) {
            try {
                String strwifiIP = getWifiIPAddress();
                boolean bChange = true;
                if (null == mCurWifiAddress) {
                    bChange = true;
                } else {
                    if (null == strwifiIP) {
                        bChange = true;
                    } else {
                        if (mCurWifiAddress.equalsIgnoreCase(strwifiIP)) {
                            bChange = false;
                        }
                    }
                }
                // The cache is updated before any observer is told, so an observer calling
                // getWifiIP sees the new value.
                mCurWifiAddress = strwifiIP;
                if (null != deviceMgrhandler) {
                    deviceMgrhandler.notify(mCurWifiAddress, bChange);
                }

                notifyRegisterObserver(bChange);
            } catch (Exception e) {
                MyLog.Loge(profile.TAG, "[TVHelperMainActivity] BroadcastReceiverObserver nework in exception:" + e.toString());
                e.printStackTrace();
            }

        } else {
            // With Wi-Fi down, a change is reported only if an address was cached; either way
            // observers receive a null ip.
            boolean bChange = true;
            if (null == mCurWifiAddress) {
                bChange = false;
            }
            mCurWifiAddress = null;
            if (null != deviceMgrhandler) {
                deviceMgrhandler.notify(mCurWifiAddress, bChange);
            }
            notifyRegisterObserver(bChange);
        }
    }

    /**
     * The loop sits inside the try, so an exception from one observer skips the observers after
     * it.
     */
    private void notifyRegisterObserver(boolean ipChange) {
        try {
            for (wifiIPChangeObserver item : registerHandlers_) {
                item.notify(mCurWifiAddress, ipChange);
            }
        } catch (Exception e) {
            MyLog.Loge(profile.TAG, "[ReceiverMgr] notifyRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }


    }

    public String getWifiIPAddress() {
        WifiManager wifiManager;
        WifiInfo wifiInfo;

        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        int nIp = wifiInfo.getIpAddress();
        if (0 == nIp) {
            return null;
        }
        // the address is stored with the first octet in the lowest byte
        return String.format("%d.%d.%d.%d",
                (nIp & 0xff),
                (nIp >> 8 & 0xff),
                (nIp >> 16 & 0xff),
                (nIp >> 24 & 0xff));

    }

    /**
     * Builds the same dotted string as getWifiIPAddress. getByName on an IP literal parses it
     * without a name lookup. Returns null when no address is assigned.
     */
    public InetAddress getWifiAddress() throws UnknownHostException {
        WifiManager wifiManager;
        WifiInfo wifiInfo;

        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        int nIp = wifiInfo.getIpAddress();
        if (0 == nIp) {
            return null;
        }
        String s = String.format("%d.%d.%d.%d",
                (nIp & 0xff),
                (nIp >> 8 & 0xff),
                (nIp >> 16 & 0xff),
                (nIp >> 24 & 0xff));

        return InetAddress.getByName(s);

    }

    /**
     * Returns the Wi-Fi address when there is one. Otherwise it returns the first non-loopback
     * address in interface enumeration order, which may be IPv6, or null if there is none.
     */
    public InetAddress getLocalIpAddress() throws SocketException, UnknownHostException {

        InetAddress addr = getWifiAddress();

        if (null == addr) {
            // fall back to the first non-loopback address of any interface
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        addr = inetAddress;
                        return addr;
                    }
                }
            }
        }
        return addr;
    }


    /**
     * ip is null when Wi-Fi is not connected; bChange tells whether it differs from the value held
     * before.
     */
    public interface wifiIPChangeObserver {
        public void notify(String ip, boolean bChange);
    }

}
