/*
 * Wraps one VNC client connection: an ISocket plus a user name, with accessors that return "", 0,
 * null or false when no socket is attached. connectSocket opens the connection on a new thread,
 * chosen by ProjectVariables: ClientSSLSocket when serverVersionCurrent is at least
 * SSLCheckServerVersion, otherwise ClientSocket. On success it builds a Client around the
 * connected socket and passes it to the ClientConnectListener. Failures and disconnects reach the
 * listener as connectionFailure with a null client. initConnectionBean then turns a connected
 * Client's host, port and user name into a view-only ConnectionBean.
 */
package src.com.VncGateway.Connectors.Client;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import src.com.VncGateway.Connectors.Client.Listener.ClientConnectListener;
import src.com.VncGateway.Connectors.Client.Socket.ClientSSLSocket;
import src.com.VncGateway.Connectors.Client.Socket.ClientSocket;
import src.com.VncGateway.Connectors.Client.Socket.ISocket;
import src.com.VncGateway.Connectors.Client.Socket.SocketStatusListener;
import src.com.VncGateway.Parser.VNCParser.ConnectionBean;
import src.com.VncGateway.ProjectVariables;

public class Client {

    private static String Tag = "Client";
    private ConnectionBean connectionBean;
    private ISocket clientSocket;
    /**
     * Stays "Default" unless setUserName runs; connectSocket always sets it from its userName
     * argument before handing the Client out.
     */
    private String userName = "Default";

    /**
     * Used only by connectSocket, which assigns clientSocket directly once a socket reports itself
     * connected.
     */
    private Client() {}

    public Client(Socket socket, String host, int port) {
        this.clientSocket = new ClientSocket(socket, host, port);
    }

    /**
     * Returns at once, and results arrive only through connectListener. Example:
     * serverVersionCurrent 25 against SSLCheckServerVersion 25 takes the SSL branch, while 24
     * takes the plain ClientSocket branch.
     */
    public  static void connectSocket(final String userName, final String address, final int port, final ClientConnectListener connectListener){
        new Thread(new Runnable() {
            public void run() {
                if (ProjectVariables.serverVersionCurrent >= ProjectVariables.SSLCheckServerVersion) {
                    ClientSSLSocket clientSSLSocket = new ClientSSLSocket();
                    clientSSLSocket.connect(address,
                            port,
                            new SocketStatusListener() {
                                @Override
                                public void connectionFailure(ISocket socket, Exception e) {
                                    Client.getTag();
                                    e.printStackTrace();
                                    if(connectListener != null){
                                        // No Client exists yet on failure, so the listener gets
                                        // null and the exception.
                                        connectListener.connectionFailure(null, e);
                                    }
                                }

                                @Override
                                public void isConnected(ISocket socket, Boolean isConnected) {
                                    // A Client is built only when the socket really reports
                                    // connected; otherwise the callback is dropped and the
                                    // listener hears nothing.
                                    if (socket.isConnected()) {
                                        Client client = new Client();
                                        client.setUserName(userName);
                                        client.clientSocket = socket;
                                        if(connectListener != null){
                                            connectListener.isConnected(client, client.clientSocket.isConnected());
                                        }
                                    }
                                }

                                @Override
                                public void disconnected(ISocket socket) {
                                    Client.getTag();
                                    if(connectListener != null){
                                        // A disconnect is reported as a failure with a null
                                        // exception, which is how a listener tells it apart from a
                                        // connect error.
                                        connectListener.connectionFailure(null, null);
                                    }
                                }
                            });
                }else {
                    ClientSocket clientSocket = new ClientSocket();
                    clientSocket.connect(address,
                            port,
                            new SocketStatusListener() {
                                // On the plain-socket path, failures and disconnects are reported
                                // to connectListener with a null client, as on the SSL path.
                                @Override
                                public void connectionFailure(ISocket socket, Exception e) {
                                    if(connectListener != null){
                                        connectListener.connectionFailure(null, e);
                                    }
                                }

                                @Override
                                public void isConnected(ISocket socket, Boolean isConnected) {
                                    // Same rule as the SSL branch: a Client is built and reported
                                    // only if the socket is connected.
                                    if (socket.isConnected()) {
                                        Client client = new Client();
                                        client.setUserName(userName);
                                        client.clientSocket = socket;
                                        if(connectListener != null){
                                            connectListener.isConnected(client, client.clientSocket.isConnected());
                                        }
                                    }
                                }

                                @Override
                                public void disconnected(ISocket socket) {
                                    if(connectListener != null){
                                        connectListener.connectionFailure(null, null);
                                    }
                                }
                            });
                }
            }
        }).start();
    }

    static String getTag(){
        return Tag;
    }

    /**
     * Reads ip, port and user name from the client, so a client without a socket yields address ""
     * and port 0. The bean is returned but not stored on the client.
     */
    public static ConnectionBean initConnectionBean(Client client, Context context , int connectionType, boolean isReplaySession){
        // StrictMode only exists from GINGERBREAD on, so older devices skip the policy change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Allow network operations on the calling (main) thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        ConnectionBean dom = new ConnectionBean(context);
        dom.setViewOnly(true);
        dom.setPrefEncoding(10);
        int portNumber = client.getPort();
        dom.setConnectionType(connectionType);
        dom.setAddress(client.getIp());
        try {
            dom.setPort(portNumber);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // No nickname or password is kept; authentication fields are left empty.
        dom.setNickname("");
        dom.setUserName(client.getUserName());
        dom.setPassword("");
        dom.setKeepPassword(false);
        dom.setUseLocalCursor(false);
        // The repeater flag simply mirrors isReplaySession.
        if(isReplaySession){
            dom.setUseRepeater(true);
        }else {
            dom.setUseRepeater(false);
        }
        return dom;
    }

    /**
     * No-op when no socket was ever attached.
     */
    public void closeClientConnection(){
        if(this.clientSocket == null) return;
        this.clientSocket.close();
    }

    /**
     * Only setConnectionBean fills this; initConnectionBean does not.
     */
    public ConnectionBean getConnectionBean() {
        return connectionBean;
    }

    public InputStream getInputStream() throws IOException {
        if (this.clientSocket == null) return null;
        return this.clientSocket.getInputStream();
    }

    public String getIp(){
        if (this.clientSocket == null) return "";
        return this.clientSocket.getHost();
    }

    public int getPort(){
        if (this.clientSocket == null) return 0;
        return this.clientSocket.getPort();
    }

    public Socket getSocket(){
        if (this.clientSocket == null) return null;
        return this.clientSocket.getSocket();
    }

    public String getUserName() {
        return userName;
    }

    public boolean isConnected(){
        if (this.clientSocket == null) return false;
        return this.clientSocket.isConnected();
    }

    public void setConnectionBean(ConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
