/*
 * Plain TCP implementation of ISocket that either wraps a socket accepted elsewhere or opens its
 * own in connect. connect reports each failing step through connectionFailure and always ends with
 * isConnected true or false, so one failed attempt can produce both callbacks. close and the
 * null-returning getters let callers treat a missing socket as disconnected.
 */
package src.com.VncGateway.Connectors.Client.Socket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientSocket implements ISocket {

    private Socket socket;
    private String ip = "";
    private int port;

    private String Tag = "ClientSocket";
    SocketStatusListener statusListener;

    /**
     * Used for an incoming connection: the given ip and port are kept as they are, and no new
     * connection is made.
     */
    public ClientSocket (Socket socket, String ip, int port){
        this.socket = socket;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Leaves socket null; connect must run before any stream is available.
     */
    public ClientSocket(){}

    @Override
    public void close() {
        if(socket != null){
            String logMsg = "Closing client ||" + ip;

            try {
                socket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(statusListener != null){
            statusListener.disconnected(this);
        }
    }

    @Override
    public void connect(String IP, int port, SocketStatusListener statusListener) {
        this.statusListener = statusListener;
        InetAddress inetAddress = null;

        try {
            inetAddress = InetAddress.getByName(IP);
        } catch (UnknownHostException e) {
             e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        }

        try {
            // This Socket constructor connects at once. A failed lookup leaves socket null, so the
            // next steps are skipped and the result is reported as isConnected false.
            socket = inetAddress != null ? new Socket(inetAddress, port) : null;
        } catch (IOException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        }

        try {
            if(socket != null && !socket.isConnected()) {
                socket.connect(new InetSocketAddress(IP, port));
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        }

        // ip and port are updated only on success, so getPort keeps its previous value after a
        // failed attempt.
        if(socket != null && socket.isConnected()){

            this.ip = IP;
            this.port = port;

            if(this.statusListener != null){
                this.statusListener.isConnected(this, true);
            }
        } else {
            if(this.statusListener != null){
                this.statusListener.isConnected(this, false);
            }
        }
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if(socket == null || !socket.isConnected()) return null;
        return socket.getInputStream();
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public Socket getSocket(){
        return socket;
    }

    @Override
    public boolean isConnected() {
        if(socket == null){
            return false;
        }
        return socket.isConnected();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ClientSocket; it only groups a
     * reader, a writer and a raw input stream passed in by the caller.
     */
    public class IOBuffers {

        private BufferedReader bufferedReader;
        private DataOutputStream dataOutputStream;
        private InputStream inputStream;

        public IOBuffers(BufferedReader br, DataOutputStream dos, InputStream is){
            bufferedReader = br;
            dataOutputStream = dos;
            inputStream = is;
        }

        public BufferedReader getBufferedReader(){
            return bufferedReader;
        }
        public DataOutputStream getDataOutputStream(){
            return dataOutputStream;
        }
        public InputStream getInputStream(){
            return inputStream;
        }
    }




}
