/*
 * Opens a plain or TLS socket to a display server, sends the participant's name, and then runs two
 * threads over the same streams. A reader thread parses status lines from the server into shared
 * MainClass state. A writer thread takes encoded video chunks from a deque and sends each one as a
 * text header followed by the raw bytes. The server version read from LoginConnection picks TLS
 * (25 and up) and the framing: version 26 and up uses length-prefixed XML headers, while older
 * versions use headers padded with spaces to 72 bytes. Connect must run before addChunk will queue
 * anything, and CloseConnection clears bConnected, which both loops test, before it releases the
 * streams.
 */
package com.Connection.collaboration;

import android.os.Environment;
import android.util.Size;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.Projection.ProjectionController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.VideoChunk;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;

import src.com.VncGateway.sslconnection.SSLSocketClient;

public class ScreenClientsocket
{
	private static final String Tag = "ScreenClientsocket";
	/**
	 * Port 9994 is used only when both projection APIs are available and encoderSetting is false;
	 * in every other case Connect uses 9987.
	 */
	private static final int ProjectionDisplayPort = 9994;
	private static final int NormalDisplayPort = 9987;
	/**
	 * Minimum byte length that packBytes pads a header to, for servers below version 26.
	 */
	private static final int BUFFER_LENGTH_SCREEN = 72;

	private static final int BUFFER_SIZE = 1024;
	/**
	 * Only one of socket and sslSsocket is opened per connection, chosen by srvrServerVersion.
	 */
	public Socket socket = null;
	public SSLSocket sslSsocket = null;
	private BufferedReader input;
	private DataOutputStream output;
	MainClass mMainClass;
	/**
	 * Set from LoginConnection in Connect and socketConnected; 25 or more selects TLS, and 26 or
	 * more selects the XML name packet and length-prefixed headers.
	 */
	int srvrServerVersion = 0;
	public Thread inputReaderThread, outputDataThread;
	/**
	 * Stays -111 until Connect picks a port.
	 */
	public int displayport = -111;
	/**
	 * Shared run flag: Connect and startEncoder set it, and CloseConnection clears it;
	 * socketConnected overwrites it with the socket state. Both worker loops stop when it is
	 * false.
	 */
	public Boolean bConnected = false;
	/**
	 * Set once the name has been written; until then addChunk drops every chunk.
	 */
	Boolean mbFirstInitialPacketSent = false;
	/**
	 * Holds the line most recently read by readFromServer, which parseMessage also logs from.
	 */
	String mstrLastMessage;
	Boolean encoderRequested;
	/**
	 * Listener of the running OutputThreadRunnable, kept so that setDisplaySize can change the
	 * width and height in later frame headers.
	 */
	UpdateSizeChangeListener sizeChangeListener;
	/**
	 * The producer adds at the front and the writer takes from the back, so chunks leave in
	 * arrival order; takeLast blocks while the deque is empty.
	 */
	LinkedBlockingDeque<VideoChunk> bufferqueue = new LinkedBlockingDeque<>();
	interface UpdateSizeChangeListener{
		void isSizeChanged(Size size);
	}
	public ProjectionController.ProjectionSocketStatus projectionSocketStatus = ProjectionController.ProjectionSocketStatus.Invalid;

	/**
	 * Each call returns a new instance; nothing is cached.
	 */
	public static ScreenClientsocket getInstance(MainClass mainClass)
	{
		return new ScreenClientsocket(mainClass);
	}

	private ScreenClientsocket(MainClass mainclass)
	{
		this.mMainClass = mainclass;
	}

	/**
	 * Flushes before and after, so earlier buffered bytes go out first and this write is not left
	 * in the buffer; writeBytes keeps only the low byte of each char.
	 */
	private void writeData(DataOutputStream dos, String Data) throws IOException
	{
		dos.flush();
		dos.writeBytes(Data);
		dos.flush();
	}

	private void writeData(DataOutputStream dos, byte[] Data) throws IOException
	{
		dos.flush();
		dos.write(Data);
		dos.flush();
	}

