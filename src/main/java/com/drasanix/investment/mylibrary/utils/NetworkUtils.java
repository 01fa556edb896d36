/*
 * Reports the active connection as "WIFI" or "MOBILE" by querying ConnectivityManager, or returns
 * null when neither type is found. Below API 21 it fetches the Wi-Fi and mobile NetworkInfo
 * directly and prefers Wi-Fi. From API 21 it walks every Network and keeps the type of the last
 * connected one. When neither is connected, it shows a short Toast asking the user to check the
 * network, so it must run where a Toast can be shown.
 */
package com.drasanix.investment.mylibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

/**
 * 获取网络信息的工具类
 */
public class NetworkUtils {

    /**
     * 返回当前连接的网络类型："WIFI"、"MOBILE"，未识别时为 null
     */
    public static String getNetInfo(Context context) {
        String netState = null;

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks only exists from API 21, which is why the lookup splits here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if (connMgr != null) {
                NetworkInfo mWiFi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean wifiState = mWiFi != null && mWiFi.isConnected();
                NetworkInfo mData = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean mobileState = mData != null && mData.isConnected();

                if (wifiState) { // wifi 优先
                    netState = "WIFI";
                } else {

                    if (mobileState) {
                        netState = "MOBILE";
                    } else {
                        Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }else{
            Network[] nets =  connMgr.getAllNetworks();
            // Each connected match overwrites netState, so with both Wi-Fi and mobile up the
            // result follows array order. Connected networks of another type, such as a VPN, are
            // passed over, and the Toast is shown once when neither is found.
            for (Network net : nets) {
                NetworkInfo info = connMgr.getNetworkInfo(net);
                if (info == null) {
                    continue;
                }
                boolean isConn = info.isConnected();
                String netName = info.getTypeName();
                if (isConn) {
                    if (netName.equals("WIFI")) {
                        netState = "WIFI";
                    } else if (netName.equals("MOBILE")) {
                        netState = "MOBILE";
                    }
                }
            }
            if (netState == null) {
                Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }

        }



        return netState;
    }
}
