package com.CalraDor.collab8.Pojo.Listener;

/**
 * Told whether the gateway connection that a login started is ready for the register exchange.
 */
public interface LoginListener {
    void validation(Boolean isRegister);
}
