/*
 * Asks the system connectivity service, through the application context, for the active network.
 * It reports whether that network is connected and a coarse label for its kind.
 */
package com.daltaro.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.daltaro.application.VictoriousApp;

/**
 * Reads the device's active network connection.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static android.net.NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                VictoriousApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when the connectivity service is unavailable or when there is no
        // active network; isConnected treats both cases as not connected.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        android.net.NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "4G", "3G" or "2G" for a connected network; "" when there is none or its kind is
     * unknown.
     */
    public static String getNetworkType(android.net.NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi and Ethernet both count as "WIFI". A mobile network is labelled by its subtype,
        // and any other connection type gives "".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                // For example, a connected mobile network with subtype HSPA gives "3G".
                return getMobileNetworkType(info.getSubtype());
            default:
                return "";
        }
    }

    /**
     * Subtypes are grouped into three labels by the lists below; any subtype not listed gives "".
     */
    private static String getMobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4G";
            default:
                return "";
        }
    }
}
