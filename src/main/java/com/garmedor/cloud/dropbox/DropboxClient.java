/*
 * Builds and caches one DbxClientV2 for the whole app. On first use, getClient creates it from the
 * given access token, a request config that sends calls through OkHttp, and hosts read from
 * dropbox.properties. Later calls return the cached client. tokenRevoke revokes the client's token
 * on a new thread and, on success, clears the cache so the next getClient builds a new client.
 */
package com.garmedor.cloud.dropbox;

import android.content.Context;

import com.Welnonex.collaboration.R;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import okhttp3.OkHttpClient;

public class DropboxClient {
    private static volatile DbxClientV2 sDbxClient;

    /**
     * The token matters only on the first call or after a successful revoke. While a client is
     * cached, a different token passed here is ignored.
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
            sDbxClient = new DbxClientV2(requestConfig(ctx), ACCESS_TOKEN, host());
        }
    }

    /**
     * The requests go through OkHttp with the device's trust store (the SDK's own requestor trusts
     * only Dropbox's certificate authorities).
     */
    public static DbxRequestConfig requestConfig(Context ctx) {
        String appName = ctx.getResources().getString(R.string.app_name);
        return DbxRequestConfig.newBuilder(appName)
                .withHttpRequestor(new OkHttp3Requestor(new OkHttpClient()))
                .build();
    }

    /**
     * Dropbox's API, content, web (sign-in) and notify hosts: the project's setting in
     * dropbox.properties on the class path.
     */
    public static DbxHost host() {
        Properties properties = new Properties();
        try (InputStream in = DropboxClient.class.getResourceAsStream("/dropbox.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read error is rethrown unchecked, so getClient fails rather than building a
            // client.
            throw new IllegalStateException("dropbox.properties", e);
        }
        return new DbxHost(properties.getProperty("dropbox.host.api"), properties.getProperty("dropbox.host.content"),
                properties.getProperty("dropbox.host.web"), properties.getProperty("dropbox.host.notify"));
    }

    public static void tokenRevoke() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Cleared before the network call, so it is reset even when no client exists or
                // the revoke fails.
                AuthActivity.result = null;

                    DbxClientV2 client = sDbxClient;
                    if (client != null) {
                        try {
                            client.auth().tokenRevoke();
                            // The cache is cleared only after a successful revoke. On a Dropbox
                            // error the old client stays cached and later getClient calls return
                            // it.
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
