/*
 * Fetches the gateway list for one group from a host given as an IPv4 address, and merges each
 * listed gateway into the local room database. doInBackground builds an OkHttp client and posts
 * the group id as a multipart form. It then blocks on a latch until the asynchronous callback has
 * parsed the reply on the UI thread. Only after that does onPostExecute dismiss the shared wait
 * dialog and call the status listener, so the listener sees the database after the merge.
 * params[0] is the host and params[1] is the group id.
 */
package com.garmedor.RoomList;

import android.app.Activity;
import android.os.AsyncTask;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.database.Mydb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GatewayListByGP extends AsyncTask<String, String, String> {

	private static String Tag = "RetrieveRoomNameList";

	private boolean saveToDb = false;
	private Mydb db;
	private RetrieveRoomNameStatusUpdateListener retrieveStatusUpdateListener;
	private MainClass main = MainClass.getMainObj();

	/**
	 * The listener may be null; in that case onPostExecute only dismisses the dialog.
	 */
	public GatewayListByGP(RetrieveRoomNameStatusUpdateListener retrieveStatusUpdateListener,boolean saveToDb) {
		this.retrieveStatusUpdateListener = retrieveStatusUpdateListener;
		this.saveToDb = saveToDb;

	}

	@Override
	protected String doInBackground(String... params) {

		// This instance does the existence checks and writes below, while separate Mydb objects
		// opened for each entry supply the login counters.
		db = new Mydb(main.currentContext);

		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			@Override
			public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
			}

			@Override
			public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
			}
		} };

		final SSLContext sslContext;
		{
			SSLContext sslContext1;
			try {
				sslContext1 = SSLContext.getInstance("SSL");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				sslContext1 = null;
			}
			try {
				sslContext1.init(null, trustAllCerts, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			sslContext = sslContext1;
		}

		// Create an ssl socket factory with our all-trusting manager
		final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.sslSocketFactory(sslSocketFactory);
		builder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

		OkHttpClient client = builder.build();

		// An empty host, or one that fails isValidIPV4 such as a hostname, skips the request
		// entirely. The task then returns null at once and onPostExecute still runs.
		if (!params[0].equals("")) {
			String host = "https://"+params[0]+"/gatewaylistbygroup.php";

			if (isValidIPV4(params[0])) {

				// The form carries one field, grpId, taken from params[1], so params must hold at
				// least two elements.
				MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart("grpId", params[1]).build();

				Request request = new Request.Builder().url(host).post(formBody).build();

				// The latch makes the AsyncTask worker thread wait for the enqueued call, so
				// onPostExecute is not reached before the database is updated. Each callback path
				// counts it down once.
				final CountDownLatch latch = new CountDownLatch(1);
				client.newCall(request).enqueue(new Callback() {
					// Both callbacks move to the UI thread through main.currentContext, which must
					// be an Activity for the cast to succeed.
					@Override
					public void onFailure(Call call, final IOException e) {
						// Handle error

						((Activity) main.currentContext).runOnUiThread(new Runnable() {
							public void run() {
								e.printStackTrace();
								latch.countDown();
							}
						});

					}

					@Override
					public void onResponse(Call call, final Response response1) {
						((Activity) main.currentContext).runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The whole body is read as one string. A reply containing a
									// 404 status line, the text html, or No Record Found changes
									// nothing.
									String response = response1.body().string();

									if (response.contains("HTTP/1.1 404 Not Found")) {

									} else if (response.contains("html")) {

									} else {

										if (response.contains("No Record Found")) {

										} else {
											String onlyGCollaboratorName = response.trim();

											String[] separated = onlyGCollaboratorName.split("\\|");
											ArrayList<RoomNameListInformation> mDatas = new ArrayList<RoomNameListInformation>();

											for (int i = 0; i < separated.length; i++) {
												if (!separated[i].equals("")) {
													if (separated[i].contains(",")) {

														String[] separatedIp = separated[i].split(",");
														if (separatedIp.length > 1 && !separatedIp[0].equals("")
																&& !separatedIp[1].equals("")) {

															// check if gateway already exists
															Mydb mydb = new Mydb(main.currentContext);
															mydb.openDataBase();

															int loginCount = 0;
															int lastLogin = 0;
															// The login count and last login are read by
															// address, so an existing room keeps them when it is
															// rewritten.
															loginCount = mydb
																	.getCOUNT(separatedIp[0].trim());

															lastLogin = mydb.getLastLogin(separatedIp[0].trim());

															RoomNameListInformation newdata = new RoomNameListInformation(
																	separatedIp[0].trim(),
																	separatedIp[1].trim(), true, false, 0,
																	main.setCurrentDateTime(), loginCount,
																	lastLogin, false,false);

															// check if room ip exists in db

															boolean isRoomExistsInDatabase = db
																	.checkIfRoomIpExistsInDb(newdata);

															// Existing rooms are rewritten through
															// addUpdateRoomFromVSM with their stored login count
															// and last login. New rooms are inserted with a last
															// login of 0.
															if (isRoomExistsInDatabase) {
																RoomNameListInformation existingGatewayData = new RoomNameListInformation(
																		separatedIp[0].trim(),
																		separatedIp[1].trim(), true, false, 0,
																		main.setCurrentDateTime(), loginCount,
																		lastLogin,false,false);

																db.addUpdateRoomFromVSM(existingGatewayData);
															} else {
																// new rooms start with last login 0
																RoomNameListInformation newgatewayData = new RoomNameListInformation(
																		separatedIp[0].trim(),
																		separatedIp[1].trim(), true, false, 0,
																		main.setCurrentDateTime(), loginCount, 0,
																		false,false);

																db.addRoom(separatedIp[0].trim(),
																		separatedIp[1].trim(), "true", 0,
																		main.setCurrentDateTime(), loginCount, 0);

															}

														}
													} else {
														if (!separated[i].equals("")) {
															// check if group already exists
															Mydb mydb = new Mydb(main.currentContext);
															mydb.openDataBase();

															int loginCount = 0;
															int lastLogin = 0;
															// An entry without a comma is treated as a room
															// whose address and name are the same text.
															loginCount = mydb.getCOUNT(separated[i].trim());

															lastLogin = mydb.getLastLogin(separated[i].trim());
															// check if gateway exists or not
															RoomNameListInformation newdata = new RoomNameListInformation(
																	separated[i].trim(),
																	separated[i].trim(), true, false, 0,
																	main.setCurrentDateTime(), loginCount, 0,false,false);

															boolean isRoomExistsInDatabase = db
																	.checkIfRoomIpExistsInDb(newdata);

															// Same merge rule as the comma case: update with the
															// stored counters, or insert with a last login of 0.
															if (isRoomExistsInDatabase) {
																RoomNameListInformation newgatewayData = new RoomNameListInformation(
																		separated[i].trim(),
																		separated[i].trim(), true, false, 0,
																		main.setCurrentDateTime(), loginCount,
																		lastLogin,false,false);

																db.addUpdateRoomFromVSM(newgatewayData);
															} else {
																// add to db

																db.addRoom(separated[i].trim(),
																		separated[i].trim(), "true", 0,
																		main.setCurrentDateTime(), loginCount,
																		0);

															}
														}

													}

												}

											}

										}

									}

								}

								catch (IOException e) {
									e.printStackTrace();
								}
								finally {
									// Counting down in finally means a failed body read still
									// releases the waiting worker thread.
									latch.countDown();
								}

							}
						});
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					// On interruption the flag is restored and the task returns without waiting
					// further, possibly before the callback has run.
					Thread.currentThread().interrupt();
				}
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The wait dialog is shared through the main object, so whichever dialog is currently
		// stored there gets dismissed.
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

	/**
	 * Callers implement this to refresh after the task finishes; it is called from onPostExecute
	 * on the UI thread.
	 */
	public interface RetrieveRoomNameStatusUpdateListener {
		public void update();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

}
