// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
// Sign-in is a service that can't be reached: this application asks the user to sign in a local
// account (Sign in or Cancel), gives it a local token, and keeps it in memory until signOut.
package com.microsoft.identity.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
     * Asks the user on the given screen to sign in to the configured client (the sign-in service is
     * not rebuilt: a local account, no password, no check): Sign in reports the account with a new
     * local token, Cancel or Back reports a cancel. While an account is signed in, a further
     * sign-in is refused as in single-account mode.
     */
    @Override
    public void signIn(final Activity activity, final String loginHint, final String[] scopes, final AuthenticationCallback callback) {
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
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Sign in")
                        .setMessage("Sign in to " + configuration.optString("client_id") + " for " + String.join(", ", scopes) + "?")
                        .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signedIn(loginHint, callback);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.onCancel();
                            }
                        })
                        .show();
            }
        });
    }

    private void signedIn(String loginHint, AuthenticationCallback callback) {
        final LocalAccount account = new LocalAccount(configuration.optString("client_id"), loginHint);
        final String token = UUID.randomUUID().toString();
        currentAccount = account;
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
