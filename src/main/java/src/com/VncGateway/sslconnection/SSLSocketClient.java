/*
 * Opens a client TLS socket to a host and port, checks the handshake and the host name, and hands
 * out streams over it. connect must run first; it creates the socket and throws, after closing it,
 * on connect failure, an invalid session or a host name mismatch. startReadWrite then confirms the
 * session through validateSession, which caches the result in isSecured and reports it to the
 * optional listener. The other methods act on the socket only while it exists and is connected.
 */
package src.com.VncGateway.sslconnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class SSLSocketClient {

	private String Tag = SSLSocketClient.class.getSimpleName(); 
	/**
	 * connect reports the connected state through isConnected, and validateSession reports the
	 * session check through validation.
	 */
	public interface SSLClientStatusListener{
		public void isConnected(Boolean status);
		public void validation(Boolean status);
		public void disconnected();
	}
	
	/**
	 * Names handed to SSLContext.getInstance; toString gives the exact protocol string, such as
	 * TLSv1.2 for TLSv1_2, which a constant name cannot hold because of the dot.
	 */
	public enum SSLMode{
		TLSv1("TLSv1"),SSL("SSL"),TLSv1_2("TLSv1.2");
		private final String text;
		private SSLMode(String text){
			this.text=text;
		}
		public String toString(){
			return this.text;
		}
		
	};
	
	private static final String[] APPROVED_CIPHER_SUITES = { "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
		"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA","TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_RSA_WITH_AES_128_CBC_SHA","TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
		"TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "RC4-MD5-SHA384"};
	
	private SSLClientStatusListener sslClientStatusListner;
	
	private int port=9985;
	private String hostName="localhost";
	private SSLSocket socket;
	/**
	 * Result of the last validateSession call; connect does not set it, so it stays false until
	 * validateSession or startReadWrite runs.
	 */
	private boolean isSecured=false;
	
	
	
	public void connect(String hostName, int port, SSLMode mode) throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException{
		
		
		this.hostName=hostName;
		this.port=port;
		
		SSLContext sslContext = SSLContext.getInstance(mode.toString(), "AndroidOpenSSL");        
		// Null key and trust managers make the context use the platform defaults, so the server
		// certificate is checked against the system trust store.
		sslContext.init(null, null, new SecureRandom()); 	
		socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
		try {
			// Waits up to 20 seconds for the TCP connect; on failure the half-made socket is
			// closed and cleared before the exception reaches the caller.
			socket.connect(new InetSocketAddress(this.hostName, this.port),20000);
		} catch (IOException e) {
			socket.close();
			socket = null;
			throw e;
		}
		
		
       
		if (socket != null && socket.isConnected()){
			 			
			socket.setSoTimeout(20000);
			socket.setUseClientMode(true);
           
			// getSession runs the TLS handshake if it has not happened yet and returns an invalid
			// session when it fails, so handshake errors surface here.
			if (!socket.getSession().isValid()){
				disconnect();
				throw new IOException("Connection cannot be validated");
			}
			
			// Checks that the certificate the server presented matches the requested host name,
			// using the default verifier that HTTPS connections use.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(this.hostName, socket.getSession())){
				disconnect();
				throw new SSLPeerUnverifiedException("Server certificate does not match host name");
			}
			
			
			 
			if (sslClientStatusListner != null) this.sslClientStatusListner.isConnected(socket.isConnected());
		
		}else{
			disconnect();
			throw new UnknownHostException("Cannot setup connection");
		}
	
    }
	
	/**
	 * Closes and clears only a connected socket; close errors are printed and not rethrown.
	 */
	public void disconnect(){  
	       		      
	      if (socket != null){
	    	  if (socket.isConnected()){
	    		  
	    		  try {
	    			  socket.close();
	    	      } catch (IOException e) {
	    	    	  e.printStackTrace();
	    	      } finally{	    	    
	    	    	  socket=null;
	    	      }
	    	      
	    	      
	    	}            
	      }
	     
	}

	public String getHostName() {
		return hostName;
	}

	public InetAddress getInetAddress() throws SocketException {
		InetAddress inetAddress=null;
		if (socket != null){
			if (socket.isConnected()){
				inetAddress=socket.getInetAddress();
			}else{
			 throw new SocketException("Socket not connected");
			}
		}else{
			 throw new SocketException("Socket not connected");
		}
		
		return inetAddress;
	}

	public int getPort() {
		return port;
	}

	public SSLSocket getSocket() {
		return socket;
	}

	public boolean isConnected() {
		boolean connected=false;
		
		
		if (socket != null){
			 if (socket.isConnected()){				
				 connected=socket.isConnected();
			 }			 

		}	
		
		return connected;
	}
	
	/**
	 * Gives the cached flag only while the socket is connected; otherwise it also resets the flag,
	 * so the next startReadWrite checks the session again.
	 */
	public boolean isSecured() {
		boolean connected=false;
		
		
		if (socket != null){
			 if (socket.isConnected()){				
				 connected=isSecured;
				 
			 }			 

		}
		
		if (!connected)
			isSecured=false;
				
		return connected;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	
	public void setSSLClientStatusListner(
			SSLClientStatusListener sslClientStatusListner) {
		this.sslClientStatusListner = sslClientStatusListner;
	}

	/**
	 * Timeout in milliseconds for reads on a connected socket; connect sets 20000, and 0 makes
	 * reads block without limit.
	 */
	public void setSoTimeout(int timeout){
		 if (socket != null){
			 if (socket.isConnected()){
				 try {
					socket.setSoTimeout(timeout);
				} catch (IOException e) {					
					e.printStackTrace();
				}
			 }
			 
		 }
	}
	
	public void shutdownInput() {
		
		if (socket != null){
			 if (socket.isConnected()){
				 try {
					socket.shutdownInput();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			 }
			 
		 }
	}
	
	public void shutdownOutput() {
		if (socket != null){
			 if (socket.isConnected()){
				 try {
					socket.shutdownOutput();
				} catch (IOException e) {					
					e.printStackTrace();
				} }			 

		}
	}

	
	/**
	 * Returns null when the socket is missing, not connected or its session is invalid. The
	 * session is checked only while isSecured is false, so one passing check is reused by later
	 * calls.
	 */
	public IOBuffers startReadWrite() throws IOException{
		if (socket != null){
			         		
    		 if (socket.isConnected()){
    			 
	    		 if (!isSecured)
	    			 validateSession();
    			 
    			 if (socket != null && socket.isConnected()){
    				 if (isSecured){			    	   	   
    					 // The reader and the raw stream share the socket's one input stream;
    					 // bytes the reader has buffered ahead are no longer available from
    					 // inputStream.
    					 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));	        		      
    					 DataOutputStream out=new DataOutputStream(socket.getOutputStream());
    					 InputStream inputStream=socket.getInputStream();
    					 return new IOBuffers(in,out,inputStream);
    					 
    				 }
 	    		 }
    		 }
    	 }
		
		return null;
	}
	

	public void unregisterListener(){
		if (this.sslClientStatusListner != null)
			this.sslClientStatusListner=null;
	}
	
	/**
	 * Sets isSecured from the session's validity, or false when there is no connected socket, and
	 * reports the outcome to the listener if one is set.
	 */
	public void validateSession(){
		if (socket != null){
			 if (socket.isConnected()){
				 isSecured=socket.getSession().isValid();
			 }else{
				 isSecured=false;
			 }
		}else{
			isSecured=false;
		}
		
		if (this.sslClientStatusListner != null)
			this.sslClientStatusListner.validation(isSecured);
	}
	
	/**
	 * Holder for the reader, writer and raw input stream made by startReadWrite.
	 */
	public class IOBuffers
	{
		private BufferedReader inStream;
		private DataOutputStream outStream;
		private InputStream inputStream;
		
		public IOBuffers(BufferedReader receivedInStream, DataOutputStream receivedOutStream, InputStream receivedInputStream)
		{
			inStream = receivedInStream;
			outStream = receivedOutStream;
			inputStream=receivedInputStream;
		}
		public BufferedReader getInStream()
		{
			return inStream;
		}
		public InputStream getInputStream()
		{
			return inputStream;
		}
		public DataOutputStream getOutStream()
		{
			return outStream;
		}

	}
}
