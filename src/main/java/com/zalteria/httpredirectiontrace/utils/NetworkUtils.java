/*
 * Reports whether the device currently has a connected active network.
 */
package com.zalteria.httpredirectiontrace.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }

        // A missing connectivity service and a missing active network both give false.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

}
