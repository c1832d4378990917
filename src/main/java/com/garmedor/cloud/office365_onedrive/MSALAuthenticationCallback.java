package com.garmedor.cloud.office365_onedrive;

import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

/**
 * Package-private listener for MSAL sign-in outcomes, separate from the AuthenticationCallback
 * used in AuthenticationManager.
 */
interface MSALAuthenticationCallback {

    /**
     * Called on success
     */
    void onSuccess(IAuthenticationResult authenticationResult);

    /**
     * Called on error
     */
    void onError(MsalException exception);

    /**
     * Called when the user cancels authentication
     */
    void onCancel();
}
