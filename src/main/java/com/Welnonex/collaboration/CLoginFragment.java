/*
 * Runs the room login dialog. It fills and shows the name, password and room-code fields, resolves
 * the chosen room to an address, and opens or reuses a secured connection through the shared
 * MainClass object. Logins can start from the button, keyboard actions, deep links, scanned codes,
 * NFC records, beacon picks or fragment arguments. Most routes pass through onButtonLoginClicked,
 * then validateLogin, then callLoginClicked. Server replies arrive as Observer commands in update,
 * which turns most of them into numbered messages for uiHandler. State is shared mainly through
 * the MainClass singleton (appVariable, loginType, chkRoomCode and several login flags), which
 * these methods read and write in turn.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.Adapter.CEddystonesListAdapter;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.DevicesNameList;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.nfc.Record;
import com.garmedor.nfc.TextRecord;
import com.database.Mydb;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.javainterfaceClasses.IInternetAvailibilityListener;
import com.qrcodereader.AESEncryption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import src.com.VncGateway.sslconnection.SSLSocketClient;

/**
 * Shown as a dialog. Its views are looked up in onCreateView, so the many methods that touch them
 * need that to have run first. As an Observer it hears MainClass commands only between an
 * addObserver call (onCreateView, onResume) and the matching deleteObserver (onPause, onDestroy).
 */
