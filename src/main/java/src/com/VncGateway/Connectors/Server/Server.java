/*
 * Listens on one TCP port and hands each accepted connection, wrapped as a Client, to its
 * IGatewayStatusListener. start binds the port and runs the accept loop on a new thread.
 * closeServer closes the socket, which makes the blocked accept throw and ends that thread. The
 * listener gets onServerInit when the loop starts and onServerClosing when the server closes.
 */
package src.com.VncGateway.Connectors.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Server.Listener.IGatewayStatusListener;

public class Server {

    private int port;
    private EServerType serverType;
    /**
     * Set true by the accept loop and false by closeServer.
     */
    private Boolean isListening = false;

    private ServerSocket serverSocket;
    private IGatewayStatusListener iGatewayStatusListener;

    private static String Tag = "Gateway";
    public Server(int port, EServerType type) {
        serverType = type;
        this.port = port;
    }

    // Accepts clients until the socket is closed or listening stops
    private void startListeningGateway(){
        isListening = true;

        if(iGatewayStatusListener != null){
            iGatewayStatusListener.onServerInit();
        }

        try {
            while(true){
                Socket socket = serverSocket.accept();
                // A connection accepted after closeServer cleared the flag ends the loop instead
                // of being passed on.
                if (socket == null || !isListening) {
                    return;
                }

                String logMsg = "Port :" + port + " client received";
                // The Client records the remote host address but this server's own port, not the
                // remote one.
                Client c = new Client(socket, socket.getInetAddress().getHostAddress(), port);

                if (iGatewayStatusListener != null) {
                    iGatewayStatusListener.onClientAccepted(c);
                }
            }
        } catch (IOException e) {
            // Once the socket is closed, accept throws here, and both closeServer calls then
            // return early.
            e.printStackTrace();
            closeServer();
        } finally {
            closeServer();
        }
    }

    public synchronized void closeServer(){
        // When the socket exists and is already closed, this returns before notifying the
        // listener, so repeated calls make no callback.
        if(serverSocket != null){
            if(serverSocket.isClosed()){
                return;
            }
            String logMsg = "stopping ||" + serverType.name();
            isListening = false;
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(iGatewayStatusListener != null){
            iGatewayStatusListener.onServerClosing(port);
        }
    }

    public Boolean isListening(){
        return isListening;
    }

    public void setGatewayStatusListener(IGatewayStatusListener gatewayStatusListener){
        iGatewayStatusListener = gatewayStatusListener;
    }

    public boolean start(){

        try {
            String logMsg = "starting ||" + serverType.name();
            // Throws IOException when the port cannot be bound, which returns false without
            // starting a thread.
            serverSocket = new ServerSocket(port);

            if(serverSocket.isClosed()){
                return false;
            }

            new Thread(new Runnable() {
                public void run() {
                    startListeningGateway();
                }
            }).start();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
