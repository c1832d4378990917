/*
 * Opens a TLS client socket to a host and port, checks the handshake and host name, and hands out
 * reader and writer streams over it. connect drives the rest: on success it reports to the status
 * listener, whose handler in VMDConnection calls validateSession. That method sets isSecured and
 * reports again through validation, and startReadWrite returns streams only once isSecured is
 * true. The socket field and the isSecured flag are shared by all methods, and each is dropped or
 * reset when the socket is found disconnected.
 */
package com.Connection.collaboration;

import android.content.Context;

import com.CalraDor.collab8.MainClass;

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
import javax.net.ssl.SSLSocket;

public class VMDAnnotationClientSocket {

	private MainClass main;
	/**
	 * Null until connect creates it, and set back to null when connect fails or when disconnect
	 * closes a connected socket.
	 */
	private SSLSocket socket;
	private int port = 9998;
	private String hostName = "localhost";
	private SSLClientStatusListner sslClientStatusListner;
	/**
	 * Set only by validateSession from the session's validity; startReadWrite hands out streams
	 * only while it is true.
	 */
	private boolean isSecured = false;



	public void connect(String hostName, int port, SSLMode sslMode, MainClass main) throws IOException,
			KeyManagementException, NoSuchAlgorithmException,NoSuchProviderException
	{
		this.main = main;
		this.hostName = hostName;
		this.port = port;

		String  T = this.getClass().toString();
		SSLContext sslContext;
		// If the AndroidOpenSSL provider or TLSv1.2 is unavailable, getInstance throws
		// NoSuchProviderException or NoSuchAlgorithmException to the caller.
		sslContext = SSLContext.getInstance(SSLMode.TLSv1_2.toString(), "AndroidOpenSSL");
		// Null key and trust managers make init use the platform defaults.
		sslContext.init(null, null, new SecureRandom());
		socket = (SSLSocket)sslContext.getSocketFactory().createSocket();
		InetSocketAddress address = new InetSocketAddress(this.hostName,this.port);
		try {
			// Waits at most 20000 ms for the TCP connect; on failure the half-made socket is
			// closed and dropped before the exception is rethrown.
			socket.connect(address, 20000 );
		} catch (IOException e) {
			socket.close();
			socket = null;
			throw e;
		}

		socket.setKeepAlive(true);
		socket.setReuseAddress(false);

		if(socket==null || !socket.isConnected()){
			disconnect();
			throw(new UnknownHostException("Cannot setup connection"));
		}

		// Each later read blocks at most 20 s and then throws SocketTimeoutException, which the
		// reader loop in VMDConnection treats as a reason to read again.
		socket.setSoTimeout(20000);
		// Client mode has to be set before the handshake that getSession starts below.
		socket.setUseClientMode(true);

		T = this.getClass().toString();
		// getSession() runs the TLS handshake if it has not happened yet. A failed handshake gives
		// an invalid session here rather than an exception. The certificate must also match the
		// host name that was asked for.
		if(!socket.getSession().isValid()
				|| !HttpsURLConnection.getDefaultHostnameVerifier().verify(this.hostName, socket.getSession()))
		{
			disconnect();
			throw(new IOException("Connection cannot be validated"));
		}
		else
		{
			// The listener gets isConnected(true) here on the caller's thread, so any work it
			// starts finishes before connect returns.
			if(sslClientStatusListner!=null)
				sslClientStatusListner.isConnected(socket.isConnected());
		}
	}



	/**
	 * Only a connected socket is closed and dropped; an unconnected one is kept. If close fails,
	 * the error is printed and the field is still cleared.
	 */
	public void disconnect() {

		if(socket!=null){
			if(socket.isConnected()){
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally{
					socket = null;
				}
			}
		}
	}

	public String getHostName() {
		return hostName;
	}


	public InetAddress getInetAddress() throws SocketException{
		if(socket !=null && socket.isConnected())
			return socket.getInetAddress();
		else
			throw(new SocketException("Socket not connected"));
	}

	public int getPort() {
		return port;
	}

	public boolean isConnected() {

		if(socket!=null){
			if(socket.isConnected())
				return socket.isConnected();
		}
		return false;
	}


	/**
	 * Reports the flag only while connected; otherwise it also clears the flag, so a later
	 * connection must pass validateSession again.
	 */
	public boolean isSecured() {

		if (socket != null) {
			if (socket.isConnected())
				return isSecured;
		}
		isSecured = false;
		return false;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSSLClientStatusListner(SSLClientStatusListner sslClientStatusListner)
	{
		this.sslClientStatusListner= sslClientStatusListner;
	}

	public void setSoTimeout(int timeout){
		if(socket !=null && socket.isConnected()){
			try {
				try {
					socket.setSoTimeout(timeout);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			finally{
			}
		}
	}

	public void shutdownInput(){
		if(socket !=null && socket.isConnected()){
			try {
				socket.shutdownInput();
			} catch (Exception e) {
			}
		}
	}
	public void shutdownOutput(){
		if(socket !=null && socket.isConnected()){
			try {
				try {
					socket.shutdownOutput();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			finally{
			}
		}
	}

	/**
	 * Returns null when there is no connected socket, or when the session is still invalid after
	 * validation. If isSecured is false, validateSession runs first and its listener callback
	 * fires before this method goes on.
	 */
	public IOBuffers startReadWrite() throws IOException{
		BufferedReader inStream;
		DataOutputStream outStream;
		IOBuffers ioBuf = null;
		InputStream inputstream;
		if (socket !=null && socket.isConnected()){
			if(!isSecured)
			{
				validateSession();
			}
		}
		else
		{
			return ioBuf;
		}

		if (socket !=null && socket.isConnected()){
		if(isSecured){
		// The BufferedReader and the raw stream both take from the one socket input stream, so
		// bytes already buffered by the reader are not seen through the raw stream.
		inStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		outStream = new DataOutputStream(socket.getOutputStream());
		inputstream= socket.getInputStream();
		ioBuf=  this.new IOBuffers(inStream, outStream,inputstream);}
		}

		return ioBuf;
	}

	public void unregisterListener()
	{
		sslClientStatusListner = null;
	}

	/**
	 * getSession starts the handshake if it has not yet run. The result goes to the listener with
	 * main's currentContext even when the socket is not connected, in which case it is false.
	 */
	public void validateSession(){
		if (socket !=null && socket.isConnected()){
			String  T = this.getClass().toString();
			if(socket.getSession().isValid())
			{
				isSecured= true;
			}
			else
			{
				isSecured= false;
			}

			T = this.getClass().toString();
			T = "Secured=>"+isSecured;
		}
		else
		{
			isSecured =false;
		}

		if(sslClientStatusListner!=null) {
			sslClientStatusListner.validation(isSecured,main.currentContext);
		}
	}


	public interface SSLClientStatusListner
	{
		void disConnected();
		void isConnected(Boolean isConnected);
		void validation(Boolean validate,Context context);
	}


	public class IOBuffers{
		private BufferedReader inStream;
		private DataOutputStream outStream;
		private InputStream inputStream;

		public IOBuffers(BufferedReader inStream, DataOutputStream outStream, InputStream inputstream) {
			this.inStream = inStream;
			this.outStream = outStream;
			this.inputStream = inputstream;
		}

		public BufferedReader getInStream() {
			return inStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public DataOutputStream getOutStream() {
			return outStream;
		}
	}


	public enum SSLMode{

		TLSv1("TLSv1"),
		SSL("SSL"),
		TLSv1_2("TLSv1.2");

		private final String text;

		@Override
		public String toString() {
			return text;
		}

		private SSLMode(String s) {
			text = s;
		}

	}

}