public class CLoginFragment extends DialogFragment implements Observer {
    public static final String EXTRAS_BEACON = "extrasBeacon";
    /**
     * Request code passed to openBarcodeCaptureActivity in invokeScannerUI to tag the scan
     * request.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final Region ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", null, null, null);
    private static final String Tag = CLoginFragment.class.getSimpleName();
    LinearLayout loginDialogLayout, loginTopParent;
    RelativeLayout loginPanel;
    TableRow passwordRow;
    MainClass mainObject;
    TextView credentialLabel;
    TextView validationText;
    ImageButton cancelButton;
    /**
     * Boxed flag that stays null until the first tick or finish of the timer started by timerOn.
     */
    Boolean waitingFlag;
    /**
     * featureTimer is non-null only while a countdown from timerOn is running. rosterSearchTimer
     * is only ever cancelled in this class, through message 101.
     */
    CountDownTimer featureTimer, rosterSearchTimer;
    Mydb database;
    /**
     * roomIp holds the address resolved from the location field, or the one-shot NFC address.
     * loginIp copies it only when it is non-empty, and it is the address used for the socket and
     * for the login checks.
     */
    String loginIp;
    String roomIp;
    BeaconManager beaconManager;
    CEddystonesListAdapter beaconAdapter;
    Dialog beaconDialog;
    TextView closeButton;
    ListView beaconList;
    /**
     * Filled by splitting a scanned location on '|' or '$'. Two entries mean two candidate
     * addresses, which are tried in order.
     */
    String[] ipParts = {};
    AESEncryption aesEncryption = new AESEncryption();
    /**
     * Lowered by one on each feature-timer tick while the feature is missing, and reset to zero
     * otherwise.
     */
    int tickCounter = 0;
    /**
     * Dismissed and cleared in onPause when it is showing.
     */
    AlertDialog alertDialog = null;
    private EditText e_UserName, e_Password, e_Room_Code, e_Loc_Name;
    private Button btn_login;
    /**
     * Passed to the beacon list adapter in setupBleDialogContentView. It acts only while the
     * beacon dialog is still showing, so a pick made after dismissal is ignored. The address comes
     * from mainObject.bleSelectedIP. The nickname is copied from the name field only when none is
     * set. The pick then runs the same login path as the button.
     */
    BleConnectListener bleListener = new BleConnectListener() {
        @Override
        public void onBleSelected() {
            if (beaconDialog != null && beaconDialog.isShowing()) {
                beaconDialog.dismiss();
                e_Loc_Name.setText(mainObject.bleSelectedIP);
                if (mainObject.appVariable.user_Nick_Name.equals("")) {
                    mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                }
                onButtonLoginClicked();
            }
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment. update and the background login threads send here so that view
     * changes run on that thread. Codes come from update (for example NonValidPass gives 14,
     * PRESENTATION-ROOMCODE gives 1004), from message1008 and message1009, and from the name
     * watcher. Codes with no case below reach default and change nothing.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Room-code-only layout. showLoginRoomCodeField first hides everything through
                // loginUIShow, then reveals the code field.
                case 1007:
                    showLoginRoomCodeField();
                    credentialLabel.setVisibility(View.VISIBLE);
                    credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CODE));
                    break;
                // Bad-password reply. With the field empty the user sees the empty message,
                // otherwise the invalid one. Both paths restore the login button.
                case 14:
                    // Non valid Password
                    if (e_Password.getText().toString().trim().equals("")) {
                        EmptyRoom();
                    } else {
                        InvalidRoom();
                    }
                    break;
                // Bad-room-code reply. The invalid message appears only when a code was typed. The
                // field is cleared either way, so the next attempt starts blank.
                case 16:
                    //Non valid Room code
                    if (!e_Room_Code.getText().toString().trim().equals("")) {
                        InvalidRoom();
                    }
                    e_Room_Code.setText("");
                    break;
                // Sent for NONPRESENTATION-ROOMCODE: the room wants a code but no password. The
                // password is cleared and hidden and chkRoomCode is set. That flag makes autoLogin
                // and the scanner path in onResume stop short of logging in until the user types
                // the code.
                case 1001:
                    e_UserName.setVisibility(View.VISIBLE);
                    e_UserName.setBackgroundColor(android.R.color.transparent);
                    e_UserName.setTextColor(android.R.color.transparent);
                    showLoginRoomCodeField();
                    credentialLabel.setVisibility(View.VISIBLE);
                    credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CODE));
                    mainObject.chkRoomCode = true;
                    e_Password.setText("");
                    passwordRow.setVisibility(View.GONE);
                    e_Password.setVisibility(View.GONE);
                    break;
                // Sent for NONPRESENTATION-NOROOMCODE. Nothing needs asking, so the whole dialog
                // is hidden and chkRoomCode is cleared. The login is then re-run at once through
                // onButtonLoginClicked.
                case 1002:
                    e_UserName.setVisibility(View.GONE);
                    e_Room_Code.setVisibility(View.GONE);
                    loginUIHide();
                    mainObject.chkRoomCode = false;
                    e_Password.setText("");
                    passwordRow.setVisibility(View.GONE);
                    e_Password.setVisibility(View.GONE);
                    onButtonLoginClicked();
                    break;
                // Sent for PRESENTATION-NOROOMCODE: name and password without a code. The name
                // field is emptied before chkUserNickNameField refills it from the session
                // nickname, the stored login name or the device name. setUIChanged(true) tells
                // MainClass that the layout changed.
                case 1003:
                    showLoginRoomAndPasswordField();
                    e_UserName.setVisibility(View.VISIBLE);
                    e_UserName.setText("");
                    chkUserNickNameField();
                    credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CREDENTIAL));
                    e_Room_Code.setVisibility(View.GONE);

                    showLoginRoomAndPasswordField();

                    mainObject.chkRoomCode = false;
                    mainObject.setUIChanged(true);
                    break;
                // Sent for PRESENTATION-ROOMCODE: name, password and code. showAllLoginField calls
                // loginUIShow, which hides every field again. The code field made visible a few
                // lines above therefore stays visible only when nick_Room_Code is true.
                // callLoginClicked sets that flag to false.
                case 1004:
                    e_UserName.setVisibility(View.VISIBLE);
                    e_UserName.setText("");
                    chkUserNickNameField();
                    passwordRow.setVisibility(View.VISIBLE);
                    e_Password.setVisibility(View.VISIBLE);
                    e_Room_Code.setVisibility(View.VISIBLE);
                    credentialLabel.setVisibility(View.VISIBLE);

                    showAllLoginField();

                    credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CREDENTIAL));
                    mainObject.chkRoomCode = true;
                    break;


                // Sent for UIVISIBLE. Rebuilds the form from stored login data and p3FinalStatus.
                case 1011:
                    loadLoginData();
                    break;

                // Ends a login attempt: the button gets its label back and is enabled. With arg1
                // set to 1, a short thread disconnects XMPP, but only if MainClass reports no
                // login, so a finished session is left alone. Keeping that network call on its own
                // thread keeps it off the handler's thread.
                case 1008:
                    setLoginEndStatus();
                    if (msg.arg1 == 1) {

                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!mainObject.isLoggedIn()) {

                                    mainObject.xmppDisconnect();
                                } // if
                            } //run ends
                        }); // thread ends
                        thread.start();
                    } // if
                    break;
                // Same disconnect rule as 1008 but leaves the button untouched. onResume sends it
                // with arg1 set to 0, which does nothing here.
                case 1009:
                    if (msg.arg1 == 1) {

                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!mainObject.isLoggedIn()) {

                                    mainObject.xmppDisconnect();
                                } // if
                            } //run ends
                        }); // thread ends
                        thread.start();
                    } // if
                    break;
                // 1013 comes from CHKROOMVALID and 1114 from CHKROOMEMPTY. Each only shows its
                // message and restores the button.
                case 1013:
                    InvalidRoom();
                    break;
                case 1114: {
                    EmptyRoom();
                    break;
                }
                // Sent for CANCELROSTERSEARCH, which cancelLoginTimer broadcasts through
                // MainClass. The timer field may be null, hence the check.
                case 101:
                    if (rosterSearchTimer != null) {
                        rosterSearchTimer.cancel();
                    }
                    break;
                // Sent for AdminFound. Runs the full session start in fetchAdmin(true). That
                // includes a one-second sleep on this handler's thread when the feature list has
                // not been requested yet.
                case 102: {
                    fetchAdmin(true);
                    break;
                }
                default:
                    break;
            } // switch ends

            super.handleMessage(msg);
        }
    };

    /**
     * Registered on mainObject.lc in callLoginClicked. On a registration report with the socket
     * connected and secured, the login request goes out with the name, password and code copied
     * into appVariable. Connected but not secured ends the attempt through message 1008. A false
     * isRegister or an unconnected socket does nothing.
     */
    LoginListener loginListener = new LoginListener() {
        @Override
        public void validation(Boolean isRegister) {
            if (isRegister) {
                if (mainObject.lc.isConnected()) {
                    if (mainObject.lc.isConnected() && mainObject.lc.isSecured()) {
                        mainObject.lc.socketConnected1(loginIp, mainObject.appVariable.user_Nick_Name, mainObject.appVariable.password, mainObject.appVariable.roomCode);
                    } else {
                        message1008(true);
                    }
                }
            }
        }
    };

    /**
     * Chooses the screen to place in R.id.container from the stored wizard value. "0" or empty
     * stores "1" and shows WizardFragment. "1" or "2" show CGetRoomNameFragment. Any other value,
     * or a set chkJoinBtnClicked, leaves the container as it is. "2" is written just before the
     * value is read back, so the choice depends on what getDefautWizardValue returns after that
     * write.
     */
    private void loadRoomListFragment() {
        database.addDefaultWizardValue("2");
        mainObject.currentContext.getSharedPreferences(MainClass.ExitModeWizard, Context.MODE_MULTI_PROCESS);
        String defaultWizardvalue = database.getDefautWizardValue();
        Fragment fragment = null;
        if ((defaultWizardvalue.equals("0") || defaultWizardvalue.equals("")) && !mainObject.chkJoinBtnClicked) {
            database.addDefaultWizardValue("1");
            fragment = new WizardFragment();
        } else if (defaultWizardvalue.equals("1") && !mainObject.chkJoinBtnClicked) {
            fragment = new CGetRoomNameFragment();
        } else if (defaultWizardvalue.equals("2") && !mainObject.chkJoinBtnClicked) {
            fragment = new CGetRoomNameFragment();
        }

        if (fragment != null)
            ((Activity) mainObject.currentContext).getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shared entry for button, deep-link, scanner, NFC, beacon and handler logins. It records
     * which fields are showing so MainClass knows what the user was asked for. The name is always
     * marked visible, whatever the field's state. loginConnectStatus is set before validation
     * starts; the cancel button clears it.
     */
    private void onButtonLoginClicked() {
        e_UserName.getVisibility();
        mainObject.isUserNameVisible = true;
        if (e_Password.getVisibility() == View.VISIBLE) {
            mainObject.isPasswordVisible = true;
        } else {
            mainObject.isPasswordVisible = false;
        }
        if (e_Room_Code.getVisibility() == View.VISIBLE) {
            mainObject.isRoomCodeVisible = true;
        } else {
            mainObject.isRoomCodeVisible = false;
        }
        mainObject.loginConnectStatus = true;
        validateLogin();
    }

    /**
     * Focus is requested first, and that field's window token is then used to hide the keyboard.
     * Needs the fragment attached, since getActivity supplies the service.
     */
    public void hideKeyboard(EditText ediText) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        ediText.requestFocus();
        imm.hideSoftInputFromWindow(ediText.getWindowToken(), 0);
    }

    /**
     * Converts with the system display density and truncates the result. At density 2.0, 301 px
     * gives 150 dp; at 1.5, 100 px gives 66 dp. It uses system resources, so no context is needed.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Asks the activity for the write-storage permission with request code 2. The answer goes to
     * the activity's permission-result callback.
     */
    private void requestImagePermission() {
        String[] requestPermissions = new String[1];
        requestPermissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
        ActivityCompat.requestPermissions(getActivity(), requestPermissions, 2);
    }

    /**
     * Puts the empty-field text in the validation line and restores the login button, so every
     * caller leaves the button usable again.
     */
    public void EmptyRoom() {
        validationText.setVisibility(View.VISIBLE);
        validationText.setTextColor(Color.parseColor("#56FFC2"));
        validationText.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_EMPTY));
        setLoginEndStatus();
    }

    /**
     * Same as EmptyRoom but with the invalid-room text; both use the same colour.
     */
    public void InvalidRoom() {
        validationText.setVisibility(View.VISIBLE);
        validationText.setTextColor(Color.parseColor("#56FFC2"));
        validationText.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_INVALID));
        setLoginEndStatus();
    }

    public void validateLogin(EditText edText) {
        /*
        Called from the keyboard actions: hides the keyboard, records
        which fields are visible and then validates the login
         */
        hideKeyboard(edText);
        e_UserName.getVisibility();
        mainObject.isUserNameVisible = true;
        if (e_Password.getVisibility() == View.VISIBLE) {
            mainObject.isPasswordVisible = true;
        } else {
            mainObject.isPasswordVisible = false;
        }
        if (e_Room_Code.getVisibility() == View.VISIBLE) {
            mainObject.isRoomCodeVisible = true;
        } else {
            mainObject.isRoomCodeVisible = false;
        }
        validateLogin();
    }


    /**
     * None of these checks returns early. An empty field shows the empty message and restores the
     * button, and the method still goes on to callLoginClicked. Since EmptyRoom enables the button
     * through setLoginEndStatus, the enabled check in callLoginClicked does not stop that call.
     */
    public void validateLogin() {
        /*
        When user clicks on login button this function gets called.
        Empty fields are reported, then the login is started
         */
        if (e_Room_Code.getVisibility() == View.VISIBLE) {
            if (e_Room_Code.getText().toString().trim().equals("")) {
                EmptyRoom();
            }
        }
        // With a location set, the empty message appears only when the name and the password are
        // both blank.
        if (!e_Loc_Name.getText().toString().trim().equals("")) {
            if (e_UserName.getText().toString().trim().equals("") &&
                    e_Password.getText().toString().trim().equals("")) {
                EmptyRoom();
            }
        }
        if (e_Loc_Name.getText().toString().trim().equals("")) {
            // The dialog starts hidden for a login that asks nothing: it shows to tell of the room.
            loginUIShow();
            EmptyRoom();
        }
        e_UserName.getVisibility();
        // The name check applies whether or not the name field is showing.
        if (e_UserName.getText().toString().trim().equals("")) {
            EmptyRoom();
        }
        e_Password.getVisibility();
        if (e_Password.getVisibility() == View.VISIBLE) {
            if (e_Password.getText().toString().trim().equals("")) {
                EmptyRoom();
            }
        }
        callLoginClicked();

    }

    /**
     * Fills the name field in order of preference. First comes the session nickname in
     * appVariable, then the login name MainClass stored for this context, then the trimmed device
     * name from DevicesNameList. The name field's watcher lowers the case, so "My Phone" ends up
     * as "my phone". It returns the session nickname, so callers get an empty string whenever a
     * fallback supplied the field. Nothing is written back to appVariable here.
     */
    public String chkUserNickNameField() {
        String deviceAccountName = "", loginUserName = "";
        BluetoothAdapter.getDefaultAdapter();
        deviceAccountName = mainObject.appVariable.user_Nick_Name;
        if (deviceAccountName.equals("") || deviceAccountName.equals(null)) {
            loginUserName = mainObject.getLoginUserName(mainObject.currentContext);
            if (loginUserName.equals("") || loginUserName.equals(null)) {
                CollabUtility.getDeviceAccountName(getActivity()).trim();
                e_UserName.setText(deviceAccountName);
                String userName = DevicesNameList.getDeviceName().trim();
                e_UserName.setText(userName);
            } else {
                e_UserName.setText(loginUserName);
            }
        } else {
            e_UserName.setText(deviceAccountName);
        }
        return deviceAccountName;
    }

    /***
     * Restores the login button label and enables it.
     */

    public void setLoginEndStatus() {
        // Skipped when MainClass or its context is missing, which leaves the button as it was.
        if (mainObject != null && mainObject.currentContext != null) {
            btn_login.setText(CollabUtility.getResourceString(mainObject.currentContext, R.string.LAYOUT_LOGIN_LOGIN));
            btn_login.setEnabled(true);
        }
    }

    /***
     * Shows the "logging in" label on the login button.
     */
    public void setLoginBusyStatus() {
        // Only the label changes; the button's enabled state is left as it is.
        if (mainObject != null && mainObject.currentContext != null) {
            btn_login.setText(CollabUtility.getResourceString(mainObject.currentContext, R.string.LOGIN_Logging));
        }
    }

    /**
     * Reads "checking" from the private "myDataStorage" file. Returns true when that key has never
     * been written.
     */
    public boolean checkPreference() {
        SharedPreferences settings = getActivity().getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
        return settings.getBoolean("checking", true);
    }

    /**
     * Builds the timer on the UI thread, because CountDownTimer delivers its callbacks through a
     * Handler on the thread that creates it. The null check keeps a single countdown at a time.
     * onFinish clears the field so a later call can start a new one.
     */
    public void timerOn() {

        ((Activity) mainObject.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (featureTimer == null) {
                    // Runs for 3 s with a 2 s tick interval. A tick while the feature is still
                    // unavailable sets waitingFlag and lowers tickCounter by one (0 to -1, then
                    // -2). A tick after the feature becomes available clears both, and the finish
                    // always resets them.
                    featureTimer = new CountDownTimer(3000, 2000) {
                        public void onTick(long millisUntilFinished) {
                            if (mainObject.isFeatureAvailable) {
                                waitingFlag = false;
                                tickCounter = 0;
                            } else {
                                waitingFlag = true;
                                tickCounter--;
                            }
                        }

                        public void onFinish() {
                            waitingFlag = false;
                            tickCounter = 0;
                            featureTimer = null;
                        }
                    }.start();
                }
            }
        });

    } // timerOn ends

    /**
     * Order matters. First, the CANCELROSTERSEARCH broadcast reaches this fragment's update as
     * message 101 when it is registered. Next, the logged-in flag is cleared, so the background
     * check in message 1008 sees no login and disconnects XMPP. Only then is the user told to try
     * again later.
     */
    public void cancelLoginTimer() {
        mainObject.notifyObserver("CANCELROSTERSEARCH");
        mainObject.setLoggedin(false);
        message1008(true);
        CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getStringResource(mainObject.currentContext.getResources(), R.string.LOGIN_PLEASE_TRY_AGAIN_LATER));
    }

    /**
     * Takes a reachable address and the code part of a scanned string. "rem0" and "rem1", in any
     * case, pass through. Anything else is Base64-decoded by MainClass and marks the code as not
     * AES. It continues only when strStatusForWifi holds no link mode. The decoded value is kept
     * as bypassRoomCodeString. "rem1" logs in at once; other values log in unless chkRoomCode says
     * a code is still needed. Those later tests are case-sensitive, so "REM1" skips decoding yet
     * takes the non-rem1 branch.
     */
    void autoLogin(String loginIp, String encodedMsg) {
        String hashedString = "";

        if (!(encodedMsg.equalsIgnoreCase("rem0") || encodedMsg.equalsIgnoreCase("rem1"))) {
            encodedMsg = mainObject.decryptBase64(encodedMsg);
            mainObject.aesEncryptCheck = false;
        }
        String decodedMessage = encodedMsg;
        hashedString = decodedMessage;
        e_Loc_Name.setText(loginIp);

        if (MainClass.strStatusForWifi.equals("")) {
            mainObject.bypassRoomCodeString = hashedString;
            if (hashedString.equals("rem1")) {
                mainObject.autoLoginFromExtractedIp = true;
                if (mainObject.appVariable.user_Nick_Name.equals("")) {
                    mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                }
            } else if (hashedString.equals("rem0")) {
                mainObject.autoLoginFromExtractedIp = false;
                if (mainObject.chkRoomCode) {
                    return;
                }
            } else {
                mainObject.autoLoginFromExtractedIp = false;
                if (mainObject.chkRoomCode) {
                    return;
                }
            }

            onButtonLoginClicked();
        }
    }

    /**
     * Goes through the handler so the button reset runs on the handler's thread even when called
     * from a login thread. A true flag also requests the guarded XMPP disconnect.
     */
    public void message1008(boolean flag) {
        Message rosterMessage = new Message();
        rosterMessage.what = 1008;
        rosterMessage.arg1 = (flag) ? 1 : 0;
        uiHandler.sendMessage(rosterMessage);
    }

    /**
     * Like message1008 but without the button reset.
     */
    public void message1009(boolean flag) {
        Message rosterMessage = new Message();
        rosterMessage.what = 1009;
        rosterMessage.arg1 = (flag) ? 1 : 0;
        uiHandler.sendMessage(rosterMessage);
    }


    /**
     * With no exit mode stored (a missing "EXIT" key reads as ExitNone) and this activity not the
     * root of its task, the activity is finished and true is returned. Otherwise nothing changes
     * and false is returned.
     */
    public Boolean patch_LoadOldActivityFromTask() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String exitModeValue = prefs.getString("EXIT", MainClass.ExitNone);
        if (exitModeValue.equals(MainClass.ExitNone) && !getActivity().isTaskRoot()) {
            getActivity().finish();
            return true;
        } else return false;
    }

    /**
     * The roster preload task starts on CollabUtility's pool only while its state is still Init
     * and a login exists. With flag true and the current context not a CParticipantListActivity2,
     * the session start follows in order. That means packet listener, feature list request if
     * still pending, logged-in flag, a fresh randNum between 10000000 and 99999999, log reset,
     * session services, participant view, then multimedia status.
     */
    public void fetchAdmin(Boolean flag) {

        if (mainObject.asyncReloadRosterState == MainClass.AsyncReloadRosterState.Init && mainObject.isLoggedIn()) {
            mainObject.new AsyncPreloadRoster().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
        }

        if (flag && !(((Activity) mainObject.currentContext) instanceof CParticipantListActivity2)) {
            mainObject.registerPacketListener();
            // Request the feature list if it has not been requested yet.
            if (!mainObject.featureListCommandCalled) {
                try {
                    // The sleep blocks whichever thread called fetchAdmin; through message 102
                    // that is the handler's thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fetchFeatureList();
            }
            mainObject.setLoggedin(true);
            MainClass.randNum = CollabUtility.randInt(10000000, 99999999);
            Logger.resetLog();
            mainObject.initSessionServices();
            mainObject.setParticipantView(mainObject.currentContext);
            mainObject.getStatusForMultimedia();
        }

    }

    /**
     * Starts the server-side login check on a new thread. NFC and extracted-IP logins check
     * loginIp directly and skip the room-code comparison. Otherwise the typed room code must equal
     * MainClass.roomCode, and a mismatch ends the attempt. Success registers the packet listener,
     * marks features as not yet available and starts the roster preload. A refusal or any
     * exception ends the attempt through message 1008.
     */
    public void chkLoginStatus() {

        if (mainObject.nfcLoginTagEnable || mainObject.autoLoginFromExtractedIp) {
            Thread loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mainObject.checkLoginSuccess(loginIp, mainObject.appVariable.user_Nick_Name)) {
                            mainObject.registerPacketListener();
                            mainObject.isFeatureAvailable = false;
                            loginWithPListAndFeature();
                        } else {
                            mainObject.toastLong(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
                            message1008(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message1008(true);
                    }
                } // run ends
            }); // loginThread ends
            loginThread.start();
            return;
        } // if ends
        if (mainObject.appVariable.roomCode.equals(mainObject.roomCode)) {
            Thread loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-empty dual-network address selects the participant address
                        // recorded in callLoginClicked instead of loginIp.
                        if (!mainObject.appVariable.strIpForDualNetwork.equals("")) {
                            if (mainObject.checkLoginSuccess(mainObject.appVariable.mstrLocationIpForParticipant, mainObject.appVariable.user_Nick_Name)) {
                                mainObject.registerPacketListener();
                                mainObject.isFeatureAvailable = false;
                                loginWithPListAndFeature();
                            } else {
                                mainObject.toastLong(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
                                message1008(true);
                            }
                        } else {
                            if (mainObject.checkLoginSuccess(loginIp, mainObject.appVariable.user_Nick_Name)) {
                                mainObject.registerPacketListener();
                                mainObject.isFeatureAvailable = false;
                                loginWithPListAndFeature();
                            } else {
                                mainObject.toastLong(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
                                message1008(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message1008(true);
                    }
                } // run ends
            }); // loginThread ends
            loginThread.start();
        } else {
            message1008(true);
        }
    }

    /**
     * Clears isLoginNotified and preloads the roster entries. It then calls fetchAdmin(false),
     * which only starts the preload task. The session start itself waits for AdminFound, which
     * arrives as message 102.
     */
    public void loginWithPListAndFeature() {
        mainObject.appVariable.isLoginNotified = false;
        mainObject.preloadRosterEntries();
        fetchAdmin(false);
    }

    public void fetchFeatureList() {
        mainObject.getFeatureListXMPP();
    }

    /**
     * Sets the DNS name on the calling thread, then does the rest on a new thread. There it
     * rebuilds appVariable from the fields, resolves the room address, and opens or reuses the
     * secured connection. The DNS-name choice is repeated inside the thread because appVariable is
     * replaced there with a new AppVariables, which drops the value set here.
     */
    public void callLoginClicked() {
        if (!btn_login.isEnabled()) {
            return;
        }
        final Bundle args = this.getArguments();

        // If args contain RoomIp then pick ipaddress from the fragment args.
        // Else pick ipaddress from the last scanned ip.
        if (args != null && args.containsKey("RoomIp")) {
            String RoomIp = args.getString("RoomIp");
            String RoomName = args.getString("RoomName");
            if (RoomName == null || RoomName.trim().equals("")) {
                mainObject.appVariable.mstrLocationIpForDnsName = RoomIp;
            } else {
                mainObject.appVariable.mstrLocationIpForDnsName = RoomName;
            }
        } else {
            mainObject.appVariable.mstrLocationIpForDnsName = roomIp;
        }


        Thread benchmark = new Thread(new Runnable() {
            public void run() {
                mainObject.currentContext = getActivity();
                // Replacing appVariable resets every session value that is not set again below.
                // The nickname and password are filled from the fields afterwards.
                mainObject.appVariable = new AppVariables();
                mainObject.appVariable.roomCode = e_Room_Code.getText().toString().trim();
                mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString().trim();
                mainObject.appVariable.mstrNickName = mainObject.appVariable.user_Nick_Name;
                // An address left by NFC wins and is used once: it is cleared, so the next attempt
                // goes back to the location field.
                if (CollabUtility.getNfcLoginIP().equals("")) {
                    roomIp = e_Loc_Name.getText().toString().trim();
                    // The typed name is stored in Login_Room_Name and resolved by MainClass. An
                    // empty result falls back to a saved room of that name in the database. If
                    // neither matches, the typed text itself is used as the address.
                    String ipAddress = mainObject.getIPAddress(MainClass.Login_Room_Name = roomIp, getActivity());
                    if (ipAddress.equals("")) {
                        if (database.checkIfRoomNameExistsInDb(roomIp)) {
                            roomIp = database.getroomIpfromName(roomIp);
                        }
                    } else {
                        roomIp = ipAddress;
                    }
                    // Every match of the Login_Chinese_Dot string resource, used as a regular
                    // expression by replaceAll, is replaced with '.'.
                    roomIp = roomIp.replaceAll(CollabUtility.getResourceString(mainObject.currentContext, R.string.Login_Chinese_Dot), ".");
                } else {
                    roomIp = CollabUtility.getNfcLoginIP();
                    CollabUtility.setNfcLoginIP("");
                }
                // Choose the name used for DNS from the fragment args if present.
                if (args != null && args.containsKey("RoomIp")) {
                    String RoomIp = args.getString("RoomIp");
                    String RoomName = args.getString("RoomName");
                    if (RoomName == null || RoomName.trim().equals("")) {
                        mainObject.appVariable.mstrLocationIpForDnsName = RoomIp;
                    } else {
                        mainObject.appVariable.mstrLocationIpForDnsName = RoomName;
                    }
                } else {
                    mainObject.appVariable.mstrLocationIpForDnsName = roomIp;
                }

                mainObject.appVariable.mstrLocationIpForParticipant = roomIp;
                // An empty address ends the attempt through message 1008 without any network call.
                if (!mainObject.appVariable.mstrLocationIpForParticipant.equals("")) {
                    loginIp = roomIp;
                    mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                    mainObject.appVariable.password = e_Password.getText().toString().trim();
                    mainObject.nick_Room_Code = false;
                    mainObject.currentContext = getActivity();
                    // A loginType of -1 means undecided. A visible password field selects 2,
                    // otherwise 0 is chosen. update later sets it again from the server's reply.
                    if (mainObject.loginType == -1) {
                        if (e_Password.getVisibility() == View.VISIBLE) {
                            mainObject.loginType = 2;
                        } else {
                            mainObject.loginType = 0;
                        }
                    }

                    // Skipped when MainClass already reports a login status. logConnection
                    // prepares lc, and the listener is attached so a registration report comes
                    // back through loginListener.
                    if (!mainObject.LoginStatus) {
                        mainObject.logConnection(getActivity());
                        if (mainObject.lc != null) {
                            mainObject.lc.registerLoginListener(loginListener);
                        }
                        // An open, secured socket to the same address (ipShift returns false) is
                        // reused for the login request at once. Anything else starts a new TLS 1.2
                        // connection, after which loginListener sends the request.
                        if (mainObject.lc.isConnected() && !mainObject.lc.ipShift(loginIp) && mainObject.lc.isSecured()) {
                            mainObject.lc.socketConnected1(loginIp, mainObject.appVariable.user_Nick_Name, mainObject.appVariable.password, mainObject.appVariable.roomCode);
                        } else {
                            mainObject.lc.connectSSLClient(loginIp, SSLSocketClient.SSLMode.TLSv1_2);
                        }
                    }
                    return;
                } else {
                    message1008(true);
                }
            }
        });
        benchmark.start();
    }

    /**
     * Hides every part of the dialog, including the button and the cancel icon, and sets their
     * colours to transparent. Used for logins that need no input. loginUIShow calls it first, so
     * every layout starts with nothing visible.
     */
    public void loginUIHide() {
        credentialLabel.setVisibility(View.GONE);
        loginTopParent.setBackgroundColor(android.R.color.transparent);
        loginDialogLayout.setBackgroundColor(android.R.color.transparent);
        btn_login.setBackgroundColor(android.R.color.transparent);
        e_UserName.setBackgroundColor(android.R.color.transparent);
        e_Room_Code.setBackgroundColor(android.R.color.transparent);
        e_Password.setBackgroundColor(android.R.color.transparent);
        cancelButton.setBackgroundColor(android.R.color.transparent);
        loginPanel.setBackgroundColor(android.R.color.transparent);
        e_UserName.setTextColor(android.R.color.transparent);
        e_UserName.setHintTextColor(android.R.color.transparent);
        e_Password.setTextColor(android.R.color.transparent);
        e_Password.setHintTextColor(android.R.color.transparent);
        e_Room_Code.setTextColor(android.R.color.transparent);
        credentialLabel.setTextColor(android.R.color.transparent);
        loginDialogLayout.setVisibility(View.GONE);
        loginTopParent.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        e_UserName.setVisibility(View.GONE);
        e_Password.setVisibility(View.GONE);
        e_Room_Code.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        btn_login.setVisibility(View.GONE);
        credentialLabel.setVisibility(View.GONE);
    }

    /**
     * Name and password only. The room-code field stays hidden, as loginUIShow left it.
     */
    public void showLoginRoomAndPasswordField() {
        loginUIShow();
        e_UserName.setVisibility(View.VISIBLE);
        e_Password.setVisibility(View.VISIBLE);
        e_UserName.setBackgroundResource(R.drawable.layout_round_bg);
        e_Password.setBackgroundResource(R.drawable.layout_round_bg);
        e_UserName.setTextColor(Color.parseColor("#7A7A7A"));
        e_UserName.setHintTextColor(Color.parseColor("#7A7A7A"));
        e_Password.setTextColor(Color.parseColor("#7A7A7A"));
        e_Password.setHintTextColor(Color.parseColor("#7A7A7A"));
    }

    /**
     * Room code only. Name and password stay hidden, as loginUIShow left them.
     */
    public void showLoginRoomCodeField() {
        loginUIShow();
        e_Room_Code.setVisibility(View.VISIBLE);
        e_Room_Code.setBackgroundResource(R.drawable.layout_round_bg);
        e_Room_Code.setTextColor(Color.parseColor("#7A7A7A"));
        e_Room_Code.setHintTextColor(Color.parseColor("#7A7A7A"));
    }

    /**
     * Name and password, plus the room code when nick_Room_Code is set. callLoginClicked sets that
     * flag to false, so after an attempt the code field stays hidden here.
     */
    public void showAllLoginField() {
        loginUIShow();
        e_UserName.setVisibility(View.VISIBLE);
        e_Password.setVisibility(View.VISIBLE);
        e_UserName.setBackgroundResource(R.drawable.layout_round_bg);
        e_Password.setBackgroundResource(R.drawable.layout_round_bg);
        e_UserName.setTextColor(Color.parseColor("#7A7A7A"));
        e_UserName.setHintTextColor(Color.parseColor("#7A7A7A"));
        e_Password.setTextColor(Color.parseColor("#7A7A7A"));
        e_Password.setHintTextColor(Color.parseColor("#7A7A7A"));
        if (mainObject.nick_Room_Code) {
            e_Room_Code.setVisibility(View.VISIBLE);
            e_Room_Code.setBackgroundResource(R.drawable.layout_round_bg);
            e_Room_Code.setTextColor(Color.parseColor("#7A7A7A"));
            e_Room_Code.setHintTextColor(Color.parseColor("#7A7A7A"));
        }
    }

    /**
     * Shows the frame, label, button and cancel icon but no input field. Callers add the fields
     * they need after this call, since its hide step would undo any field shown earlier.
     */
    public void loginUIShow() {
        loginUIHide();
        loginDialogLayout.setVisibility(View.VISIBLE);
        loginTopParent.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.VISIBLE);
        credentialLabel.setVisibility(View.VISIBLE);
        btn_login.setTextColor(Color.parseColor("#FFFFFF"));
        loginDialogLayout.setBackgroundResource(R.drawable.login_round_bg);
        btn_login.setBackgroundResource(R.drawable.btn_rounded_shape);
        credentialLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Binds the MainClass singleton and makes this activity its current context before any view
     * exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainObject = MainClass.getMainObj();
        mainObject.currentContext = activity;
    }

    /**
     * Observer removal is repeated here as well as in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainObject != null) {
            mainObject.deleteObserver(this);
        }
    }

    /**
     * Keeps the screen on while the activity shows and records the previous fragment in MainClass.
     * It also installs a shared progress dialog with the loading text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainObject = MainClass.getMainObj();
        mainObject.prev_fragment = mainObject.currentFragment;
        database = new Mydb(getActivity());
        Showdial progressDialog = new Showdial(mainObject.currentContext, 0);
        MainClass.getMainObj().setShowDial(progressDialog);
        MainClass.getMainObj().getShowDial().setMessage
                (CollabUtility.getResourceString(mainObject.currentContext, R.string.LOADING_PLEASE_WAIT));
    }

    /**
     * Wires views and listeners. The dialog window is set to 200 by 250 pixels with a transparent,
     * undimmed background. The observer is added here and again in onResume. The location field is
     * disabled, so only code fills it: links, NFC, beacons, the scanner and fragment arguments.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clogin_ui, container, false);
        loginDialogLayout = view.findViewById(R.id.llLogin_Dialog);
        loginTopParent = view.findViewById(R.id.login_top_parent);
        getDialog().getWindow().setLayout(200, 250);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getDialog().setCanceledOnTouchOutside(true);
        mainObject = MainClass.getMainObj();
        mainObject.currentContext = getActivity();
        database = new Mydb(getActivity());
        mainObject.addObserver(this);
        database.createDb(false);
        CollabUtility.ipToApp(getActivity());
        btn_login = (Button) view.findViewById(R.id.btn_login);
        validationText = (TextView) view.findViewById(R.id.txtValid);
        e_Loc_Name = (EditText) view.findViewById(R.id.locname);
        cancelButton = (ImageButton) view.findViewById(R.id.imgBtnCancel);
        loginPanel = (RelativeLayout) view.findViewById(R.id.LinearLayout2);
        credentialLabel = (TextView) view.findViewById(R.id.imgBtnlogo);
        e_UserName = (EditText) view.findViewById(R.id.login_username);
        e_Password = (EditText) view.findViewById(R.id.password);
        passwordRow = (TableRow) view.findViewById(R.id.tableRow3);
        TableRow roomRow = (TableRow) view.findViewById(R.id.tableRow2);
        RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.ll1);
        e_Room_Code = (EditText) view.findViewById(R.id.room_code);
        TextView txt_Version = (TextView) view.findViewById(R.id.txt_Login_apk_version);

        e_Loc_Name.setEnabled(false);
        chkUserNickNameField();
        // Cancel closes the dialog, resets the room selection to -999 and p3FinalStatus to "8",
        // and clears the connect flag. It then asks observers to refresh the room list. With "8",
        // loadLoginData later matches no branch and leaves field visibility as it is.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
                mainObject.roomSelectedPosition = -999;
                mainObject.loginConnectStatus = false;
                mainObject.p3FinalStatus = "8";
                mainObject.notifyObserver("VSMROOMLISTUPDATE");
            }
        });
        // Handles next, done and the Enter key. A hidden name field validates at once and returns
        // false, so default handling still runs. Otherwise an empty name keeps focus. For
        // loginType 2, an empty visible password takes focus. Then focus moves to the password,
        // else to the room code, and only when neither is showing does validation run.
        e_UserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (e_UserName.getVisibility() != View.VISIBLE) {
                        validateLogin(e_UserName);
                        return false;
                    }
                    if (e_UserName.getVisibility() == View.VISIBLE) {
                        if ("".equals(e_UserName.getText().toString().trim())) {
                            e_UserName.requestFocus();
                            return true;
                        }
                    }

                    if (mainObject.loginType == 2) {
                        if (e_Password.getVisibility() == View.VISIBLE) {
                            if ("".equals(e_Password.getText().toString().trim())) {
                                e_Password.requestFocus();
                                return true;
                            }
                        }

                    }
                    // Rest of the case if previous case are pass
                    if (e_Password.getVisibility() == View.VISIBLE) {
                        e_Password.requestFocus();
                        return true;
                    }
                    if (e_Room_Code.getVisibility() == View.VISIBLE) {
                        e_Room_Code.requestFocus();
                        return true;
                    }
                    validateLogin(e_UserName);
                    return true;
                }
                return false;
            }
        });

        // Same sequence for the password field. An empty password keeps focus only for loginType
        // 2; otherwise the room code takes focus if showing, else the login is validated. Apart
        // from the hidden-field case, it returns true for every action, so the default editor
        // handling is consumed.
        e_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (e_Password.getVisibility() != View.VISIBLE) {
                        validateLogin(e_Password);
                        return false;
                    }

                    if (e_Password.getVisibility() == View.VISIBLE) {
                        if ("".equals(e_Password.getText().toString().trim())) {
                            if (mainObject.loginType == 2) {
                                e_Password.requestFocus();
                                return true;
                            }
                        }
                    }
                    // Rest of the case if previous case are pass
                    if (e_Room_Code.getVisibility() == View.VISIBLE) {
                        e_Room_Code.requestFocus();
                        return true;
                    }
                    validateLogin(e_Password);
                }
                return true;
            }
        });

        // An empty visible code keeps focus. Otherwise validation runs, hiding the keyboard from
        // this field. It returns true for every action.
        e_Room_Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (e_Room_Code.getVisibility() == View.VISIBLE) {
                        if ("".equals(e_Room_Code.getText().toString().trim())) {
                            e_Room_Code.requestFocus();
                            return true;
                        }
                    }
                    e_Room_Code.requestFocus();
                    validateLogin(e_Room_Code);
                }
                return true;
            }
        });

        // Forces lower case. setText inside afterTextChanged runs this watcher again, and the
        // second pass finds the text already lower case, so it stops after one repeat. The cursor
        // goes to the end, so typing "Alice" leaves "alice" with the cursor after the e.
        e_UserName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                String value = s.toString();
                // If provided value doesn't match lower case - convert to its lower case equivalent
                if (!value.equals(value.toLowerCase())) {
                    String lowerCaseValue = value.toLowerCase();
                    e_UserName.setText(lowerCaseValue);
                    int pos = e_UserName.length();
                    Selection.setSelection(e_UserName.getText(), pos);
                }

                if (mainObject.loginType == 0) {
                    uiHandler.sendEmptyMessage(1010);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Drops disallowed characters from each edit. In filter, '#' and 'π' are always removed
        // and other characters go through isCharAllowed. If every character is kept, the filter
        // returns null, which tells Android to use the input unchanged. Otherwise only the kept
        // characters are returned, so "bob@home" typed on an English keyboard becomes "bobhome".
        InputFilter allAllowedSpecialChar = new InputFilter() {

            // Punctuation accepted with an English input method, besides letters and digits. '#'
            // is listed, but filter removes it before this check is reached.
            private String strAllowCharSet = "`~!#$%*()_-+=\\|{}[];,.?";

            private boolean isCharAllowed(char c) {
                boolean isAllowed = false;

                // this check works for all languages
                if (Character.isSpaceChar(c)) {
                    return true;
                }

                if (isNameEnglish() != null) {
                    // With English input, letters and digits of any script pass, plus the
                    // characters in strAllowCharSet. So "-" and "_" are kept while "@" and "&" are
                    // dropped.
                    if (isNameEnglish()) { //English Traversal
                        if (Character.isLetterOrDigit(c)) {
                            isAllowed = true;
                        } else {
                            if (strAllowCharSet.contains(c + "")) {
                                isAllowed = true;
                            }
                        }
                    } else { //others
                        String strRegex = "((?=.*[\\.\\~#^|%\\*!@&\\(\\)'\":;,?\\{\\}=!$';,+-×÷<>€£¥₩%" +
                                "~`¤♡♥|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪π]))";
                        Pattern pattern = Pattern.compile(strRegex);
                        pattern.matcher(new String(new char[c]));
                        if (!new String(new char[c]).matches("[" + pattern + "]" + "+")) {
                            return true;
                        }
                    }
                } else {
                    if (Character.isLetterOrDigit(c)) {
                        if (new String(new char[c]).equals("_")) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                }
                return isAllowed;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                boolean keepOriginal = true;
                StringBuilder sb = new StringBuilder(end - start);
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);

                    if (c != '#') {
                        if (c == 'π') {
                            keepOriginal = false;
                        } else if (isCharAllowed(c)) {
                            sb.append(c);
                        } else
                            keepOriginal = false;
                    } else {
                        keepOriginal = false;
                    }
                }
                if (keepOriginal)
                    return null;
                else {
                    // Spans from a styled source are copied onto the filtered text, so styling
                    // attached to the typed text is kept.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }

        };

        // The character filter runs before the length limit from LOGIN_USERNAME_INPUT_LENGHT, so
        // removed characters do not count toward that limit.
        e_UserName.setFilters(new InputFilter[]{allAllowedSpecialChar,
                new InputFilter.LengthFilter(getResources().getInteger(
                        R.integer.LOGIN_USERNAME_INPUT_LENGHT))});

        // Forces upper case the same way as the name watcher: "ab12" becomes "AB12" on a second
        // pass, and the cursor moves to the end. Focus is requested on every change.
        e_Room_Code.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String value = s.toString();
                e_Room_Code.requestFocus();
                if (!value.equals(value.toUpperCase())) {
                    String upperCase = value.toUpperCase();
                    e_Room_Code.setText(upperCase);
                    int pos = e_Room_Code.length();
                    Selection.setSelection(e_Room_Code.getText(), pos);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        e_Password.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Clearing BROWSABLE from the launching intent stops onResume from treating the same link
        // as new and logging in again on the next resume. The half-second sleep blocks the UI
        // thread before the busy label is set. The login itself is posted 600 ms later on a
        // Handler bound to this thread.
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction()) && (getActivity().getIntent().getCategories() != null)) {
                    if (getActivity().getIntent().getCategories().contains(Intent.CATEGORY_BROWSABLE)) {

                        getActivity().getIntent().getCategories().clear();
                    }
                }
                try {
                    Thread.sleep(500);
                    setLoginBusyStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onButtonLoginClicked();
                    }
                }, 600);

            }
        });

        // Starts with an empty code. roomIp is taken from the location field here and worked out
        // again in callLoginClicked.
        e_Room_Code.setText("");

        roomIp = e_Loc_Name.getText().toString().trim();
        return view;
    }

    /**
     * Runs on every resume and may start a login by itself. It first handles an exit request
     * stored under "EXIT". Then it takes the first matching source among a browsable link, a
     * scanner result, a normal open and an NFC login. Last, fragment arguments holding RoomIp
     * start a login of their own.
     */
    @Override
    public void onResume() {

        /*
        Set All Data Variables
         */
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String exitModeValue = prefs.getString("EXIT", MainClass.ExitNone);
        mainObject = MainClass.getMainObj();
        mainObject.currentContext = getActivity();
        mainObject.chkcurrentActivity = getActivity();
        database = new Mydb(getActivity());
        mainObject.addObserver(this);

        exitModeValue.toString();
        // Both exit modes reset "EXIT" to ExitNone before logging out, so each request is handled
        // once. Logout mode acts only with an active login; shutdown mode always calls logout.
        if (exitModeValue.equals(MainClass.ExitModeLogout)) {
            SharedPreferences.Editor editorExit = prefs.edit();
            editorExit.putString("EXIT", MainClass.ExitNone);
            editorExit.commit();
            if (mainObject != null && mainObject.isLoggedIn()) {
                mainObject.logout(getActivity());
            }
        } else if (exitModeValue.equals(MainClass.ExitModeShutDown)) {
            SharedPreferences.Editor editorExit = prefs.edit();
            editorExit.putString("EXIT", MainClass.ExitNone);
            editorExit.commit();
            if (mainObject != null) {
                mainObject.logout(getActivity());
            }
        }

        /*
        Opened from a browsable link
         */

        if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction()) && (getActivity().getIntent().getCategories() != null)
                && getActivity().getIntent().getCategories().contains(Intent.CATEGORY_BROWSABLE)) {

            Uri root = getActivity().getIntent().getData();
            if (root != null) {
                String ipinfo = root.toString();
                if (ipinfo != null && !"".equals(ipinfo.trim())) {
                    String SPLIT_CHARACTER_CHINESE = "://";
                    String[] splitipinfo = ipinfo.split(SPLIT_CHARACTER_CHINESE);
                    if (splitipinfo.length > 1) {

                        e_Loc_Name.setText(splitipinfo[1]);
                        // When no nickname is set yet, the one in the name field is copied in, so
                        // the login has a name before callLoginClicked reads the field.
                        if (mainObject.appVariable.user_Nick_Name.equals("")) {
                            mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                        }

                        // Mode 1 opens the QR scanner, and modes 2 and 3 do nothing here. Modes 4
                        // to 7 fill fields and log in only when enough parts are present: more
                        // than 4, or more than 5 for mode 7. Mode 0 does nothing. A link with no
                        // mode part leaves strStatusForWifi as it was.
                        if (splitipinfo.length > 2) {
                            MainClass.strStatusForWifi = splitipinfo[2];
                            if (MainClass.strStatusForWifi != null && !MainClass.strStatusForWifi.equals("0")) {
                                if (MainClass.strStatusForWifi.equals("1")) {
                                    invokeQRScan();

                                } else if (MainClass.strStatusForWifi.equals("2") || MainClass.strStatusForWifi.equals("3")) {


                                } else if (MainClass.strStatusForWifi.equals("4")) {
                                    // Part 4 goes into the name field, not the code field.
                                    // Everything is hidden, and the login runs without showing the
                                    // dialog.
                                    if (splitipinfo.length > 4) {

                                        String RoomCode = splitipinfo[4];
                                        if (!RoomCode.equals("")) {
                                            e_UserName.setText(RoomCode);
                                        }
                                        passwordRow.setVisibility(View.GONE);
                                        e_Password.setVisibility(View.GONE);
                                        e_Room_Code.setVisibility(View.GONE);
                                        loginUIHide();
                                        onButtonLoginClicked();
                                    }
                                } else if (MainClass.strStatusForWifi.equals("5")) {
                                    // Part 3 is the name and part 4 the room code, and the
                                    // password is hidden. With a code present,
                                    // showLoginRoomCodeField makes the code field visible before
                                    // the login starts.
                                    if (splitipinfo.length > 4) {


                                        String usernNickName = splitipinfo[3];
                                        String RoomCode = splitipinfo[4];
                                        passwordRow.setVisibility(View.GONE);
                                        e_Password.setVisibility(View.GONE);
                                        if (!usernNickName.equals("")) {
                                            e_UserName.setText(usernNickName);
                                        }
                                        if (!RoomCode.equals("")) {
                                            e_Room_Code.setText(RoomCode);
                                        }

                                        if (!RoomCode.equals("")) {
                                            showLoginRoomCodeField();
                                            e_Room_Code.setText("");
                                            e_Room_Code.setText(RoomCode);

                                        }

                                        onButtonLoginClicked();


                                    }
                                } else if (MainClass.strStatusForWifi.equals("6")) {
                                    // Name and password come from parts 3 and 4, with no room
                                    // code. The fields are shown before logging in.
                                    if (splitipinfo.length > 4) {
                                        e_Room_Code.setVisibility(View.GONE);
                                        showLoginRoomAndPasswordField();
                                        passwordRow.setVisibility(View.VISIBLE);
                                        e_Password.setVisibility(View.VISIBLE);
                                        e_Password.setText("");
                                        String usernNickName = splitipinfo[3];
                                        String Password = splitipinfo[4];
                                        if (!usernNickName.equals("")) {
                                            e_UserName.setText(usernNickName);
                                        }
                                        if (!Password.equals("")) {
                                            e_Password.setText(Password);
                                        }
                                        e_Room_Code.setVisibility(View.GONE);
                                        onButtonLoginClicked();


                                    }
                                } else if (MainClass.strStatusForWifi.equals("7")) {
                                    // Needs six parts: name, password and room code. The password
                                    // field appears only when a password is given. The code field
                                    // is styled and shown directly, not through
                                    // showLoginRoomCodeField, whose loginUIShow step would hide
                                    // the password again.
                                    if (splitipinfo.length > 5) {
                                        String userName = splitipinfo[3];
                                        String passWord = splitipinfo[4];
                                        String RoomCode = splitipinfo[5];
                                        if (!userName.equals("")) {
                                            e_UserName.setText(userName);
                                        }
                                        if (!passWord.equals("")) {
                                            showLoginRoomAndPasswordField();
                                            passwordRow.setVisibility(View.VISIBLE);
                                            e_Password.setVisibility(View.VISIBLE);
                                            e_Password.setText("");
                                            e_Password.setText(passWord);
                                        }

                                        if (!RoomCode.equals("")) {
                                            e_Room_Code.setVisibility(View.VISIBLE);
                                            e_Room_Code.setBackgroundResource(R.drawable.layout_round_bg);
                                            e_Room_Code.setTextColor(Color.parseColor("#7A7A7A"));
                                            e_Room_Code.setHintTextColor(Color.parseColor("#7A7A7A"));
                                            e_Room_Code.setText("");
                                            e_Room_Code.setText(RoomCode);
                                        }


                                        onButtonLoginClicked();

                                    }
                                }
                            }
                        }

                        // Logs in only for links that left no mode stored. A link whose mode part
                        // failed the length checks above does not log in here.
                        if (MainClass.strStatusForWifi.equals("")) {
                            onButtonLoginClicked();


                        }
                    }
                }
            }
        } else if (mainObject.autoLoginFromScannerIp) {

            // ipcode holds "<ip>|<ip>#<code>", "<ip>$<ip>#<code>" or "<location>#<code>"
            String ipcode = getActivity().getIntent().getStringExtra("ipcode");
            // Only a string with exactly one '#' is used. A location holding two addresses checks
            // the first for reachability and falls back to the second. Whichever address the check
            // reports is passed to autoLogin, and the second check calls autoLogin whatever its
            // status.
            if (ipcode != null) {
                final String[] ss = ipcode.split("#");

                if (ss.length == 2) {
                    String ip1Room = ss[0];
                    if (ip1Room.contains("|")) {
                        ipParts = ip1Room.split("\\|");
                    } else if (ip1Room.contains("$")) {
                        ipParts = ip1Room.split("\\$");
                    }

                    if (ipParts.length == 2) {
                        final boolean[] networkAvailable = {false};
                        CollabUtility.checkInternetAvailablity(ipParts[0],
                                new IInternetAvailibilityListener() {
                                    @Override
                                    public void internetStatus(boolean status, String connectedLoginIp) {
                                        if (status) {
                                            networkAvailable[0] = status;
                                            autoLogin(connectedLoginIp, ss[1]);
                                        } else {
                                            networkAvailable[0] = status;
                                            CollabUtility.checkInternetAvailablity(ipParts[1], new IInternetAvailibilityListener() {
                                                @Override
                                                public void internetStatus(boolean status, String connectedLoginIp) {
                                                    networkAvailable[0] = status;
                                                    autoLogin(connectedLoginIp, ss[1]);
                                                }
                                            });
                                        }
                                    }
                                });
                    } else {
                        String encodedMsg;

                        // A single location. When an earlier scan already marked AES as in use,
                        // the code is taken as it is. Otherwise it is AES-decrypted, falling back
                        // to Base64 when decryption throws, and aesEncryptCheck records which one
                        // worked.
                        if (mainObject.aesEncryptCheck) {
                            encodedMsg = ss[1];
                            e_Loc_Name.setText(ip1Room);
                            // Same rule as autoLogin: "rem1" always logs in and sets
                            // autoLoginFromExtractedIp, while other codes log in only while
                            // chkRoomCode is false. Nothing happens while a link mode is stored.
                            if (MainClass.strStatusForWifi.equals("")) {
                                mainObject.bypassRoomCodeString = encodedMsg;
                                if (!encodedMsg.equals("rem1")) {
                                    if (encodedMsg.equals("rem0")) {
                                        mainObject.autoLoginFromExtractedIp = false;
                                        if (mainObject.appVariable.user_Nick_Name.equals("")) {
                                            mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                                        }
                                        if (!mainObject.chkRoomCode) {
                                            onButtonLoginClicked();
                                        }
                                    } else {
                                        mainObject.autoLoginFromExtractedIp = false;
                                        if (!mainObject.chkRoomCode) {
                                            onButtonLoginClicked();
                                        }
                                    }
                                } else {
                                    mainObject.autoLoginFromExtractedIp = true;
                                    if (mainObject.appVariable.user_Nick_Name.equals("")) {
                                        mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                                    }
                                    onButtonLoginClicked();
                                }
                            }
                        } else {
                            try {
                                encodedMsg = AESEncryption.decrypt(ss[1]);
                                mainObject.aesEncryptCheck = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                encodedMsg = ss[1];
                                encodedMsg = mainObject.decryptBase64(encodedMsg);
                                mainObject.aesEncryptCheck = false;
                            }

                            e_Loc_Name.setText(ip1Room);
                            if (MainClass.strStatusForWifi.equals("")) {
                                mainObject.bypassRoomCodeString = encodedMsg;
                                if (!encodedMsg.equals("rem1")) {
                                    if (encodedMsg.equals("rem0")) {
                                        mainObject.autoLoginFromExtractedIp = false;

                                        if (!mainObject.chkRoomCode) {
                                            onButtonLoginClicked();
                                        }
                                    } else {
                                        mainObject.autoLoginFromExtractedIp = false;
                                        if (!mainObject.chkRoomCode) {
                                            onButtonLoginClicked();
                                        }
                                    }
                                } else {
                                    mainObject.autoLoginFromExtractedIp = true;
                                    if (mainObject.appVariable.user_Nick_Name.equals("")) {
                                        mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                                    }
                                    onButtonLoginClicked();
                                }
                            }
                        }
                    }
                }
            }
        } // if ends

        // NFC tag based login
        // consider only one case for this either fix room code or no room code
        else if (!mainObject.nfcLoginTagEnable) {
            // A normal open with no NFC login flagged. message1009(false) sends arg1 0, which the
            // handler ignores. A pending NFC flag from CollabUtility is cleared and turned into an
            // NFC login. The room list fragment and the stored login data are loaded either way.
            mainObject = MainClass.getMainObj();
            mainObject.currentContext = getActivity();
            database = new Mydb(getActivity());
            chkUserNickNameField();
            mainObject.setOrientation(mainObject.currentContext);
            message1009(false);
            if (CollabUtility.isNfcSetLogin()) {
                CollabUtility.setNfcSetLogin(false);
                mainObject.nfcLoginTagEnable = true;
                onButtonLoginClicked();
            }
            loadRoomListFragment();
            loadLoginData();
        } else {
            if (!mainObject.nfcLoginTagEnable) {
                loadRoomListFragment();
            } else {
                // An NFC login is already flagged. The location comes from strNfcIP, written after
                // any RoomName from the arguments, so the NFC address is what the field holds when
                // the login starts.
                CollabUtility.setNfcSetLogin(false);

                Bundle args = this.getArguments();

                if (args != null && args.containsKey("RoomIp")) {
                    String RoomIp = args.getString("RoomIp");
                    String RoomName = args.getString("RoomName");
                    e_Loc_Name.setText(RoomName);
                }
                e_Loc_Name.setText(mainObject.strNfcIP);
                mainObject.nfcLoginTagEnable = true;
                onButtonLoginClicked();
            }
        } // else

        MainClass.strStatusForWifi.equals("");
        // Arguments with RoomIp and RoomName both non-null always end in a login here, after
        // whatever branch ran above. Nothing is written and no login runs when either is null. The
        // field gets RoomName when the two match and RoomIp otherwise. The nickname is then set to
        // "su" for this login, replacing any value copied from the field.
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("RoomIp")) {
            String RoomIp = args.getString("RoomIp");
            String RoomName = args.getString("RoomName");
            if (RoomIp != null && RoomName != null) {
                if (!RoomIp.equals("") || !RoomName.equals("")) {
                    if (RoomIp.equals(RoomName)) {
                        e_Loc_Name.setText(RoomName);
                    } else {
                        if (!RoomIp.equals("") || !RoomName.equals("")) {
                            e_Loc_Name.setText(RoomIp);
                        }
                    }


                }


                if (mainObject.appVariable.user_Nick_Name.equals("")) {
                    mainObject.appVariable.user_Nick_Name = e_UserName.getText().toString();
                }

                mainObject.appVariable.user_Nick_Name = "su";
                onButtonLoginClicked();
            }
        }
    }

    /**
     * Restores the form. Each stored record overwrites loginType, so the last record decides, and
     * the name field gets the session nickname. p3FinalStatus "0" or "1" shows name and password
     * when roomCode is not "0", and every field (the code only with nick_Room_Code) when it is.
     * "3", "-999" or empty hide everything when roomCode is not "0", else show only the code
     * field. Any other status, such as the "8" set by cancel, leaves visibility unchanged.
     */
    public void loadLoginData() {
        Vector<PojoGetLoginData> getLoginData = database.getUserLoginDetails();
        e_Room_Code.setText("");
        if (getLoginData.size() > 0) {
            for (int i = 0; i < getLoginData.size(); i++) {
                PojoGetLoginData user = getLoginData.get(i);
                user.getUser_Name();
                user.getSelected();
                String user_Name = mainObject.appVariable.user_Nick_Name;
                mainObject.loginType = user.getLogin_Tpe();

                if (!mainObject.appVariable.user_Nick_Name.equals("")) {
                    user_Name = mainObject.appVariable.user_Nick_Name;
                }
                e_UserName.setText(user_Name);
            }
        }

        if (mainObject.p3FinalStatus.equals("0")) {
            credentialLabel.setVisibility(View.VISIBLE);
            credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CREDENTIAL));
            if (!mainObject.roomCode.equals("0")) {
                // user name and password enable
                e_UserName.setVisibility(View.VISIBLE);
                e_Password.setVisibility(View.VISIBLE);
                showLoginRoomAndPasswordField();
                e_Room_Code.setVisibility(View.GONE);
            } else {
                showAllLoginField();

            }
        } else if (mainObject.p3FinalStatus.equals("1")) {
            credentialLabel.setVisibility(View.VISIBLE);
            credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CREDENTIAL));
            if (!mainObject.roomCode.equals("0")) {
                showLoginRoomAndPasswordField();
                e_Room_Code.setVisibility(View.GONE);
            } else {
                showAllLoginField();

            }
        } else if (mainObject.p3FinalStatus.equals("3")) {
            if (!mainObject.roomCode.equals("0")) {
                loginUIHide();
                e_UserName.setVisibility(View.GONE);
                e_Password.setVisibility(View.GONE);
                e_Room_Code.setVisibility(View.GONE);
            } else {
                e_UserName.setVisibility(View.GONE);
                e_Password.setVisibility(View.GONE);
                showLoginRoomCodeField();
                credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CODE));
            }
        } else if (mainObject.p3FinalStatus.equals("-999") || mainObject.p3FinalStatus.equals("") || mainObject.p3FinalStatus.equals(null)) {
            if (!mainObject.roomCode.equals("0")) {
                loginUIHide();
                e_UserName.setVisibility(View.GONE);
                e_Password.setVisibility(View.GONE);
                e_Room_Code.setVisibility(View.GONE);
            } else {
                e_UserName.setVisibility(View.GONE);
                e_Password.setVisibility(View.GONE);
                credentialLabel.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.LOGIN_ROOM_CODE));
                showLoginRoomCodeField();

            }
        }


        // Same DNS-name choice as callLoginClicked: a non-blank RoomName wins over RoomIp. Without
        // arguments, the last resolved roomIp is used.
        Bundle args = this.getArguments();

        // If args contain RoomIp then pick ipaddress from the fragment args.
        // Else pick ipaddress from the last scanned ip.
        if (args != null && args.containsKey("RoomIp")) {
            String RoomIp = args.getString("RoomIp");
            String RoomName = args.getString("RoomName");
            if (RoomName == null || RoomName.trim().equals("")) {
                mainObject.appVariable.mstrLocationIpForDnsName = RoomIp;
            } else {
                mainObject.appVariable.mstrLocationIpForDnsName = RoomName;
            }
        } else {
            mainObject.appVariable.mstrLocationIpForDnsName = roomIp;
        }

    }

    public void invokeQRScan() {
        invokeScannerUI();
    }

    /**
     * Above API 16, with isGooglePlayServicesAvailable true, the barcode activity opens with
     * request code 9001. API 16 and later otherwise use the ZXing scanner, and older versions get
     * a message only. API 16 itself always takes the ZXing path, since the first test needs a
     * higher level.
     */
    public void invokeScannerUI() {
        int apkVersion = Build.VERSION.SDK_INT;
        if (apkVersion > Build.VERSION_CODES.JELLY_BEAN && mainObject.isGooglePlayServicesAvailable()) {
            mainObject.openBarcodeCaptureActivity(RC_BARCODE_CAPTURE);

        } else if (apkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            mainObject.invokeZxingScannerActivity(mainObject.currentContext);
        } else {
            MainClass.showToastDialog(mainObject.currentContext, "QR Code Not Supported");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!(mainObject.currentFragment instanceof CGetAllFilesFragment) ||
                !(mainObject.currentFragment instanceof CGetRoomNameFragment)) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stops observing while in the background. It clears the room code and password so they are
     * not left in the form, and closes and drops any open alert.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainObject.deleteObserver(this);
        e_Room_Code.setText("");
        e_Password.setText("");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Turns MainClass commands into actions. PRESENTATION-ROOMCODE gives 1004,
     * PRESENTATION-NOROOMCODE 1003, NONPRESENTATION-ROOMCODE 1001 and NONPRESENTATION-NOROOMCODE
     * 1002 plus a direct callLoginClicked. UIVISIBLE gives 1011, MISSINGDATA ends the attempt, and
     * the validity replies give 10 to 17 or 9000. The two SUCCESS replies save the login with
     * loginType 2 or 0, update the room's login record and run chkLoginStatus on the notifying
     * thread. data must not be null.
     */
    @Override
    public void update(final Observable observable, Object data) {
        final String cmd = data.toString();
        if (!cmd.equals("PRESENTATION-ROOMCODE")) {
            if (!cmd.equals("PRESENTATION-NOROOMCODE")) {
                if (!cmd.equals("PRESENTATION-SUCCESS")) {
                    if (!cmd.equals("NONPRESENTATION-ROOMCODE")) {
                        if (!cmd.equals("NONPRESENTATION-NOROOMCODE")) {
                            if (!cmd.equals("NONPRESENTATION-SUCCESS")) {
                                if (!cmd.equals("MISSINGDATA")) {
                                    if (!cmd.equals("UIVISIBLE")) {
                                        if (!cmd.equals("NonValidData")) {
                                            if (!cmd.equals("ValidData")) {
                                                if (!cmd.equals("NonValidLoc")) {
                                                    if (!cmd.equals("ValidLoc")) {
                                                        if (!cmd.equals("NonValidPass")) {
                                                            if (!cmd.equals("ValidPass")) {
                                                                if (!cmd.equals("NonValidRoom")) {
                                                                    if (!cmd.equals("ValidRoom")) {
                                                                        if (!cmd.equals("WIFIStatus")) {
                                                                            if (cmd.equals("CANCELROSTERSEARCH")) {
                                                                                uiHandler.sendEmptyMessage(101);
                                                                            }
                                                                            if (cmd.equals("AdminFound")) {
                                                                                uiHandler.sendEmptyMessage(102);
                                                                            }
                                                                            if (cmd.equals("CHKROOMEMPTY")) {
                                                                                uiHandler.sendEmptyMessage(1114);
                                                                            }
                                                                            if (cmd.equals("CHKROOMVALID")) {
                                                                                uiHandler.sendEmptyMessage(1013);
                                                                            }
                                                                        } else {
                                                                            uiHandler.sendEmptyMessage(9000);
                                                                        }
                                                                    } else {
                                                                        uiHandler.sendEmptyMessage(17);
                                                                    }
                                                                } else {
                                                                    uiHandler.sendEmptyMessage(16);
                                                                }
                                                            } else {
                                                                uiHandler.sendEmptyMessage(15);
                                                            }
                                                        } else {
                                                            uiHandler.sendEmptyMessage(14);
                                                        }
                                                    } else {
                                                        uiHandler.sendEmptyMessage(11);
                                                    }
                                                } else {
                                                    uiHandler.sendEmptyMessage(10);
                                                }
                                            } else {
                                                uiHandler.sendEmptyMessage(13);
                                            }
                                        } else {
                                            uiHandler.sendEmptyMessage(12);
                                        }
                                    } else {
                                        uiHandler.sendEmptyMessage(1011);
                                    }
                                } else {
                                    message1008(true);
                                }
                            } else {
                                mainObject.loginType = 0;
                                database.addLoginData(new PojoGetLoginData(roomIp, mainObject.appVariable.user_Nick_Name, mainObject.appVariable.password, 0, mainObject.isRoomcoded));
                                mainObject = MainClass.getMainObj();
                                // A room with no roomNameListInformation entry gets one named
                                // after its address before its login count is updated.
                                if (mainObject.roomNameListInformation == null) {
                                    mainObject.roomNameListInformation = new RoomNameListInformation();
                                    mainObject.roomNameListInformation.setRoomName(roomIp);
                                    mainObject.roomNameListInformation.setRoomIp(roomIp);
                                }
                                mainObject.roomNameListInformation.setChkForFavourites(0);
                                mainObject.roomNameListInformation.setDate(mainObject.setCurrentDateTime());
                                database.addUpdateRoomForLoginCount(mainObject.roomNameListInformation);
                                chkLoginStatus();
                                setLoginEndStatus();
                            }
                        } else {
                            mainObject.loginType = 0;
                            message1008(true);
                            uiHandler.sendEmptyMessage(1002);
                            callLoginClicked();
                        }
                    } else {
                        mainObject.loginType = 0;
                        message1008(true);
                        uiHandler.sendEmptyMessage(1001);
                    }
                } else {
                    mainObject.loginType = 2;
                    database.addLoginData(new PojoGetLoginData(roomIp, mainObject.appVariable.user_Nick_Name, mainObject.appVariable.password, 2, mainObject.isRoomcoded));
                    if (mainObject.roomNameListInformation == null) {
                        mainObject.roomNameListInformation = new RoomNameListInformation();
                        mainObject.roomNameListInformation.setRoomName(roomIp);
                        mainObject.roomNameListInformation.setRoomIp(roomIp);
                    }
                    new RoomNameListInformation();
                    mainObject.roomNameListInformation.setChkForFavourites(0);
                    mainObject.roomNameListInformation.setDate(mainObject.setCurrentDateTime());
                    database.addUpdateRoomForLoginCount(mainObject.roomNameListInformation);
                    chkLoginStatus();
                    setLoginEndStatus();
                }
            } else {
                mainObject.loginType = 2;
                uiHandler.sendEmptyMessage(1003);
                message1008(true);
                mainObject.setUIChanged(true);
            }
        } else {
            mainObject.loginType = 2;
            uiHandler.sendEmptyMessage(1004);
            message1008(true);

        }
    }

    /**
     * Asks the input method for its current subtype; no subtype counts as English. The subtype's
     * locale string becomes a Locale, whose display language in the device's default locale is
     * tested for "English" or an en_ form. An empty display language also counts. Every path
     * returns true or false.
     */
    public Boolean isNameEnglish() {

        String language;
        Activity context = getActivity();
        Activity currentContext = (Activity) mainObject.currentContext;
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();
        if (ims != null) {
            language = ims.getLocale();
            Locale loc = new Locale(language);
            String st = loc.getDisplayLanguage();
            if (st.contains("English") || st.contains("en_us") || st.contains("en_") || st.equals("")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Reads every record of an NFC message. Each text record with text starts a login using that
     * text as the location, but only while MainClass's context is a CLoginActivity. The nickname
     * is copied from the name field when none is set.
     */
    public void readNdefMess(com.garmedor.nfc.Message msg) {
        MainClass mainObjectEnable = MainClass.getMainObj();
        for (int i = 0; i < msg.size(); i++) {
            Record ndefRec = msg.get(i);


            if (ndefRec instanceof TextRecord) {

                TextRecord textRecord = (TextRecord) ndefRec;

                if (textRecord.hasText() && mainObject.currentContext instanceof CLoginActivity) {
                    e_Loc_Name.setText("");
                    if (mainObject != null) {
                        textRecord.getText().toString();
                        e_Loc_Name.setText(textRecord.getText());
                        if (mainObjectEnable.appVariable.user_Nick_Name.equals("")) {
                            mainObjectEnable.appVariable.user_Nick_Name = e_UserName.getText().toString();
                        }
                        onButtonLoginClicked();

                    }
                }
            }
        }
    }

    /**
     * Keeps the first occurrence of each string, in order, because HashSet.add returns false for
     * repeats. ["a","b","a"] gives ["a","b"].
     */
    public void removeDuplicatesForAllClasses(List<String> ls) {
        Set<String> hs = new HashSet<>();
        List<String> al = new ArrayList<>();
        for (String callName : ls) {
            if (hs.add(callName)) {
                al.add(callName);
            }

        }

        ArrayAdapter<String> uniqueNameAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, al);

    }

    /**
     * Expects a dialog whose layout has R.id.beacon_list and R.id.txtcross. The close label
     * dismisses the beaconDialog field, not the dialog passed in, so beaconDialog must hold this
     * dialog before the label is tapped. Eddystone scanning starts only once the beacon service
     * reports ready, and bleListener receives the adapter's selections.
     */
    public void setupBleDialogContentView(Dialog dialog) {
        beaconAdapter = new CEddystonesListAdapter(getActivity());
        beaconAdapter.setBleConnectListener(bleListener);
        beaconList = (ListView) dialog.findViewById(R.id.beacon_list);
        closeButton = (TextView) dialog.findViewById(R.id.txtcross);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beaconDialog.dismiss();
            }
        });
        beaconList.setAdapter(beaconAdapter);
        beaconManager = new BeaconManager(getActivity());
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startEddystoneScanning();
            }
        });
    }

    /**
     * Always throws a NullPointerException; the view argument is not read.
     */
    public void forceCrash(View view) {
        throw new NullPointerException("This is a crash");
    }

    /**
     * Callback the beacon adapter receives through setBleConnectListener, implemented by
     * bleListener above.
     */
    public interface BleConnectListener {
        void onBleSelected();
    }
}
