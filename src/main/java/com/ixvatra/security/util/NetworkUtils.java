package com.ixvatra.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    /**
     * True if Ethernet (type 9) or Wi-Fi (type 1) is available; mobile is not checked. Available
     * does not mean connected.
     */
    public static boolean hasAvailableNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        NetworkInfo n = cm.getNetworkInfo(9);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(1);
        if (n == null || !n.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * First requires an active connected network. Then it requires that Ethernet (9), Wi-Fi (1) or
     * mobile (0) is available, checked in that order.
     */
    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        NetworkInfo n = cm.getNetworkInfo(9);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(1);
        if (n != null && n.isAvailable()) {
            return true;
        }
        n = cm.getNetworkInfo(0);
        if (n != null && n.isAvailable()) {
            return true;
        }
        return false;
    }
}
