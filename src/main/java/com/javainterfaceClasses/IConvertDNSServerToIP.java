package com.javainterfaceClasses;

/**
 * Result of resolving a host name: the address found, or failure.
 */
public interface IConvertDNSServerToIP {
    void onSuccess(String ip);

    void onFail();
}
