package com.ixvatra.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    /**
     * True if Ethernet or Wi-Fi is available; mobile is not checked. Available
     * does not mean connected.
     */
    public static boolean hasAvailableNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo n = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (n == null || !n.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * First requires an active connected network. Then it requires that Ethernet, Wi-Fi or mobile is
     * available, checked in that order.
     */
    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        NetworkInfo n = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (n != null && n.isAvailable()) {
            return true;
        }
        return false;
    }
}
