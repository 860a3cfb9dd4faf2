/*
 * Checks for a connected active network and opens HTTP connections that time out. Connecting,
 * reading and closing the returned connection are left to the caller.
 */
package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers.
 */
public final class Networks {

    /**
     * 30,000 ms, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private Networks() {
    }

    public static boolean isInternetAvailable(Context context) {
        final NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null info, which counts as offline.
        return info != null && info.isConnected();
    }

    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        final HttpURLConnection result = (HttpURLConnection) new URL(url).openConnection();
        result.setConnectTimeout(TIMEOUT_MILLIS);
        result.setReadTimeout(TIMEOUT_MILLIS);
        return result;
    }
}
