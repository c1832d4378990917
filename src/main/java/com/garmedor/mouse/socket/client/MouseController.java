/*
 * Runs a remote mouse session over one of two transports, picked by comparing
 * LoginConnection.srvrServerAppVersion with 20: an SSLMouseControler above 20, a TCPClient
 * otherwise. loginTCPClient starts an AsyncTask on the thread pool; its doInBackground builds the
 * client, wires message and connect listeners, and blocks in run(). Incoming messages are parsed
 * into beans and passed to parseTCPBean, which answers an R task with a mouse move. Connect events
 * are published to the UI thread, which dismisses the busy dialog and then either sends the pad
 * size and nickname once or shows the participant view. setMousePadView must come before a login
 * is reported.
 */
package com.garmedor.mouse.socket.client;

import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.LinearLayout;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.Connection.collaboration.SSLMouseControler;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MouseController {

	/**
	 * Negative codes for special keys, kept apart from the positive character codes; Space uses
	 * 32.
	 */
	public static final int Collaboration_Keycode_Invalid = -999;
	public static final int Collaboration_Keycode_TAB = -1000;
	public static final int Collaboration_Keycode_CTRL = -1004;
	public static final int Collaboration_Keycode_Enter = -1007;
	public static final int Collaboration_Keycode_Del  = -1009;
	public static final int Collaboration_Keycode_ALT = -1011;
	public static final int Collaboration_Keycode_ESC = -1013;
	public static final int Collaboration_Keycode_Space = 32; 

	public TCPClient mTcpClient = null;
	public SSLMouseControler sslMouseControler = null;
	public LinearLayout llMousePad;
	private ConnectTask conctTask = null;
	private ConnectSSLSocket connectSSlTask = null;
	private Showdial bsyDialog = null;
	public Dimension mousePadDimension = new Dimension(0, 0);
	public Dimension serverPoints = new Dimension(0, 0);
	public ServerBounds serverBounds = new ServerBounds(0, 0, 0, 0); 
	TCPMessageParser messageParser = new TCPMessageParser();
	public Boolean isLoggedIn = false;
	public Boolean isUsernameReg = false;
	/**
	 * Fixed table from integer key codes to decimal code strings. Special keys map to negative
	 * codes, and an entry such as "-1002|-1018" joins two codes with '|'. The last 26 entries map
	 * to 65 through 90.
	 */
	public static final Map<Integer, String> KEY_MAP;

	static {
		HashMap<Integer, String> tmpMap = new HashMap<Integer, String>();
		tmpMap.put(0x1000001, Collaboration_Keycode_TAB + "");
		tmpMap.put(0x1000020, "-1002");
		tmpMap.put(0x1000024, "-1003");
		tmpMap.put(0x1000022, Collaboration_Keycode_CTRL + "");
		tmpMap.put(0x1000023, "-1006");
		tmpMap.put(0x0A, Collaboration_Keycode_Enter + "");
		tmpMap.put(0x1000007, "-1008");
		tmpMap.put(0x1000003, Collaboration_Keycode_Del + "");
		tmpMap.put(0x1000021, Collaboration_Keycode_ALT + "");
		tmpMap.put(0x1000000, Collaboration_Keycode_ESC + "");
		tmpMap.put(0x1000013, "-1014");
		tmpMap.put(0x1000015, "-1015");
		tmpMap.put(0x1000012, "-1016");
		tmpMap.put(0x1000014, "-1017");
		tmpMap.put(0x2C, "-1018");
		tmpMap.put(0x3C, "-1002|-1018");
		tmpMap.put(0x2D, "-1019");
		tmpMap.put(0x5F, "-1002|-1019");
		tmpMap.put(0x2E, "-1020");
		tmpMap.put(0x3E, "-1002|-1020");
		tmpMap.put(0x2F, "-1021");
		tmpMap.put(0x3F, "-1002|-1021");
		tmpMap.put(0x3B, "-1022");
		tmpMap.put(0x3A, "-1002|-1022");
		tmpMap.put(0x3D, "-1023");
		tmpMap.put(0x2B, "-1002|-1023");
		tmpMap.put(0x5B, "-1024");
		tmpMap.put(0x7B, "-1002|-1024");
		tmpMap.put(0x5C, "-1025");
		tmpMap.put(0x7C, "-1002|-1025");
		tmpMap.put(0x5D, "-1026");
		tmpMap.put(0x7D, "-1002|-1026");
		tmpMap.put(0x27, "-1027");
		tmpMap.put(0x22, "-1002|-1027");
		tmpMap.put(0x30, 48 + "");
		tmpMap.put(0x29, "-1002|" + 48);
		tmpMap.put(0x31, 49 + "");
		tmpMap.put(0x21, "-1002|" + 49);
		tmpMap.put(0x32, 50 + "");
		tmpMap.put(0x40, "-1002|" + 50);
		tmpMap.put(0x33, 51 + "");
		tmpMap.put(0x23, "-1002|" + 51);
		tmpMap.put(0x34, 52 + "");
		tmpMap.put(0x24, "-1002|" + 52);
		tmpMap.put(0x35, 53 + "");
		tmpMap.put(0x25, "-1002|" + 53);
		tmpMap.put(0x36, 54 + "");
		tmpMap.put(0x5E, "-1002|" + 54);
		tmpMap.put(0x37, 55 + "");
		tmpMap.put(0x26, "-1002|" + 55);
		tmpMap.put(0x38, 56 + "");
		tmpMap.put(0x2A, "-1002|" + 56);
		tmpMap.put(0x39, 57 + "");
		tmpMap.put(0x28, "-1002|" + 57);
		tmpMap.put(0x7E, "-1002|-1028");
		tmpMap.put(0x61, 65 + "");
		tmpMap.put(0x62, 66 + "");
		tmpMap.put(0x63, 67 + "");
		tmpMap.put(0x64, 68 + "");
		tmpMap.put(0x65, 69 + "");
		tmpMap.put(0x66, 70 + "");
		tmpMap.put(0x67, 71 + "");
		tmpMap.put(0x68, 72 + "");
		tmpMap.put(0x69, 73 + "");
		tmpMap.put(0x6A, 74 + "");
		tmpMap.put(0x6B, 75 + "");
		tmpMap.put(0x6C, 76 + "");
		tmpMap.put(0x6D, 77 + "");
		tmpMap.put(0x6E, 78 + "");
		tmpMap.put(0x6F, 79 + "");
		tmpMap.put(0x70, 80 + "");
		tmpMap.put(0x71, 81 + "");
		tmpMap.put(0x72, 82 + "");
		tmpMap.put(0x73, 83 + "");
		tmpMap.put(0x74, 84 + "");
		tmpMap.put(0x75, 85 + "");
		tmpMap.put(0x76, 86 + "");
		tmpMap.put(0x77, 87 + "");
		tmpMap.put(0x78, 88 + "");
		tmpMap.put(0x79, 89 + "");
		tmpMap.put(0x7A, 90 + "");
		// Wrapping the map makes any put or remove through KEY_MAP throw
		// UnsupportedOperationException.
		KEY_MAP = Collections.unmodifiableMap(tmpMap);
	};

	MainClass mainClass = null;
	private MouseController(MainClass mainClass) {
		this.mainClass = mainClass;
	}
	/**
	 * Builds a new controller on every call, so callers must keep their own reference to share
	 * state.
	 */
	public static MouseController getInstance(MainClass mainClass) {
		return new MouseController(mainClass);
	}

	/**
	 * Joins each char's hex value with no padding. For example, "AB" gives "4142", but "\n" adds
	 * the single digit "a", so the per-char width varies.
	 */
	public static String convertStringToHex(String str){

		char[] chars = str.toCharArray();

		StringBuffer hex = new StringBuffer();
		for(int i = 0; i < chars.length; i++){
			hex.append(Integer.toHexString((int)chars[i]));
		}

		return hex.toString();
	}

	/**
	 * With both minimums 0 this reduces to valueIn * limitMax / baseMax. For example, 50 on a
	 * 0..200 base with a 0..1000 limit gives 250. Equal base bounds divide by zero and yield
	 * Infinity or NaN.
	 */
	static public float scale(final float valueIn, final float baseMin, final float baseMax, final float limitMin, final float limitMax) {
		return (limitMin + (valueIn - baseMin) * (limitMax - limitMin)) / (baseMax - baseMin);
	}

	/**
	 * Scales each axis of a pad point to server coordinates. A pad size of 0, as before layout,
	 * gives Infinity or NaN.
	 */
	public Dimension getScaledDimension(Dimension app, Dimension mousePad, Dimension server) {

		Float sx = scale(app.x, 0, mousePad.x, 0, server.x);
		Float sy = scale(app.y, 0, mousePad.y, 0, server.y);

		return new Dimension(sx, sy);
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the version string is null or not
	 * numeric; the same holds for every version check below.
	 */
	public Boolean isClientConnected() {

		if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
			if(sslMouseControler != null && sslMouseControler.isConnected()) {
				return true;
			}
		} else {
			if(mTcpClient != null && mTcpClient.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * permitAll lifts StrictMode checks on the calling thread. Earlier client and task references
	 * are dropped, and a running plain-TCP task is cancelled, before the task for the chosen
	 * transport starts.
	 */
	public void loginTCPClient(String ip) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		mTcpClient = null;
		connectSSlTask = null;
		if(conctTask != null) {
			conctTask.cancel(true);
			conctTask = null;
		}

		if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
			connectSSlTask = new ConnectSSLSocket(ip);
			connectSSlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			conctTask = new ConnectTask(ip);
			conctTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Stops the active transport's client and cancels its task with interruption, since that task
	 * is blocked in run(). Both references are then nulled, so a later login starts fresh.
	 */
	public void logoutTCPClient() {
		if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
			if(sslMouseControler != null) {
				sslMouseControler.stopClient();
			} 

			sslMouseControler = null;

			if(connectSSlTask != null) {
				connectSSlTask.cancel(true);
			}

			connectSSlTask = null;
		} else {

			if(mTcpClient != null) {
				mTcpClient.stopClient();
			}

			mTcpClient = null;

			if(conctTask != null) {
				conctTask.cancel(true);
			}

			conctTask = null;
		}
	}

	/**
	 * Only R beans do anything. The fields go into ServerBounds as keyX, keyY, x, y, read back as
	 * left, top, right, bottom. Take width and height resources of 1000 and 800 with bounds 0, 0,
	 * 2400, 900: the first branch gives x 1200 and y 450. Left 0 with right exactly equal to the
	 * width falls to the last branch.
	 */
	public void parseTCPBean(TCPMessages.TCPBean tcpBean) {
		if(tcpBean.getTask().equals(TaskEnum.R)) {

			serverBounds = new ServerBounds(tcpBean.getKeyX(), tcpBean.getKeyY(), tcpBean.getX(), tcpBean.getY());

			int serverWidth = mainClass.currentContext.getResources().getInteger(R.integer.server_display_dimension_width);
			int serverHeight = mainClass.currentContext.getResources().getInteger(R.integer.server_display_dimension_height);

			if(serverBounds.getLeft() == 0 && serverBounds.getRight() > serverWidth && serverBounds.getBottom() >= (serverHeight)) {
				serverPoints.x = serverBounds.getRight()/2;
			} else if(serverBounds.getLeft() == 0 && serverBounds.getRight() > serverWidth && serverBounds.getBottom() < (serverHeight)) {
				serverPoints.x = serverBounds.getRight()/4;
			} else if(serverBounds.getLeft() == 0 && serverBounds.getRight() < serverWidth && serverBounds.getBottom() < (serverHeight)) {
				serverPoints.x = serverBounds.getRight()/2;
			} else {
				serverPoints.x = serverBounds.getLeft()/2+serverWidth/2;
			}


			serverPoints.y = serverBounds.getBottom()/2;

			// Sends through the transport directly, with no null check. This relies on the method
			// being reached from that transport's own message callback.
			if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
				sslMouseControler.sendMessage(new TCPMessages().sendMouseMove(serverPoints));
			} else {
				mTcpClient.sendMessage(new TCPMessages().sendMouseMove(serverPoints));
			}
		}
	}

	/**
	 * When the active transport is missing or not connected, msg is dropped without any error.
	 */
	public void sendTCPMessage(String msg) {
		if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
			if(sslMouseControler != null && sslMouseControler.isConnected()) {
				sslMouseControler.sendMessage(msg);
			}
		} else {
			if(mTcpClient != null && mTcpClient.isConnected()) {
				mTcpClient.sendMessage(msg);
			}
		}
	}

	/**
	 * Sends the pad's measured size and nickname at most once per session; only stopClient resets
	 * the flag. Before layout, the measured sizes are 0.
	 */
	public void sendUsername() {

		if(!isUsernameReg) {
			mousePadDimension = new Dimension(llMousePad.getMeasuredWidth(), llMousePad.getMeasuredHeight());
			String mstrUserName=  mainClass.appVariable.mstrNickName;
			sendTCPMessage(new TCPMessages().sendMousePadResolution(new Dimension(llMousePad.getMeasuredWidth(), llMousePad.getMeasuredHeight()),mstrUserName));
		}

		isUsernameReg = true;
	}

	public void setBsyDialog(Showdial bsyDialog) {
		this.bsyDialog =  bsyDialog;
	}

	public void setMousePadView(LinearLayout llMousePad) {
		this.llMousePad =  llMousePad;
	}

	/**
	 * Callback that each transport invokes when it connects or disconnects.
	 */
	public interface UpdateViewEvent {
		public void notifyConnected();
		public void notifyDisconnected();
	}

	/**
	 * Plain-TCP connect task. Its result is always null; the work happens through the callbacks
	 * while run() blocks.
	 */
	public class ConnectTask extends AsyncTask<String, UpdateViewType, TCPClient> {

		String serverAddress;

		public ConnectTask(String address) {
			this.serverAddress = address;
		}

		@Override
		protected TCPClient doInBackground(String... message) {

			//we create a TCPClient object
			mTcpClient = new TCPClient(serverAddress, new TCPClient.OnMessageReceived() {
				@Override
				//here the messageReceived method is implemented
				public void messageReceived(String message) {
					try {
						UpdateViewType updateViewType = new UpdateViewType();
						updateViewType.type = UpdateType.COLLABORATING;
						updateViewType.data = message;

						// Null messages are skipped. Any exception from parsing or handling is
						// caught and printed, so it never reaches the client.
						if(message == null) {
							return;
						}

						ByteArrayInputStream b = new ByteArrayInputStream(message.getBytes());
						TCPMessages.TCPBean tcpBean = messageParser.parse(b);
						parseTCPBean(tcpBean);
					} catch(Exception e ) {
						e.printStackTrace();
					}
				}
			});

			mTcpClient.setOnConnectListener(new UpdateViewEvent() {

				@Override
				public void notifyConnected() {
					UpdateViewType updateViewType = new UpdateViewType();
					updateViewType.type = UpdateType.CONNECTING;

					// isLoggedIn turns true only on the first report from a live client and false
					// when the client is gone. Otherwise it keeps its value.
					if(mTcpClient != null && mTcpClient.isConnected() && !isLoggedIn) {
						isLoggedIn = true;
					}  else if(mTcpClient == null || !mTcpClient.isConnected()) {
						isLoggedIn = false;
					}

					// publishProgress moves the event to the UI thread, into onProgressUpdate.
					publishProgress(updateViewType);
				}

				@Override
				public void notifyDisconnected() {
					UpdateViewType updateViewType = new UpdateViewType();
					updateViewType.type = UpdateType.DISCONNECTING;
					isLoggedIn = false;

					publishProgress(updateViewType);
				}
			});

			mTcpClient.run();

			return null;
		}

		@Override
		protected void onProgressUpdate(UpdateViewType... values) {
			super.onProgressUpdate(values);

			UpdateViewType update = values[0];

			switch (update.type) {
			case CONNECTING:
				if(bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}

				if(isLoggedIn) {
					if(mTcpClient != null && mTcpClient.isConnected()) {
						sendUsername();
					}
				} else {
					mainClass.setParticipantView(mainClass.currentContext);
				}
				break;
			case DISCONNECTING:
				if(bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * SSL version of ConnectTask, with the same flow but using sslMouseControler for connection
	 * state and sending.
	 */
	public class ConnectSSLSocket extends AsyncTask<String, UpdateViewType, SSLMouseControler> {

		String serverAddress;

		public ConnectSSLSocket(String address) {
			this.serverAddress = address;
		}

		@Override
		protected SSLMouseControler doInBackground(String... message) {

			//we create an SSLMouseControler object
			sslMouseControler = new SSLMouseControler(serverAddress, new SSLMouseControler.OnMessageReceived() {
				@Override
				//here the messageReceived method is implemented
				public void messageReceived(String message) {
					try {
						UpdateViewType updateViewType = new UpdateViewType();
						updateViewType.type = UpdateType.COLLABORATING;
						updateViewType.data = message;

						// Null messages are skipped, and handling errors are caught and printed,
						// as in the plain-TCP task.
						if(message == null) {
							return;
						}

						ByteArrayInputStream b = new ByteArrayInputStream(message.getBytes());
						TCPMessages.TCPBean tcpBean = messageParser.parse(b);
						parseTCPBean(tcpBean);
					} catch(Exception e ) {
						e.printStackTrace();
					}
				}
			});

			sslMouseControler.setOnConnectListener(new UpdateViewEvent() {

				@Override
				public void notifyConnected() {
					UpdateViewType updateViewType = new UpdateViewType();
					updateViewType.type = UpdateType.CONNECTING;

					// Same login-flag rule as the plain-TCP task, checked against the SSL client.
					if(sslMouseControler != null && sslMouseControler.isConnected() && !isLoggedIn) {
						isLoggedIn = true;
					}  else if(sslMouseControler == null || !sslMouseControler.isConnected()) {
						isLoggedIn = false;
					}

					publishProgress(updateViewType);
				}

				@Override
				public void notifyDisconnected() {
					UpdateViewType updateViewType = new UpdateViewType();
					updateViewType.type = UpdateType.DISCONNECTING;
					isLoggedIn = false;

					publishProgress(updateViewType);
				}
			});

			sslMouseControler.run();

			return null;
		}

		@Override
		protected void onProgressUpdate(UpdateViewType... values) {
			super.onProgressUpdate(values);

			UpdateViewType update = values[0];

			switch (update.type) {
			case CONNECTING:
				if(bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}

				// Logged in with a live SSL client registers the pad; otherwise the main view
				// switches to the participant screen.
				if(isLoggedIn) {
					if(sslMouseControler != null && sslMouseControler.isConnected()) {
						sendUsername();
					}
				} else {
					mainClass.setParticipantView(mainClass.currentContext);
				}
				break;
			case DISCONNECTING:
				if(bsyDialog != null && bsyDialog.isShowing()) {
					bsyDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inner class, so it needs a controller instance to create. serverPoints is changed in place,
	 * not replaced.
	 */
	public class Dimension {
		public float x=0, y=0;
		public Dimension() {

		}
		public Dimension(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public float getX() {
			return x;
		}
		public float getY() {
			return y;
		}
		
		public void setX(float x) {
			this.x = x;
		}
		public void setY(float y) {
			this.y = y;
		}
		@Override
		public String toString() {
			return "Dimension [x=" + x + ", y=" + y + "]";
		}
	}

	/**
	 * Edges are given to the constructor in the order left, top, right, bottom and cannot change
	 * after that.
	 */
	public class ServerBounds {

		private float Left;
		private float Top;
		private float Right;
		private float Bottom;
		public ServerBounds(){}
		public ServerBounds(float Left, float Top, float Right, float Bottom) {
			this.Left = Left;
			this.Top = Top;
			this.Right = Right;
			this.Bottom = Bottom;

		}
		public float getBottom() {
			return Bottom;
		}
		public float getLeft() {
			return Left;
		}
		public float getRight() {
			return Right;
		}
		public float getTop() {
			return Top;
		}
		@Override
		public String toString() {
			return "ServerBounds [Left=" + Left + ", Top=" + Top + ", Right=" + Right + ", Bottom=" + Bottom + "]";
		}

	}	

	public enum UpdateType {
		CONNECTING, COLLABORATING, DISCONNECTING
	};

	/**
	 * Payload passed through publishProgress; data carries the raw message text.
	 */
	public class UpdateViewType {
		public UpdateType type;
		public String data;
	}

	/**
	 * Stops the active client but, unlike logoutTCPClient, keeps the references and tasks.
	 * Clearing isUsernameReg lets the next CONNECTING send the pad size again.
	 */
	public void stopClient() {
		if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
			if(sslMouseControler != null) {
				sslMouseControler.stopClient();
			}
		} else {
			if (mTcpClient != null) {
				mTcpClient.stopClient();
			}
		}
		isUsernameReg = false;
	}

	public enum TaskEnum {
		R("R"), M("M"), T("T"), DD("DD"), MD("MD"), MR("MR"), MRR("MRR"), KU("KU"), KD("KD");

		private final String text;
		private TaskEnum(String text) {
			this.text = text;
		}      

		/**
		 * Linear search over the values by text. Unknown text returns null, and so does null,
		 * since equals(null) is false for every entry.
		 */
		public static TaskEnum fromString(String text) {
			for (TaskEnum b : TaskEnum.values()) {
				if (b.text.equals(text)) {
					return b;
				}
			}

			return null;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			return text;
		}
	}
}
