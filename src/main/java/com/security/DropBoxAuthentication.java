/*
 * Holds two public string constants, each ending in a newline, with no other behavior.
 */
package com.security;

public class DropBoxAuthentication
{
	public static final String Collab_Dropbox_pref_key = "u2cUJbp3iI9qOFvQBTC/2tnPazj0Yf71RgXKsbIn6Ys=\n";
	public static final String Collab_Dropbox_pref_access_token_key = "WKfFhbEjmyrFWAPQ6IzQOf==\n";
}
