// A stand-in for the Estimote SDK (beacon scanner), because it is not served by any registry
// reachable here. Written for this project's callers, with only the members they use.
package com.estimote.sdk;

/**
 * A beacon seen by a scan. The callers only hold it; with no device no beacon is ever made.
 */
public class Beacon {
}
