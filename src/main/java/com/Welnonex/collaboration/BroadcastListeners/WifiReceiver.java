/*
 * Tracks Wi-Fi connectivity for the login screen. On each Wi-Fi state-change broadcast it works
 * out whether a named network is connected, stores the result in MainClass.isWIFIon, and notifies
 * observers with "WIFIStatus". Updates happen only while the current context is a CLoginActivity.
 * A change to false is recorded only if isWIFIon was true before, while a connected named network
 * sets true each time.
 */
package com.Welnonex.collaboration.BroadcastListeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Welnonex.collaboration.CLoginActivity;
import com.CalraDor.collab8.MainClass;

public class WifiReceiver extends BroadcastReceiver {

    /**
     * Matches the platform's Wi-Fi network state change action, whose intent carries the
     * NetworkInfo read below.
     */
    public static final String BROADCAST_WIFICHANGED = "android.net.wifi.STATE_CHANGE";


    @Override
        public void onReceive(Context context, Intent intent) {
        MainClass mainObj=MainClass.getMainObj();
        if(intent.getAction().equals(BROADCAST_WIFICHANGED)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                Boolean bIsWifiConnected = false;
                if (networkInfo.isConnected()) {
                    String currentSSID;
                    //Wifi is connected
                    WifiManager wifiManager = null;
                    WifiInfo info = null;

                    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    info = wifiManager.getConnectionInfo();
                    currentSSID = info.getSSID();
                    // The platform reports "<unknown ssid>" when the name is unavailable, so such
                    // a connection is handled like no connection.
                    if (currentSSID != null && !currentSSID.trim().contains("unknown")) {
                        if ((mainObj != null) && (mainObj.currentContext != null)) {
                            if (mainObj.currentContext instanceof CLoginActivity)
                                bIsWifiConnected = true;
                            else
                                return;

                        } else
                            return;
                    } else {
                        if (mainObj != null) {
                            if ((mainObj.currentContext != null)) {
                                // Requiring isWIFIon to be true means a repeat disconnect event,
                                // while already off, returns without notifying observers.
                                if ((mainObj.currentContext instanceof CLoginActivity) && mainObj.isWIFIon)
                                    bIsWifiConnected = false;
                                else
                                    return;

                            } else
                                return;

                        } else
                            return;
                    }

                } else {
                    if (mainObj != null) {
                        if ((mainObj.currentContext != null)) {
                            if ((mainObj.currentContext instanceof CLoginActivity) && mainObj.isWIFIon)
                                bIsWifiConnected = false;  // Wifi is disconnected
                            else
                                return;

                        } else
                            return;

                    } else
                        return;
                }


                // Reached only when mainObj is non-null, since every branch where it is null
                // returns first.
                mainObj.isWIFIon = bIsWifiConnected;
                mainObj.notifyObserver("WIFIStatus");


            }

        }

    }
}
