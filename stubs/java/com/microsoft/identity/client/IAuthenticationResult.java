// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
package com.microsoft.identity.client;

/**
 * The outcome of a successful sign-in: the account and the token sent as a Bearer header.
 */
public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