		/**
		 * bConnected is cleared first so that both worker loops stop at their next check, even if
		 * a step below fails.
		 */
		public void CloseConnection()
    {
        /**
         * This function closes both socket and SSL socket. Additionally it also shares this state with mMainClass
         */
		bConnected = false;
		// Interrupting the writer breaks its blocking takeLast, so it returns without reporting a
		// disconnect.
		if (outputDataThread != null)
			outputDataThread.interrupt();
		mMainClass.displayCount = 0;
		try
		{
			// Uses the version from the last Connect, so it closes the same kind of socket that
			// was opened.
			if (srvrServerVersion >= 25)
			{
				if (sslSsocket != null)
                {
                    closeDumpFileStream();

					// Each close step has its own try, so a failure in one still lets the later
					// steps run.
					try{
						sslSsocket.shutdownInput();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					try{
						if(output != null)
							output.close();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					try{
						if(sslSsocket != null)
							sslSsocket.close();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					// Nulling sslSsocket makes socketConnected report false and lets a later
					// Connect start fresh.
					inputReaderThread = null;
					input = null;
					output = null;
					sslSsocket = null;
				}
			}
			else
			{   if(socket != null){

                    closeDumpFileStream();

					try{
						// The reader's readLine then sees end of stream, and because bConnected is
						// already false it returns without reporting a disconnect.
						socket.shutdownInput();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					try{
					if(output != null)
						output.close();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					try{
						if(socket != null)
							socket.close();
					}
					catch (Exception e){
						e.printStackTrace();
					}

					inputReaderThread = null;
			}
			}

			// The encoder listener is told only after the sockets are closed.
			if(mMainClass.getProjectionController().getEncoderEventListener() != null)
					mMainClass.getProjectionController().getEncoderEventListener().connectionClosed();

    	}
	catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void Connect(String strServerIPAddress, Boolean encoderRequested)
	{
		try
		{
			// The argument is always replaced: dummyDisplayHost wins if it is not empty, otherwise
			// mstrLocationIpForParticipant is used, and a non-empty override file beats both.
			String strServer = strServerIPAddress;
			if (!mMainClass.dummyDisplayHost.equals(""))
			strServer = mMainClass.dummyDisplayHost;
			else
			strServer = mMainClass.appVariable.mstrLocationIpForParticipant;

			// An override file on external storage can replace the server address
			String strReadMstrLocationIpForParticipant = Environment.getExternalStorageDirectory().getPath() + "/viajpegiptest.txt";
			File _aFile = new File(strReadMstrLocationIpForParticipant);
			if (_aFile.exists())
			{
				// The file text is used without trimming; only an empty file is ignored.
				String strReadIp = FileUtils.readFileToString(new File(strReadMstrLocationIpForParticipant), "UTF-8");
				if (!strReadIp.equals(""))
				{
				strServer = strReadIp;
				}
			}

			// A lookup failure lands in the UnknownHostException handler and leaves bConnected
			// false.
			InetAddress serverAddr = InetAddress.getByName(strServer);

			// Example: both projection APIs present and encoderSetting false gives 9994;
			// encoderSetting true, or either API missing, gives 9987.
			if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()){
				if(mMainClass.encoderSetting)
					displayport = NormalDisplayPort;
				else
					displayport = ProjectionDisplayPort;
			} else
				displayport = NormalDisplayPort;

			this.encoderRequested = encoderRequested;

			// A non-numeric version throws NumberFormatException, which the generic handler below
			// catches.
			srvrServerVersion = Integer.parseInt(LoginConnection.srvrServerAppVersion);
			if(srvrServerVersion >= 25)
			{
				SSLContext sc = SSLContext.getInstance(SSLSocketClient.SSLMode.TLSv1.toString(), "AndroidOpenSSL");
				// Null key and trust managers make the context use the platform defaults.
				sc.init(null, null, new SecureRandom());
				sslSsocket = (SSLSocket) sc.getSocketFactory().createSocket();
				sslSsocket.connect(new InetSocketAddress(serverAddr, displayport));
				// getSession completes the TLS handshake, and then the default hostname verifier
				// checks strServer against the certificate; on a mismatch the socket is closed and
				// the exception is caught below.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(strServer, sslSsocket.getSession()))
				{
					sslSsocket.close();
					sslSsocket = null;
					throw new SSLPeerUnverifiedException("Host name does not match the server certificate");
				}

				sslSsocket.setReuseAddress(false);
				input = new BufferedReader(new InputStreamReader(sslSsocket.getInputStream()), BUFFER_SIZE);
				output = new DataOutputStream(sslSsocket.getOutputStream());
			}
			else
			{
				socket = new Socket(serverAddr, displayport);
				socket.setReuseAddress(false);
				input = new BufferedReader(new InputStreamReader(socket.getInputStream()), BUFFER_SIZE);
				output = new DataOutputStream(socket.getOutputStream());
			}
			// Must be set before the reader starts, because its loop exits at once while
			// bConnected is false.
			bConnected = true;
			inputReaderThread = new Thread(new readFromServer());
			inputReaderThread.start();
			// write the name of the participant to server
			if(srvrServerVersion >= 26)
				writeNameToServerXml();
			else
				writeNameToServer();

			// Only now does addChunk accept chunks, so no video is queued ahead of the name
			// packet.
			mbFirstInitialPacketSent = true;
			// The writer thread exists only when both projection APIs are available and the caller
			// asked for the encoder.
			if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable() && this.encoderRequested) {

				OutputThreadRunnable outputThreadRunnable = new OutputThreadRunnable(mMainClass.projectionController.getDisplaySize());
				sizeChangeListener = outputThreadRunnable.getUpdateSizeChangeListener();
				outputDataThread = new Thread(outputThreadRunnable);
				outputDataThread.start();
			}
		}
		catch (UnknownHostException e)
		{
			// Each failure path only clears bConnected and logs the exception.
			bConnected = false;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			bConnected = false;
			e.printStackTrace();
		}
		catch (Exception eEx)
		{
			bConnected = false;
			eEx.printStackTrace();
		}
	}

	/**
	 * Runs under the queue lock; chunks that arrive before the first packet flag is set are
	 * discarded.
	 */
	public void addChunk(VideoChunk aChyunk) {
		synchronized (bufferqueue) {
			if(mbFirstInitialPacketSent)
				bufferqueue.addFirst(aChyunk);
		}
	}

	/**
	 * Clears the queue only when both projection APIs are available; otherwise queued chunks stay.
	 */
	public void clearVideoQueue(){

        if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable())
            if(bufferqueue != null && bufferqueue.size() > 0) bufferqueue.clear();

	}

	/**
	 * Writer thread body: for each chunk it blocks on the queue, then writes one header followed
	 * by the chunk bytes, while the socket is connected and bConnected holds.
	 */
	public class OutputThreadRunnable implements Runnable {

		Size displaySize;

        OutputThreadRunnable(Size displaySize){
			this.displaySize = displaySize;
		}

		/**
		 * Only replaces displaySize, so the change takes effect with the next frame header.
		 */
		UpdateSizeChangeListener sizeListener = new UpdateSizeChangeListener() {
			@Override
			public void isSizeChanged(Size size) {
				setDisplaySize(size);
			}
		};

		public UpdateSizeChangeListener getUpdateSizeChangeListener(){
			return sizeListener;
		}

		public void setDisplaySize(Size size){
			this.displaySize = size;
		}
		@Override
		public void run()
		{
			try
			{
					if(srvrServerVersion >= 25)
					{
						while (sslSsocket != null && sslSsocket.isConnected() && bConnected)
						{

							VideoChunk videoFrame = null;
							try {
								// Blocks until a chunk arrives; the interrupt from CloseConnection
								// ends the thread here.
								videoFrame = bufferqueue.takeLast();
							} catch (InterruptedException e) {
								return;
							}

							// When any of these checks fails, the chunk already taken is
							// discarded, not put back.
							if (mMainClass.mbDisplayMe && mMainClass.isStopWriteData() && sslSsocket.isConnected()) {

									if(videoFrame != null) {
										int videoLength = videoFrame.getData().length;

										String strRegister = "";

										// Version 26 framing is a 4-byte big-endian length, then
										// the header, then the video bytes. Example: a 1000-byte
										// chunk at 1280x720 gives
										// <scr><len>1000</len><wd>1280</wd><ht>720</ht><or>0</or><cmd>0</cmd></scr>,
										// which is 73 characters, so 73 is written first.
										if (Integer.parseInt(LoginConnection.srvrServerAppVersion) >= 26) {
											strRegister = registerDisplayDetails(videoLength, displaySize.getWidth(), displaySize.getHeight(), 0);
											output.writeInt(strRegister.length());
										}
										else{
											// Version 25 framing has no length prefix: the same
											// header without cmd is 61 bytes in the example above,
											// and packBytes pads it with 11 spaces to 72.
											strRegister = registerDisplayDetails(videoLength, displaySize.getWidth(), displaySize.getHeight());
											strRegister = packBytes(new StringBuilder(strRegister), BUFFER_LENGTH_SCREEN);
										}
										writeData(output, strRegister);
										//Write video stream
										writeData(output, videoFrame.getData());
									} }
						}
					}
					else
					{
						// Servers below version 25 always get the padded 72-byte header.
						while (socket != null && socket.isConnected() && bConnected)
						{
							VideoChunk videoFrame = null;
							try {
								videoFrame = bufferqueue.takeLast();
							} catch (InterruptedException e) {
								return;
							}

							if (mMainClass.mbDisplayMe && mMainClass.isStopWriteData() && socket.isConnected()) {

									if(videoFrame != null) {
										int videoLength = videoFrame.getData().length;
										String strRegister = registerDisplayDetails(videoLength, displaySize.getWidth(), displaySize.getHeight());
										strRegister = packBytes(new StringBuilder(strRegister), BUFFER_LENGTH_SCREEN);
										//Write the header
										writeData(output, strRegister);
										//Write the video stream
										writeData(output, videoFrame.getData());
									}
							}
						}
					}
					// the connection ended without an error
					return;

			}
			catch (NullPointerException npe)
			{
				// the socket or stream was released by CloseConnection
				if (!bConnected)
					return;
				npe.printStackTrace();
			}
			catch (SocketException se)
			{
				se.printStackTrace();
			}
			catch (IOException ioE)
			{
				ioE.printStackTrace();
			}

			// Reached only from the SocketException or IOException handlers, or from a
			// NullPointerException while still connected; a normal loop exit returns earlier.
			mMainClass.disconnectDisplayME();
			mMainClass.notifyObserver("FULL");
		}

	}


	// Header describing a frame: length, width, height and orientation
	public String registerDisplayDetails(int nlength, int nWidth, int nheight) {
		// Orientation is always written as 0.
		StringBuilder oStrBuff = new StringBuilder();
		oStrBuff.append("<scr>");// <scr>
		oStrBuff.append("<len>");
		oStrBuff.append(nlength);
		oStrBuff.append("</len>");//</len>

		oStrBuff.append("<wd>");
		oStrBuff.append(nWidth);
		oStrBuff.append("</wd>");//</wd>
		oStrBuff.append("<ht>");
		oStrBuff.append(nheight);
		oStrBuff.append("</ht>");//</ht>

		oStrBuff.append("<or>");
		oStrBuff.append(0);
		oStrBuff.append("</or>");//</or>
		oStrBuff.append("</scr>");

		return oStrBuff.toString();
	}

	// Same header with an added command field
	public String registerDisplayDetails(int nlength, int nWidth, int nheight, int CMD) {

		// The writer passes CMD 0 with each frame; writeH264FullScreenCmd passes 4 with zero
		// length, width and height.
		StringBuilder oStrBuff = new StringBuilder();
		oStrBuff.append("<scr>");// <scr>
		oStrBuff.append("<len>");
		oStrBuff.append(nlength);
		oStrBuff.append("</len>");//</len>

		oStrBuff.append("<wd>");
		oStrBuff.append(nWidth);
		oStrBuff.append("</wd>");//</wd>
		oStrBuff.append("<ht>");
		oStrBuff.append(nheight);
		oStrBuff.append("</ht>");//</ht>
		oStrBuff.append("<or>");
		oStrBuff.append(0);
		oStrBuff.append("</or>");//</or>
		oStrBuff.append("<cmd>");
		oStrBuff.append(CMD);
		oStrBuff.append("</cmd>");//</cmd>
		oStrBuff.append("</scr>");

		return oStrBuff.toString();
	}

	/**
	 * Appends one space per pass until the byte length in the default charset reaches
	 * nPacket_Size, and also changes the builder passed in. Longer input comes back unchanged, not
	 * truncated. Example: 61 bytes with size 72 gains 11 spaces.
	 */
	public String packBytes(StringBuilder strBuff_, int nPacket_Size)
	{
		byte[] strBuffer = null;

		//loop till length is less than required packet size
		do
		{
			strBuffer = strBuff_.toString().getBytes();

			if (strBuffer.length < nPacket_Size)
			{
				//add space to handle extra characters
				strBuff_.append(" ");
			}

		}
		while (strBuffer.length < nPacket_Size);

		return strBuff_.toString();
	}

	/**
	 * A null socket returns false and leaves bConnected as it was. Otherwise bConnected is
	 * refreshed: TLS checks only isConnected, while the plain path also requires that the socket
	 * is not closed.
	 */
	public Boolean socketConnected()
	{
		// this is checking the connection
		srvrServerVersion = Integer.parseInt(LoginConnection.srvrServerAppVersion);
		if (srvrServerVersion >= 25)
		{
			if (sslSsocket == null)
				return false;
			else
				bConnected = sslSsocket.isConnected();
		}
		else
		{
			if (socket == null)
				return false;
			else
				bConnected = socket.isConnected() && !socket.isClosed();
		}

		return bConnected;
	}


	/**
	 * Closes any earlier dump stream, then opens projectiondump.h264 in the external storage root;
	 * FileOutputStream truncates an existing file.
	 */
	public void creatDumpFile(){
		closeDumpFileStream();
		String str = Environment.getExternalStorageDirectory().getPath() + "/projectiondump.h264";
		File file = new File(str);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(file.exists()){
			try {
				dumpFileStream = new BufferedOutputStream(new FileOutputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Safe to call repeatedly: the field is nulled after closing.
	 */
	public void closeDumpFileStream(){
		try {
			if (dumpFileStream != null) {
                dumpFileStream.close();
                dumpFileStream = null;
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteDumpFile(){

	}

	/**
	 * Reader thread: reads newline-terminated lines until end of stream or until bConnected is
	 * cleared.
	 */
	public class readFromServer implements Runnable
	{

		public void run()
		{
			try
			{
                // readLine returns null when the server closes the stream or when CloseConnection
                // shuts the input down.
                while (bConnected && input!= null && (mstrLastMessage = input.readLine()) != null)
				{
					mstrLastMessage = mstrLastMessage.trim();

					new StringBuilder().append("readFromServer String ").append(mstrLastMessage).append(" length ").append(mstrLastMessage.length());

					// Lines that are blank after trimming are skipped.
					if( !mstrLastMessage.equals(""))
					parseMessage(mstrLastMessage);
				}
				// the stream ended because the connection was closed locally
				if (!bConnected)
					return;
			}
			catch (SocketException se)
			{
				se.printStackTrace();
			}
			catch (IOException ioE)
			{
				ioE.printStackTrace();
			}

			// Reached after an I/O error, or after the server ended the stream while bConnected
			// was still true.
			mMainClass.disconnectDisplayME();
            mMainClass.notifyObserver("FULL");
		}

		private void parseMessage(String receivedString_)
		{

			if (mMainClass.isLogVisible())
			{
				new StringBuilder().append("parseMessage").append(mstrLastMessage);
			}


				// Matching below uses contains on this cleaned text, so a marker can appear
				// anywhere in the line.
				String messageSource = CollabUtility.stripGarbage(receivedString_).toString().trim();


					if (mMainClass.isLogVisible())
					{
						new StringBuilder().append("final Value is ").append(messageSource);
					}

					// Checked first, so a line holding both 9| and a| is handled as a 9| line.
					if(messageSource.contains("9|")){
						/*
						9|-999|-999|-999
						*/
						if(messageSource.contains("7|Full Screen") || messageSource.contains("7|No Empty Space")){
							CloseConnection();
							String Message = CollabUtility.getResourceString(mMainClass.currentContext,R.string.GENERAL_PRESENTATION_STARTED_OR_NO_MORE_SPACE);
							mMainClass.toastLong(Message);
							mMainClass.notifyObserver("7|Full Screen");
							if(receivedString_.contains("7|No Empty Space")){
								mMainClass.toastLong(Message);
							}
							mMainClass.displayCount = 0;
                            if(mMainClass.isDNDFeatureEnabled) {
                                mMainClass.showDND = false;
                                mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                            }

							mMainClass.setPresenceNotPresenting();
							return;
						}

						int nSsNumber = -999;/*ScreenNumber*/
						int nMultiplex = -999;
						int nUserState = -999;
						// Example: 9|3|2|1 gives screen 3 and multiplex 2. Missing trailing fields
						// keep -999.
						String[] listParts = messageSource.split("\\|"); // The "\\" is necessary because regex metachars are used


						if (listParts.length >= 2)
							nSsNumber = Integer.parseInt(listParts[1]);
						if (listParts.length >= 3)
							nMultiplex = Integer.parseInt(listParts[2]);
						if (listParts.length >= 4)
							nUserState = Integer.parseInt(listParts[3]);

						mMainClass.ScreenNumberNew = "" + nSsNumber;
						mMainClass.displayCount = nMultiplex;
						// A multiplex below 2, including the -999 default, is NOTFULL, and the
						// user type decides whether DND is shown; example: multiplex 2 gives FULL.
						if (nMultiplex < 2)// fullScreenDisplay
						{
							mMainClass.fullScreenDisplay = false;
							mMainClass.setValue("NOTFULL");
                            switch (mMainClass.appVariable.userType){
                                case NONPRESENTATION:
                                case PRESENTATION_ADMIN:{
									mMainClass.showDND = true;
									mMainClass.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
									break;
                                }
								case PRESENTATION_USER:{
                                    mMainClass.showDND = false;
									mMainClass.notifyObserver(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName());
									break;
                                }
                            }
                            mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
						}
						else
						{
                            if(mMainClass.isDNDFeatureEnabled) {
                                mMainClass.showDND = false;
                                mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
                            }
							mMainClass.setValue("FULL");
						}

						// displayCount has just been set to the multiplex value.
						mMainClass.setPresencePresenting(mMainClass.displayCount);
						return;

					}
					else if(messageSource.contains("a|")){
						/*
						a|-999|-999
						*/
						int nSsNumber = -999;
						int nUserState = -999;
						// Here the first field is the display count. Example: a|2|0 sets
						// displayCount to 2, which gives FULL.
						String[] listParts = messageSource.split("\\|"); // The "\\" is necessary because regex metachars are used
						if (listParts.length >= 2)
							nSsNumber = Integer.parseInt(listParts[1]);
						if (listParts.length >= 3)
							nUserState = Integer.parseInt(listParts[2]);


						mMainClass.displayCount = nSsNumber;
						if (nSsNumber < 2)// fullScreenDisplay
						{
							mMainClass.setValue("NOTFULL");

							switch (mMainClass.appVariable.userType){
								case NONPRESENTATION:
								case PRESENTATION_ADMIN:{
									mMainClass.showDND = true;
									mMainClass.notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
									break;
								}
								case PRESENTATION_USER:{
									mMainClass.showDND = false;
									mMainClass.notifyObserver(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName());
									break;
								}
							}
							mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
						}
						else
						{
							if(mMainClass.isLogVisible()){
							}

							if(mMainClass.isDNDFeatureEnabled) {
								mMainClass.showDND = false;
								mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
							}
							mMainClass.setValue("FULL");
						}

						mMainClass.setPresencePresenting(mMainClass.displayCount);
						return;
					}
					else if((receivedString_.contains("7|Full Screen") || receivedString_.contains("7|No Empty Space")))
					{
						// Unlike the 9| path, this one clears showDND even when
						// isDNDFeatureEnabled is false, then falls through to mark the user as not
						// presenting.
						CloseConnection();
						String Message = CollabUtility.getResourceString(mMainClass.currentContext,R.string.GENERAL_PRESENTATION_STARTED_OR_NO_MORE_SPACE);
						mMainClass.toastLong(Message);
						mMainClass.notifyObserver("7|Full Screen");
						mMainClass.displayCount = 0;
						mMainClass.showDND = false;
						mMainClass.notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
					}
					else
						return;

					//set presnese after ackowldgement
					mMainClass.setPresenceNotPresenting();
		}
	}

	public Boolean getIsFirstDataWrittent() {
		return mbFirstInitialPacketSent;
	}

	/**
	 * Does nothing when no writer thread was started.
	 */
	public void setDisplaySize(Size size){
		new StringBuilder().append("Resetting Display size to ").append(size.toString());
		if(sizeChangeListener != null)
		sizeChangeListener.isSizeChanged(size);
	}

	public void startEncoderTask() {

		// Does nothing without both projection APIs or without an encoder listener.
		if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable() && mMainClass.getProjectionController().getEncoderEventListener()!= null) {
			mMainClass.getProjectionController().getEncoderEventListener().startEncoder();
		}
	}

	public void startEncoder(boolean flag) {

		// Only a true flag with both projection APIs opens a fresh dump file, sets bConnected and
		// the Started status, and then starts the encoder.
		if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable() && flag){
			this.encoderRequested = flag;
			creatDumpFile();
			bConnected = true;
			Size size = mMainClass.projectionController.getDisplaySize();
			projectionSocketStatus = ProjectionController.ProjectionSocketStatus.Started;

			startEncoderTask();

		}
	}



	/**
	 * Shared by creatDumpFile, writeToDumpFile and closeDumpFileStream; CloseConnection also
	 * closes it.
	 */
	OutputStream dumpFileStream = null;
	public void writeToDumpFile(byte[] databytes){

		// The file's existence only gates the write; the bytes go to the dump stream, not to this
		// file.
		String path =  Environment.getExternalStorageDirectory().getPath() + "/viaLog.txt";
		File file = new File(path);
		if(file.exists()) {
			if (dumpFileStream != null) {
				try {
					dumpFileStream.write(databytes);
					dumpFileStream.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public void writeH264FullScreenCmd() {
		// Uses the version 26 framing: a 4-byte length, then a header with cmd 4 and zero length
		// and size; output must not be null.
		String strRegisterFullScreen = registerDisplayDetails(0, 0, 0, 4);

		try {
			output.writeInt(strRegisterFullScreen.length());
			writeData(output,strRegisterFullScreen);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeImgCommandToServer(String strSources) {

		if (mMainClass.isLogVisible()) {
			new StringBuilder().append("writeImgLengthToServer ").append("IMGC-0004");
		}

		byte[] StringLength = null;
		// Sends the 9 bytes of IMGC-0004; the array is exactly the length of the text.
		int nStrSrcRequiredSpace = 9;
		byte[] messages = "IMGC-0004".getBytes();
		StringLength = new byte[nStrSrcRequiredSpace];

		for (int i = 0; i < messages.length; i++) {
			StringLength[i] = messages[i];
		}

		writeImgToServer(StringLength);
	}

	public void writeImgLengthToServer(int nLength) {

		String strSources = "IMGS-" + String.valueOf(nLength);

		if (mMainClass.isLogVisible()) {
			new StringBuilder().append("writeImgLengthToServer ").append(strSources);
		}

		byte[] StringLength = null;
		// The text is followed by zero bytes up to 16. Example: 20480 gives IMGS-20480, 10 bytes
		// plus 6 zeros. An int prints at most 11 characters, so the text never passes 16 bytes.
		int nStrSrcRequiredSpace = 16;
		byte[] messages = strSources.getBytes();
		StringLength = new byte[nStrSrcRequiredSpace];

		for (int i = 0; i < messages.length; i++) {
			StringLength[i] = messages[i];
		}

		writeImgToServer(StringLength);
	}

	/**
	 * Writes only when socketConnected holds; any write or flush failure disconnects the display
	 * and notifies FULL.
	 */
	public void writeImgToServer(byte[] imgToSend) {
		boolean flag = false;
		try {
			if (imgToSend != null && socketConnected()) {
				{
					try {
						output.write(imgToSend);
					} catch (IOException e) {
						e.printStackTrace();
						mMainClass.disconnectDisplayME();
                        mMainClass.notifyObserver("FULL");
					}
					try {
						if (output != null) {
							if (socketConnected()) {
								output.flush();
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
						mMainClass.disconnectDisplayME();
                        mMainClass.notifyObserver("FULL");
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = socketConnected();
			mMainClass.disconnectDisplayME();
            mMainClass.notifyObserver("FULL");

		}
	}

	public void writeNameToServer()
	{
		String strNickname = "";
		String strReplyTosend = "";
		try
		{
			// Target width of the name field in the version 25 and older name packet, which has no
			// length prefix.
			int StringLength = mMainClass.currentContext.getResources().getInteger(R.integer.LOGIN_USERNAME_INPUT_LENGHT);

			strNickname = mMainClass.appVariable.mstrNickName;
			strNickname = strNickname.trim();

			if (strNickname != null)
			{
				if (output != null)
				{
					// Each UTF-8 byte becomes one char, so length counts bytes and writeBytes
					// later sends the UTF-8 bytes unchanged.
					strNickname = new String(strNickname.getBytes("UTF-8"), "ISO-8859-1");

					int strLength = strNickname.length();

					// Over 25 bytes the name is cut to 24 and not padded. Otherwise it is padded
					// with spaces up to the resource length; example: Ann with a length of 25 gets
					// 22 spaces.
					if (strLength > 25)
					{
						strNickname = strNickname.substring(0, 24);

						if (mMainClass.isLogVisible())
						{
							new StringBuilder().append("STRLENGTHSTRLENGTH ").append(strNickname);
						}

						strLength = strNickname.length();

					}
					else
					{
						int nStrLen = strNickname.length();
						int nDiff = StringLength - strLength;

						if (nStrLen > StringLength)
						{
						}
						else
						{
							for (int j = 0; j < nDiff; j++)
							{
								strNickname = strNickname + " ";
							}
						}

						strLength = strNickname.length();
					}

					strReplyTosend = strNickname;

					output.writeBytes(strReplyTosend);
					output.flush();
				}
			}
		}
		catch (Exception eEx)
		{
			eEx.printStackTrace();
		}

	}


	/**
	 * The name is inserted as given, without escaping.
	 */
	public String sendUserName(String Username){
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		sb.append("<name>");
		sb.append(Username);
		sb.append("</name>");
		sb.append("</xml>");
		return sb.toString();
	}
	/**
	 * Version 26 and up name packet: a 4-byte length, then the XML bytes. Example: Ann gives
	 * <xml><name>Ann</name></xml>, 27 bytes.
	 */
	public void writeNameToServerXml()
	{
		String strNickname = "";
		try
		{
			strNickname = mMainClass.appVariable.mstrNickName;
			strNickname = strNickname.trim();
			strNickname = sendUserName(strNickname);
			// Re-encoding makes the written length count UTF-8 bytes, not chars.
			strNickname = new String(strNickname.getBytes("UTF-8"), "ISO-8859-1");
			output.writeInt(strNickname.length());
			output.flush();
			output.writeBytes(strNickname);
			output.flush();
		}
		catch (Exception eEx)
		{
			eEx.printStackTrace();
		}

	}
}
