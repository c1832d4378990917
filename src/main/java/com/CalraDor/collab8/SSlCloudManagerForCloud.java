/*
 * Fetches a cloud file listing, a file size or a file's bytes from the gateway over a TLS socket
 * on port 5555, one request per connection. Each constructor builds an SSLSocketClient and
 * connects at once; the isConnected callback starts session validation, and the validation
 * callback opens the streams and sends one command picked from MainClass flags. run, executed on
 * its own thread once those streams exist, reads the reply. A listing is parsed into MainClass's
 * shared lists, and a requested download is copied into the drive folder with progress sent to a
 * FileDownloadProgressListener. run always ends by closing the connection.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore.Images;

import com.Welnonex.collaboration.CloudFileListFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass.EXT_EVENT;
import com.CalraDor.collab8.MainClass.OSType;
import com.CalraDor.collab8.Pojo.CloudFileListInformation;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import src.com.VncGateway.sslconnection.SSLSocketClient;
import src.com.VncGateway.sslconnection.SSLSocketClient.IOBuffers;
import src.com.VncGateway.sslconnection.SSLSocketClient.SSLClientStatusListener;
import src.com.VncGateway.sslconnection.SSLSocketClient.SSLMode;

public class SSlCloudManagerForCloud implements Runnable {
	/**
	 * Callbacks for a file download; after a copy error run calls downloadFailedWithError and then
	 * downloadFinished as well.
	 */
	public interface FileDownloadProgressListener {
		void downloadProgress(long downloadedBytes, long totalBytes);
		void downloadFailedWithError(Exception e);
		void downloadFinished();
	}
	
	/**
	 * Replaces the listener the file constructor takes from main.asyncTaskCloudFileDownload; a
	 * null listener turns progress reporting off.
	 */
	public void setListener(FileDownloadProgressListener listener) {
		this.listener = listener;
	}

	private static final int PORT = 5555;
	
	private static final String Tag = "SSlCloudManager";

	/**
	 * Set when run truncates the target file; closeConnection closes it again if set.
	 */
	private OutputStream fileOutputStream;

	private boolean isRunning = false;

	private volatile boolean done = false;
	
	private SSLSocketClient sslSocketClient;

	/**
	 * Empty for the folder constructor; otherwise the name sent with Download and SIZE and written
	 * under drivefolder.
	 */
	String fileName = "";
	
	private InputStream inputStream;
	
	private File drivefolder;
	
	private LoginListener loginListener;
	
	/**
	 * Filled from a "SIZE|n" reply by getCloudFileListData.
	 */
	private int fileSize;
	
	private MainClass main;

	/**
	 * Null until the validation callback runs, and writeSocket skips writing while it is null.
	 */
	DataOutputStream outStream;

	/**
	 * Sent as P1 of GetFileList when MainClass.chkForCloudListFolder is set.
	 */
	String folderPath;
	CloudFileListInformation currentFileInfo;

	public interface FileSocketValidationListener {
		void isValidate(int status, SSlCloudManagerForCloud sslSocketClient);
	}

	/**
	 * Calls arrive in order: isConnected(true) triggers validateSession, whose outcome comes back
	 * through validation; only a true result opens streams and sends a request.
	 */
	private SSLClientStatusListener sslClientStatusListner = new SSLClientStatusListener() {

		@Override
		public void validation(Boolean isValidate) {
			if (isValidate) {
				try {
					// A null IOBuffers is handled like an IOException: the listener is
					// unregistered, showFailToConnect is set and the network timeout toast is
					// shown.
					IOBuffers ioBuffers=sslSocketClient.startReadWrite();
					if(ioBuffers!=null)
					{
					outStream = ioBuffers.getOutStream();
					// run reads everything, listing text and file bytes alike, through this 10 KB
					// buffered stream.
					inputStream = new BufferedInputStream(ioBuffers.getInputStream(), 10 * 1024);
					
					if (sslSocketClient != null) {
						// The first set flag wins, checked in this order; with no flag set the
						// SIZE command for fileName is sent, and getCloudFileListData stores its
						// "SIZE|n" reply. Example: chkForCloudFileList and
						// chkForDownloadCloudFileList both true sends only GetFileList with an
						// empty P1.
						if (main.chkForCloudFileList) {
							writeSocketForCloud(main.appVariable.user_Nick_Name, "", "GetFileList",
									"", "", "", "", "");
						} else if (main.chkForDownloadCloudFileList) {
							writeSocketForCloud(main.appVariable.user_Nick_Name, "", "Download",
									fileName, "", "", "", "");
						} else if (MainClass.chkForCloudListFolder) {
							writeSocketForCloud(main.appVariable.user_Nick_Name, "", "GetFileList",
									folderPath, "", "", "", "");
						} else {
							writeSocketForCloud(main.appVariable.user_Nick_Name, "",
									"SIZE", getFilename(), "", "", "", "");
						}
					}
					}
					else{
						sslSocketClient.unregisterListener();
						main.showFailToConnect=true;
						CollabUtility.showThreadFreeToastLong(main.currentContext,
								CollabUtility.getResourceString(main.currentContext,
										R.string.GENERAL_NETWORK_TIMEOUT));
					}
				} catch (IOException e) {
					sslSocketClient.unregisterListener();
					main.showFailToConnect=true;
					CollabUtility.showThreadFreeToastLong(main.currentContext,
							CollabUtility.getResourceString(main.currentContext,
									R.string.GENERAL_NETWORK_TIMEOUT));
					e.printStackTrace();	
				}
			}			
		}

		@Override
		public void isConnected(Boolean connected) {
			if(connected) {
				sslSocketClient.validateSession();
			}
		}

		@Override
		public void disconnected() {

			
		}
	};

	/**
	 * Returns true for a "SIZE|n" reply that has a field after the bar, or for a "StartFileList|"
	 * reply, and false otherwise; both tests use contains, so the marker may sit anywhere in data.
	 * Example: "SIZE|2048" splits into "SIZE" and "2048" and stores 2048 as fileSize; a
	 * non-numeric field throws NumberFormatException into run's catch.
	 */
	private boolean getCloudFileListData(String data) {

		main.chkForCloudFileList = false;
		System.out.println(data);
		if (data.contains("SIZE|")) {
			final String temp[] = data.split("\\|");
				if (temp.length >= 2) {
					setSize(Integer.parseInt(temp[1]));
					return true;
				}		
				else	
					return false;
		} else if (data.contains("StartFileList|")) {
				main.cloudFileListInformationArrayList.clear();
				main.tempCloudFileListInformationArrayList.clear();
				// Only the text between the first and second '|' is parsed, so the listing markup
				// must contain no '|'. Example: "StartFileList|<files>…</files>|EndFileList"
				// yields "<files>…</files>".
				String response = data.split(Pattern.quote("|"))[1];
				Element e1 = main.getDomElement(response);
				
				NodeList nl = e1.getElementsByTagName("file");

				currentFileInfo = new CloudFileListInformation();
				
				  for (int i = 0; i < nl.getLength(); i++) { Element e = (Element)
					  nl.item(i);
					  
					  // The "." and ".." folder entries are skipped.
					  if (main.getValue(e,"type").equals("Folder") && main.getValue(e,"name").equals(".")) {
					  
					  } 
					  else if (main.getValue(e,"type").equals("Folder") && main.getValue(e,"name").equals("..")) {
					  
				} else { 
					String size = main.getValue(e, "size"); 
					String notFolder = "" + !main.getValue(e, "type").equals("Folder"); 
					String zeroSize = "" + main.getValue(e, "size").equals("0"); 
					// Entries whose type equals the PHP or JS extension value are skipped; of the
					// rest, folders are always kept and files only when size is not the string
					// "0", so a file with size "00" is still kept.
					if (main.getValue(e,"type").equals(EXT_EVENT.ExtensionPhp.getValue()) || 
							main.getValue(e,"type").equals(EXT_EVENT.ExtensionJs.getValue())) {
						
					} else if (main.getValue(e, "type").equals("Folder") || !main.getValue(e, "size").equals("0") ){

						currentFileInfo = new CloudFileListInformation(main.getValue(e, "name"), main.getValue(e, "type"),
								main.getValue(e, "size"), main.getValue(e, "path"), false);

						currentFileInfo.setDir(main.getValue(e, "type").equals("Folder") ? true : false);
						
						main.tempCloudFileListInformationArrayList.add(currentFileInfo);

					}
				}
				  }
				 
			
			// The list is published only when the cloud list fragment is current and something was
			// parsed; the copy into cloudFileListInformationArrayList happens later, on the UI
			// thread.
			if (main.currentFragment instanceof CloudFileListFragment && main.tempCloudFileListInformationArrayList.size()>0) {
				((Activity) main.currentContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Store the temp cloud arraylist in main class cloud array list; an answer that came
						// just before (the Cloud tile's first folder) is replaced, not listed twice.
						main.cloudFileListInformationArrayList.clear();
						main.cloudFileListInformationArrayList.addAll(main.tempCloudFileListInformationArrayList);
						//Updating the cloud file list...
						main.notifyObserver("UPDATECLOUDFILELIST");
						main.notifyObserver("HIDESHOWDIAL");
					}
				});
			}
			// Both request flags are reset, so a later connection's validation callback no longer
			// sends a listing request unless they are set again.
			main.chkForCloudFileList = false;
			MainClass.chkForCloudListFolder=false;
			//if arraylist size of cloud file is zero..
			if(main.tempCloudFileListInformationArrayList.size()==0){
				
				((Activity) main.currentContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reached when every entry was filtered out or the listing had none: a
						// toast tells the user, and the dialog and list observers are still
						// notified.
						CollabUtility.showToastLong(main.currentContext,
								CollabUtility.getResourceString(main.currentContext,
										R.string.CLOUDFILELIST_ITME_SIZE_LIST));
						main.notifyObserver("HIDESHOWDIAL");
						main.notifyObserver("UPDATECLOUDFILELIST");	
					}
				});
			}
			main.setUIChanged(true);
			return true;
		}
		return false;
	}

	/**
	 * Acts only while the client is connected; otherwise nothing is closed and the fields keep
	 * their values. Each step has its own try so one failing close does not skip the rest, and the
	 * final nulling makes isConnected and isSecured return false.
	 */
	public void closeConnection() {
		
		
				if (sslSocketClient != null
						&& sslSocketClient.isConnected()) {
					try {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						try {
							sslSocketClient.shutdownInput();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							sslSocketClient.shutdownOutput();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							sslSocketClient.setSoTimeout(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							sslSocketClient.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (outStream != null) {
								outStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						inputStream = null;
						sslSocketClient = null;
						outStream = null;
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	}

	/**
	 * The status listener is set before connecting so the isConnected and validation callbacks
	 * reach it; an already connected client is not reconnected. Host and I/O errors set
	 * showFailToConnect and show the timeout toast, key and algorithm errors show the
	 * not-authorised toast without that flag, and a provider error only unregisters.
	 */
	public void connectSSLClientForCloud(String ip , SSLMode sSLMode) {
		sslSocketClient.setSSLClientStatusListner(sslClientStatusListner);
		try {
			if (!sslSocketClient.isConnected())
				sslSocketClient.connect(ip, PORT, sSLMode);
		} catch (UnknownHostException e) {
			 sslSocketClient.unregisterListener();
			main.showFailToConnect=true;
			CollabUtility.showThreadFreeToastLong(main.currentContext,
					CollabUtility.getResourceString(main.currentContext,
							R.string.GENERAL_NETWORK_TIMEOUT));
			e.printStackTrace();
		} catch (IOException e) {
			 sslSocketClient.unregisterListener();
			main.showFailToConnect=true;
			CollabUtility.showThreadFreeToastLong(main.currentContext,
					CollabUtility.getResourceString(main.currentContext,
							R.string.GENERAL_NETWORK_TIMEOUT));
			e.printStackTrace();
		} catch (KeyManagementException e) {
			 sslSocketClient.unregisterListener();
			CollabUtility.showThreadFreeToastLong(main.currentContext,
					CollabUtility.getResourceString(main.currentContext,
							R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			 sslSocketClient.unregisterListener();
			CollabUtility.showThreadFreeToastLong(main.currentContext,
					CollabUtility.getResourceString(main.currentContext,
							R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			 sslSocketClient.unregisterListener();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both constructors call this first because the file constructor builds the local path from
	 * drivefolder and uses main before assigning it again.
	 */
	public void createParentFolder() {
		main = MainClass.getMainObj();
		drivefolder = main.createInternalPathForStoreFile();
	}

	private FileDownloadProgressListener listener;

	private long totalBytes;

	/**
	 * Folder listing request: fileName stays empty and totalBytes stays 0. The connection starts
	 * here, so callbacks and the request can happen before the caller starts run on a thread.
	 */
	public SSlCloudManagerForCloud(String folderPath) {
		createParentFolder();
		this.folderPath = folderPath;
		main = MainClass.getMainObj();
		sslSocketClient = new SSLSocketClient();
		connectSSLClientForCloud(main.appVariable.mstrLocationIp, SSLMode.TLSv1_2);
	}

	/**
	 * File request: the local path is registered for highlighting before any byte arrives, and
	 * totalSize must parse as a long or the constructor throws NumberFormatException. A totalSize
	 * of "0" lets run replace it with inputStream.available().
	 */
	public SSlCloudManagerForCloud(String fileName, String totalSize) {
		createParentFolder();
		this.fileName = fileName;
		File file = new File(drivefolder + "/" + this.fileName);
		main.addPathForHighlight(file.getAbsolutePath());
		main = MainClass.getMainObj();
		listener = main.asyncTaskCloudFileDownload;
		totalBytes = Long.parseLong(totalSize);
		sslSocketClient = new SSLSocketClient();
		connectSSLClientForCloud(main.appVariable.mstrLocationIp, SSLMode.TLSv1_2);
	}
	
	

	public String getFilename() {
		return this.fileName;
	}
	
	public int getSize() {
		return this.fileSize;
	}
	
	/**
	 * Returns false once closeConnection has cleared the client.
	 */
	public Boolean isConnected() {
		if(this.sslSocketClient!=null)
		return this.sslSocketClient.isConnected();
		else
			return false;
	}
	
	public Boolean isSecured() {
		if(this.sslSocketClient!=null)
		return this.sslSocketClient.isSecured();
		else
			return false;	
		
	}

	public void registerLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * Two phases on one connection: a listing phase while the shared list is empty, then a
	 * download phase that copies at most one file. An exception escaping either phase is printed,
	 * and the connection is closed either way.
	 */
	@Override
	public void run() {

		try {

			StringBuilder sb = new StringBuilder();
			int character = 0;
			String data = null;
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			// Skipped once a listing has filled cloudFileListInformationArrayList, so a download
			// connection made after a listing goes straight to the download loop.
			if (main.cloudFileListInformationArrayList.size() == 0) {
				// && binds tighter than ||, so the loop runs while logged in, connected, secured
				// and chkForCloudListFolder are all true, or while chkForCloudFileList is true
				// regardless of the connection. It stops at end of stream or once the text read so
				// far contains "EndFileList"; if the loop never runs, data stays null and the
				// NullPointerException from getCloudFileListData is caught below.
				while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected()
						&& sslSocketClient.isSecured() && MainClass.chkForCloudListFolder
						|| main.chkForCloudFileList) {
					character = in.read();
					if (character != -1) {
						sb.append((char) character);
					} else {
						break;
					}

					data = sb.toString();
					if (data.contains("EndFileList")) {
						break;
					}
				}
				getCloudFileListData(data);
			}

			while (main.isLoggedIn() && sslSocketClient!=null) {
				if (!sslSocketClient.isConnected() || !sslSocketClient.isSecured() || !MainClass.running)
					break;
				
				// When no size was given, the bytes readable without blocking at this moment stand
				// in for the total used in progress and in the image record.
				if (this.totalBytes == 0) {
					this.totalBytes = inputStream.available();
				}
			
				// Wait until a download is requested
				if (!MainClass.chkForDownloadCloudFileList || !MainClass.running) {
					continue;
				}
				File file;
				try {
					// A name whose canonical path leaves drivefolder, such as "../x", fails here;
					// the listener gets the error, nothing is written and the download loop ends.
					file = resolveInDriveFolder(fileName);
				} catch (IOException e) {
					if (this.listener != null) {
						this.listener.downloadFailedWithError(e);
					}
					break;
				}
					try {
						// Opening and closing creates the file or truncates it to zero length
						// before the copy.
						fileOutputStream = new FileOutputStream(file);
						fileOutputStream.close();
					
						String extension = FilenameUtils.getExtension(fileName);
						// Image types get a MediaStore entry pointing at the file through the
						// "_data" column, with the bucket id taken from the lower-cased parent
						// path's hashCode and the size from totalBytes; any error here is only
						// printed and the download still runs.
						if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase())) {
							FileOutputStream fileStream = new FileOutputStream(file);
							fileStream.flush();
							fileStream.close();
							ContentValues values = new ContentValues();
							values.put(Images.Media.TITLE, CollabUtility.getResourceString(main.currentContext, R.string.app_name));
							values.put(Images.Media.DISPLAY_NAME, fileName);
							values.put(Images.Media.DESCRIPTION, "App Image");
							values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
							values.put(Images.Media.MIME_TYPE, "image/jpg");
							values.put(Images.ImageColumns.ORIENTATION, 0);
							File parent = file.getParentFile();
							String path = parent.toString().toLowerCase();
							String name = parent.getName().toLowerCase();
							values.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
							values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
							values.put(Images.Media.SIZE, this.totalBytes);
							values.put("_data", file.getAbsolutePath());
							ContentResolver cr = main.currentContext.getContentResolver();
							cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				

				// Reads up to 50 KB per call.
				byte buf[] = new byte[1024 * 50];
				OutputStream output = null;
				try {
					File destDir = new File(drivefolder, fileName);
					output = new FileOutputStream(destDir) {

						public void write(byte[] buffer, int offset, int count) throws IOException {
							super.write(buffer, offset, count);

						}
					};
					int read;
					long size = 0;
					
					inputStream.available();
					// Progress reports the running total: reads of 51200 and then 1000 bytes
					// report 51200 and 52200 against totalBytes. Clearing MainClass.running stops
					// the copy early and the file keeps what was written.
					while ((read = inputStream.read(buf)) != -1) {
						output.write(buf, 0, read);
						if (this.listener != null) {
							size += read;
							this.listener.downloadProgress(size, this.totalBytes);
						}
						if(!MainClass.running)
							break;

					}
					main.addPathForHighlight(destDir.getAbsolutePath());
					output.close();
				} catch (Exception e) {
					e.toString();
					if (this.listener != null) {
						this.listener.downloadFailedWithError(e);
					}
				} finally {
					// The finally block closes the stream again on every path; a second close of a
					// FileOutputStream has no effect.
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after a copy error too, so the listener sees downloadFailedWithError
				// followed by downloadFinished.
				if (this.listener != null) {
					this.listener.downloadFinished();
				}
				// One file a connection: the gateway closes after its bytes.
				break;
			}

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every exit path, including after an exception, so each run ends by closing
		// the connection.
		closeConnection();
	}

	/**
	 * Compares canonical paths with a trailing separator so a sibling folder sharing the prefix
	 * fails: with base "/d/drive", "/d/drive2/a" is refused while "/d/drive/a" passes.
	 */
	private File resolveInDriveFolder(String name) throws IOException {
		File file = new File(drivefolder + "/" + name);
		String base = drivefolder.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	public void setRunning(boolean flag) {
		this.isRunning = flag;
	}
	
	public void setSize(int size) {
		this.fileSize = size;
	}

	/**
	 * Encodes with the platform default charset, writes and flushes in separate try blocks, and
	 * does nothing while outStream is null; errors are only printed.
	 */
	public void writeSocket(String dataToWrite) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (main.gatewayOperatingSystem == OSType.Windows) {
			}
		}
		byte[] buffer = dataToWrite.getBytes();
		try {
			if (outStream != null) {
				outStream.write(buffer, 0, buffer.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (outStream != null) {
				outStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts its own background thread, so two quick calls may reach the socket in
	 * either order. The arguments fill UN, Pwd, Cmd and P1 to P5 in turn; for example cmd "SIZE"
	 * and arg1 "a.pdf" with the others empty give
	 * "<P><UN></UN><Pwd></Pwd><Cmd>SIZE</Cmd><P1>a.pdf</P1><P2></P2><P3></P3><P4></P4><P5></P5></P>".
	 */
	public void writeSocketForCloud(final String ne, final String nick, final String cmd, final String arg1,
			final String arg2, final String arg3, final String arg4, final String tabletType) {

		new Thread() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				String data = "<P><UN>" + ne + "</UN><Pwd>" + nick + "</Pwd><Cmd>" + cmd + "</Cmd><P1>"
						+ arg1 + "</P1><P2>" + arg2 + "</P2><P3>" + arg3 + "</P3><P4>"
						+ arg4 + "</P4><P5>" + tabletType + "</P5></P>";
				writeSocket(data);
			}
		}.start();
	}
	
	

}
