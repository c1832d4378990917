package com.CalraDor.collab8;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.CalraDor.collab8.Utils.CollabUtility;

/**
 * Runtime permission requests. The results come back to the requesting activity's
 * onRequestPermissionsResult under these request codes (CLoginActivity handles them): 1 storage,
 * 1004 location, 1007 Bluetooth scan, 1008 Bluetooth connect. 1001 is the Google Drive request made
 * in FeaturesEventHandler.
 */
public class PermissionsUtil {

    private static final int REQUEST_READ_WRITE = 1;
    private static final int REQUEST_LOCATION = 1004;
    private static final int REQUEST_BLE_SCAN = 1007;
    private static final int REQUEST_BLE_CONNECT = 1008;

    public static void requestReadWritePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE);
    }

    /**
     * Tells the user which of the requested permissions are still denied. A permission denied with
     * "don't ask again" can only be turned on in the app's settings, so the message says so.
     */
    public static void checkPermissionStatus(Activity activity, String[] permissions) {
        StringBuilder denied = new StringBuilder();
        boolean askAgainBlocked = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (denied.length() > 0) {
                    denied.append(", ");
                }
                denied.append(permission.substring(permission.lastIndexOf('.') + 1));
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    askAgainBlocked = true;
                }
            }
        }
        if (denied.length() > 0) {
            String message = "Permission needed: " + denied;
            if (askAgainBlocked) {
                message += ". Allow it in the app's settings.";
            }
            CollabUtility.showToastLongForPermission(activity, message);
        }
    }

    /**
     * Asks, through currentActivity, for the fine location that Bluetooth LE room discovery needs.
     * Android 12 and above takes a fine location request only together with coarse location.
     */
    public static void askLocationPermission(Activity activity, Activity currentActivity) {
        askPermissions(activity, currentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    public static void askBLEScanPermission(Activity activity, Activity currentActivity) {
        askPermissions(activity, currentActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, REQUEST_BLE_SCAN);
    }

    public static void askBLEConnectPermission(Activity activity, Activity currentActivity) {
        askPermissions(activity, currentActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLE_CONNECT);
    }

    /**
     * Requests the permissions that activity does not hold yet; the result goes to currentActivity.
     */
    private static void askPermissions(Activity activity, Activity currentActivity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(currentActivity, permissions, requestCode);
                return;
            }
        }
    }
}
