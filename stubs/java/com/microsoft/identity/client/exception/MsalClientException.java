// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
package com.microsoft.identity.client.exception;

/**
 * An error raised on the device, e.g. a configuration that can't be read or a sign-in while an
 * account is already signed in.
 */
public class MsalClientException extends MsalException {

    public MsalClientException(String message) {
        super(message);
    }

    public MsalClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
