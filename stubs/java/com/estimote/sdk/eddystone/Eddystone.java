// A stand-in for the Estimote SDK (beacon scanner), because it is not served by any registry
// reachable here. Written for this project's callers, with only the members they use.
package com.estimote.sdk.eddystone;

/**
 * An Eddystone beacon found by a scan; url is the URL it broadcasts.
 */
public class Eddystone {

    public String url;
}
