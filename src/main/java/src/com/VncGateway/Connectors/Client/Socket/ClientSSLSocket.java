/*
 * Adapts the SSL client to the ISocket contract, so callers can use it in place of the plain
 * socket. connect resolves the host, registers an inner listener on the SSL layer, and then opens
 * a TLSv1 connection. Connection and disconnect events from that layer go to the caller's
 * SocketStatusListener with this object as the source. Every checked failure is reported through
 * connectionFailure instead of being thrown.
 */
package src.com.VncGateway.Connectors.Client.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.SSLSocket;

import src.com.VncGateway.sslconnection.SSLSocketClient;

public class ClientSSLSocket extends SSLSocketClient implements ISocket {

    /**
     * Set by connect and read by the inner listener, so events reach a caller only after connect
     * has run.
     */
    SocketStatusListener statusListener;
    private String Tag = "SSLSocketClient";

    @Override
    public void close() {
        super.disconnect();

        if (statusListener != null) {
            statusListener.disconnected(this);
        }
    }

    @Override
    public void connect(String IP, int port, SocketStatusListener statusListener) {
        this.statusListener = statusListener;

        try {
            InetAddress inetAddress = InetAddress.getByName(IP);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
            return;
        }
        // Registered before connecting so that the SSL layer's connection result is already routed
        // to statusListener.
        setSSLClientStatusListner(sslStatusListener);
        try {
            super.connect(IP, port, SSLSocketClient.SSLMode.TLSv1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            if(this.statusListener != null){
                this.statusListener.connectionFailure(this, e);
            }
        }
    }

    @Override
    public String getHost() {
        return super.getHostName();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (getSocket() == null || !getSocket().isConnected()) return null;
        return getSocket().getInputStream();
    }

    @Override
    public int getPort() {
        return super.getPort();
    }

    @Override
    public SSLSocket getSocket() {
        return super.getSocket();
    }

    /**
     * Passes SSL-layer connect and disconnect events to statusListener; validation results are
     * ignored.
     */
    SSLSocketClient.SSLClientStatusListener sslStatusListener = new SSLSocketClient.SSLClientStatusListener(){

        @Override
        public void isConnected(Boolean status) {
            if(statusListener != null){
                statusListener.isConnected(ClientSSLSocket.this, status);
            }
        }

        @Override
        public void disconnected() {
            if(statusListener != null){
                statusListener.disconnected(ClientSSLSocket.this);
            }
        }

        @Override
        public void validation(Boolean status) {}
    };


}
