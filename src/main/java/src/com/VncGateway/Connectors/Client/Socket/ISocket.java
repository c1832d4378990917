/*
 * Common contract for plain and SSL client sockets: connect with status callbacks, close, and
 * query host, port, stream and connection state.
 */
package src.com.VncGateway.Connectors.Client.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public interface ISocket {
    void connect(String ip, int port, SocketStatusListener statusListener);
    void close();

    Socket getSocket();
    String getHost();
    int getPort();
    InputStream getInputStream() throws IOException;
    boolean isConnected();
}
