/*
 * Declares a class whose body has no fields or methods.
 */
package com.garmedor.mouse.socket.client;

public class TCPSSLClient {
}
