/*
 * Asks a gateway for its details over HTTP on a new thread and reports the parsed reply through a
 * StatusListener. doInBackground returns immediately, and the listener's methods run on that
 * worker thread, so callers that touch views must switch threads themselves. At most one listener
 * method runs per call. None runs when the address is empty, when the first reply line is null or
 * empty, or when splitting on '-' gives a part count other than two or three.
 */
package com.garmedor.RoomList;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VSMRoomListQueryService {
	private MainClass main;

	private StatusListener statusListener;
	private String gatewayAddress = "";
	private String Tag = "VSMRoomListQueryService";

	/**
	 * onSuccess gets the address part alone, and onGatewayGrpID gets that address plus a group id.
	 * onFail covers a null response, a 404 status, a reply without '-', and I/O errors.
	 */
	public interface StatusListener {
		public void onSuccess(String result);

		public void onGatewayGrpID(String gatewayAddress, String groupId);

		public void onFail();
	}

	public VSMRoomListQueryService(String gatewayAddress, StatusListener statusListener) {
		this.gatewayAddress = gatewayAddress;
		this.statusListener = statusListener;
		this.main = MainClass.getMainObj();

	}

	public void doInBackground() {

		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;

				try {
					if (!gatewayAddress.equals("")) {
						String host = "http://" + gatewayAddress + "/getvsmdetails.php";

						response = client.execute(new HttpGet(host));
						if (response != null) {
							if (!response.getStatusLine().toString().contains("HTTP/1.1 404 Not Found")) {

								// Only the first line of the body is parsed.
								String responseString = new BufferedReader(
										new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();

								if (responseString == null) {
									return;
								}

								if (responseString.equals("")) {
									return;
								}

								if (responseString.contains("-")) {
									// split string to get Vsm ip and group id
									String[] separated = responseString.trim().split("-");
									if (separated.length == 2) {
										String strVsmIp = separated[1];

										if (statusListener == null) {
											return;
										}
										statusListener.onSuccess(strVsmIp);

									} else if (separated.length == 3) {
										// Gateway mapped with group id

										String strGrpID = separated[2];
										String strVsmIp = separated[1];

										if (strGrpID.length() > 0) {
											// mapped with group id
											if (statusListener != null) {

												statusListener.onGatewayGrpID(strVsmIp, strGrpID);

											}

											return;
										} else {
											// not mapped with grp id
											String strVsmIp1 = separated[1];

											if (statusListener == null) {
												return;
											}
											statusListener.onSuccess(strVsmIp1);

										}

									}

								} else {
									if (statusListener == null) {
										return;
									}
									statusListener.onFail();
								}

								// Returns here after any reply containing '-', including part
								// counts other than two or three, which call no listener.
								return;
							} else {
								if (statusListener == null) {
									return;
								}
								statusListener.onFail();
							}
						} else {
							if (statusListener == null) {
								return;
							}
							statusListener.onFail();
						}

					}

				} catch (IOException e) {
					e.printStackTrace();
					// Any I/O failure shows a long toast from this worker thread through
					// showThreadFreeToastLong, then reports onFail.
					CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getStringResource(
							main.currentContext.getResources(), R.string.ROOM_LIST_MANAGER_INVALID_VSM_ADDRESS));

					if (statusListener != null) {
						statusListener.onFail();
					}

				} finally {
					// The connection manager is shut down on every path, including the early
					// returns inside the try.
					client.getConnectionManager().shutdown();
				}

			}
		}).start();

	}

}
