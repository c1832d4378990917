// A stand-in for the Estimote SDK (beacon scanner), because it is not served by any registry
// reachable here. Written for this project's callers, with only the members they use.
// There is no beacon hardware here: the manager connects and its scans report no beacons.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;

public class BeaconManager {

    private final Handler handler;

    public BeaconManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Connects to the scanning service and calls back on the main thread once it is ready.
     */
    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /**
     * Starts scanning for Eddystone beacons. With no device nothing is found, so nothing is
     * reported.
     */
    public void startEddystoneScanning() {
    }

    public interface ServiceReadyCallback {

        void onServiceReady();
    }
}
