package com.javainterfaceClasses;

/**
 * Result of a reachability check of an address: whether it answered, and the address checked.
 */
public interface IInternetAvailibilityListener {
    void internetStatus(boolean status, String ip);
}
