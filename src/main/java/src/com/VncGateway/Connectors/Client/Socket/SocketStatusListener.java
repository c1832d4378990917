/*
 * Callbacks a socket uses to report connection result, failure and disconnection to its owner.
 */
package src.com.VncGateway.Connectors.Client.Socket;

public interface SocketStatusListener {
    void isConnected(ISocket socket, Boolean initValue);
    void connectionFailure(ISocket socket, Exception e);
    void disconnected(ISocket socket);
}
