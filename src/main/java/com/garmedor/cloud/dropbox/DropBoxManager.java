/*
 * Holds the Dropbox sign-in steps in a single instance created on first use. authenticateDropBox
 * starts the OAuth2 PKCE flow with the app name and a client id passed through
 * AESEncryption.decrypt1. getAccessToken reads the token the SDK received and saves it in private
 * SharedPreferences.
 */
package com.garmedor.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.Welnonex.collaboration.R;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.qrcodereader.AESEncryption;

public class DropBoxManager {
    private Context context;
    private static DropBoxManager dropBoxManager;
    AESEncryption encryption = new AESEncryption();
    public static DropBoxManager getMainObj() {
        if (dropBoxManager == null)
        {
            dropBoxManager = new DropBoxManager();
        }

        return dropBoxManager;
    }

    public void authenticateDropBox(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        DbxRequestConfig reqConfig = DbxRequestConfig.newBuilder(appName).build();
        String clientid = AESEncryption.decrypt1(context.getString(R.string.DropboxAppKey));
        Auth.startOAuth2PKCE(context, clientid, reqConfig, null, null);
    }

    public String getAccessToken(Context context) {
        String accessToken = Auth.getOAuth2Token();
        // A null token is returned without touching the stored preference, so a token saved
        // earlier stays there.
        if (accessToken != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.example.dropboxintegration", Context.MODE_PRIVATE);
            prefs.edit().putString("access-token", accessToken).apply();
        }
        return accessToken;
    }
}
