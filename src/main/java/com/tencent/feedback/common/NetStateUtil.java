/*
 * Answers network questions from Android's active NetworkInfo: is it Wi-Fi, is it connected, and
 * what is it called. All methods are static and share one cached ConnectivityManager. A test
 * switch can force the Wi-Fi answer.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Netstate util
 */
public class NetStateUtil {

    /**
     * Filled by the first call that has a non-null context, then reused for any later context.
     */
    private static ConnectivityManager cmanager = null;

    /**
     * When true, isOnWifi returns isWifi and does not query the system.
     */
    public static boolean isTestOpen = false;

    public static boolean isWifi = false;

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (cmanager == null && context != null)
            cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cmanager;
    }

    /**
     * Returns null when there is no manager, no active network, or any Throwable is thrown, so
     * callers treat all three cases the same.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo anet = null;
        try {
            ConnectivityManager cmanager = getConnectivityManager(context);
            if (null != cmanager) {
                anet = cmanager.getActiveNetworkInfo();
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return anet;
    }

    public static boolean isOnWifi(Context context) {
        if (isTestOpen) {
            return isWifi;
        }
        NetworkInfo anet = getActiveNetworkInfo(context);
        if (anet == null) {
            return false;
        }
        if (anet.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isNetworkAble(Context context) {
        NetworkInfo anet = getActiveNetworkInfo(context);
        if (null != anet && anet.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No active network gives the text "null". Otherwise a non-Wi-Fi network gives its extra info,
     * and string concatenation turns a null extra info into "null" too.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo anet = getActiveNetworkInfo(context);
        if (null == anet) {
            return "null";
        }
        if (anet.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else {
            return anet.getExtraInfo() + "";
        }
    }

}
