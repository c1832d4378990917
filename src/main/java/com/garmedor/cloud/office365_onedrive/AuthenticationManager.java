/*
 * Runs the Microsoft (MSAL) sign-in for OneDrive behind a shared singleton. loginOffice365 calls
 * signIn on the single-account app held by Office365_OneDriveManager, passing a callback built by
 * getAuthInteractiveCallback. That callback sets the sign-in flags on Office365_OneDriveManager
 * and reports to an optional INotifyUI. On success it stores the result, and getAccessToken reads
 * its token from it. disconnect drops the singleton and clears WebView cookies.
 */
package com.garmedor.cloud.office365_onedrive;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.CalraDor.collab8.MainClass;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;

public class AuthenticationManager {

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    /**
     * Static and refreshed on each getInstance call, so instance methods see the current main
     * object.
     */
    static MainClass mainObj;
    private static PublicClientApplication mPublicClientApplication;
    /**
     * mAccount is static and survives resetInstance, while mAuthResult belongs to one instance and
     * is lost with it.
     */
    public static IAccount mAccount;
    private static AuthenticationManager INSTANCE = null;
    private MSALAuthenticationCallback mActivityCallback;
    public IAuthenticationResult mAuthResult;

    /**
     * Singleton initialization
     */
    private AuthenticationManager() {
    }

    /**
     * Clears all WebView cookies, such as the web sign-in session.
     */
    public static void clearCookies(Context context) {

        // API 22 and up uses the asynchronous removeAllCookies plus flush; older versions go
        // through CookieSyncManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    /**
     * Maps MSAL outcomes for one task onto Office365_OneDriveManager flags and the optional
     * uiNotifier; a null notifier only skips the UI call.
     */
    private AuthenticationCallback getAuthInteractiveCallback(final Office365_OneDriveManager.ETask task, final Office365_OneDriveManager.INotifyUI uiNotifier) {
        return new AuthenticationCallback() {

            @Override
            public void onCancel() {
                if (uiNotifier != null)
                    uiNotifier.onCancel(task);
            }

            @Override
            public void onError(MsalException exception) {

                // The logged-in flag is cleared on every error, including the already-signed-in
                // case below.
                Office365_OneDriveManager.getOneDriveManager().isSkyDriveLoggedIn = false;
                String errorMsg = exception.toString();
                // Matches the exception text, so the full class name and message must appear
                // exactly as written.
                if (errorMsg.contains("com.microsoft.identity.client.exception.MsalClientException: An account is already signed in")) {

                    Office365_OneDriveManager.getInstance().isSkyDriveAutheticated = true;
                    Office365_OneDriveManager.getInstance().isSkyDriveAutheticatedCompletely = true;

                    if (uiNotifier != null) {
                        // Already signed in counts as success, except on the CMultiMediaFragment2
                        // screen, where it is reported as a failure.
                        if (mainObj.currentFragment instanceof CMultiMediaFragment2) {
                            uiNotifier.onFailure(task, exception);
                        } else {
                            uiNotifier.onSuccess(task);
                        }
                    }

                } else {

                    Office365_OneDriveManager.getInstance().isSkyDriveAutheticated = false;
                    if (uiNotifier != null)
                        uiNotifier.onFailure(task, exception);

                    if (exception instanceof MsalClientException) {

                    } else if (exception instanceof MsalServiceException) {

                    }

                }
            }


            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {

                /* Successfully got a token */
                mAuthResult = authenticationResult;

                // The account and result saved here are what getAccessToken and other callers read
                // later.
                mAccount = authenticationResult.getAccount();

                Office365_OneDriveManager.getOneDriveManager().isSkyDriveLoggedIn = true;

                Office365_OneDriveManager.getInstance().isSkyDriveAutheticated = true;
                Office365_OneDriveManager.getInstance().isSkyDriveAutheticatedCompletely =  true;


                if (uiNotifier != null)
                    uiNotifier.onSuccess(task);

            }
        };
    }

    /**
     * Gets instance of AuthenticationManager for use throughout the app
     *
     * @return instance The singleton of the AuthenticationManager
     */
    public static AuthenticationManager getInstance() {

        // Every call takes the class lock, not only the first one.
        synchronized (AuthenticationManager.class) {

            mainObj = MainClass.getMainObj();
            mainObj = MainClass.getMainObj();

            if (INSTANCE == null) {

                synchronized (AuthenticationManager.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new AuthenticationManager();
                    }
                }
            }
            return INSTANCE;
        }

    }

    /**
     * Clears the singleton instance
     */
    public synchronized static void resetInstance() {
        // mAuthResult goes with the instance; the static mAccount and mainObj are kept.
        INSTANCE = null;
    }

    public void disconnect() {
        resetInstance();
        // Cookies are cleared using the current context of the main object.
        clearCookies(mainObj.currentContext);
    }


    public String getAccessToken() {

        // Needs a successful sign-in on this instance first; before that, or after resetInstance,
        // mAuthResult is null.
        return mAuthResult.getAccessToken();
    }

    public PublicClientApplication getPublicClient() {
        return mPublicClientApplication;
    }


    public Context getActivity() {
        return Connect.getContext();
    }


    public void loginOffice365(final Office365_OneDriveManager.ETask task, final Office365_OneDriveManager.INotifyUI uiNotifier) {

        // Uses the single-account app from Office365_OneDriveManager, with the current activity as
        // the sign-in host.
        Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp.signIn(mainObj.chkcurrentActivity, null, Constants.SCOPES, getAuthInteractiveCallback(task, uiNotifier));

    }

}
