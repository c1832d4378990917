// A stand-in for MSAL (Microsoft Authentication Library for Android), because it is not served by
// any registry reachable here. Written for this project's callers, with only the members they use.
package com.microsoft.identity.client;

/**
 * A signed-in account. The callers only keep it and compare it with null.
 */
public interface IAccount {
}
