/*
 * Connectivity check used before network calls: it reports no network when there is no active
 * network or when that network is not connected.
 */
package com.mivotec.istrooprecognize.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpTools {
    /**
     * 没有连接网络时返回true
     */
    public static boolean unNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
