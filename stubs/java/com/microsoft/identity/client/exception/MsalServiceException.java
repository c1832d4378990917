// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
package com.microsoft.identity.client.exception;

/**
 * An error answered by the sign-in service. The stand-in reaches no service, so it never raises
 * one; the callers only test for the type.
 */
public class MsalServiceException extends MsalException {

    public MsalServiceException(String message) {
        super(message);
    }
}
