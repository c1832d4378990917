package com.garmedor.cloud.dropbox;

import android.content.Context;

import com.Welnonex.collaboration.R;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClient {
    private static DbxClientV2 sDbxClient;

    /**
     * The token matters only on the first call. Later calls return the cached client whatever
     * token is passed, until a successful tokenRevoke clears it.
     */
    public static DbxClientV2 getClient(String ACCESS_TOKEN, Context ctx) {
        // Create Dropbox client
        if (sDbxClient == null) {
            init(ACCESS_TOKEN, ctx);
        }
        return sDbxClient;
    }

    private static void init(String ACCESS_TOKEN, Context ctx) {
        if (sDbxClient == null) {
            String appName = ctx.getResources().getString(R.string.app_name);
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(appName)
                    .build();

            sDbxClient = new DbxClientV2(requestConfig, ACCESS_TOKEN);
        }
    }

    /**
     * The revoke runs on a new thread. sDbxClient becomes null only if the revoke succeeds; on
     * failure the old client stays cached.
     */
    public static void tokenRevoke() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Cleared before the revoke, whatever the revoke's outcome.
                AuthActivity.result = null;

                    if (sDbxClient != null) {
                        try {
                            sDbxClient.auth().tokenRevoke();
                            sDbxClient = null;
                        } catch (DbxApiException e) {
                            e.printStackTrace();
                        } catch (DbxException e) {
                            e.printStackTrace();
                        }
                    }

            }
        }).start();
    }
}
