/*
 * Downloads the full gateway list from a host given as an IPv4 address and merges each listed room
 * into the local database, showing a shared wait dialog meanwhile. onPreExecute creates the
 * dialog. doInBackground fetches and parses the reply with the Apache HTTP client. onPostExecute
 * dismisses the dialog and calls the status listener. Entries are separated by '|' and are either
 * address,name or a single value used for both.
 */
package com.garmedor.RoomList;

import android.os.AsyncTask;

import com.Welnonex.collaboration.CGetRoomNameFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RetrieveRoomNameList extends AsyncTask<String, String, String> {

	private static String Tag = "RetrieveRoomNameList";

	private boolean saveToDb = false;
	private Mydb db;
	private RetrieveRoomNameStatusUpdateListener retrieveStatusUpdateListener;
	private MainClass main = MainClass.getMainObj();

	public RetrieveRoomNameList(RetrieveRoomNameStatusUpdateListener retrieveStatusUpdateListener, boolean saveToDb) {
		this.retrieveStatusUpdateListener = retrieveStatusUpdateListener;
		this.saveToDb = saveToDb;

	}

	@Override
	protected String doInBackground(String... params) {

		db = new Mydb(main.currentContext);
		// The database is opened before any existence check or insert below.
		db.openDataBase();

		HttpClient client = new DefaultHttpClient();

		try {
			if (!params[0].equals("")) {
				// This is a plain HTTP GET. An empty or non-IPv4 params[0] makes the task do
				// nothing beyond its pre and post steps.
				String host = "http://" + params[0] + "/gatewaylist.php";
				if (isValidIPV4(params[0])) {

					HttpResponse response = client.execute(new HttpGet(host));
					if (!response.getStatusLine().toString().contains("HTTP/1.1 404 Not Found")) {

						// Only the first line of the body is read, so the whole list must arrive
						// on one line. A null line, or one containing html, changes nothing.
						String responseString = new BufferedReader(
								new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();
						if (responseString == null) {

						} else {
							if (responseString.contains("html")) {

							} else {
								String onlyGCollaboratorName = responseString.trim();

								String[] separated = onlyGCollaboratorName.split("\\|");
								ArrayList<RoomNameListInformation> mDatas = new ArrayList<RoomNameListInformation>();
								for (int i = 0; i < separated.length; i++) {
									if (!separated[i].equals("")) {
										if (separated[i].contains(",")) {

											String[] separatedIp = separated[i].split(",", -1);
											// check if gateway already exists
											Mydb mydb = new Mydb(main.currentContext);
											mydb.openDataBase();

											int loginCount = 0;
											int lastLogin = 0;
											loginCount = mydb.getCOUNT(separatedIp[0].trim());

											lastLogin = mydb.getLastLogin(separated[i].trim());
											if (separatedIp[0].equals("") || separatedIp[1].equals("")) {

											} else {
												// check if gateway exists or not
												RoomNameListInformation newdata = new RoomNameListInformation(
														separatedIp[0].trim(), separatedIp[1].trim(), true, false, 0,
														main.setCurrentDateTime(), loginCount, 0,false,false);

												boolean isRoomExistsInDatabase = db.checkIfRoomIpExistsInDb(newdata);

												if (isRoomExistsInDatabase) {
													// For a known room, addUpdateRoomForLoginCount
													// receives the record read back from the database,
													// not the parsed address and name.
													RoomNameListInformation existingGatewayData = db.getRoomInfo(newdata);
													db.addUpdateRoomForLoginCount(existingGatewayData);
												} else {
													// add to collaboration db

													db.addRoom(separatedIp[0].trim(), separatedIp[1].trim(), "true", 0,
															main.setCurrentDateTime(), loginCount, 0);
												}

											}
										} else {
											if (separated[i].equals("") || separated[i].equals("")) {

											} else {
												// check if group already exists
												Mydb mydb = new Mydb(main.currentContext);
												mydb.openDataBase();

												int loginCount = 0;
												int lastLogin = 0;
												loginCount = mydb.getCOUNT(separated[i].trim());

												lastLogin = mydb.getLastLogin(separated[i].trim());
												// check if gateway exists or not
												RoomNameListInformation newdata = new RoomNameListInformation(
														separated[i].trim(), separated[i].trim(), true, false, 0,
														main.setCurrentDateTime(), loginCount, 0,false,false);

												boolean isRoomExistsInDatabase = db.checkIfRoomIpExistsInDb(newdata);

												if (isRoomExistsInDatabase) {
													RoomNameListInformation newgatewayData = db.getRoomInfo(newdata);

													db.addUpdateRoomForLoginCount(newgatewayData);
												} else {
													// add to collaboration db

													db.addRoom(separated[i].trim(), separated[i].trim(), "true", 0,
															main.setCurrentDateTime(), loginCount, 0);
												}
											}

										}

									}

								}

							}

						}

					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an IOException, so the client's connections are
			// released.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Dismisses whatever wait dialog the main object currently holds, normally the one created
		// in onPreExecute.
		if (MainClass.getMainObj().getShowDial() != null && MainClass.getMainObj().getShowDial().isShowing()) {
			MainClass.getMainObj().getShowDial().dismiss();
		}

		if (this.retrieveStatusUpdateListener != null)

			this.retrieveStatusUpdateListener.update();
	}

	public boolean isValidIPV4(final String ip) {
		String PATTERN = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";

		return ip.matches(PATTERN);
	}

	public interface RetrieveRoomNameStatusUpdateListener {
		public void update();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Showdial mainShowDialObj;

		// Each run replaces the shared dialog with a new one. It always gets the wait message but
		// is only shown while the current fragment is a CGetRoomNameFragment.
		mainShowDialObj = new Showdial(main.currentContext, 0, 0);
		main.setShowDial(mainShowDialObj);

		main.getShowDial().setMessage(CollabUtility.getResourceString(main.currentContext, R.string.SHOWDIAL_PLEASE_WAIT_MESSAGE));

		if (main.currentFragment instanceof CGetRoomNameFragment) {

			MainClass.getMainObj().getShowDial().show();

		}
	}

}
