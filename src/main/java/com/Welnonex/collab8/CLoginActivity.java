/*
 * Runs the login screen of the collaboration client: it gathers a location (server address), a
 * nickname or user name, an optional password and room code, then opens a TLS connection and logs
 * in through the shared MainClass singleton. Which fields show is driven by saved login rows in
 * Mydb and by reply strings that MainClass passes to update(), which turns them into hRefresh
 * messages that reshape the form, or into chkLoginStatus() on success. Network and login steps run
 * on background threads, while view changes go through hRefresh or runOnUiThread, and message1008
 * ends the busy button state. Locations can also arrive from an NFC tag, a scanned code in the
 * intent, a browsable link or the BLE beacon picker.
 */
package com.Welnonex.collab8;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Adapter.CEddystonesListAdapter;
import com.Connection.collab8.SSLSocketClient;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.DevicesNameList;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.nfc.NfcReaderActivity;
import com.garsato.nfc.Record;
import com.garsato.nfc.TextRecord;
import com.database.Mydb;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.eddystone.Eddystone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class CLoginActivity extends NfcReaderActivity implements Observer {
	public static final String Tag = CLoginActivity.class.getSimpleName();
	public static final String EXTRAS_BEACON = "extrasBeacon";
	private static final Region ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", null, null, null);
	Beacon beacon;
	/**
	 * The beacon adapter, list, manager and dialog are created again each time openBeaconsDialog
	 * runs; onDestroy dismisses bleDialog if it is still showing.
	 */
	CEddystonesListAdapter beaconAdapter;
	ListView beaconListView;
	BeaconManager beaconManager;
	Dialog bleDialog;
	Region region;

	/**
	 * Reads the EXIT preference and, when it holds ExitNone and this instance is not the root of
	 * its task, finishes this instance and returns true so onCreate skips all setup; in every
	 * other case it returns false and leaves the activity alone.
	 */
	public Boolean patch_LoadOldActivityFromTask() {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);

		Boolean bReturn = false;
		String mapState = preference.getString(
				"EXIT",
				MainClass.ExitNone);

		// The default for a missing key is ExitNone, so a fresh install with no EXIT entry also
		// takes this branch.
		if (mapState.equals(MainClass.ExitNone) == true)// exit from map
		{
			if (!isTaskRoot()) {
				finish();
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Shared MainClass singleton holding login state, the connection and the current AppVariables;
	 * attachViewResource and onResume fetch it again.
	 */
	MainClass main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the duplicate check has finished this instance, no layout is set and no views are
		// bound. setContentView must come before attachViewResource because findViewById needs the
		// layout, and chkUserNickNameField needs e_UserName bound.
		if (patch_LoadOldActivityFromTask() == false) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.activity_clogin);

			main = MainClass.getMainObj();
			attachViewResource();
			chkUserNickNameField();
			setDetecting(true);
			Log.v(Tag, "onCreate of CLogin");
		}
	}

	/**
	 * Returns the "checking" flag from the private "myDataStorage" preferences, true when the key
	 * is absent; onResume calls loadPreference only when it is true.
	 */
	public boolean checkPreference() {
		SharedPreferences prefs = getSharedPreferences("myDataStorage",
				Context.MODE_PRIVATE);
		boolean status = prefs.getBoolean("checking", true);
		return status;
	}


	@Override
	public void onBackPressed() {

	}

	/**
	 * Fills the form from saved login rows. Because the loop visits every row, the fields,
	 * roomcoded and main.loginType end up holding the last row's values. Type 2 then shows the
	 * user-name label and password, type 0 the nickname form, and the room code shows only when
	 * the last row's selected flag is 1. The database is closed at the end, and onResume creates a
	 * new Mydb before each call.
	 */
	public void loadPreference() {
		String location, userName;
		int roomcoded = 0;
		Vector<PojoGetLoginData> vc = db.getUserLoginDetails();
		Log.v("Preference loginType", ""+main.loginType);

		// The room code is cleared first so no earlier code survives into the refreshed form.
		e_Room_Code.setText("");
		if (vc.size() > 0) {
			for (int i = 0; i < vc.size(); i++) {
				PojoGetLoginData pc = vc.get(i);
				location = pc.getLocation();
				userName = pc.getUser_Name();
				roomcoded = pc.getSelected();
				main.loginType = pc.getLogin_Tpe();

				// A location read from an NFC tag takes priority over the saved one.
				if (!CollabUtility.getNfcLoginIP().equals("")) {
					e_Loc_Name.setText(CollabUtility.getNfcLoginIP().toString());
				} else {
					e_Loc_Name.setText(location);// setting recent Ip from DB
				}
				e_UserName.setText(userName);
				e_Password.setText("");

			}

			if (main.loginType == 2) {

				e_UserName.setVisibility(View.VISIBLE);
				t_User_Name.setVisibility(View.VISIBLE);
				t_User_Name.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.LOGIN_SET_TEXT_USER_NAME));
				t_Pass_Word.setVisibility(View.VISIBLE);
				e_Password.setVisibility(View.VISIBLE);
				e_Password.setText("");
				if (roomcoded == 1) {
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setText("");
				} else {
					t_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setText("");
				}

			} else if (main.loginType == 0) {
				t_User_Name.setVisibility(View.VISIBLE);
				t_User_Name.setText(R.string.LOGIN_SET_TEXT_NICK_NAME);
				e_UserName.setVisibility(View.VISIBLE);
				// roomcode
				t_Pass_Word.setVisibility(View.GONE);
				e_Password.setVisibility(View.GONE);
				e_Password.setText("");
				if (roomcoded == 1) {
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setText("");
				} else {
					t_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setText("");
				}
			}

		} else {
			// With no saved rows roomcoded is still 0, so every branch here leaves the room-code
			// views INVISIBLE; type 2 only hides the password and leaves the user-name views as
			// they were.
			if (main.loginType == 0) {
				t_User_Name.setVisibility(View.VISIBLE);
				t_User_Name.setText(R.string.LOGIN_SET_TEXT_NICK_NAME);
				e_UserName.setVisibility(View.VISIBLE);
				t_Pass_Word.setVisibility(View.GONE);
				e_Password.setVisibility(View.GONE);
				e_Password.setText("");
				if (roomcoded == 1) {
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setText("");
				} else {
					t_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setText("");
				}

			} else if (main.loginType == 2) {
				t_Pass_Word.setVisibility(View.INVISIBLE);
				e_Password.setVisibility(View.INVISIBLE);
				e_Password.setText("");
				if (roomcoded == 1) {
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setText("");
				} else {
					t_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setText("");
				}
			} else {
				t_User_Name.setVisibility(View.VISIBLE);
				t_User_Name.setText(R.string.LOGIN_SET_TEXT_NICK_NAME);
				e_UserName.setVisibility(View.VISIBLE);
				t_Pass_Word.setVisibility(View.GONE);
				e_Password.setVisibility(View.GONE);
				e_Password.setText("");
				if (roomcoded == 1) {
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setText("");
				} else {
					t_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setVisibility(View.INVISIBLE);
					e_Room_Code.setText("");
				}
			}
		}
		if (db != null)
			db.close();
	}

	/**
	 * A hidden user-name field needs no check, so login proceeds; a visible field that is blank
	 * after trimming gets a toast and stops the attempt before any connection is made.
	 */
	public void validateLogin() {

		// 1. if No Nick Name, no more process.. even don't connect to ip itself..
		if (e_UserName.getVisibility() != View.VISIBLE) {
			callLoginClicked();
		} else {
			if (e_UserName.getText().toString().trim().equals("")) {
				main.toastLong(CollabUtility.getStringResource(getResources(),
						R.string.LOGIN_ENTER_USERNAME_NICKNAME));
			} else {
				callLoginClicked();

			}
		}

	}

	/**
	 * Focus is requested first so the field's window token is the one the soft keyboard is hidden
	 * from.
	 */
	public void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et.requestFocus();
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Same steps as onButtonLoginClicked, plus hiding the keyboard: the visibility of the three
	 * input fields is copied into MainClass flags before validation runs.
	 */
	public void validateLogin(EditText ed) {

		hideKeyboard(ed);
		if (e_UserName.getVisibility() == View.VISIBLE) {
			main.isUserNameVisible = true;
		} else {
			main.isUserNameVisible = false;
		}
		if (e_Password.getVisibility() == View.VISIBLE) {
			main.isPasswordVisible = true;
		} else {
			main.isPasswordVisible = false;
		}
		if (e_Room_Code.getVisibility() == View.VISIBLE) {
			main.isRoomCodeVisible = true;
		} else {
			main.isRoomCodeVisible = false;
		}
		validateLogin();

	}

	/**
	 * The disabled button is the guard callLoginClicked checks, so a second tap while a login is
	 * running does nothing.
	 */
	public void setLoginBusyStatus() {
		btn_login.setText(CollabUtility.getResourceString(this,
				R.string.LOGIN_Logging));
		btn_login.setEnabled(false);
	}

	/**
	 * Reached through handler case 1008, which every success and failure path of a login attempt
	 * sends via message1008.
	 */
	public void setLoginEndStatus() {
		btn_login.setText(CollabUtility.getResourceString(this,
				R.string.LAYOUT_LOGIN_LOGIN));
		btn_login.setEnabled(true);

	}

	/**
	 * Runs only while the button is enabled; it disables it, then works on a new thread. It builds
	 * fresh AppVariables from the fields, picks the address, resolves it through
	 * main.getIPAddress, and, when not yet logged in, opens or reuses the TLS 1.2 socket. Failure
	 * paths send message1008(true), which re-enables the button and drops a half-open XMPP
	 * session.
	 */
	public void callLoginClicked() {
		if (btn_login.isEnabled()) {
			setLoginBusyStatus();
			new Thread(new Runnable() {

				@Override
				public void run() {
					main.currentContext = CLoginActivity.this;
					// A new AppVariables each attempt, so values from a previous login never leak
					// into this one.
					main.appVariable = new AppVariables();
					main.appVariable.roomCode = e_Room_Code.getText()
							.toString().trim();
					main.appVariable.user_Nick_Name = e_UserName.getText()
							.toString().trim();
					// Spaces in the nickname become underscores, e.g. "my pad" becomes "my_pad",
					// matching the input filter that lets spaces through.
					main.appVariable.user_Nick_Name = main.appVariable.user_Nick_Name
							.replaceAll(" ", "_");

					Log.v(Tag, " value of appVariable.user_Nick_Name callLoginClicked is " + main.appVariable.user_Nick_Name);
					// location typed by the user, or the one read from an NFC tag
					if (CollabUtility.getNfcLoginIP().equals("")) {
						ip_Address = e_Loc_Name.getText().toString().trim();
						// The localized dot string from the resources is replaced with an ASCII
						// "." so a location typed with that character still resolves.
						ip_Address = ip_Address.replaceAll(
								CollabUtility.getResourceString(
										CLoginActivity.this,
										R.string.Login_Chinese_Dot), ".");
					} else {
						ip_Address = CollabUtility.getNfcLoginIP().toString();
						// The NFC address is cleared once read, so it is used for one attempt
						// only.
						CollabUtility.setNfcLoginIP("");
					}

					main.appVariable.mstrLocationIpForParticipant = ip_Address;

					// An empty result from getIPAddress is treated as unresolved and ends the
					// attempt with the Wi-Fi toast; on success main.ipValue holds the resolved
					// address.
					if (!main.getIPAddress(ip_Address, CLoginActivity.this)
							.equals("")) {

						ip = main.ipValue;
						main.appVariable.password = e_Password.getText()
								.toString().trim();
						main.nick_Room_Code = false;
						main.currentContext = CLoginActivity.this;
						// loginType -1 is inferred from the form: a visible password field means
						// type 2, otherwise type 0.
						if (main.loginType == -1) {
							if (e_Password.getVisibility() == View.VISIBLE) {
								main.loginType = 2;

							} else {
								main.loginType = 0;
							}

						}

						if (main.LoginStatus == false) {// creating
							// connection only when not logged in yet

							Log.v(Tag, " appVariable.user_Nick_Name "
									+ main.appVariable.user_Nick_Name);

							// logConnection prepares main.lc; registering loginListener lets the
							// socket's validation callback continue the login after the TLS
							// handshake.
							main.logConnection(CLoginActivity.this);
							if (main.lc != null) {
								Log.v(Tag, " appVariable.user_Nick_Name"
										+ main.appVariable.user_Nick_Name);
								main.lc.registerLoginListener(loginListener);
							}

							// Without Wi-Fi the attempt ends with a toast. With Wi-Fi there are
							// four cases: not connected, or connected to another address
							// (ipShift), gets a new TLS connection; connected and secured sends
							// the credentials at once; connected but not secured reconnects.
							if (CollabUtility
									.getWifiConnectivityStatus(CLoginActivity.this)) {
								if (!main.lc.isConnected()) {
									Log.v(Tag, "Socket not connected yet");
									main.lc.connectSSLClient(ip,
											SSLSocketClient.SSLMode.TLSv1_2);
								} else if (main.lc.ipShift(ip)) {
									Log.v(Tag, "Socket ip mismatch");
									main.lc.connectSSLClient(ip,
											SSLSocketClient.SSLMode.TLSv1_2);
								} else if (main.lc.isSecured()) {
									main.lc.socketConnected1(ip,
											main.appVariable.user_Nick_Name,
											main.appVariable.password,
											main.appVariable.roomCode);
								} else {
									main.lc.connectSSLClient(ip,
											SSLSocketClient.SSLMode.TLSv1_2);
								}
							} else {
								message1008(true);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										CollabUtility
												.showToastLong(
														CLoginActivity.this,
														CollabUtility
																.getStringResource(
																		getResources(),
																		R.string.LOGIN_WIFI_NOT_CONNECTED));
									}
								});
							}

						}
					} else {
						message1008(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CollabUtility
										.showToastLong(
												CLoginActivity.this,
												CollabUtility
														.getStringResource(
																getResources(),
																R.string.LOGIN_WIFI_NOT_CONNECTED));
							}
						});
					}

				}
			}).start();

		}

	}

	/**
	 * Called back by the connection once it has been validated; only when the socket is both
	 * connected and secured are nickname, password and room code sent. A connected but unsecured
	 * socket ends the busy state, and an invalid or disconnected result does nothing here.
	 */
	LoginListener loginListener = new LoginListener() {

		@Override
		public void validation(Boolean isValidated) {

			if (isValidated) {
				if (main.lc.isConnected()) {
					if (main.lc.isConnected() && main.lc.isSecured()) {
						Log.v(Tag, "Socket connected");
						Log.v(Tag, " appVariable.user_Nick_Name "
								+ main.appVariable.user_Nick_Name);

						main.lc.socketConnected1(ip,
								main.appVariable.user_Nick_Name,
								main.appVariable.password,
								main.appVariable.roomCode);
					} else {
						Log.v(Tag, "Socket not connected");
						message1008(true);
					}
				}
			}

		}

	};

	/**
	 * Called from update() after a SUCCESS reply. NFC and extracted-address logins skip the
	 * room-code comparison; other logins need the entered code to equal main.roomCode, and two
	 * empty strings count as equal. On a pass, a background thread confirms the login, registers
	 * the packet listener, resets isFeatureAvailable and moves on to loginWithPListAndFeature; a
	 * refusal or any exception ends the busy state with a disconnect.
	 */
	public void chkLoginStatus() {
		Log.v(Tag, "chkLoginStatus method");

		if (main.nfcLoginTagEnable || main.autoLoginFromExtractedIp) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Log.v(Tag, " appVariable.user_Nick_Name "
								+ main.appVariable.user_Nick_Name);

						if (main.checkLoginSuccess(ip,
								main.appVariable.user_Nick_Name)) {// LOGIN success

							main.registerPacketListener();

							main.isFeatureAvailable = false;
							loginWithPListAndFeature();

						} else {
							main.toastLong(CollabUtility.getStringResource(
									getResources(),
									R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
							message1008(true);
						}

					} catch (Exception e) {
						e.printStackTrace();
						message1008(true);
					}

				}
			}).start();
		} else {
			if (main.appVariable.roomCode.equals(main.roomCode)) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Log.v(Tag, " appVariable.user_Nick_Name "
									+ main.appVariable.user_Nick_Name);

							if (main.checkLoginSuccess(ip,
									main.appVariable.user_Nick_Name)) {// LOGIN success

								main.registerPacketListener();


								main.isFeatureAvailable = false;
								loginWithPListAndFeature();

							} else {


								main.toastLong(CollabUtility
										.getStringResource(getResources(),
												R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));

								message1008(true);
							}

						} catch (Exception e) {
							e.printStackTrace();
							message1008(true);
						}

					}
				}).start();

			} else {
				// Codes differ, so the attempt ends and the user is asked for the room code.
				message1008(true);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CollabUtility
								.showToastShort(
										CLoginActivity.this,
										CollabUtility
												.getStringResource(
														getResources(),
														R.string.LOGIN_ENTER_ROOM_CODE));
					}
				});

			}
		}
	}

	/**
	 * i and pause are shared between the waiting loop in fetchFeatureList and the countFeature
	 * timer callbacks that run on the UI thread.
	 */
	int i = 0;
	Boolean pause = true;

	/**
	 * Posts to the UI thread and starts a 3-second timer ticking every 500 ms, but only when none
	 * is running. Each tick either records that features arrived (pause false, i 0) or asks for
	 * the feature list again and lowers i. onFinish sets i to 0 and clears countFeature so a later
	 * call can start a new timer.
	 */
	public void timerOn() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (countFeature == null) {
					countFeature = new CountDownTimer(3000, 500) {
						public void onTick(long millisUntilFinished) {
							if (main.isFeatureAvailable) {
								pause = false;
								i = 0;
							} else {

								main.getFeatureListXMPP();
								pause = true;
								i--;
							}
						}

						public void onFinish() {
							pause = false;
							i = 0;
							countFeature = null;
						}
					}.start();
				}
			}
		});

	}

	// fetching feature list
	public Boolean fetchFeatureList() {

		main.getFeatureListXMPP();
		if (main.isFeatureAvailable == false) {
			Log.i(Tag, "isFeatureListAvailable>>" + main.isFeatureAvailable);
			i = 50;
			while ((i > 0) && pause) {

				if (main.isFeatureAvailable) {
					i = 0;
					pause = false;
					countFeature = null;
					break;
				} else {
					pause = true;
					timerOn();
				}
			}

			if (main.isFeatureAvailable == false) {
				// feature list not available
				CollabUtility.showThreadFreeToastLong(
						CLoginActivity.this,
						CollabUtility.getStringResource(
								main.currentContext.getResources(),
								R.string.LOGIN_PLEASE_TRY_AGAIN_LATER));
				message1008(true);
				return false;

			} else {
				message1008(false);

			}

		} else {
			message1008(false);
		}

		return true;
	}

	/**
	 * Clears the notified flag and preloads roster entries before the feature fetch and the switch
	 * to the participant view.
	 */
	public void loginWithPListAndFeature() {
		main.appVariable.isLoginNotified = false;
		main.preloadRosterEntries();
		fetchAdmin(false);
	}

	/**
	 * After a successful feature fetch, the asynchronous roster preload starts only when its state
	 * is still Init and isLoggedIn is already true; that check reads the state from before
	 * setLoggedin(true). The participant view is then opened; a failed fetch marks the session
	 * logged out and ends the attempt.
	 */
	public void fetchAdmin(Boolean bysearching) {

		if (fetchFeatureList()) {
			if (main.asyncReloadRosterState == MainClass.AsyncReloadRosterState.Init
					&& main.isLoggedIn() == true) {
				main.new AsyncPreloadRoster().execute();
			}

			main.setLoggedin(true);
			main.setParticipantView(CLoginActivity.this);

		} else {
			main.setLoggedin(false);
			message1008(true);
		}
	}

	/**
	 * Handler built while the activity is constructed, so its messages run on the UI thread;
	 * update() and the background login threads send all their view changes here.
	 */
	Handler hRefresh = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Sent for NONPRESENTATION-ROOMCODE: nickname label, visible room code and
				// chkRoomCode true, which later stops scanner auto-logins; the password is cleared
				// and hidden.
				case MSG_ROOM_LOGIN_WITHOUT_CODE:
					t_User_Name.setVisibility(View.VISIBLE);
					t_User_Name.setText(CollabUtility.getStringResource(
							main.currentContext.getResources(),
							R.string.LAYOUT_LOGIN_NICK_NAME));
					e_UserName.setVisibility(View.VISIBLE);

					// vital public variable
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					main.chkRoomCode = true;

					e_Password.setText("");
					t_Pass_Word.setVisibility(View.GONE);
					e_Password.setVisibility(View.GONE);

					break;

				// Sent for NONPRESENTATION-NOROOMCODE: nickname only, with room code and password
				// gone and chkRoomCode false.
				case MSG_NICK_ROOM_LOGIN_WITHOUT_CODE:
					t_User_Name.setVisibility(View.VISIBLE);
					t_User_Name.setText(R.string.LOGIN_SET_TEXT_NICK_NAME);
					e_UserName.setVisibility(View.VISIBLE);

					// vital public variable
					t_Room_Code.setVisibility(View.GONE);
					e_Room_Code.setVisibility(View.GONE);
					main.chkRoomCode = false;

					e_Password.setText("");
					t_Pass_Word.setVisibility(View.GONE);
					e_Password.setVisibility(View.GONE);

					break;

				// Sent for PRESENTATION-ROOMCODE: the user name is wiped, and user name, password
				// and room code are all shown.
				case MSG_ID_PRESNTX_ROOM_LOGIN_WITHOUT_CODE:
					// clear the nick fields
					t_User_Name.setVisibility(View.VISIBLE);
					t_User_Name.setText(R.string.LOGIN_SET_TEXT_USER_NAME);
					e_UserName.setVisibility(View.VISIBLE);
					e_UserName.setText("");

					// vital public variable
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					main.chkRoomCode = true;

					e_Password.setText("");
					t_Pass_Word.setVisibility(View.VISIBLE);
					e_Password.setVisibility(View.VISIBLE);

					break;

				// Sent for PRESENTATION-NOROOMCODE: user name wiped, user name and password shown,
				// room code gone and chkRoomCode false.
				case MSG_ID_PRESNTX_ROOM_LOGIN_WITH_CODE:

					// clear the nick fields
					t_User_Name.setVisibility(View.VISIBLE);
					t_User_Name.setText(R.string.LOGIN_SET_TEXT_USER_NAME);
					e_UserName.setVisibility(View.VISIBLE);
					e_UserName.setText("");

					// vital public variable
					t_Room_Code.setVisibility(View.GONE);
					e_Room_Code.setVisibility(View.GONE);
					main.chkRoomCode = false;

					e_Password.setText("");
					t_Pass_Word.setVisibility(View.VISIBLE);
					e_Password.setVisibility(View.VISIBLE);

					break;

				// Sent when update() receives "AdminFound"; fetchAdmin runs on a new thread
				// because fetchFeatureList loops waiting for UI-thread callbacks.
				case 102:
					new Thread(new Runnable() {

						@Override
						public void run() {
							fetchAdmin(true);
						}
					}).start();
					break;

				case MSG_ID_NON_PRESNTX_ROOM_CODE:
					t_Room_Code.setVisibility(View.VISIBLE);
					e_Room_Code.setVisibility(View.VISIBLE);
					break;
				// Sent when update() receives "WIFIStatus", so the Wi-Fi label and dialog follow
				// connectivity changes.
				case 9000:
					printWifiInfo();
					break;
				// Ends the busy state; with arg1 1 it also disconnects XMPP on a background
				// thread, but only while not logged in, so a finished login is left open.
				case 1008:
					setLoginEndStatus();
					if (msg.arg1 == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								if (main.isLoggedIn() == false) {
									main.xmppDisconnect();
								}
							}
						}).start();
					}

					break;

				// Same disconnect check as 1008 without touching the button; onResume sends it
				// with arg1 0, in which case nothing happens.
				case 1009:
					if (msg.arg1 == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								if (main.isLoggedIn() == false) {
									main.xmppDisconnect();
								}
							}
						}).start();
					}

					break;

				// Sent for "CANCELROSTERSEARCH"; cancels the roster countdown when one exists.
				case 101:
					if (fetchRostersTimer != null) {
						Log.d(Tag, "Countdown stopped");
						fetchRostersTimer.cancel();
					}

				default:
					break;

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Created lazily by showWIFISettingRedirectDlg and reused; onPause dismisses it and sets it to
	 * null so the next resume builds a new one.
	 */
	AlertDialog wifiinfoDlg = null;

	/**
	 * Dismisses the beacon dialog so its window is not left attached, removes every observer from
	 * main, not just this one, and closes the database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(Tag, "onDestroy");
		if (bleDialog != null && bleDialog.isShowing()) {
			bleDialog.dismiss();
		}
		if (main != null) {
			main.deleteObservers();
		}
		if (db != null) {
			db.close();
		}

	}

	/**
	 * Recreated on each onResume and closed in loadPreference, onStop and onDestroy, so a call
	 * after closing depends on that recreation.
	 */
	Mydb db;

	/**
	 * Binds the views, creates the database, registers this activity as an observer of main so
	 * update() receives server replies, and wires listeners and input filters; it must run after
	 * setContentView.
	 */
	public void attachViewResource() {

		Log.v("onCreate method ", " is Called ");

		main = MainClass.getMainObj();
		main.currentContext = this;

		db = new Mydb(this);

		main.addObserver(this);
		db.createDb(false);

		btn_login = (Button) findViewById(R.id.btn_login);
		doc_Btn = (Button) findViewById(R.id.doc_btn);
		e_Loc_Name = (AutoCompleteTextView) findViewById(R.id.loc_name);
		t_User_Name = (TextView) findViewById(R.id.t_user_name);
		e_UserName = (EditText) findViewById(R.id.login_username);
		t_Pass_Word = (TextView) findViewById(R.id.t_pass_word);
		e_Password = (EditText) findViewById(R.id.password);
		t_Room_Code = (TextView) findViewById(R.id.t_room_code);
		e_Room_Code = (EditText) findViewById(R.id.room_code);
		txtWifiName = (TextView) findViewById(R.id.txtWIFIName);
		btn_getRoom = (ImageView) findViewById(R.id.btn_getroom);
		ivQRScan = (ImageView) findViewById(R.id.ivQrScan);

		// The beacon picker opens only when the device has a Bluetooth adapter and it is switched
		// on; otherwise a toast explains why.
		btn_getRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Gets the default Bluetooth adapter.
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (bluetoothAdapter == null) {
					Toast.makeText(CLoginActivity.this, "Device has no support for Bluetooth", Toast.LENGTH_LONG).show();
				} else if (!bluetoothAdapter.isEnabled()) {
					Toast.makeText(CLoginActivity.this, "Please enable bluetooth to scan for BLE Devices", Toast.LENGTH_LONG).show();
				} else {
					openBeaconsDialog();
				}
			}
		});
		// The scanned result comes back through the "ipcode" intent extra, which onResume reads
		// when main.autoLoginFromScannerIp is set.
		ivQRScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CLoginActivity.this, DecoderActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the location field loads the saved locations into its drop-down.
		e_Loc_Name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setLocationText();

			}
		});

		// NEXT, DONE or Enter on the location field: a blank location gets a toast and keeps
		// focus; otherwise focus moves to a visible user-name field, or the login starts when that
		// field is hidden. Returning true consumes the action.
		e_Loc_Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (e_Loc_Name.getVisibility() != View.VISIBLE) {
						validateLogin(e_Loc_Name);
					} else {
						if (e_Loc_Name.getVisibility() == View.VISIBLE
								&& "".equals(e_Loc_Name.getText().toString()
										.trim())) {
							main.toastLong(CollabUtility.getStringResource(
									getResources(),
									R.string.LOGIN_CONNECTION_PLEASE_ENTER_LOCATION));
							e_Loc_Name.requestFocus();

						} else {

							if (e_UserName.getVisibility() != View.VISIBLE) {
								validateLogin(e_Loc_Name);
							} else {
								e_UserName.requestFocus();
							}
						}

					}

					return true;
				}
				return false;
			}
		});

		// A blank visible user name gets a toast. Both loginType branches then move focus to a
		// visible password, then to a visible room code, and submit only when neither is shown.
		// Returning false when the field is hidden lets the default editor action run too.
		e_UserName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							if (e_UserName.getVisibility() != View.VISIBLE) {
								validateLogin(e_UserName);
								return false;
							} else {

								if (e_UserName.getVisibility() == View.VISIBLE
										&& "".equals(e_UserName.getText()
										.toString().trim())) {
									main.toastLong(CollabUtility
											.getStringResource(
													getResources(),
													R.string.LOGIN_ENTER_USERNAME_NICKNAME));
									e_UserName.requestFocus();

								} else {

									if (main.loginType == 2) {
										if (e_Password.getVisibility() == View.VISIBLE
												&& "".equals(e_Password
												.getText().toString()
												.trim())) {
											e_Password.requestFocus();

										} else {
											if (e_Password.getVisibility() == View.VISIBLE) {

												e_Password.requestFocus();
											} else {
												if (e_Room_Code
														.getVisibility() == View.VISIBLE) {

													e_Room_Code.requestFocus();
												} else {

													validateLogin(e_UserName);
												}
											}

										}
									} else {
										if (e_Password.getVisibility() == View.VISIBLE) {

											e_Password.requestFocus();
										} else {
											if (e_Room_Code.getVisibility() == View.VISIBLE) {

												e_Room_Code.requestFocus();
											} else {

												validateLogin(e_UserName);
											}
										}

									}

								}

							}
							return true;
						}
						return false;
					}
				});

		// A blank password is rejected only for loginType 2, so type 0 can pass with an empty one;
		// next comes the room code or submission. Every path returns true, so the default action
		// is always consumed.
		e_Password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							if (e_Password.getVisibility() != View.VISIBLE) {
								validateLogin(e_Password);
								return false;
							} else {

								if (e_Password.getVisibility() == View.VISIBLE
										&& "".equals(e_Password.getText()
										.toString().trim())
											&& main.loginType == 2) {

									main.toastLong(CollabUtility
											.getStringResource(
													getResources(),
													R.string.LOGIN_CONNECTION_PLEASE_ENTER_VALID_PASSWORD));
									e_Password.requestFocus();

								} else {

									if (e_Room_Code.getVisibility() == View.VISIBLE) {

										e_Room_Code.requestFocus();
									} else {

										validateLogin(e_Password);
									}
								}

							}
							return true;
						}
						return true;
					}
				});

		// A blank visible room code is rejected with a toast; otherwise the login is submitted.
		e_Room_Code
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

							if (e_Room_Code.getVisibility() == View.VISIBLE
									&& "".equals(e_Room_Code.getText()
									.toString().trim())) {

								main.toastLong(CollabUtility
										.getStringResource(
												getResources(),
												R.string.LOGIN_CONNECTION_PLEASE_ENTER_VALID_ROOM_CODE));
								e_Room_Code.requestFocus();

							} else {
								validateLogin(e_Room_Code);
							}
							return true;
						}
						return true;
					}
				});
		// On every change to the location, clears the nickname, password and room code in
		// main.appVariable, then looks up a saved row for the exact text. With no row, location
		// stays "INVALID", and on any mismatch password and room code are hidden and cleared. A
		// matching type-0 row gives the nickname form and a type-2 row the user-name-and-password
		// form, with the room code shown when the row's selected flag is 1; other types leave
		// visibility unchanged.
		e_Loc_Name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String b = arg0.toString();
				String location = "INVALID";
				String userName;
				int roomcoded = 0;
				main.appVariable.roomCode = "";
				main.appVariable.user_Nick_Name = "";
				main.appVariable.password = "";
				main.nick_Room_Code = false;
				int login_Type = 0;

				PojoGetLoginData pc = db.getUserLoginDetails(b);

				if (pc != null) {
					location = pc.getLocation();
					userName = pc.getUser_Name();
					pc.getPassword();
					login_Type = pc.getLogin_Tpe();
					roomcoded = pc.getSelected();
					e_UserName.setText(userName);

				}

				// Because setText on this field also lands here, code that sets the location later
				// has to refill user_Nick_Name, which this watcher blanks.
				if (b != null) {
					if (!b.equals(location)) {

						e_Password.setText("");
						e_Room_Code.setText("");
						t_Pass_Word.setVisibility(View.INVISIBLE);
						e_Password.setVisibility(View.INVISIBLE);
						t_Room_Code.setVisibility(View.INVISIBLE);
						e_Room_Code.setVisibility(View.INVISIBLE);
						e_Room_Code.setText("");

					} else if (b.equalsIgnoreCase(location) && login_Type == 0) {
						t_User_Name.setVisibility(View.VISIBLE);
						t_User_Name.setText(CollabUtility.getStringResource(main.currentContext.getResources(),
								R.string.LOGIN_SET_TEXT_NICK_NAME));
						e_UserName.setVisibility(View.VISIBLE);
						if (roomcoded == 1) {
							t_Room_Code.setVisibility(View.VISIBLE);
							e_Room_Code.setVisibility(View.VISIBLE);
							e_Room_Code.setText("");

						} else {
							t_Room_Code.setVisibility(View.INVISIBLE);
							e_Room_Code.setVisibility(View.INVISIBLE);
							e_Room_Code.setText("");
						}

						t_Pass_Word.setVisibility(View.GONE);
						e_Password.setVisibility(View.GONE);
						e_Room_Code.setText("");
						main.loginType = login_Type;

					} else if (b.equalsIgnoreCase(location)
							&& login_Type == 2) {
						t_User_Name.setVisibility(View.VISIBLE);
						t_User_Name.setText(CollabUtility.getStringResource(
                                    main.currentContext.getResources(),
                                    R.string.LOGIN_SET_TEXT_USER_NAME));
						e_UserName.setVisibility(View.VISIBLE);
						if (roomcoded == 1) {
							t_Room_Code.setVisibility(View.VISIBLE);
							e_Room_Code.setVisibility(View.VISIBLE);
							e_Room_Code.setText("");
						} else {
							t_Room_Code.setVisibility(View.INVISIBLE);
							e_Room_Code.setVisibility(View.INVISIBLE);
							e_Room_Code.setText("");
						}

						t_Pass_Word.setVisibility(View.VISIBLE);
						e_Password.setVisibility(View.VISIBLE);
						e_Password.setText("");
						main.loginType = login_Type;
					}
				}

			}
		});
		// Forces the user name to lowercase, e.g. "Ann" becomes "ann". The nested setText calls
		// this watcher again, but the second pass finds lowercase text and stops; the cursor is
		// moved to the end because setText resets the selection.
		e_UserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String str = arg0.toString();
				if (!str.equals(str.toLowerCase())) //not lower case
				{
					str = str.toLowerCase();
					e_UserName.setText(str);
					int pos = e_UserName.length();
					Editable etext = e_UserName.getText();
					Selection.setSelection(etext, pos);

				}
			}
		});

		// Returns null to keep input unchanged when every character is allowed; otherwise returns
		// only the allowed characters, keeping spans when the source is Spanned. With an English
		// keyboard, pasting "a-b" yields "ab".
		InputFilter filter = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {

				StringBuilder sb = new StringBuilder(end - start);
				boolean keepOriginal = true;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);

					if (isCharAllowed(c)) {

						sb.append(c);
					} else {
						keepOriginal = false;
					}
				}

				if (keepOriginal) {
					return null;
				} else {

					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(sb);
						TextUtils.copySpansFrom((Spanned) source, start,
								sb.length(), null, sp, 0);
						return sp;
					} else {
						return sb;
					}
				}
			}

			// spaces are allowed; they are replaced by "_" on login
			private boolean isCharAllowed(char c) {

				// Space characters are always allowed. With an English input subtype only letters,
				// digits and "_" pass.
				Boolean boolReturn = true;

				if (!Character.isSpaceChar(c)) {
					if (isNameEnglish() != null) {
						if (isNameEnglish()) {

							if (!Character.isLetterOrDigit(c)
									&& !(new String(new char[]{c})
									.equals("_"))) {
								boolReturn = false;
							}
						} else {

							// For other keyboards the pattern's source text is wrapped in "[...]+"
							// and matched against the single character, so any character that
							// appears in that text is refused.
							Pattern pfInputValu = Pattern
									.compile("((?=.*[\\.\\~#^|%\\*!@&\\(\\)'\":;,?\\{\\}=!$';,+-×÷<>€£¥₩%~`¤♡♥|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪]))");

							pfInputValu.matcher(new String(
									new char[]{c}));

							if ((new String(new char[]{c}).matches("["
									+ pfInputValu + "]+"))) {
								boolReturn = false;
							}

						}
					} else {
						if (!Character.isLetterOrDigit(c)
								&& !(new String(new char[]{c}).equals("_"))) {
							boolReturn = false;
						}
					}
				}

				return boolReturn;
			}

		};

		// The character filter runs before the length limit taken from the integer resource.
		e_UserName.setFilters(new InputFilter[]{
				filter,
				new InputFilter.LengthFilter(getResources().getInteger(
						R.integer.LOGIN_USERNAME_INPUT_LENGHT))});

		// Forces the room code to uppercase, e.g. "ab1" becomes "AB1", using the same re-entry and
		// cursor handling as the user-name watcher.
		e_Room_Code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(str.toUpperCase())) //not upper case
				{
					str = str.toUpperCase();
					e_Room_Code.setText(str);
					int pos = e_Room_Code.length();
					Editable etext = e_Room_Code.getText();
					Selection.setSelection(etext, pos);
				}
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonLoginClicked();

			}
		});

		// Leaving for the files screen cancels any NFC-driven login, resets the button and logs
		// out an open connection first.
		doc_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.nfcLoginTagEnable = false;
				setLoginEndStatus();
				if (main.login != null && main.login.connection.isConnected()) {
					main.logout(CLoginActivity.this);
				}

				Intent filesIntent = new Intent(CLoginActivity.this,
						CGetAllFilesActivity.class);
				startActivity(filesIntent);

			}
		});

		e_Room_Code.setText("");

		// Seeds ip_Address from the location field as it stands after layout, then shows the Wi-Fi
		// state.
		ip_Address = e_Loc_Name.getText().toString().trim();
        printWifiInfo();
	}

	/**
	 * Takes the current input-method subtype's locale string and tests its display language. For
	 * "en_US", new Locale lowercases it to "en_us", which is not a known language code, so the
	 * display name is "en_us" itself and the "en_" test matches; "zh_CN" gives false. With no
	 * subtype it returns true.
	 */
	public Boolean isNameEnglish() {
		Boolean output = true;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();

		if (ims != null) {
			final String localeString = ims.getLocale();
			Locale locale = new Locale(localeString);
			String currentLanguage = locale.getDisplayLanguage();
			Log.v("currentLanguage", " language is " + currentLanguage);

			if (currentLanguage.contains("English")
					|| currentLanguage.contains("en_us")
					|| currentLanguage.contains("en_")) {
				output = true;
			} else {
				output = false;
			}
		}
		return output; // false for non eng
	}

	/**
	 * Shared entry point for the button, NFC, BLE, scanner and onResume auto-logins: records field
	 * visibility in MainClass, then validates.
	 */
	private void onButtonLoginClicked() {

		if (e_UserName.getVisibility() == View.VISIBLE) {
			main.isUserNameVisible = true;
		} else {
			main.isUserNameVisible = false;
		}
		if (e_Password.getVisibility() == View.VISIBLE) {
			main.isPasswordVisible = true;
		} else {
			main.isPasswordVisible = false;
		}
		if (e_Room_Code.getVisibility() == View.VISIBLE) {
			main.isRoomCodeVisible = true;
		} else {
			main.isRoomCodeVisible = false;
		}
		validateLogin();
	}

	/**
	 * Shows the Wi-Fi name and closes the redirect dialog when there is a network; with a null or
	 * blank name it shows "no Wi-Fi" and opens the dialog.
	 */
	public void printWifiInfo() {
		String wifiname = CollabUtility.getWifiName(this);
		txtWifiName.setVisibility(View.VISIBLE);
		if (wifiname != null && !wifiname.trim().equals("")) {
			txtWifiName.setText(CollabUtility.getStringResource(getResources(), R.string.LOGIN_YOUR_WIFI_CONNECTION_NAME) + wifiname);
			if (wifiinfoDlg != null && wifiinfoDlg.isShowing()) {
				wifiinfoDlg.dismiss();

			}
		} else {
			txtWifiName.setText(CollabUtility.getStringResource(this.getResources(), R.string.LOGIN_NO_WIFI_CONNECTION));
			showWIFISettingRedirectDlg();
		}

	}

	/**
	 * Builds the dialog once with a Holo Light theme on API 11 and later, and shows it only if not
	 * already showing. The positive button, labelled with the cancel text, just dismisses; the
	 * negative one opens the system Wi-Fi picker.
	 */
	public void showWIFISettingRedirectDlg() {
		if (wifiinfoDlg == null) {
			Context themedContext;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) //if this build version is 11 or above then select holo theme
			{
				themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
			} else {
				themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
			}
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(themedContext);
			TextView myMsg = new TextView(themedContext);
			myMsg.setText(CollabUtility.getResourceString(this, R.string.LOGIN_WIFI_CONNECTION_DIALOG_TITLE));
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			myMsg.setTextAppearance(this, R.style.style_primary_text_color_one_medium);
			builderSingle.setCustomTitle(myMsg);
			builderSingle.setMessage(CollabUtility.getStringResource(getResources(), R.string.LOGIN_NO_WIFI_CONNECTION_DIALOG))
					.setPositiveButton(CollabUtility.getResourceString(this, R.string.LOGIN_WIFI_CONNECTION_DIALOG_CANCEL_BUTTON_TEXT), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();

						}
					}).setNegativeButton(CollabUtility.getResourceString(this, R.string.LOGIN_WIFI_CONNECTION_DIALOG_SETTINGS_BUTTON_TEXT), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(
							WifiManager.ACTION_PICK_WIFI_NETWORK);
					startActivity(intent);

				}
			});
			wifiinfoDlg = builderSingle.create();
		}
		if (!wifiinfoDlg.isShowing()) {
			wifiinfoDlg.show();
		}

	}

	/**
	 * Order matters here: first the EXIT flag is reset and acted on, then, unless an NFC login is
	 * running, main, the database, the observer, the default nickname, saved preferences and
	 * orientation are set up again. A pending NFC login flag is consumed, then browsable links and
	 * scanner auto-login are handled, and the Wi-Fi label comes last.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setDetecting(true);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String mapState = sp.getString("EXIT",
				MainClass.ExitNone);
		Log.e("onResume", mapState.toString());

		// A logout exit logs out only an active session, while a shutdown exit always calls logout
		// when main exists; both reset EXIT to ExitNone first so this runs once.
		if (mapState.equals(MainClass.ExitModeLogout)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("EXIT",
					MainClass.ExitNone);
			editor.commit();
			if ((main != null) && (main.isLoggedIn())) {
				main.logout(this);
			}
		} else if (mapState.equals(MainClass.ExitModeShutDown)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("EXIT",
					MainClass.ExitNone);
			editor.commit();
			if (main != null) {
				main.logout(this);
			}
		}

		if (!main.nfcLoginTagEnable) {
			main = MainClass.getMainObj();
			main.currentContext = this;
			db = new Mydb(this);
			main.addObserver(this);
			chkUserNickNameField();
			Boolean chkPref = checkPreference();
			if (chkPref) {
				loadPreference();
			}

			if (!CollabUtility.isTablet(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			message1009(false);

			// The NFC set-login flag is consumed once and turns into an immediate login attempt.
			if (CollabUtility.isNfcSetLogin()) {
				CollabUtility.setNfcSetLogin(false);
				main.nfcLoginTagEnable = true;
				onButtonLoginClicked();

			}
		}

		if (Intent.ACTION_VIEW.equals(getIntent().getAction())
				&& getIntent().getCategories() != null
				&& getIntent().getCategories().contains(
				Intent.CATEGORY_BROWSABLE)) {
			final Uri data = getIntent().getData();
			if (data != null) {

				String ipdata = data.toString();
				if (ipdata != null && !"".equals(ipdata.trim())) {
					String[] splitipinfo = ipdata.split(CollabUtility.getStringResource(getResources(),
							R.string.urlloginscheme) + "://");
					if (splitipinfo.length > 1) {
						e_Loc_Name.setText(splitipinfo[1]);
						// Setting the location fired its watcher, which blanked user_Nick_Name, so
						// it is refilled from the field.
						if (main.appVariable.user_Nick_Name.equals("")) {
							main.appVariable.user_Nick_Name = e_UserName
									.getText().toString();
						}
					}
				}
			}
		}

		if (main.autoLoginFromScannerIp) {
			Intent s = getIntent();
			String sanOutput = s.getStringExtra("ipcode");
			String[] splittedString = null;
			// The "ipcode" extra must hold at least one "#": the text before it is the address,
			// and the text after it goes through Base64 decode, reverse, decode, reverse and
			// decode again.
			splittedString = sanOutput.split("#");
			String splittedIP = splittedString[0];
			String chkAutoLogin = splittedString[1];
			byte[] sanPassword = null;
			sanPassword = Base64.decode(chkAutoLogin, Base64.DEFAULT);
			String sanPasswordInString = new String(sanPassword);
			String sanPasswordInStringNewReverse = new StringBuffer(
					sanPasswordInString).reverse().toString();
			byte[] DecryptedReverseValueByte = null;
			DecryptedReverseValueByte = Base64.decode(
					sanPasswordInStringNewReverse, Base64.DEFAULT);
			String DecryptedReverseValue = new String(
					DecryptedReverseValueByte);
			String revString = new StringBuffer(DecryptedReverseValue).reverse()
					.toString();
			byte[] DecryptedString = null;
			DecryptedString = Base64.decode(revString, Base64.DEFAULT);
			String DecryptedPassword = new String(DecryptedString);

			Log.v(Tag,
					" value of autologin after parse finalReversedecodedString "
							+ DecryptedPassword);

			e_Loc_Name.setText(splittedIP);

			main.bypassRoomCodeString = DecryptedPassword;

			// "rem1" sets autoLoginFromExtractedIp, so chkLoginStatus skips the room-code
			// comparison, and logs in at once; "rem0" or any other value clears it and logs in
			// only while main.chkRoomCode is false.
			if (DecryptedPassword.equals("rem1")) {

				main.autoLoginFromExtractedIp = true;
				if (main.appVariable.user_Nick_Name.equals("")) {
					main.appVariable.user_Nick_Name = e_UserName.getText()
							.toString();
				}
				onButtonLoginClicked();
			} else if (DecryptedPassword.equals("rem0")) {
				main.autoLoginFromExtractedIp = false;

				if ( !main.chkRoomCode) {
					onButtonLoginClicked();
				}

			} else {
				//it is room code
				main.autoLoginFromExtractedIp = false;

				if ( !main.chkRoomCode) {
					onButtonLoginClicked();
				}

			}

		}

		printWifiInfo();
		Log.v(Tag, "onResume of CLogin");
	}

	/**
	 * Picks a default nickname: the device account name first, then the Bluetooth adapter name,
	 * then the device model name. Each run of non-alphanumeric characters becomes one underscore,
	 * e.g. "My Tab (2)" becomes "My_Tab_2_", which the lowercase watcher then turns into
	 * "my_tab_2_". The returned name is the raw account name in the first case and the replaced
	 * name otherwise.
	 */
	public String chkUserNickNameField() {

		String blueToothdeviceName = "";

		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		if (myDevice != null) {
			blueToothdeviceName = myDevice.getName(); // to get bluetooth device
			// name
			Log.e("onResume", " bluetooth device name is "
					+ blueToothdeviceName);
		}

		CharSequence deviceName = CollabUtility.getDeviceAccountName(this)
				.trim();
		String deviceDetailName = DevicesNameList.getDeviceName().trim();

		if (!deviceName.equals("")) {
			blueToothdeviceName = deviceName.toString();
			deviceName = deviceName.toString().replaceAll("[^a-zA-Z0-9]+", "_");
			e_UserName.setText(deviceName); // setting account name as default
			// nick

		} else if (!blueToothdeviceName.equals("")) {
			blueToothdeviceName = blueToothdeviceName.replaceAll(
					"[^a-zA-Z0-9]+", "_");
			e_UserName.setText(blueToothdeviceName); // setting device name as
			// default nick

		} else if (!deviceDetailName.equals("")) {
			deviceDetailName = deviceDetailName.toString().replaceAll(
					"[^a-zA-Z0-9]+", "_");
			e_UserName.setText(deviceDetailName); // setting device name as
			// default nick
			blueToothdeviceName = deviceDetailName;

		} else {
			main.toastLong(CollabUtility.getStringResource(getResources(),
					R.string.LOGIN_ENTER_USERNAME_NICKNAME));
		}
		return blueToothdeviceName;
	}

	/**
	 * Removes all observers so update() stops while the screen is hidden, wipes password and room
	 * code, and drops the Wi-Fi dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();

		main.deleteObservers();
		e_Room_Code.setText("");
		e_Password.setText("");
		if (wifiinfoDlg != null && wifiinfoDlg.isShowing()) {
			wifiinfoDlg.dismiss();
			wifiinfoDlg = null;
		}
		Log.v(Tag, "onPause of CLogin");
	}

	private EditText e_Room_Code;
	private Button btn_login;
	private AutoCompleteTextView e_Loc_Name;
	private EditText e_UserName, e_Password;
	/**
	 * Resolved address taken from main.ipValue, used by loginListener and chkLoginStatus.
	 */
	String ip;

	private ImageView btn_getRoom;
    private ImageView ivQRScan;
	/**
	 * Address as typed or read from NFC, stored with the login row on success.
	 */
	String ip_Address;
	private Button doc_Btn;
	private TextView t_User_Name, t_Pass_Word, t_Room_Code;
	// LoginActivity Own Variables

	TextView txtWifiName;
	/**
	 * Non-null while a feature-wait timer is running; timerOn creates one only when this is null.
	 */
	CountDownTimer countFeature;
	CountDownTimer fetchRostersTimer;

	/**
	 * Closes the database; onResume opens a new one.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.v("CLoginActivity", "onStop");
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Message codes for hRefresh, sent by update(); see the handler cases for which reply each one
	 * handles.
	 */
	final static int MSG_ID_PRESNTX_ROOM_LOGIN_WITHOUT_CODE = 1004;
	final static int MSG_ID_PRESNTX_ROOM_LOGIN_WITH_CODE = 1003;

	final static int MSG_ROOM_LOGIN_WITHOUT_CODE = 1001;
	final static int MSG_NICK_ROOM_LOGIN_WITHOUT_CODE = 1002;

	final static int MSG_ID_NON_PRESNTX_ROOM_CODE = 1007;

	/**
	 * Maps MainClass notification strings to actions. The ROOMCODE and NOROOMCODE replies set
	 * loginType (2 for PRESENTATION, 0 for NONPRESENTATION), end the attempt and reshape the form.
	 * SUCCESS replies save the address, nickname, password, type and room-code flag, then run
	 * chkLoginStatus. The remaining strings go to handler codes 9000, 101 and 102. It can be
	 * called from any thread, so view changes are posted to hRefresh rather than made here.
	 */
	@Override
	public void update(Observable arg0, Object obj) {
		// called when MainClass notifies its observers
		Log.e(Tag, "main.p3FinalStatus " + main.p3FinalStatus);
		String mess = obj.toString();
		Log.v("CLoginActivity", "Update method>>" + mess);

		if (mess.equals("PRESENTATION-ROOMCODE")) {
			main.loginType = 2;
			hRefresh.sendEmptyMessage(MSG_ID_PRESNTX_ROOM_LOGIN_WITHOUT_CODE);
			message1008(true);

		} else if (mess.equals("PRESENTATION-NOROOMCODE")) {
			main.loginType = 2;
			hRefresh.sendEmptyMessage(MSG_ID_PRESNTX_ROOM_LOGIN_WITH_CODE);
			message1008(true);

		} else if (mess.equals("PRESENTATION-SUCCESS")) {
			main.loginType = 2;
			db.addLoginData(new PojoGetLoginData(ip_Address,
					main.appVariable.user_Nick_Name, main.appVariable.password,
					main.loginType, main.isRoomcoded));
			chkLoginStatus();
		} else if (mess.equals("NONPRESENTATION-ROOMCODE")) {
			main.loginType = 0;
			message1008(true);
			hRefresh.sendEmptyMessage(MSG_ROOM_LOGIN_WITHOUT_CODE);

		} else if (mess.equals("NONPRESENTATION-NOROOMCODE")) {
			main.loginType = 0;
			message1008(true);
			hRefresh.sendEmptyMessage(MSG_NICK_ROOM_LOGIN_WITHOUT_CODE);

		} else if (mess.equals("NONPRESENTATION-SUCCESS")) {
			main.loginType = 0;
			db.addLoginData(new PojoGetLoginData(ip_Address,
					main.appVariable.user_Nick_Name, main.appVariable.password,
					main.loginType, main.isRoomcoded));
			chkLoginStatus();
		} else if (mess.equals("MISSINGDATA")) {
			message1008(true);
		} else if (mess.equals("WIFIStatus")) {
			hRefresh.sendEmptyMessage(9000);

		} else if (mess.equals("CANCELROSTERSEARCH")) {
			hRefresh.sendEmptyMessage(101);

		} else if (mess.equals("AdminFound")) {

			hRefresh.sendEmptyMessage(102);
		}

	}

	/**
	 * Reads the Location column of every saved row into the drop-down. Duplicates are removed
	 * through a HashSet after each add, so the order is not preserved; threshold 1 suggests after
	 * one typed character.
	 */
	public void setLocationText() {

		ArrayList<String> mArrayList = new ArrayList<String>();

		Cursor c = db.getAllDBInfo();
		if (c.moveToFirst()) {
			do {
				String locStr = c.getString(c
						.getColumnIndex("Location"));
				Log.v("Location", locStr);

				mArrayList.add(locStr);

				HashSet<String> hs = new HashSet<String>();
				hs.addAll(mArrayList);
				mArrayList.clear();
				mArrayList.addAll(hs);

			} while (c.moveToNext());
		}
		c.close();
		// setting view to inptext onclick
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mArrayList);
		e_Loc_Name.setThreshold(1);

		e_Loc_Name.setAdapter(adapter);

	}

	/**
	 * Keeps the first copy of each entry in order, e.g. [a, b, a] gives [a, b], then installs the
	 * list as the location drop-down.
	 */
	public void removeDuplicatesForAllClasses(List<String> list) {

		Set<String> set = new HashSet<String>();

		List<String> newList = new ArrayList<String>();

		for (Iterator<String> iter = list.iterator(); iter.hasNext(); ) {

			String element = iter.next();

			if (set.add(element)) {
				newList.add(element);
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, newList);
		e_Loc_Name.setThreshold(1);

		e_Loc_Name.setAdapter(adapter);
	}

	// ends the busy login state; with status true, disconnects when not logged in
	public void message1008(boolean status) {
		// The flag travels as arg1 (1 or 0), and sending through hRefresh lets background threads
		// call this.
		Message m = new Message();
		m.what = 1008;
		if (status == false) {
			m.arg1 = 0;
		} else {
			m.arg1 = 1;
		}
		hRefresh.sendMessage(m);
	}

	/**
	 * Same message format as message1008, but the handler leaves the button alone.
	 */
	public void message1009(boolean status) {
		Message m = new Message();
		m.what = 1009;
		if (status == false) {
			m.arg1 = 0;
		} else {
			m.arg1 = 1;
		}
		hRefresh.sendMessage(m);
	}

	/**
	 * Marks an NFC login on the singleton, then, for each text record while this screen is the
	 * current context, puts its text in the location and starts a login. Further records hit a
	 * disabled button and are ignored until the attempt ends.
	 */
	@Override
	protected void readNdefMessage(final com.garsato.nfc.Message message) {

		MainClass mMain = MainClass.getMainObj();
		if (mMain != null) {
			mMain.nfcLoginTagEnable = true;
		}

		for (int k = 0; k < message.size(); k++) {
			Record rec = message.get(k);
			if (rec instanceof TextRecord) {
				TextRecord url = (TextRecord) rec;

				if (url.hasText() && main.currentContext instanceof CLoginActivity) {
					e_Loc_Name.setText("");
					if (main != null) {
						e_Loc_Name.setText(url.getText());

						// The location watcher just blanked user_Nick_Name, so it is restored from
						// the field.
						if (mMain.appVariable.user_Nick_Name.equals("")) {
							mMain.appVariable.user_Nick_Name = e_UserName
									.getText().toString();
						}
						onButtonLoginClicked();
					}
				}

			}

		}

	}

	/**
	 * Builds a title-less dialog with the keyboard hidden and centred, fills its list, starts
	 * scanning and shows it; touching outside cancels it.
	 */
	public void openBeaconsDialog() {
        bleDialog=new Dialog(this);
        bleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bleDialog.setContentView(R.layout.activity_cbeaon_list_dialog);
        bleDialog.setCanceledOnTouchOutside(true);
        Window window = bleDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = (float) 0.7;
        window.setAttributes(wlp);
		bleDialog.setTitle(CollabUtility.getResourceString(main.currentContext, R.string.BLEDialogTitle));
		setupBleDialogContentView(bleDialog);
		startScanning();
		bleDialog.show();

	}

	/**
	 * Creates the adapter with the selection callback, the close button and a new BeaconManager.
	 * The dismiss listener disconnects the manager captured in the final local, the one made for
	 * this dialog, even if the field is replaced later. Scanning starts once the service is ready.
	 */
	public void setupBleDialogContentView(Dialog prompt) {
		beaconAdapter = new CEddystonesListAdapter(this);
		beaconAdapter.setBleConnectListener(bleConnectListener);

		beaconListView = (ListView)prompt.findViewById(R.id.beacon_list);
		txtBleClose= (TextView) prompt.findViewById(R.id.txtcross);
		txtBleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bleDialog.dismiss();
			}
		});
		beaconListView.setAdapter(beaconAdapter);
		beaconManager = new BeaconManager(this);
		final BeaconManager dialogBeaconManager = beaconManager;
		prompt.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogBeaconManager.disconnect();
			}
		});
		beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override public void onServiceReady() {
				beaconManager.startEddystoneScanning();
			}
		});
	}
	/**
	 * Empties the list, then replaces it with each batch of found beacons; connecting again starts
	 * the scan once the service is ready.
	 */
	private void startScanning() {
		beaconAdapter.replaceWith(Collections.<Eddystone>emptyList());
		beaconManager.setEddystoneListener(new BeaconManager.EddystoneListener() {
			@Override public void onEddystonesFound(List<Eddystone> eddystones) {
				beaconAdapter.replaceWith(eddystones);
			}
		});
		beaconManager.connect(new BeaconManager.ServiceReadyCallback()
		{
			public void onServiceReady() {
				beaconManager.startEddystoneScanning();
			}
		});

	}
	/**
	 * Acts only while the beacon dialog is showing: closes it, puts main.bleSelectedIP into the
	 * location, restores the nickname that the location watcher cleared, and starts a login.
	 */
	BleConnectListener bleConnectListener = new BleConnectListener() {
		@Override
		public void onBleSelected() {

			if (bleDialog != null && bleDialog.isShowing()) {
				bleDialog.dismiss();
				e_Loc_Name.setText(main.bleSelectedIP);
				if (main.appVariable.user_Nick_Name.equals("")) {
					main.appVariable.user_Nick_Name = e_UserName.getText().toString();
				}
				onButtonLoginClicked();
			}

		}
	};
	private Eddystone eddystone;

	/**
	 * Selection callback handed to CEddystonesListAdapter; bleConnectListener implements it.
	 */
	public interface BleConnectListener {
		public void onBleSelected();
	}

	TextView txtBleClose;
}
