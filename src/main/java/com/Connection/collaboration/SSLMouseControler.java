/*
 * Opens a TLS socket to a mouse-control server on a fixed port and relays each non-empty line the
 * server sends to an OnMessageReceived listener. run blocks the calling thread: it connects with a
 * 20-second timeout, checks the host name against the session, then reads lines until the stream
 * ends, stopClient is called or an I/O error occurs. setOnConnectListener must be called before
 * run, since every outcome is reported through that listener. sendMessage writes through the
 * PrintWriter set up by run.
 */
package com.Connection.collaboration;

import com.garmedor.mouse.socket.client.MouseController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import src.com.VncGateway.sslconnection.SSLSocketClient;

/**
 * Client for the TLS connection to the mouse-control server and for receiving its messages.
 */
public class SSLMouseControler {
	
	public String SERVERIP = "Invalid";

	public static final int SERVERPORT = 9989;
	public static String Tag = "SSLMouseControler";

	private OnMessageReceived mMessageListener = null;

	/**
	 * True only after a successful connect and until stopClient; it gates both isConnected and the
	 * read loop.
	 */
	private boolean mRun = false;
	MouseController.UpdateViewEvent connectListener;
	private PrintWriter out = null;
	private BufferedReader in = null;
	SSLSocket sslSocket = null;
	private String serverMessage;

	/**
	 * Constructor of the class. OnMessagedReceived listens for the messages received from server
	 */
	public SSLMouseControler(String ip, OnMessageReceived listener) {
		SERVERIP = ip;
		mMessageListener = listener;
	}
	/**
	 * Method to know the connection state
	 * @return
	 */
	public Boolean isConnected()
	{
		// Reads the field once so a concurrent stopClient that nulls it cannot change the socket
		// between the checks.
		SSLSocket socket = sslSocket;
		if(mRun==true && socket != null && socket.isConnected()==true)
			return true;
		else
			return false;
	}

	/**
	 * Sends the message entered by client to the server
	 * @param message text entered by client
	 */
	public void sendMessage(String message){
		try
		{
			// A PrintWriter hides I/O errors, so checkError is the only sign of a broken stream;
			// once it reports an error, later messages are dropped, and no line terminator is
			// added.
			if (out != null && !out.checkError()) {
				out.write(message);
				out.flush();
			}


		}catch(Exception ex)
		{
			ex.printStackTrace();
		}


	}

	public void run() {
		SSLSocketFactory sslSocketFactory = null;
		try {

			SSLContext context = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1.toString(),
					"AndroidOpenSSL");
			// Null trust managers make the context use the platform's default trust store.
			context.init(null, (TrustManager[]) null,
					new SecureRandom());

			sslSocketFactory = context.getSocketFactory();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			stopClient();
			// Failures also call notifyConnected; the listener can tell them apart because
			// stopClient left mRun false, so isConnected returns false.
			connectListener.notifyConnected();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			stopClient();
			connectListener.notifyConnected();
		} catch (KeyManagementException e) {
			e.printStackTrace();
			stopClient();
			connectListener.notifyConnected();
		}

		try
		{
			sslSocket = (SSLSocket) sslSocketFactory.createSocket();
			sslSocket.connect(new InetSocketAddress(SERVERIP, SERVERPORT),20000);
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			stopClient();
			connectListener.notifyConnected();
		}
		try
		{
			// Ties the certificate to the host name the caller supplied, which the TLS handshake
			// alone does not check.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(SERVERIP, sslSocket.getSession()))
				throw new SSLPeerUnverifiedException("Server host name not verified");
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sslSocket.getOutputStream())), true);
			//receives the message which the server sends back
			in = new BufferedReader(new InputStreamReader(sslSocket.getInputStream()));

		}catch (IOException e) {
			e.printStackTrace();
			stopClient();
			connectListener.notifyConnected();
		}

		if(sslSocket !=null)
		{
			if(sslSocket.isConnected())
			{
				mRun = true;
				connectListener.notifyConnected();
			}

		}
		try
		{
			while (mRun == true)
			{
				SSLSocket socket = sslSocket;
				if(in!= null && socket != null && socket.isClosed() !=true)
				{
					serverMessage = in.readLine();
					// A null line means the server closed the stream, which ends the loop like
					// stopClient.
					if (serverMessage == null)
					{
						stopClient();
						break;
					}

					if (serverMessage != null && mMessageListener != null)
					{
						new StringBuilder().append("S: Received Message: '").append(serverMessage).append("'");
						if(serverMessage.equals("") == false)
						{
							mMessageListener.messageReceived(serverMessage);
						}
					}
					serverMessage = null;
				}
				else
					break;


			}

		}catch(IOException ioex)
		{
			ioex.printStackTrace();
			stopClient();
			connectListener.notifyDisconnected();
			return;
		}
		connectListener.notifyDisconnected();

	}
	public void setOnConnectListener(MouseController.UpdateViewEvent listener)
	{
		this.connectListener = listener;

	}

	/**
	 * Clearing mRun ends the read loop on its next pass, and closing the socket makes a blocked
	 * readLine throw, so run reports notifyDisconnected either way.
	 */
	public void stopClient(){

		mRun = false;

		if(sslSocket !=null && sslSocket.isConnected())
		{
			try 
			{
				
				sslSocket.close();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				sslSocket = null;
			}
		}

	}

	/* Callback for messages received from the server */
	public interface OnMessageReceived {
		public void messageReceived(String message);
	}
}
