/*
 * Reports whether the device has a usable network by asking ConnectivityManager through the stored
 * Context.
 */
package com.jaltalix.mumineendownloads.Class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

    private Context mContext;

    public CheckNetwork(Context context) {
        mContext = context;
    }

    /**
     * True when the active network is connected or connecting.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline instead of failing.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
