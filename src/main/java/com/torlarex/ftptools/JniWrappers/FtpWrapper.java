/*
 * Binds to the ftpTools native library at class load and wraps its hello and device-check calls,
 * caching the device-check code in static fields shared by all instances.
 */
package com.torlarex.ftptools.JniWrappers;

import java.util.HashMap;

public class FtpWrapper {

    public native String hello();

    //LED Device related
    public static int isDeviceAvailable = -1;
    public static boolean isLedModuleInit = false;
    HashMap<String, String> ledConfig;
    HashMap<String, String> ledStatus;
    private static final int LEDHELPER_STATUS_OK = 0;
    public FtpWrapper () {

    }
    static {
        try {
            System.loadLibrary("ftpTools");
        } catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    public boolean isLedValid() {
        boolean ret;
        // Set together, these statics let the native check run once per process; later calls reuse
        // its code, even -1.
        if(isDeviceAvailable == -1 && !isLedModuleInit) {
            isDeviceAvailable = isDeviceAvailable(ledConfig, ledStatus);
            isLedModuleInit = true;
        }

        ret = (isDeviceAvailable == LEDHELPER_STATUS_OK) ? true : false;
        return ret;
    }
    private native int isDeviceAvailable(HashMap<String, String> ledConfig, HashMap<String, String> ledStatus);

}
