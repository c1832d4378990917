package com.torlarex.ftptools;

/**
 * Wrapper class for the resources.
 */
public final class R {
    // The caller should not be able to create instances of this class.
    private R() {
    }
}
