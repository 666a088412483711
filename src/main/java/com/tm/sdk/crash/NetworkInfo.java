/*
 * Takes a snapshot of connectivity when from is called: the active connection's kind becomes a
 * type code and a name, and the SIM operator gives the carrier name and code. The snapshot never
 * updates itself, so a caller builds a fresh one and compares it against an older one with isSame
 * to notice a change of network.
 */
package com.tm.sdk.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.tm.sdk.utils.DeviceInfo;

/**
 * The active network as the SDK sees it. Type 0 none, 1 wifi, 2/3/4 mobile 2G/3G/4G; the
 * carrier fields come from the SIM's operator.
 */
public final class NetworkInfo {
    /**
     * Indexed by type, so its order must match the codes 0 to 4 set in from and mobileType.
     */
    private static final String[] TYPE_NAMES = { "none", "wifi", "2g", "3g", "4g" };
    private int type;
    private String name = "none";
    private String carrier = "";
    private String ispCode = "";

    public static NetworkInfo from(Context context) {
        NetworkInfo state = new NetworkInfo();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network, or one not connected, the defaults stay: type 0 and name "none".
        if (active != null && active.isConnected()) {
            if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                state.type = 1;
            } else {
                state.type = mobileType(active.getSubtype());
            }
            // Wifi is named "WIFI"; mobile uses the radio's subtype name, which differs from the
            // lower-case labels of getTypeName.
            state.name = active.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : active.getSubtypeName();
        }
        TelephonyManager tm = DeviceInfo.getTelephonyManager(context);
        if (tm != null) {
            // The SIM data is read whether or not a network is connected; String.valueOf stores a
            // null answer as the text "null".
            state.carrier = String.valueOf(tm.getSimOperatorName());
            state.ispCode = String.valueOf(tm.getSimOperator());
        }
        return state;
    }

    private static int mobileType(int subtype) {
        // Only the listed subtypes map to 2 and LTE to 4; every other mobile subtype, including
        // unknown ones, counts as 3G.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** none, wifi, 2g, 3g or 4g. */
    public String getTypeName() {
        return TYPE_NAMES[type];
    }

    public String getNetworkType() {
        return getTypeName();
    }

    public String getCarrier() {
        return carrier;
    }

    /** MCC+MNC of the SIM's operator. */
    public String getIspCode() {
        return ispCode;
    }

    public boolean isSame(NetworkInfo other) {
        // Carrier is ignored: a new network of the same type and name counts as the same, e.g. two
        // connections both named "LTE".
        return other != null && other.type == type && String.valueOf(other.name).equals(name);
    }
}
