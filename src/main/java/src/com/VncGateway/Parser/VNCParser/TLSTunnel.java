/*
 * Layers TLS over an already connected socket, and once the handshake has finished, gives the
 * parser the TLS streams in place of the plain ones.
 */
package src.com.VncGateway.Parser.VNCParser;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an open RFB connection in TLS and hands the parser the encrypted streams.
 */
public class TLSTunnel {

    private Socket socket;

    public TLSTunnel(Socket socket) {
        this.socket = socket;
    }

    public void setup(VNCParser parser) throws IOException {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // The true flag makes closing the TLS socket close the wrapped socket too.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket,
                socket.getInetAddress().getHostAddress(), socket.getPort(), true);
        SSLParameters sslParams = sslSocket.getSSLParameters();
        // HTTPS identification makes the handshake check the server certificate against the
        // address passed to createSocket; a mismatch makes startHandshake throw.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParams);
        sslSocket.startHandshake();
        parser.setStreams(sslSocket.getInputStream(), sslSocket.getOutputStream());
    }
}
