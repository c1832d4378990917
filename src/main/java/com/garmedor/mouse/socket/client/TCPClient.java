package com.garmedor.mouse.socket.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Each run() call opens one connection and then blocks reading lines until the stream ends or
 * stopClient() is called, so it needs its own thread.
 */
public class TCPClient {
	private static String Tag="TCPClient";
	public String SERVERIP="Invalid";

	// designate a port
	public static final int SERVERPORT = 9989;
	MouseController.UpdateViewEvent connectListener;
	private OnMessageReceived mMessageListener = null;
	private volatile boolean mRun = false;

	private PrintWriter out = null;
	private BufferedReader in = null;
	volatile Socket socket = null;

	/**
	 * Constructor of the class.
	 * 
	 * @param listener
	 *            listens for the messages
	 */
	public TCPClient(String ServerIp,OnMessageReceived listener) {
		this.SERVERIP=ServerIp;
		mMessageListener = listener;
	}

	public Boolean isConnected(){
		// The socket is read once and checked for null, so a null socket before run() or after
		// stopClient() is never dereferenced.
		Socket s = socket;
		return (mRun&&s!=null&&s.isConnected());
	}
	/**
	 * Creates the connection and receives data from the server
	 */
	public void run() {
		// setOnConnectListener must be called before this, because every path calls
		// connectListener. Failures also call notifyConnected, so listeners tell the outcome from
		// isConnected().
		try {
			//This is the public method of the class which starts
			//the network operations
			InetAddress serverAddr = null;
			InetSocketAddress sockaddr;
			try {
				//Create a server object of the Inetaddress class
				serverAddr=InetAddress.getByName(SERVERIP);
				 sockaddr = new InetSocketAddress(serverAddr, SERVERPORT);
				socket=new Socket();
				// the port number is also used as the connect timeout in milliseconds
				socket.connect(sockaddr,SERVERPORT);
				socket.setKeepAlive(true);
				socket.setReuseAddress(false);
			}catch(UnknownHostException e){
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
				return;
			}catch(SocketException e){
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
				return;
			}catch(IOException e){
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
				return;
			}catch(Exception e){
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
				return;
			}
			try {
				//Socket is a client object
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				//infinite loop until someone stop it
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				// mRun turns true only after both streams exist, so isConnected() stays false
				// after any connect error.
				if(socket.isConnected()){
					mRun = true;
					//call the connectListener
					connectListener.notifyConnected();
				}
				while (mRun) {
					if((in == null || !socket.isConnected())){
						break;
					}
					//This is the line where we are reading the data
					serverMessage = in.readLine();
					// readLine returns null at end of stream, which ends the loop. stopClient()
					// shutting down input has the same effect.
					if (serverMessage == null) {
						// the server closed the stream
						break;
					}
					if (serverMessage != null && mMessageListener != null) {
						//call the "messageReceived of the OnMessageRecevied Interface
						if(!serverMessage.equals("")){
							// Make the following call
							mMessageListener.messageReceived(serverMessage);
						}
					}
					serverMessage = null;

				}
				// Only a normal loop exit reaches this. Exceptions go to the handlers below, which
				// call notifyConnected instead.
				stopClient();
				connectListener.notifyDisconnected();
			} catch(SocketException e){
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
			}catch (Exception e) {
				stopClient();
				connectListener.notifyConnected();
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// The handlers above cover Exception, so only Errors reach here, plus anything thrown
			// inside those handlers, such as a call on an unset connectListener.
			throw e;

		}

	}

	//the last line received from the server
	private String serverMessage;

	/**
	 * Public method for sending the message
	 * 
	 * @param message
	 *            text sent to the server
	 */
	public void sendMessage(String message) {
		try{
			// checkError() flushes and reports whether any earlier write failed. After a failure,
			// or before run() creates the writer, the message is dropped without notice.
			if (out != null && !out.checkError()) {
				// No line terminator is added. Commands from TCPMessages are padded to a fixed
				// length instead.
				out.write(message);
				out.flush();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setOnConnectListener(MouseController.UpdateViewEvent listener){
		connectListener=listener;
	}
	/**
	 * Close the connection and release the socket
	 */
	public void stopClient() {
		//Stop the read loop.
		mRun = false;
		try{
			if(socket != null){
				// Shutting down input first makes a readLine blocked in run() return, so the loop
				// ends.
				socket.shutdownInput();
			}
		}catch(IOException e){
			e.printStackTrace();
		}

		try{
			if(in!=null)
				in.close();
		}catch(IOException e){
			e.printStackTrace();
		}

		try{
			if(socket != null){
				socket.shutdownOutput();
			}
		}catch(IOException e){
			e.printStackTrace();
		}

		try{
			if(socket != null){
				socket.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		// From here on, isConnected() relies on mRun being false.
		socket = null;
	}

	public interface OnMessageReceived {
		public void messageReceived(String message);
	}


}
