// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
// Unchecked: the callers catch its subclass around calls that declare no exceptions.
package com.microsoft.identity.client.exception;

public class MsalException extends RuntimeException {

    public MsalException(String message) {
        super(message);
    }

    public MsalException(String message, Throwable cause) {
        super(message, cause);
    }
}
