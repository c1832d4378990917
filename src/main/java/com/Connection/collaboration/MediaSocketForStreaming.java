/*
 * Streams a local file over a plain TCP socket in answer to text commands read from the same
 * socket. connect opens the socket and starts a reader thread that parses SIZE, REST, RETR and
 * ABOR messages. SIZE opens a file inside the app's store folder and replies with its length, REST
 * records a byte offset, and RETR restarts an AsyncFileStreaming task on the shared pool that
 * skips to that offset and writes raw chunks followed by "EOF". The reader thread and the
 * streaming task share the file stream, offset and size fields, and both write through the same
 * instance lock.
 */
package com.Connection.collaboration;

import android.os.AsyncTask;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class MediaSocketForStreaming {

	private static String Tag = "MediaSocketForStreaming";
	private Socket socketForMedia;
	
	private String serverIp;
	/**
	 * port number for connection
	 */
	private int port = 9955;
	
	private BufferedReader inputbufferedReader;
	
	private DataOutputStream dataOutputStream;
	
	private boolean bConnected;
	public Thread inputReaderThread;
	
	private static final int BUFFER_SIZE = 5048;
	String filePath;
	File currentFile;
	FileInputStream fileInputStream = null;
	/**
	 * Length of the file named by the last SIZE command; the streaming task compares its byte
	 * count against it to decide when to send "EOF".
	 */
	long fileSize = 0;
	/**
	 * Offset set by REST and reset to 0 by SIZE; the next streaming task skips this many bytes
	 * before sending.
	 */
	long bytePosition = 0;
	/**
	 * Most recently started task; the reader thread stops it through setInProgress(false) before
	 * SIZE, REST, RETR or ABOR acts.
	 */
	AsyncFileStreaming streamingTask;
	
	public MediaSocketForStreaming()
	{
		MainClass.getMainObj();
	}
	
	/**
	 * One upload pass; a new object is made for each RETR, so bytesStreamed always starts at 0,
	 * and the loop stops when inProgress is cleared from another thread.
	 */
	public class AsyncFileStreaming extends AsyncTask<Void, Void, Void>
	{
		
		volatile boolean inProgress = false;
		byte buffer[] = new byte[4096];
		long bytesStreamed = 0;
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			inProgress = false;
			// Clears the field only if it still points to this task, so a newer task started by a
			// later RETR is kept.
			if(streamingTask == this)
				streamingTask = null;
		}
		
		public boolean isInProgress()
		{
			return inProgress;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			inProgress = false;
			if(streamingTask == this)
				streamingTask = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		public void setInProgress(boolean inProgress) {
			this.inProgress = inProgress;
			new StringBuilder().append(" Value of inProgress ").append(this.inProgress);
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			inProgress = true;
			try
			{
				new StringBuilder().append(" Value of  inProgress ").append(  inProgress);
				// The offset counts as already sent: with fileSize 10000 and bytePosition 6000,
				// bytesStreamed becomes 6000 before any read.
				if(bytePosition > 0 && fileInputStream != null)
				{
					fileInputStream.skip(bytePosition);
					bytesStreamed += bytePosition;
					new StringBuilder().append(" after Seek value  ").append(  bytePosition);
					new StringBuilder().append(" total file Size ").append(  fileSize);
				}

				// A resume offset equal to the file size means nothing is left to send, so only
				// the end marker goes out.
				if(bytesStreamed  == fileSize)
				{
					writeSocket("EOF");
					return null;
				}
				
				while (  inProgress && bConnected)
                {
                    if(fileInputStream == null  || dataOutputStream == null)
                    	break;
					
					if(fileSize <= 0)
						break;
					
					// Reads at most 4096 bytes, fewer only when the whole file is smaller than the
					// buffer.
					int rename = (int) Math.min(buffer.length,fileSize);
                    int readBytesCount = fileInputStream.read(buffer,0,rename);
                    // end of file reached
                    if(readBytesCount < 0)
                    	break;
					
                    dataOutputStream.flush();
                    // Locks on the outer instance, which is also the lock of the synchronized
                    // writeSocket, so a chunk and a text reply never interleave on the stream.
                    synchronized (MediaSocketForStreaming.this) {
                        dataOutputStream.write(buffer, 0, readBytesCount);
                    }
                	bytesStreamed += readBytesCount;
					
                    dataOutputStream.flush();
                }
				
				// Continuing the example, 6000 plus a 4000-byte read gives 10000, the next read
				// returns -1, and "EOF" is written; a loop stopped early by setInProgress(false)
				// leaves the count short and sends no marker.
				if(bytesStreamed  == fileSize)
				{
					writeSocket("EOF");
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * starting the streaming Task
	 */
	private void streamDataTosocket() {
		streamingTask = null;
		streamingTask = new AsyncFileStreaming();
		streamingTask.executeOnExecutor(CollabUtility.getThreadPoolExecutor(), new Void[] {});
	}
	
	/**
	 * Writing to Multimedia Output Socket
	 * @param text
	 */
	private synchronized void writeSocket(String text)
	{
		byte[] temp_buf;
		try {
			temp_buf = new String(text.getBytes(), "UTF-8").getBytes();
		} catch (UnsupportedEncodingException e) {
			try {
				dataOutputStream.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return;
		}

		try {
			dataOutputStream.write(temp_buf, 0, temp_buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Close the connection
	 */
	public void close()
	{
		bConnected = false;
		if(streamingTask != null)
			streamingTask.setInProgress(false);
		if(fileInputStream != null)
		{
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileInputStream = null;
		}
		if(socketForMedia == null)
			return ;
		try {
			socketForMedia.shutdownInput();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(inputbufferedReader != null)
		{
			try {
				inputbufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			socketForMedia.shutdownOutput();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(dataOutputStream != null)
		{
			try {
				dataOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if( socketForMedia != null)
		{
			try {
				socketForMedia.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		inputReaderThread = null;
		inputbufferedReader = null;
		dataOutputStream= null;
		socketForMedia = null;
		bConnected = false;
		
	}
	
	/**
	 * reading Thread
	 *
	 */
	public class readFromServerForMultimedia implements Runnable
	{

		@Override
		public void run() {
			int BUFFER_SIZE = 8192;
			char[] buffer_read = new char[BUFFER_SIZE];
			int readCount = -1;
			String recvdData=  "" ;
			new StringBuilder().append("readFromServerForMultimedia start  isConnected ").append(  socketConnected());
			while(bConnected && socketForMedia != null 
					&& socketForMedia.isConnected() && inputbufferedReader != null)
			{
			try{
				StringBuilder builder = new StringBuilder();
				
					if(inputbufferedReader != null)
				{
					readCount = inputbufferedReader.read(buffer_read);
					if( readCount != -1)
					{
						builder.append(buffer_read, 0, readCount);
					}
					else
						break;
				}
				
				
								if(!bConnected)
				{
					
					break;
				}

				
					recvdData = builder.toString();
					StringBuilder builderResult= new StringBuilder();
					// Pieces between CRLF pairs are trimmed and joined, so several short lines
					// arriving in one read merge into one command string.
					String[] splitterResult = recvdData.split("\r\n");
					for (int i = 0; i < splitterResult.length; i++) 
					{
						builderResult.append(splitterResult[i].trim());
					}
					recvdData = builderResult.toString();
					
					if(recvdData.trim().equals(""))
						continue;
					recvdData = recvdData.trim();
					// The last character of the joined text is dropped before matching.
					String finalResult = recvdData.substring(0,recvdData.length() - 1);
					new StringBuilder().append("").append( "FINALRESULT ").append(  finalResult);
				
				
					// Checks go by substring in this order, so a message containing "SIZE" is
					// handled as SIZE even if it also holds another keyword.
					if(finalResult.contains("SIZE"))
					{
						bytePosition = 0;
						
						// stopping the file streaming if inProgress
						if(fileInputStream != null)
						{
							fileInputStream.close();
							fileInputStream = null;
						}
						if(streamingTask != null  && streamingTask.isInProgress())
						streamingTask.setInProgress(false);
						
						// Skips the four letters and one separator, so "SIZE-/x/y.mp4" yields the
						// path "/x/y.mp4".
						currentFile = new File(finalResult.substring(5,finalResult.length()));
                        filePath = finalResult.substring(5,finalResult.length());
                        // Only a file inside the app's store folder is opened; any other path is
                        // answered as a file that is not there.
                        if (!currentFile.getCanonicalPath().startsWith(MainClass.getMainObj().createInternalPathForStoreFile().getCanonicalPath() + File.separator)) {
                            currentFile = null;
                            continue;
                        }
                        
                        try {
                            fileInputStream = new FileInputStream(currentFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        
                        fileSize = CollabUtility.getFileSize(finalResult.substring(5,finalResult.length()));
                        // Only a non-empty file is answered; a size of 2048 gives
                        // "SIZE-2048|ESIZE\r\n".
                        if(fileSize > 0)
                        {
                        	String sizeTosend = "SIZE-" + fileSize + "|ESIZE\r\n";
                        	new StringBuilder().append("SizeTosend ").append(  sizeTosend);
                        	writeDataOnMultimediaSocket(sizeTosend);
                        }
					}
					else if(finalResult.contains("REST"))
					{
						
						if(streamingTask != null  && streamingTask.isInProgress())
						streamingTask.setInProgress(false);
						
						// "REST-1024@extra" is cut at "@" to "REST-1024", and the part after "-"
						// gives an offset of 1024; without "@" the text after the first "-" is
						// used directly.
						if(finalResult.contains("@"))
						{
							String splitter = finalResult.split("@")[0];
							String[] values = splitter.split("-");
							String value = values[1];
							bytePosition = Long.parseLong(value); 
						}
						else
						{
							String[] tempPos = finalResult.split("-");
							String bytePositionS  = tempPos[1]; 
							bytePosition = Long.parseLong(bytePositionS);
							new StringBuilder().append(" Value of byteProgress- ").append(  bytePosition);
						}
					}
					else if(finalResult.contains("RETR"))
					{
						// Waits on the stopped task with get() so its last write finishes before
						// "RETR" and the new task's data are written.
						AsyncFileStreaming runningTask = streamingTask;
						if(runningTask != null)
						{
							runningTask.setInProgress(false);
							try {
								runningTask.get();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						writeSocket("RETR");
						if(fileInputStream != null)
						{
							fileInputStream.close();
							fileInputStream = null;
						}
						// The file is reopened from its start; the new task then skips
						// bytePosition itself.
						if(fileInputStream == null)
						{
						    try {
		                            fileInputStream = new FileInputStream(currentFile);
		                    } catch (FileNotFoundException e) {
		                            e.printStackTrace();
		                    }
						}
						
						streamDataTosocket();
						
					}
					else if(finalResult.contains("ABOR"))
					{
						if(streamingTask != null && streamingTask.isInProgress())
						{
							streamingTask.setInProgress(false);
							streamingTask = null;
						}
						if(fileInputStream != null)
						{
                            fileInputStream.close();
                            fileInputStream = null;
                        }
						// Blocks this reader thread for five seconds before echoing ABOR, so
						// commands arriving meanwhile wait.
						Thread.sleep(5000);
						writeDataOnMultimediaSocket("ABOR");
						
					}
				}catch(SocketTimeoutException e)
				{
				e.printStackTrace();
						// keep reading only while the socket is still usable
						if(!(bConnected && socketForMedia != null && socketForMedia.isConnected()))
						{
							break;
						}
				}
				catch(SocketException e)
				{
					e.printStackTrace();
					break;
				}
				catch (IOException e) {
					
					e.printStackTrace();
				
					break;
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	
	/**
	 * Creating media Socket for streaming
	 * @param ipAddress
	 * @throws IOException
	 */
	public void connect(String ipAddress) throws IOException {
		
		InetAddress serverAddr = InetAddress.getByName(ipAddress);
		socketForMedia = new Socket(serverAddr, port);
		socketForMedia.setReuseAddress(false);
		inputbufferedReader = new BufferedReader(new InputStreamReader(socketForMedia.getInputStream()));
		dataOutputStream  = new DataOutputStream(socketForMedia.getOutputStream());
		// bConnected must be true before the thread starts, or its loop condition fails at once
		// and the thread exits.
		bConnected = true;
		inputReaderThread = new Thread(new readFromServerForMultimedia());
		inputReaderThread.start();
	}


	/**
	 * Checking socket is connected
	 * @return
	 */
	public Boolean socketConnected() {
		
		if(socketForMedia == null)
			return false;
		// Also refreshes bConnected from the socket as a side effect.
		bConnected = socketForMedia.isConnected();
		return socketForMedia.isConnected();
	}
	
	/**
	 * Writing on MultimediaSocket
	 * @param dataToWrite
	 */
	 public void writeDataOnMultimediaSocket(final String dataToWrite)
	 {
		// Sends only between connect and close, when both streams exist; the write runs on its own
		// thread so the caller, including the reader thread, does not block on the socket.
		if(dataOutputStream != null && inputbufferedReader != null){
			System.gc();
			Thread thread = new Thread()
			{
			@Override
			public void run() {
			writeSocket(dataToWrite);
			}
			};
			thread.start();
			}
	 }

}
