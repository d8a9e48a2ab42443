package com.selvitia.camera.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SJCamTools {

    /**
     * The phone's IPv4 address on the Wi-Fi network, as text ("0.0.0.0" when it has none).
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * Seconds as HH:MM:SS.
     */
    public static String formatTime(int second) {
        return StrUtils.formatTime(second);
    }

    /**
     * The number in the text, or 0.
     */
    public static int strToInt(String str) {
        return StrUtils.str2Int(str);
    }
}
