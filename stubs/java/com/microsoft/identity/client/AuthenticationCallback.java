// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Reports the outcome of an interactive sign-in on the main thread.
 */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
