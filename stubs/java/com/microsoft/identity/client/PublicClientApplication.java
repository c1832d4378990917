// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
// Sign-in is a service that can't be reached: this application signs in a local account with a
// local token at once, and keeps it in memory until signOut.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private final JSONObject configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IAccount currentAccount;

    private PublicClientApplication(JSONObject configuration) {
        this.configuration = configuration;
    }

    /**
     * Reads the JSON configuration in the raw resource configFileResourceId and hands a
     * single-account application to the listener on the main thread, or an error if the file
     * can't be read.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            final PublicClientApplication application =
                    new PublicClientApplication(new JSONObject(readRaw(context, configFileResourceId)));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCreated(application);
                }
            });
        } catch (IOException | JSONException | Resources.NotFoundException e) {
            final MsalClientException error =
                    new MsalClientException("The configuration file can't be read: " + e.getMessage(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }

    private static String readRaw(Context context, int resourceId) throws IOException {
        InputStream in = context.getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Signs in a local account for the configured client and reports it with a new local token.
     * While an account is signed in, a further sign-in is refused as in single-account mode.
     */
    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        if (currentAccount != null) {
            final MsalClientException error = new MsalClientException("An account is already signed in.");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
            return;
        }
        final LocalAccount account = new LocalAccount(configuration.optString("client_id"), loginHint);
        final String token = UUID.randomUUID().toString();
        currentAccount = account;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new IAuthenticationResult() {
                    @Override
                    public String getAccessToken() {
                        return token;
                    }

                    @Override
                    public IAccount getAccount() {
                        return account;
                    }
                });
            }
        });
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        final IAccount account = currentAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAccountLoaded(account);
            }
        });
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        currentAccount = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSignOut();
            }
        });
    }

    private static final class LocalAccount implements IAccount {

        final String clientId;
        final String username;

        LocalAccount(String clientId, String username) {
            this.clientId = clientId;
            this.username = username;
        }

        @Override
        public String toString() {
            return "LocalAccount{clientId=" + clientId + ", username=" + username + "}";
        }
    }
}
