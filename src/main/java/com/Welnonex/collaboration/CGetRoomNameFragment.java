/*
 * Finds collaboration rooms advertised over BLE and NSD discovery, lists them next to rooms stored
 * in the local database, and passes the chosen room to CLoginActivity through loadLoginFragment.
 * onCreateView runs initUI to bind the views, restore the name and auto-connect preferences and
 * register with the shared MainClass object. When location permission allows, and no NFC-tagged
 * room is joined directly, startScan then collects rooms for ten seconds into MainClass's
 * allRoomManagerList, copying stored rooms into it as they are seen. When that window closes, both
 * room maps are reordered with the last-login room first and the rest by count, roomList is
 * rebuilt to match, the list is shown, and with auto-join on a room may be joined five seconds
 * later. MainClass notifications arrive through update, which mostly turns them into uiHandler
 * message codes so that list refreshes and layout switches happen on the handler's thread.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.Adapter.AutoConnectAdapter;
import com.Adapter.CGetRoomNameListAdapter;
import com.Adapter.FavouriteRoomListAdapter;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.CustomSettingDialog;
import com.CalraDor.collab8.DevicesNameList;
import com.CalraDor.collab8.IProgressBarUIUpdate;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.DataBroadcastType;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.ShowProgressDialog;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.database.Mydb;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.javainterfaceClasses.RoomCountUpdate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Serves as a MainClass Observer (update), a Google location-settings client (onConnected,
 * onResult) and a RoomCountUpdate listener (roomListCnt). Most list and layout changes started
 * from these entry points are posted through uiHandler, handler or runOnUiThread rather than done
 * in place.
 */
public class CGetRoomNameFragment extends Fragment implements Observer, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, RoomCountUpdate {
    private static final String TAG = "MainActivity2";
    /**
     * Within this class the regular interval feeds only the fastest interval below: 10000 / 2 =
     * 5000 ms. onConnected sets its own regular interval of 30000 ms rather than using this
     * constant.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Opened in initUI with the current context. It supplies the stored list choice
     * (getUpdatedUI), the stored and offline rooms, the last-login flags, the per-address counts
     * and the last connected room, which the scan and auto-login code use.
     */
    private Mydb mydb;
    private Button btnFav, btnSpace;
    private Button btnDoc;
    private ToggleButton ble_Button, bonjour_Button;
    private EditText e_UserName;
    private EditText auto_Connect;
    ImageButton qrScanButton, editUsernameButton, saveUsernameButton, resetUsernameButton, editModeLineButton, settingButton;
    private TextView txtheader;
    private LinearLayout lLayoutforRoomList;
    private LinearLayout lLayoutforAddRoomName;
    private RelativeLayout layoutForsettingView;
    private Button btnPref;
    private RelativeLayout rlAutoJoin, rlsharedeletmenu, tabbarmenu;
    /**
     * Gates the busy dialog in progressBarUpdateListener. It is set true when a stored list choice
     * of 0 or 1 is applied, either on creation or by message 2024. It is set false for any other
     * stored value and when the QR scan button is tapped.
     */
    private boolean chkForShowDialShow = false;
    private RelativeLayout llayoutForSearchBar;

    /**
     * Created when the fragment object is constructed, so it posts to that thread's looper. It
     * carries the delayed steps: the 1 s BLE start, the 10 s scan end, the 1 s join after a row
     * tap and the 2 s adapter refresh.
     */
    final Handler handler = new Handler();

    /**
     * Filled by autoLogin's MostConnect branch from the stored room list. Nothing in this class
     * clears it, so entries build up across calls, and a later putAll overwrites the values for
     * addresses already present.
     */
    public LinkedHashMap<String, RoomNameListInformation> allRoomManagerListForMostCount = new LinkedHashMap<>();


    /**
     * Hold the most recent room decoded by onScanResult and are overwritten by each matching
     * advertisement. For this reason the HTTP check thread copies them into final locals before it
     * starts.
     */
    String currentRoomIp = null;
    String currentRoomDisplayName = null;

    /**
     * Maps a scanned address to the absolute RSSI of the first advertisement seen for it. Later
     * readings for the same address are not stored.
     */
    Map<String, Integer> rssiByIp = new HashMap<>();
    /**
     * Filled in initUI with the three popup labels at indexes 0, 1 and 2. These match the
     * positions handled by the popup's item click listener: AutoConnect, PrevConnect and
     * MostConnect.
     */
    ArrayList<String> autoConnectOptions = new ArrayList<>();
    RadioGroup roomListRadioGroup;

    LocationRequest mLocationRequest;


    GoogleApiClient mGoogleApiClient;

    LinearLayout wifisearcherlayout, ipNotFoundLayout;
    TextView roomsFoundText;

    private EditText searchItemFromList;

    //Listview to display room list
    ListView roomListView;
    private CGetRoomNameListAdapter cGetRoomNameListAdapter;
    CheckBox autoJoinCheckBox;
    private AutoConnectAdapter autoConnectAdapter;
    PopupWindow autoConnectPopup;
    ImageView refreshImageView;
    //BLE
    private BluetoothAdapter mBluetoothAdapter;
    BluetoothLeScanner bleScanner;

    MainClass mainClass;
    /**
     * Pending result of the location-settings check that onConnected issues. It is kept in a field
     * so its callback can be attached after the request is made.
     */
    PendingResult<LocationSettingsResult> settingsResultPending;

    /**
     * Turns message codes, mostly sent by update and startScan, into list and layout changes on
     * the thread that created the fragment.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2025: // refresh the room list
                    notifyAdapter();
                    break;
                case 2030: // clear all room lists
                    clearList();
                    break;
                case 2031: // scan finished, show the room list
                    wifisearcherlayout.setVisibility(View.GONE);
                    lLayoutforRoomList.setVisibility(View.VISIBLE);
                    if (roomListView != null)
                        if (mainClass.currentContext != null) {
                            LayoutAnimationController controller =
                                    AnimationUtils.loadLayoutAnimation(mainClass.currentContext, R.anim.layout_animation);
                            roomListView.setLayoutAnimation(controller);
                        }
                    break;
                // Re-applies the stored list choice from the database. A value of 0 shows the
                // discovered list, and 1 shows favourites only when the broadcast type is Bonjour.
                // Any other value just turns the busy dialog off. Nothing changes while
                // MainClass.chkForDocBtnClicked is true.
                case 2024:
                    int updateUi = mydb.getUpdatedUI();
                    if (mainClass.chkForDocBtnClicked == false) {
                        if (updateUi == 0) {
                            chkForShowDialShow = true;
                            showDiscoveredRoomUI();
                        } else if (updateUi == 1) {
                            chkForShowDialShow = true;
                            if (mainClass.getDataBroadcastType() == DataBroadcastType.Bonjour) {
                                showFavouriteRoomUI();
                            }
                        } else {
                            chkForShowDialShow = false;
                        }
                    }
                    break;
                case 2032: // scan in progress, show the searching layout
                    wifisearcherlayout.setVisibility(View.VISIBLE);
                    lLayoutforRoomList.setVisibility(View.GONE);
                    break;
                // Codes 2028 and 2029 show and hide the IP-not-found notice. update sends them for
                // TXT_IP_NOT_FOUND_VISIBLE and TXT_IP_NOT_FOUND_INVISIBLE.
                case 2028:
                    ipNotFoundLayout.setVisibility(View.VISIBLE);
                    break;
                case 2029:
                    ipNotFoundLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Passed to CustomSettingDialog by the settings button. Emptying the field fires the search
     * TextWatcher, which clears chkSearchIsInProgress and runs the adapter filter again with empty
     * text.
     */
    ClearSearchText clearSearchCallback = new ClearSearchText() {
        @Override
        public void clearSearchTextField() {
            searchItemFromList.setText("");
        }
    };
    /**
     * Shared by the QR scan, refresh and list-setting buttons, and also attached to the BLE and
     * Bonjour toggles in initUI. The branch is chosen by the id of the clicked view.
     */
    View.OnClickListener ButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View mView) {
            // Before the scanner opens, the tabs are made clickable again and the IP-not-found
            // notice is hidden. The search, busy-dialog and document-button flags are also
            // cleared, so update refreshes the list again when the user comes back.
            if (mView.getId() == R.id.qrscanbtn) {
                btnSpace.setClickable(true);
                btnFav.setClickable(true);
                ipNotFoundLayout.setVisibility(View.GONE);
                mainClass.chkSearchIsInProgress = false;
                chkForShowDialShow = false;
                mainClass.chkForDocBtnClicked = false;
                qrScanBtnClicked();
            } else if (mView.getId() == R.id.btn_rlm_setting) {
                ipNotFoundLayout.setVisibility(View.GONE);
                mydb.addRoomListManagerUI(mainClass.setDeafultRLMSetting);
            } else if (mView.getId() == R.id.newRefresh) {
                mainClass.roomList.clear();
                mainClass.allRoomManagerList.clear();
                mainClass.cnt = 0;
                roomCount = 0;
                searchItemFromList.setText("");
                // The refresh control stays disabled until startScan's delayed task enables it
                // again, so a second tap cannot start overlapping scans. On the NFC path startScan
                // does not enable it again.
                refreshImageView.setClickable(false);
                refreshImageView.setEnabled(false);
                if (roomCountThread.isInterrupted())
                    roomCountThread.interrupt();
                // Shows a count of 0 at once. The next count comes from updateRoomCount, at the
                // latest when the scan window closes.
                updateRoomCntFromRefresh(0);
                mainClass.roomSelectedPosition = -999;
                // Message 2032 swaps in the searching layout, and 2031 swaps the list back when
                // the scan ends.
                uiHandler.sendEmptyMessage(2032);
                updateRoomCntFromRefresh(0);
                startScan();
                cGetRoomNameListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Joins whatever is typed in the search field. The text serves as both address and room name,
     * and the entry is marked with chkForFavourites 1 and stamped with the current time. The login
     * fragment is loaded only when MainClass.currentContext is a CLoginActivity; otherwise only
     * chkJoinBtnClicked changes.
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View mView) {
            if ((searchItemFromList.getText().toString()) != null) {
                // Join function calling
                RoomNameListInformation tempRoomInfoObject = new RoomNameListInformation();
                tempRoomInfoObject.setChkForFavourites(1);
                tempRoomInfoObject.setRoomIp(searchItemFromList.getText().toString());
                tempRoomInfoObject.setRoomName(searchItemFromList.getText().toString());
                tempRoomInfoObject.setDate(mainClass.setCurrentDateTime());
                mainClass.chkJoinBtnClicked = true;
                if (mainClass.currentContext instanceof CLoginActivity)
                    ((CLoginActivity) mainClass.currentContext).loadLoginFragment(tempRoomInfoObject);
            }
        }
    };

    private void qrScanBtnClicked() {
        invokeScannerUI();
    }

    /**
     * Order matters here: initUI must run first because it assigns mainClass, mydb and every view
     * field used below. After that the fragment registers for MainClass notifications, reads the
     * BLE scanner, shows the searching layout, restores the auto-connect label and the list
     * choice, and starts the scan when permissions allow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cget_room_name,
                container, false);

        // A login dialog still present under the tag fragment_dialog is closed before this list is
        // built. The cast expects that tag to belong to a CLoginFragment.
        Fragment prevFragment = getFragmentManager().findFragmentByTag("fragment_dialog");
        if (prevFragment != null) {
            CLoginFragment loginFragment = (CLoginFragment) prevFragment;
            loginFragment.dismiss();
        }
        initUI(rootView);

        // Paired with deleteObserver in onDestroyView. Registration has to follow initUI because
        // mainClass is only assigned there.
        mainClass.addObserver(CGetRoomNameFragment.this);

        // getBluetoothLeScanner gives null while Bluetooth is off, and startBleScan checks for
        // that. bleScanner is read only here, so a scanner becomes available after Bluetooth is
        // turned on only when the view is created again.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mainClass.setOrientation(mainClass.currentContext);
        uiHandler.sendEmptyMessage(2032);
        // Uses the same mapping as in initUI: a saved AutoConnect, PrevConnect or MostConnect
        // preference picks the label, and any other value leaves the layout's text.
        if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("AutoConnect")) {
            auto_Connect.setText(R.string.auto_connect);
        } else if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("PrevConnect")) {
            auto_Connect.setText(R.string.prev_connect);
        } else if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("MostConnect")) {
            auto_Connect.setText(R.string.most_connect);
        }

        // Follows the same rule as message 2024, except that a value of 1 shows favourites
        // whatever the broadcast type.
        int getForUiUpdated = mydb.getUpdatedUI();
        if (mainClass.chkForDocBtnClicked == false) {
            if (getForUiUpdated == 0) {
                chkForShowDialShow = true;
                showDiscoveredRoomUI();
            } else if (getForUiUpdated == 1) {
                chkForShowDialShow = true;
                showFavouriteRoomUI();

            } else {
                chkForShowDialShow = false;
            }
        }

        // Location permission on Android 12 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and up without fine location permission, the user is told why, the
            // permission is requested, and no scan starts in this call. Below API 31 the scan
            // starts without a permission check.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                CollabUtility.showToastLongForPermission(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.LOCATION_PERMISSION_NECESSARY));
                PermissionsUtil.askLocationPermission(getActivity(), mainClass.chkcurrentActivity);
            } else {
                startScan();
            }
        } else {
            startScan();
        }

        mainClass.appKillTag = true;
        return rootView;
    }

    /**
     * Runs on each return to the fragment. A leftover login dialog is closed again, NSD service
     * timing restarts off the main thread, and the refresh animation is stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        Fragment prevFragment = getFragmentManager().findFragmentByTag("fragment_dialog");
        if (prevFragment != null) {
            CLoginFragment loginFragment = (CLoginFragment) prevFragment;
            loginFragment.dismiss();
        }
        fetchNsdData();
        stopGifImage();
    }

    /**
     * startNsdServiceTimer runs on a new thread for each call, so each resume starts one more
     * thread.
     */
    private void fetchNsdData() {
        Thread nsdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mainClass.startNsdServiceTimer();
            }
        });
        nsdThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The search flag is cleared here as well. MainClass outlives the fragment, so a stale true
     * value would make update in a later instance of this fragment skip list refreshes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainClass.stopNSDServiceDiscovery();
        mainClass.chkSearchIsInProgress = false;
    }

    /**
     * Unregistering together with the view stops MainClass from calling update, whose handlers
     * touch views, once those views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainClass.deleteObserver(CGetRoomNameFragment.this);
    }

    /**
     * Re-applies MainClass's orientation setting for the current context and marks the UI as
     * changed after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainClass.setOrientation(mainClass.currentContext);
        mainClass.setUIChanged(true);
    }


    /**
     * Sets the counter label and roomCount directly on the calling thread, so callers must be on
     * the main thread. For a cnt of 4 the label reads 4, then a space, then the rooms_found
     * string.
     */
    private void updateRoomCntFromRefresh(int cnt) {
        roomCount = cnt;
        Log.d(TAG, "ROOMCNT updateRoomCntFromRefreshhhhh  " + roomCount);
        roomsFoundText.setText(roomCount + " " + CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.rooms_found));

    }

    /*
     * Initial UI Implementation
     */
    private void initUI(View view) {

        // MainClass is shared state. The old currentFragment is moved into prev_fragment before
        // this fragment takes its place, and the activity becomes the currentContext that most
        // MainClass calls below rely on.
        mainClass = MainClass.getMainObj();
        mainClass.currentContext = getActivity();
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;


        mainClass.showWizardTemp = 1;
        mainClass.addTempWizardSeting(true);

        // Lets MainClass show and hide the busy dialog through progressBarUpdateListener.
        mainClass.setProgressBarUIUPdate(this.progressBarUpdateListener);
        mydb = new Mydb(mainClass.currentContext);
        // Stored chat history is deleted each time the room list view is created.
        mainClass.deleteChatRecord();


        // The auto-connect chooser is a popup that outside touches may dismiss, drawn on a
        // transparent background. Its list is attached further down.
        autoConnectPopup = new PopupWindow(mainClass.currentContext);
        autoConnectPopup.setOutsideTouchable(true);
        autoConnectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        e_UserName = (EditText) view.findViewById(R.id.login_username);
        btnFav = (Button) view.findViewById(R.id.favouritesbtn);
        btnSpace = (Button) view.findViewById(R.id.spacesbtn);
        qrScanButton = (ImageButton) view.findViewById(R.id.qrscanbtn);
        btnDoc = (Button) view.findViewById(R.id.documentbtn);
        btnPref = (Button) view.findViewById(R.id.preferencesbtn);
        ipNotFoundLayout = (LinearLayout) view.findViewById(R.id.ll_IP_NOT_FOUND);
        roomsFoundText = (TextView) view.findViewById(R.id.roomsFound);

        // Resetting MainClass.cnt and asking for a count of 0 posts nothing. The counting thread
        // starts at 0, so with a target of 0 its loop never runs and the label keeps its layout
        // text.
        mainClass.cnt = 0;
        updateRoomCount(0);
        refreshImageView = (ImageView) view.findViewById(R.id.newRefresh);
        auto_Connect = (EditText) view.findViewById(R.id.auto_Connect);
        editUsernameButton = (ImageButton) view.findViewById(R.id.edit_username);
        saveUsernameButton = (ImageButton) view.findViewById(R.id.save_username);
        resetUsernameButton = (ImageButton) view.findViewById(R.id.reset_username);
        editModeLineButton = (ImageButton) view.findViewById(R.id.edit_mode_line);
        settingButton = (ImageButton) view.findViewById(R.id.setting);

        // The settings dialog is shown only when no fragment tagged appsetting exists, so taps
        // while it is open do not stack dialogs.
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogFragment appSetting = new CustomSettingDialog(clearSearchCallback);
                FragmentManager fm = ((Activity) (mainClass.currentContext)).getFragmentManager();

                Fragment prevfragment = ((Activity) (mainClass.currentContext)).getFragmentManager().findFragmentByTag("appsetting");
                if (prevfragment == null) {
                    appSetting.show(fm, "appsetting");
                }
            }
        });
        // The name field stays read-only until the edit button is tapped. Save and reset make it
        // read-only again.
        e_UserName.setEnabled(false);

        // Edit mode starts from the stored login name, or from a name derived from the device when
        // none is stored. On API 31 and up without Bluetooth-connect permission, that derivation
        // asks for the permission and yields an empty string.
        editUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strUserName = mainClass.getLoginUserName(mainClass.currentContext);

                Log.d(TAG, "strUserName" + strUserName);
                if (strUserName.equals("")) {
                    e_UserName.setText(chkUserNickNameField().trim());
                } else {
                    e_UserName.setText(strUserName.trim());
                }

                // Edit mode shows the save, reset and underline controls and hides the edit
                // button. Save and reset swap them back.
                e_UserName.setFocusable(true);
                e_UserName.setFocusableInTouchMode(true);
                e_UserName.setClickable(true);
                e_UserName.setEnabled(true);

                saveUsernameButton.setVisibility(View.VISIBLE);
                resetUsernameButton.setVisibility(View.VISIBLE);
                editUsernameButton.setVisibility(View.GONE);
                editModeLineButton.setVisibility(View.VISIBLE);

                mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
                mainClass.appVariable.user_Nick_Name = e_UserName.getText().toString();

            }
        });

        // An empty or blank name is refused with a toast, and edit mode stays on. Otherwise the
        // full trimmed name is stored in preferences, while the field shows the shortened form
        // from trimUserName.
        saveUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (e_UserName.getText().toString().trim().equals("")) {
                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, "Please enter the name for login");
                } else {
                    String userName = e_UserName.getText().toString().trim();
                    mainClass.setLoginUserName(mainClass.currentContext, userName);
                    trimUserName(userName);

                    // These fields are read after trimUserName, so both nickname fields receive
                    // the displayed text. A 20-character name reaches them as its first 13
                    // characters plus "...".
                    mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
                    mainClass.appVariable.user_Nick_Name = e_UserName.getText().toString();

                    saveUsernameButton.setVisibility(View.GONE);
                    resetUsernameButton.setVisibility(View.GONE);
                    editUsernameButton.setVisibility(View.VISIBLE);
                    editModeLineButton.setVisibility(View.GONE);
                    e_UserName.setEnabled(false);
                }
            }
        });

        // Drops unsaved edits. The field goes back to the stored name, or to the device-derived
        // name when none is stored, shortened by trimUserName.
        resetUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                e_UserName.setEnabled(false);
                editModeLineButton.setVisibility(View.GONE);
                saveUsernameButton.setVisibility(View.GONE);
                resetUsernameButton.setVisibility(View.GONE);
                editUsernameButton.setVisibility(View.VISIBLE);

                if (mainClass.getLoginUserName(mainClass.currentContext).equals("")) {
                    trimUserName(chkUserNickNameField().trim());
                } else {
                    String userName = mainClass.getLoginUserName(mainClass.currentContext);
                    trimUserName(userName.trim());
                }

                mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
                mainClass.appVariable.user_Nick_Name = e_UserName.getText().toString();

            }
        });

        // Only asks the soft keyboard to appear for the name field. Focus and enabling were
        // already set by the edit button.
        editModeLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager inputMethodManager = (InputMethodManager) mainClass.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(e_UserName, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        // Keeps both nickname fields equal to the field text after every change. This includes the
        // changes made by setText in trimUserName and chkUserNickNameField.
        e_UserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String upperName = s.toString();
                upperName.equals(upperName.toLowerCase());

                mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
                mainClass.appVariable.user_Nick_Name = e_UserName.getText().toString();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        final Button joinButton = (Button) view.findViewById(R.id.btnJoin);
        // Discovered is checked before the listener is attached, so this initial check neither
        // writes setDeafultRLMSetting nor notifies observers.
        roomListRadioGroup = (RadioGroup) view.findViewById(R.id.rlm_group);
        roomListRadioGroup.check(R.id.discoverd_radio_btn);

        autoJoinCheckBox = (CheckBox) view.findViewById(R.id.autoJoinCheckBox);
        rlAutoJoin = (RelativeLayout) view.findViewById(R.id.rlAutoJoin);
        Button setting_btn = (Button) view.findViewById(R.id.btn_rlm_setting);

        // Each choice is stored and broadcast. update maps SETFAVOURITEBUTTON to
        // showDiscoveredRoomUI and SETDISCOVEREDBUTTON to showFavouriteRoomUI. As a result,
        // choosing discovered (0) shows the discovered list and choosing favourite (1) shows the
        // favourites.
        roomListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.discoverd_radio_btn:
                        mainClass.setDeafultRLMSetting = 0;
                        mydb.addRoomListManagerUI(mainClass.setDeafultRLMSetting);
                        mainClass.notifyObserver("SETFAVOURITEBUTTON");

                        break;
                    case R.id.favorite_radio_btn:
                        mainClass.setDeafultRLMSetting = 1;
                        mydb.addRoomListManagerUI(mainClass.setDeafultRLMSetting);
                        mainClass.notifyObserver("SETDISCOVEREDBUTTON");

                        break;

                    default:
                        break;
                }
            }
        });

        // With no stored name, a device-derived name is shown and copied into both nickname
        // fields.
        if (mainClass.getLoginUserName(mainClass.currentContext).equals("")) {
            trimUserName(chkUserNickNameField());
            mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
            mainClass.appVariable.user_Nick_Name = e_UserName.getText().toString();
        } else {
            String tempName = mainClass.getLoginUserName(mainClass.currentContext);

            AppVariables variable = mainClass.appVariable;
            variable.mstrNickName = tempName;
            variable.user_Nick_Name = tempName;

            // The name watcher is already attached, so this setText also rewrites both nickname
            // fields with the displayed, possibly shortened, name.
            trimUserName(tempName);

        }
        txtheader = (TextView) view.findViewById(R.id.txtheader);
        lLayoutforRoomList = (LinearLayout) view.findViewById(R.id.lLayoutforroomlist);
        wifisearcherlayout = (LinearLayout) view.findViewById(R.id.wifisearcherlayout);
        lLayoutforAddRoomName = (LinearLayout) view.findViewById(R.id.lLayoutforAddRoomName);
        layoutForsettingView = (RelativeLayout) view.findViewById(R.id.lllayoutforsetting);
        llayoutForSearchBar = (RelativeLayout) view.findViewById(R.id.search_bar);
        rlsharedeletmenu = (RelativeLayout) view.findViewById(R.id.rlsharedeletmenu);
        tabbarmenu = (RelativeLayout) view.findViewById(R.id.tabbarmenu);
        LinearLayout search_view = (LinearLayout) view.findViewById(R.id.search_bar1);
        LinearLayout headerBtn = (LinearLayout) view.findViewById(R.id.headerButton);
        ble_Button = (ToggleButton) view.findViewById(R.id.bleButton);
        bonjour_Button = (ToggleButton) view.findViewById(R.id.bonjourButton);
        ble_Button.setOnClickListener(ButtonClickListener);
        bonjour_Button.setOnClickListener(ButtonClickListener);

        searchItemFromList = (EditText) view.findViewById(R.id.discovered_search_list);
        btnDoc.setSelected(true);
        Drawable drawable1;
        drawable1 = getResources().getDrawable(R.drawable.discoversicon);
        btnSpace.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
        roomListView = (ListView) view.findViewById(R.id.roomNameList);

        int deviderHtIntgr = 1;
        roomListView.setDividerHeight(deviderHtIntgr);
        if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("AutoConnect")) {
            auto_Connect.setText(R.string.auto_connect);
        } else if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("PrevConnect")) {
            auto_Connect.setText(R.string.prev_connect);
        } else if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("MostConnect")) {
            auto_Connect.setText(R.string.most_connect);
        }
        // The popup holds a plain ListView of the three options. It is 500 px wide on phones and
        // 350 px on tablets, since PopupWindow widths are in pixels.
        ListView listView = new ListView(getActivity());
        autoConnectOptions.add(0, CollabUtility.getResourceString(mainClass.currentContext, R.string.auto_connect));
        autoConnectOptions.add(1, CollabUtility.getResourceString(mainClass.currentContext, R.string.prev_connect));
        autoConnectOptions.add(2, CollabUtility.getResourceString(mainClass.currentContext, R.string.most_connect));
        autoConnectAdapter = new AutoConnectAdapter(getActivity(), autoConnectOptions);
        listView.setAdapter(autoConnectAdapter);
        autoConnectPopup.setContentView(listView);
        autoConnectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!CollabUtility.isTablet(getActivity()))
            autoConnectPopup.setWidth(500);
        else
            autoConnectPopup.setWidth(350);
        // Tapping the field toggles the popup: it closes when open, and otherwise opens anchored
        // below the field.
        auto_Connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (autoConnectPopup.isShowing()) {
                    autoConnectPopup.dismiss();
                } else {
                    autoConnectPopup.showAsDropDown(auto_Connect);

                }
            }
        });
        // Position 0 turns auto-login off and sets setAutoJoinSetting to 0 at once. Positions 1
        // and 2 turn the auto-login preference on but leave setAutoJoinSetting unchanged; initUI
        // reads it from that preference on the next view creation.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        auto_Connect.setText(R.string.auto_connect);
                        mainClass.setAutoJoinSetting = 0;
                        mainClass.setAutoConnectSelectPref(mainClass.currentContext, "AutoConnect");
                        mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINDISABLE");
                        break;
                    case 1:
                        auto_Connect.setText(R.string.prev_connect);
                        mainClass.setAutoConnectSelectPref(mainClass.currentContext, "PrevConnect");
                        mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINENABLE");
                        break;
                    case 2:
                        auto_Connect.setText(R.string.most_connect);
                        mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINENABLE");
                        mainClass.setAutoConnectSelectPref(mainClass.currentContext, "MostConnect");
                        break;
                    default:
                        break;
                }
                autoConnectPopup.dismiss();
            }
        });
        // The list adapter receives this fragment as well as the activity.
        cGetRoomNameListAdapter =
                new CGetRoomNameListAdapter(getActivity(), this);

        roomListView.setAdapter(cGetRoomNameListAdapter);
        // Uses the size of allRoomManagerList as it is now, before this view has run any scan.
        pListSetDividerHeight();
        // One HTTP media server is kept on mediaController and started only once. A failure to
        // start is logged, and the server is created again on the next call.
        try {
            if (mainClass.mediaController.httpServer == null) {
                mainClass.mediaController.httpServer = new HttpMultimediaServer();
                mainClass.mediaController.httpServer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainClass.mediaController.httpServer = null;
        }

        // setAutoJoinSetting follows the saved auto-login preference, and the checkbox follows the
        // saved check preference. When a preference holds neither value, both keep their defaults.
        if ((mainClass.getAutoLoginPref(mainClass.currentContext)).equals("AUTOLOGINENABLE")) {
            mainClass.setAutoJoinSetting = 1;
        }
        if ((mainClass.getAutoChkPref(mainClass.currentContext)).equals("AUTOCHECKED")) {
            autoJoinCheckBox.setChecked(true);
        }
        if ((mainClass.getAutoChkPref(mainClass.currentContext)).equals("AUTOUNCHECKED")) {
            autoJoinCheckBox.setChecked(false);
        }
        if ((mainClass.getAutoLoginPref(mainClass.currentContext)).equals("AUTOLOGINDISABLE")) {
            mainClass.setAutoJoinSetting = 0;
        }

        // Writes the checkbox state back. A checked box forces auto-login on and the BLE broadcast
        // type. An unchecked box stores AUTOUNCHECKED, which also covers a first run with no saved
        // value.
        if (autoJoinCheckBox.isChecked()) {
            mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINENABLE");
            mainClass.setAutoChkPref(mainClass.currentContext, "AUTOCHECKED");
            mainClass.setDataBroadcastType(DataBroadcastType.BLE);
        } else {
            mainClass.setAutoChkPref(mainClass.currentContext, "AUTOUNCHECKED");

        }

        // The saved selection preference mirrors the broadcast type now set, including the BLE
        // type forced just above.
        if (mainClass.getDataBroadcastType() == DataBroadcastType.BLE) {
            mainClass.setBLESelectPref(mainClass.currentContext, "BLESelected");
        }
        if (mainClass.getDataBroadcastType() == DataBroadcastType.Bonjour) {
            mainClass.setBLESelectPref(mainClass.currentContext, "BonjourSelected");
        }

        // Checking the box forces auto-login and the BLE broadcast type. Unchecking only records
        // AUTOUNCHECKED and leaves auto-login and the broadcast type as they were.
        autoJoinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, " chkValue " + isChecked);
                if (isChecked) {
                    mainClass.setAutoChkPref(mainClass.currentContext, "AUTOCHECKED");
                    mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINENABLE");
                    mainClass.setDataBroadcastType(DataBroadcastType.BLE);
                } else {
                    mainClass.setAutoChkPref(mainClass.currentContext, "AUTOUNCHECKED");
                }
            }
        });


        qrScanButton.setOnClickListener(ButtonClickListener);
        refreshImageView.setOnClickListener(ButtonClickListener);
        setting_btn.setOnClickListener(ButtonClickListener);
        joinButton.setOnClickListener(joinClickListener);
        // PrevConnect and MostConnect imply auto-login, so the preference is forced on.
        // setAutoJoinSetting was already read from this preference earlier in initUI, so it
        // reflects this change only on the next view creation.
        if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("MostConnect") || mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("PrevConnect")) {
            mainClass.setAutoLoginPref(mainClass.currentContext, "AUTOLOGINENABLE");

        }

        // A row tap resolves the tapped address to its entry, records the selection and, one
        // second later, starts the login through clickOnJoinBtnForLogin. The adapter is refreshed
        // first, so the selected row is redrawn before the login fragment loads.
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // onLinefilterList rebuilds roomList and allRoomManagerList in the same key order,
                // so the row position is read as an index into roomList.
                String roomIp = mainClass.roomList.get(position);
                int getHighList = mainClass.allRoomManagerList.size();

                // A linear search over the map's keys; on a match the stored entry becomes
                // MainClass.roomNameListInformation. If roomNameListInformation is still null
                // afterwards, a new entry uses the address as both address and name.
                for (Map.Entry<String, RoomNameListInformation> tmpEntry : mainClass.allRoomManagerList.entrySet()) {
                    String strKeyCompare = tmpEntry.getKey();
                    if (strKeyCompare.equals(roomIp)) {
                        mainClass.roomNameListInformation = null;
                        if (mainClass.roomNameListInformation == null)
                            mainClass.roomNameListInformation = tmpEntry.getValue();
                        break;
                    }
                }

                if (mainClass.roomNameListInformation == null) {
                    mainClass.roomNameListInformation = new RoomNameListInformation();
                    mainClass.roomNameListInformation.setRoomIp(roomIp);
                    mainClass.roomNameListInformation.setRoomName(roomIp);
                }
                String roomName = mainClass.roomNameListInformation.getRoomName();
                mainClass.roomNameListInformation.getRoomIp();
                mainClass.roomSelectedPosition = position;
                mainClass.showFailToConnect = false;
                mainClass.loginConnectStatus = true;

                cGetRoomNameListAdapter.notifyDataSetChanged();
                mainClass.setUIChanged(true);
                final String rIp = roomIp;
                // clickOnJoinBtnForLogin looks the address up again and replaces
                // roomNameListInformation with that result. The entry set here is therefore what
                // the adapter sees only during the one-second delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickOnJoinBtnForLogin(rIp);
                    }
                }, 1000);
            }
        });

        // Filters the list as the user types. Any non-blank text sets chkSearchIsInProgress, which
        // makes update drop NSDDATAUPDATE and stop before sending message 1000 for
        // VSMROOMLISTUPDATE. This keeps new scan results from disturbing the filtered view.
        searchItemFromList.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String txt = searchItemFromList.getText().toString().trim().toLowerCase();

                int len = txt.length();
                if (len >= 1) {
                    mainClass.chkSearchIsInProgress = true;
                } else {
                    mainClass.chkSearchIsInProgress = false;
                }
                boolean isListViewItemFound = false;
                // Text that still contains a line break after trimming is not passed to the filter
                // and counts as no match.
                if (!txt.contains("\n"))
                    isListViewItemFound = cGetRoomNameListAdapter.filter(txt);

                searchItemFromList.getText().toString().equals("");
                // A match or an empty field shows the normal list, or only the search bar while
                // the document-button flag is set. With no match the room list is still shown.
                if (isListViewItemFound || searchItemFromList.getText().length() <= 0) {
                    if (mainClass.chkForDocBtnClicked) {
                        llayoutForSearchBar.setVisibility(View.VISIBLE);
                        lLayoutforAddRoomName.setVisibility(View.GONE);
                        lLayoutforRoomList.setVisibility(View.GONE);
                    } else {
                        lLayoutforAddRoomName.setVisibility(View.GONE);
                        lLayoutforRoomList.setVisibility(View.VISIBLE);
                    }
                } else {
                    lLayoutforRoomList.setVisibility(View.VISIBLE);
                }
                layoutForsettingView.setVisibility(View.GONE);
                int getHighListSize = mainClass.roomList.size();
                // While searching, the counter shows the current size of roomList. An empty field
                // leaves the label as it was.
                if (len >= 1) {
                    Log.d(TAG, " LISTSIZE is " + getHighListSize);
                    updateRoomCntFromRefresh(getHighListSize);
                }

                cGetRoomNameListAdapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each change resets the selection to -999, so a highlighted position from before the
            // filter no longer applies.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainClass.roomSelectedPosition = -999;
            }
        });
        // With the Bonjour broadcast type, NSD discovery starts during view setup. startScan
        // starts it again through startBonjourScanner.
        if (mainClass.getDataBroadcastType() == DataBroadcastType.Bonjour) {
            mainClass.startNSDServiceDiscovery(mainClass.currentContext);
        }
    }

    /**
     * Joins a room by address. The nickname is copied from the name field, possibly shortened by
     * trimUserName, and the login fragment is loaded for the stored entry, or for a new one if the
     * address is unknown. Nothing is loaded unless MainClass.currentContext is a CLoginActivity,
     * though the join flags are set either way.
     */
    private void clickOnJoinBtnForLogin(String roomIp) {
        mainClass.joinClickStatus = true;
        mainClass.loginConnectStatus = true;
        RoomNameListInformation roomInfo = mainClass.allRoomManagerList.get(roomIp);
        // The login stores this room (as a tap on its row sets it); null stores it under its address.
        mainClass.roomNameListInformation = roomInfo;
        mainClass.chkJoinBtnClicked = true;
        mainClass.appVariable.mstrNickName = e_UserName.getText().toString();
        if (mainClass.currentContext instanceof CLoginActivity) {
            if (roomInfo != null) {
                // A missing or empty name is replaced by the address on the stored entry object
                // itself, not on a copy.
                if (roomInfo.getRoomName() == null || roomInfo.getRoomName().equals("")) {
                    roomInfo.setRoomName(roomIp);
                }
                ((CLoginActivity) mainClass.currentContext).loadLoginFragment(roomInfo);
            } else {
                // An address not in allRoomManagerList, such as one from an NFC tag or from
                // auto-login, gets an entry named after its address, with a count of 1 and the
                // current time.
                RoomNameListInformation newRoomInfo = new RoomNameListInformation(roomIp, roomIp, true, false, 0,
                        mainClass.setCurrentDateTime(), 1, 0, false, false);
                ((CLoginActivity) mainClass.currentContext).loadLoginFragment(newRoomInfo);
            }
        }
    }

    /**
     * Picks a room to join automatically, five seconds after the scan results are filtered. This
     * happens only when setAutoJoinSetting is 1 and at least one room is in allRoomManagerList. A
     * candidate is skipped while its address is still a key of offLineRoomManagerList. With
     * AutoConnect selected, no branch matches and nothing is joined.
     */
    private void autoLogin() {
        Log.d(TAG, "OnLineData mainClass.setAutoJoinSetting Val " + mainClass.setAutoJoinSetting);
        if (mainClass.setAutoJoinSetting == 1) {
            // new Handler() binds to the calling thread's looper. autoLogin is called from
            // startScan's delayed task, which runs on handler's thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "offLineRoomManagerList" + mainClass.offLineRoomManagerList.size());
                    if (mainClass.allRoomManagerList.size() != 0) {
                        // PrevConnect joins the last connected address stored in the database.
                        if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("PrevConnect")) {
                            String strPrevIP = mydb.getLastConnected().getRoomIp();
                            if (!(mainClass.offLineRoomManagerList.containsKey(strPrevIP))) {
                                Log.d(TAG, "LastConnected_IP=" + strPrevIP);
                                clickOnJoinBtnForLogin(strPrevIP);
                            }
                        } else if (mainClass.getAutoConnectSelectPref(mainClass.currentContext).equals("MostConnect")) {
                            // MostConnect merges the stored rooms into
                            // allRoomManagerListForMostCount and sorts them by count, highest
                            // first. With counts A=5, B=9 and C=2 the order is B, A, C and B is
                            // joined. If B's address is in offLineRoomManagerList nothing is
                            // joined, because only the first entry is tried.
                            allRoomManagerListForMostCount.putAll(mydb.getRoomListForSpaces());
                            List<Map.Entry<String, RoomNameListInformation>> list = new LinkedList<>(allRoomManagerListForMostCount.entrySet());
                            Collections.sort(list, new Comparator<Map.Entry<String, RoomNameListInformation>>() {
                                @Override
                                public int compare(Map.Entry<String, RoomNameListInformation> o1, Map.Entry<String, RoomNameListInformation> o2) {
                                    return (o2.getValue().getCount()).compareTo(o1.getValue().getCount());
                                }
                            });
                            if (list.size() != 0) {
                                String strMostIP = list.get(0).getValue().getRoomIp();
                                if (!(mainClass.offLineRoomManagerList.containsKey(strMostIP))) {
                                    Log.d(TAG, "LastConnected_IP=" + strMostIP);
                                    clickOnJoinBtnForLogin(strMostIP);
                                }
                                Log.d(TAG, "ListItem=" + list.get(0).getValue().getRoomIp());
                            }
                        }
                    }
                }
            }, 5000);
        }
    }

    /**
     * Runs for message 2030 (ClearRLMList) and empties the four shared room collections, including
     * roomNameList, which showFavouriteRoomUI also fills.
     */
    private void clearList() {
        mainClass.offLineRoomManagerList.clear();
        mainClass.allRoomManagerList.clear();
        mainClass.roomList.clear();
        mainClass.roomNameList.clear();
    }

    /**
     * Reorders the offline map so that the first stored room whose database last-login flag is 1
     * comes first, followed by the rest by count, highest first. For X with count 2, Y with 7 and
     * Z with 4, with Z last logged in, the order becomes Z, Y, X. Nothing happens when the map is
     * empty.
     */
    private void offLinefilterList() {
        if (mainClass.offLineRoomManagerList.size() > 0) {
            // Collects copies of every room whose last-login flag is 1, with the final flag set to
            // true. Only the first one found is moved to the head.
            List<RoomNameListInformation> testLoginList = new ArrayList<>();
            for (Map.Entry<String, RoomNameListInformation> entry : mainClass.offLineRoomManagerList.entrySet()) {
                RoomNameListInformation tmpEntry = entry.getValue();
                int strLastLogin = mydb.getLastLogin(tmpEntry.getRoomIp());
                String cccIp = tmpEntry.getRoomIp();
                Log.d(TAG, "strLastLogin inside offLinefilterList" + strLastLogin);
                Log.d(TAG, "strLastLogin inside offLinefilterList" + cccIp);
                if (strLastLogin == 1) {
                    testLoginList.add(new RoomNameListInformation(tmpEntry.getRoomIp(), tmpEntry.getRoomName(), tmpEntry.isTransient(),
                            tmpEntry.isSelect(), tmpEntry.getChkForFavourites(), tmpEntry.getDate(), tmpEntry.getCount(),
                            tmpEntry.getLastLogin(), tmpEntry.isSelect(), true));
                }
            }
            if (testLoginList.size() > 0) {
                mainClass.offLineRoomManagerList.remove(testLoginList.get(0).getRoomIp(), testLoginList.get(0));
            }
            // The map is cloned before it is cleared, because the sort works on the clone's
            // entries. The clone is shallow, so the entry objects themselves are shared.
            Map<String, RoomNameListInformation> unsortMap = (LinkedHashMap<String, RoomNameListInformation>) mainClass.offLineRoomManagerList.clone();
            mainClass.offLineRoomManagerList.clear();
            //convert LinkedHashMap into List <>
            List<Map.Entry<String, RoomNameListInformation>> list = new LinkedList<>(unsortMap.entrySet());
            //sort list based on Count
            Collections.sort(list, new Comparator<Map.Entry<String, RoomNameListInformation>>() {
                @Override
                public int compare(Map.Entry<String, RoomNameListInformation> o1, Map.Entry<String, RoomNameListInformation> o2) {
                    return (o2.getValue().getCount()).compareTo(o1.getValue().getCount());
                }
            });
            // The promoted room is put before the sorted entries. LinkedHashMap keeps a key's
            // first insertion position when that key is put again, so the room stays at the head
            // even if the sorted list holds the same address.
            if (testLoginList.size() > 0) {
                mainClass.offLineRoomManagerList.put(testLoginList.get(0).getRoomIp(),
                        new RoomNameListInformation(testLoginList.get(0).getRoomIp(), testLoginList.get(0).getRoomName(),
                                testLoginList.get(0).isTransient(), testLoginList.get(0).isSelect, testLoginList.get(0).getChkForFavourites(),
                                testLoginList.get(0).getDate(), testLoginList.get(0).getCount(), testLoginList.get(0).getLastLogin(), testLoginList.get(0).isSection(), true));
            }
            for (Map.Entry<String, RoomNameListInformation> entry : list) {
                mainClass.offLineRoomManagerList.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Applies the same reordering to the online map and rebuilds roomList in exactly the same key
     * order, so a row index means the same room in both. With A at count 3 and B at count 8, and A
     * last logged in, both become A, B.
     */
    private void onLinefilterList() {
        List<RoomNameListInformation> testLoginList = new ArrayList<>();
        // Each entry costs one database read of its last-login flag. At the end of a scan this
        // runs on handler's thread.
        for (Map.Entry<String, RoomNameListInformation> entry : mainClass.allRoomManagerList.entrySet()) {
            RoomNameListInformation tmpEntry = entry.getValue();
            int strLastLogin = mydb.getLastLogin(tmpEntry.getRoomIp());
            String cccIp = tmpEntry.getRoomIp();
            if (strLastLogin == 1) {
                testLoginList.add(new RoomNameListInformation(tmpEntry.getRoomIp(), tmpEntry.getRoomName(), tmpEntry.isTransient(),
                        tmpEntry.isSelect(), tmpEntry.getChkForFavourites(), tmpEntry.getDate(), tmpEntry.getCount(),
                        tmpEntry.getLastLogin(), tmpEntry.isSelect(), false));
            }
        }
        if (testLoginList.size() > 0) {
            mainClass.allRoomManagerList.remove(testLoginList,new RoomNameListInformation(testLoginList.get(0).getRoomIp(), testLoginList.get(0).getRoomName(),
                    testLoginList.get(0).isTransient(), testLoginList.get(0).isSelect(),testLoginList.get(0).getChkForFavourites(),testLoginList.get(0).getDate(), testLoginList.get(0).getCount(),
                    testLoginList.get(0).getLastLogin(), testLoginList.get(0).isSelect(), false));
            mainClass.roomList.remove(testLoginList);
        }
        // The clone is taken before both collections are cleared, and the sorted entries are then
        // added back in count order.
        Map<String, RoomNameListInformation> unsortMap = (LinkedHashMap<String, RoomNameListInformation>) mainClass.allRoomManagerList.clone();

        mainClass.allRoomManagerList.clear();
        mainClass.roomList.clear();
        //convert LinkedHashMap into List <>
        List<Map.Entry<String, RoomNameListInformation>> list = new LinkedList<>(unsortMap.entrySet());
        //sort list based on Count
         Collections.sort(list, new Comparator<Map.Entry<String, RoomNameListInformation>>(){
            public int compare(Map.Entry<String, RoomNameListInformation> o1, Map.Entry<String, RoomNameListInformation> o2) {
                return (o2.getValue().getCount()).compareTo(o1.getValue().getCount());
            }
        });
        if (testLoginList.size() > 0) {
            mainClass.allRoomManagerList.put(testLoginList.get(0).getRoomIp(),
                    new RoomNameListInformation(testLoginList.get(0).getRoomIp(), testLoginList.get(0).getRoomName(),
                            testLoginList.get(0).isTransient(), testLoginList.get(0).isSelect, testLoginList.get(0).getChkForFavourites(),
                            testLoginList.get(0).getDate(), testLoginList.get(0).getCount(), testLoginList.get(0).getLastLogin(), testLoginList.get(0).isSection(), false));
            mainClass.roomList.add(testLoginList.get(0).getRoomIp());
        }
        // containsKey skips the address already placed first, so the promoted room appears only
        // once in roomList.
        for (Map.Entry<String, RoomNameListInformation> entry : list) {
            if(!mainClass.allRoomManagerList.containsKey(entry.getKey())){
                mainClass.allRoomManagerList.put(entry.getKey(), entry.getValue());
                mainClass.roomList.add(entry.getKey());
            }
        }

    }

    /**
     * Logs every address in roomList, in list order.
     */
    private void printListData() {
        for (int i = 0; i < mainClass.roomList.size(); i++) {
            String strValue = mainClass.roomList.get(i);
            Log.d(TAG, "ROOMINFODETAILS printListData " + strValue);
        }
    }

    /**
     * For each entry of the offline map, logs the name, address, stored last-login flag and count,
     * reading the database once per entry.
     */
    private void printOnLineData() {
        for (Map.Entry<String, RoomNameListInformation> tmpEntry : mainClass.offLineRoomManagerList.entrySet()) {
            RoomNameListInformation roomNameListInformation = tmpEntry.getValue();
                Log.d(TAG, "strLastLogin1 Fragment " + roomNameListInformation.getRoomName() + " IP " + roomNameListInformation.getRoomIp() + " LASTLOGIN " + mydb.getLastLogin(roomNameListInformation.getRoomIp()) + " LoginCnt " + roomNameListInformation.getCount());

        }
    }
    /**
     * Counts online rooms for the label, leaving out the Section2 key when the map holds it. For
     * example, 5 entries that include Section2 give a count of 4.
     */
    private void updateRoomListCntFromRefresh() {

        int listSize = mainClass.allRoomManagerList.size();
        Log.d(TAG, "ROOMCNT updateRoomListCntFromRefresh listSize " + listSize);
        if (mainClass.allRoomManagerList.containsKey("Section2")) {
            listSize = mainClass.allRoomManagerList.size() - 1;
        } else if (mainClass.allRoomManagerList.size() == 0) {
            listSize = 0;
        } else {
            listSize = mainClass.allRoomManagerList.size();
        }
        updateRoomCount(listSize);
    }

    /**
     * Starts a new thread that counts the label up to the target. Counting starts at 0 on every
     * call, so for any non-negative target only the increment branch runs. A target of 3 posts 1,
     * 2 and 3, and a target of 0 posts nothing. No pause is taken between steps, so the values are
     * queued almost at once.
     */
    private void updateRoomCount(int count) {
        if (roomCountThread != null)
            roomCountThread = null;
        roomCountThread = new Thread() {
            int roomListsize;

            // An anonymous Thread cannot take constructor arguments, so init stores the target and
            // returns the thread so it can be started.
            public Thread init(int Size) {
                this.roomListsize = Size;
                return this;
            }

            @Override
            public void run() {
                // Resources are fetched once on the worker thread. With no current context nothing
                // is posted.
                if (mainClass.currentContext != null) {
                    Resources res = mainClass.currentContext.getResources();
                    int count = 0;
                    while (count != roomListsize) {
                        if (count > roomListsize) {
                            count--;
                            postRoomCount(count, res);
                        } else {
                            count++;
                            postRoomCount(count, res);
                        }
                        if (roomListsize == 0) {
                            interrupt();
                        }
                    }
                }
            }
        }.init(count);
        roomCountThread.start();
    }

    /**
     * The text is built on the counting thread and applied through uiHandler, so the label and
     * roomCount change together on the handler's thread.
     */
    private void postRoomCount(final int count, Resources res) {
        final String text = count + " " + CollabUtility.getStringResource(res, R.string.rooms_found);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                roomCount = count;
                roomsFoundText.setText(text);
            }
        });
    }

    /**
     * A single entry gets no divider. Any other size, including zero, gets a 1 px divider.
     */
    private void pListSetDividerHeight() {
        int deviderHtIntgr = 1;
        int listSize = mainClass.allRoomManagerList.size();
        if (listSize == 1) {
            deviderHtIntgr = 0;
            roomListView.setDividerHeight(deviderHtIntgr);
        } else {
            roomListView.setDividerHeight(deviderHtIntgr);
        }
    }

    /**
     * Chooses the QR scanner by API level. Above 16 with Google Play services it opens the barcode
     * capture activity with request code 9001. At 16 and above without Play services it opens the
     * ZXing scanner, and below 16 it shows a toast. On API 16 the first test fails because 16 is
     * not above 16, so the second branch runs.
     */
    public void invokeScannerUI() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && mainClass.isGooglePlayServicesAvailable()) {
            mainClass.openBarcodeCaptureActivity(9001);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainClass.invokeZxingScannerActivity(mainClass.currentContext);
        } else {
            MainClass.showToastDialog(mainClass.currentContext, "QR Code Not Supported");
        }
    }

    /**
     * Switches back to the discovered rooms by clearing chkForFavouriteList and setting the shared
     * list adapter again.
     */
    public void showDiscoveredRoomUI() {
        mainClass.chkForFavouriteList = false;
        roomListView.setAdapter(cGetRoomNameListAdapter);
    }

    /**
     * The Favourites list: the remembered rooms, each with the tick that marks it a favourite.
     */
    public void showFavouriteRoomUI() {
        mainClass.chkForFavouriteList = true;
        roomListRadioGroup.check(R.id.favorite_radio_btn);
        // roomNameList is replaced with the stored offline rooms on each call, before the
        // favourites adapter is built and filtered with empty text.
        mainClass.roomNameList.clear();
        mainClass.roomNameList.putAll(mydb.getOfflineRoomList());
        FavouriteRoomListAdapter favouriteRoomListAdapter = new FavouriteRoomListAdapter(getActivity());
        favouriteRoomListAdapter.filter("");
        roomListView.setAdapter(favouriteRoomListAdapter);
    }

    /*
     * Truncate the user name to 13 characters followed by "..."
     */
    public void trimUserName(String userName) {
        int userNameLength;
        // Names of 13 characters or fewer are shown unchanged. A 20-character name shows its first
        // 13 characters plus "...", 16 characters in all. Either way, setText fires the name
        // watcher.
        if (userName.length() > 13) {
            userNameLength = 13;
            String appDataTrim;
            appDataTrim = userName.substring(0, userNameLength) + "...";
            userName = appDataTrim;
            e_UserName.setText(appDataTrim);
        } else {
            e_UserName.setText(userName);
        }
    }

    /**
     * The bridge MainClass uses to show and hide the busy dialog.
     */
    IProgressBarUIUpdate progressBarUpdateListener = new IProgressBarUIUpdate() {
        @Override
        public void showBsyProgressBar() {
            // The dialog is shown only while a CGetRoomNameFragment is MainClass's current
            // fragment and a list choice was applied (chkForShowDialShow). It is created through
            // uiHandler because dialogs need the UI thread. The 3-second hide timer starts either
            // way.
            if (mainClass.currentFragment instanceof CGetRoomNameFragment && chkForShowDialShow) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowProgressDialog showProgressDialog = new ShowProgressDialog(mainClass.currentContext);
                        mainClass.setShowProgressDialog(showProgressDialog);
                        MainClass.getMainObj().getShowProgressDialog().show();
                    }
                });
            }
            startTimerForNetworkDelay();
        }

        // Hiding the dialog also stops NSD discovery.
        @Override
        public void hideBsyProgressBar() {
            mainClass.hideShowProgressDialog();
            mainClass.stopNSDServiceDiscovery();
        }
    };


    public interface BleScanResule {
        public void bleScannedData(String bleData);
    }

    /**
     * Callback for dialogs that need to empty the room search field; clearSearchCallback
     * implements it.
     */
    public interface ClearSearchText {
        public void clearSearchTextField();
    }

    /**
     * Receives MainClass notifications whose data is a string command, and mostly forwards them as
     * uiHandler message codes so the view work runs on the handler's thread. Message 1003 is sent
     * for every notification before the command is examined.
     */
    @Override
    public void update(Observable observable, Object data) {
        uiHandler.sendEmptyMessage(1003);
        String dataToPass = data.toString();
        // ClearRLMSetting deletes the stored room history directly, without touching any view.
        if (data.equals("ClearRLMSetting")) {
            mydb.deleteRoomNameHistory();
        } else if (data.equals("VSMROOMLISTUPDATE")) {
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cGetRoomNameListAdapter.notifyDataSetChanged();
                    mainClass.setUIChanged(true);
                }
            });
            // The adapter is refreshed even during a search; only the follow-up message 1000 is
            // skipped.
            if (mainClass.chkSearchIsInProgress)
                return;
            uiHandler.sendEmptyMessage(1000);
        } else if (data.equals("SHOWJOINLAYOUT")) {
            uiHandler.sendEmptyMessage(1001);
        } else if (data.equals("SHOWROOMLAYOUT")) {
            uiHandler.sendEmptyMessage(1002);
        } else if (data.equals("ListLoadStart") || data.equals("ListLoadEnd")) {
            // List-load markers, CloseBarCodeView and room-count notices are ignored here.
            return;
        } else if (data.equals("FileUploadDisable")) {
            uiHandler.sendEmptyMessage(2019);
        } else if (data.equals("FileUploadEnable")) {
            uiHandler.sendEmptyMessage(2020);
        } else if (data.equals("SHAREBUTTONDISABLE")) {
            uiHandler.sendEmptyMessage(2021);
        } else if (data.equals("SHAREBUTTONENABLE")) {
            uiHandler.sendEmptyMessage(2022);
        } else if (data.equals("SHAREBUTTONNUTRUL")) {
            uiHandler.sendEmptyMessage(2023);
        } else if (data.equals("CloseBarCodeView")) {
            return;
        } else if (data.equals("TXT_IP_NOT_FOUND_VISIBLE")) {
            uiHandler.sendEmptyMessage(2028);
        } else if (data.equals("TXT_IP_NOT_FOUND_INVISIBLE")) {
            uiHandler.sendEmptyMessage(2029);
        } else if (data.equals("NSDDATAUPDATE")) {
            // Outside a search, an NSD update schedules a list refresh through message 2025, which
            // notifyAdapter delays by two seconds.
            if (mainClass.chkSearchIsInProgress)
                return;
            uiHandler.sendEmptyMessage(2025);
        } else if (data.equals("ENABLEADDFILES")) {
            uiHandler.sendEmptyMessage(2026);
        } else if (data.equals("ClearRLMList")) {
            uiHandler.sendEmptyMessage(2030);
        } else if (dataToPass.contains("ROOMS_COUNT")) {
            // This test uses contains, so any command whose text includes ROOMS_COUNT is ignored.
            return;
        } else if (data.equals("SETFAVOURITEBUTTON")) {
            // These commands switch the list directly inside update, not through a message code.
            showDiscoveredRoomUI();
        } else if (data.equals("SETDISCOVEREDBUTTON") || data.equals("CHECKBOXCHECKED")) {
            showFavouriteRoomUI();
        } else if (data.equals("MISSINGDATA")) {
            // MISSINGDATA sets showFailToConnect before the refresh, so the adapter redraws with
            // that flag already set.
            mainClass.showFailToConnect = true;
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cGetRoomNameListAdapter.notifyDataSetChanged();
                    mainClass.setUIChanged(true);
                }
            });
        }
    }

    /**
     * Each call schedules its own refresh two seconds later, so several NSD updates in a row
     * produce several refreshes. The inner runOnUiThread makes the refresh run on the activity's
     * UI thread.
     */
    private void notifyAdapter() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) (mainClass.currentContext)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cGetRoomNameListAdapter.notifyDataSetChanged();
                        mainClass.setUIChanged(true);
                    }
                });
            }
        }, 2000);
    }

    /**
     * Derives a login name from the device. It tries CollabUtility.getDeviceAccountName first,
     * then the Bluetooth adapter name, then DevicesNameList.getDeviceName, and the first non-empty
     * one is shown in the field and returned. Each run of characters other than ASCII letters and
     * digits becomes one underscore, so "Team Tablet #2" becomes "Team_Tablet_2". When all three
     * are empty, an empty string is returned and the field is left as it is.
     */
    public String chkUserNickNameField() {
        String tmpDutyName = "", manufacturerName = "", bluetoothName = "", nickName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and up without Bluetooth-connect permission, the permission is requested
            // and an empty string is returned without reading any name.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.askBLEConnectPermission(getActivity(), mainClass.chkcurrentActivity);
            } else {
                BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();

                if (myDevice != null) {
                    bluetoothName = myDevice.getName();
                    Log.d(TAG, " bluetooth device name is " + bluetoothName);
                }
                nickName = CollabUtility.getDeviceAccountName(getActivity()).trim();
                manufacturerName = DevicesNameList.getDeviceName().trim();

                if (!nickName.equals("")) {
                    tmpDutyName = nickName.replaceAll("[^a-zA-Z0-9]+", "_");
                    e_UserName.setText(tmpDutyName);
                    // The field shows the cleaned account name, and the caller receives the
                    // same cleaned name.
                    return tmpDutyName;
                } else if (!bluetoothName.equals("")) {
                    bluetoothName = bluetoothName.replaceAll("[^a-zA-Z0-9]+", "_");
                    tmpDutyName = bluetoothName;
                    e_UserName.setText(tmpDutyName);
                } else if (!manufacturerName.equals("")) {
                    manufacturerName = manufacturerName.replaceAll("[^a-zA-Z0-9]+", "_");
                    tmpDutyName = manufacturerName;
                    e_UserName.setText(tmpDutyName);
                } else {
                    e_UserName.equals("");
                }
            }
        } else {
            // Below API 31 the same order is followed, without a permission check.
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();

            if (myDevice != null) {
                bluetoothName = myDevice.getName();
                Log.d(TAG, " bluetooth device name is " + bluetoothName);
            }
            nickName = CollabUtility.getDeviceAccountName(getActivity()).trim();
            manufacturerName = DevicesNameList.getDeviceName().trim();

            if (!nickName.equals("")) {
                tmpDutyName = nickName.replaceAll("[^a-zA-Z0-9]+", "_");
                e_UserName.setText(tmpDutyName);
                return tmpDutyName;
            } else if (!bluetoothName.equals("")) {
                bluetoothName = bluetoothName.replaceAll("[^a-zA-Z0-9]+", "_");
                tmpDutyName = bluetoothName;
                e_UserName.setText(tmpDutyName);
            } else if (!manufacturerName.equals("")) {
                manufacturerName = manufacturerName.replaceAll("[^a-zA-Z0-9]+", "_");
                tmpDutyName = manufacturerName;
                e_UserName.setText(tmpDutyName);
            } else {
                e_UserName.equals("");
            }
        }


        return tmpDutyName;
    }

    /**
     * stopScan must receive the same callback object that startScan received, so the callback is
     * cleared only after the scan is stopped. The next startScan builds a new one.
     */
    private void stopScanners() {
        if (bleScanner != null) {
            bleScanner.stopScan(bleScanCallback);
        }
        bleScanCallback = null;
        mainClass.stopNSDServiceDiscovery();
    }

    /**
     * Runs a ten-second discovery window. On the NFC path, the tagged address is joined at once
     * and no scan runs.
     */
    private void startScan() {
        if (mainClass.nfcLoginTagEnable) {
            clickOnJoinBtnForLogin(mainClass.strNfcIP);
        } else {
            refreshImageView.setClickable(false);
            refreshImageView.setEnabled(false);
            stopGifImage();
            loadGifImage();
            // Both room maps are emptied and the offline map is reloaded from the database, so a
            // room seen during the scan can be copied from the stored list into the online list.
            mainClass.offLineRoomManagerList.clear();
            mainClass.allRoomManagerList.clear();
            mainClass.offLineRoomManagerList.putAll(mydb.getOfflineRoomList());
            // The callback must exist before startBleScan's one-second delayed start uses it.
            startBleScanner();
            startBleScan();
            startBonjourScanner();
            // When the window closes, the scanners stop and the refresh control is enabled again.
            // The online and offline maps are reordered, the section header is added, the list is
            // shown (2031) and refreshed two seconds later (2025). Then the count is animated, and
            // auto-login may follow.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanners();
                    stopGifImage();
                    refreshImageView.setClickable(true);
                    refreshImageView.setEnabled(true);
                    onLinefilterList();
                    printOnLineData();
                    offLinefilterList();
                    addOfflineData();
                    uiHandler.sendEmptyMessage(2031);
                    uiHandler.sendEmptyMessage(2025);
                    Log.d(TAG, "ROOMCNT startScan " + mainClass.allRoomManagerList.size());
                    int listSize = mainClass.allRoomManagerList.size();
                    updateRoomListCntFromRefresh();
                    Log.d(TAG, "LISTINFO list size " + listSize);
                    if (mainClass.setAutoJoinSetting == 1) {
                        autoLogin();
                    }
                }
            }, 10000);
        }
    }

    private void addOfflineData() {
        cGetRoomNameListAdapter.addSectionHeaderItem();
    }

    /**
     * Builds a location client that uses this fragment for both connection callbacks. onConnected
     * runs once connect succeeds.
     */
    public void locationPoPUp(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
    }

    /**
     * Asks for high-accuracy location settings with a 30 s interval and a 5 s fastest interval. If
     * the settings need changing, the system resolution dialog is started with request code 199;
     * any other status is ignored. The anonymous callback set here, not this fragment's own
     * onResult, receives this result.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        settingsResultPending = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        settingsResultPending.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), 199);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles the result the same way as the callback in onConnected, but starts the resolution
     * with request code 1.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(getActivity(), 1);
                } catch (IntentSender.SendIntentException e) {
                }
                break;
        }
    }

    /**
     * Created anew by startBleScanner for each scan and set to null by stopScanners.
     */
    ScanCallback bleScanCallback;

    /**
     * Builds the callback that turns BLE advertisements into room entries. Only records with
     * manufacturer data under id 0x14c or 0x4c are read. An address that shares the phone's first
     * three Wi-Fi octets is listed at once; any other address is first probed with an HTTP HEAD
     * request on a background thread.
     */
    private void startBleScanner() {
        bleScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                int manufacturerId = 0;
                int len = 0;

                SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();

                int companyIdentifier = manufacturerData.size();
                // After the loop, manufacturerId holds the matching id, or the last key tried when
                // none matched, which is why the id is tested again below. An empty array leaves
                // it at 0.
                for (int i = 0; i < manufacturerData.size(); i++) {
                    manufacturerId = manufacturerData.keyAt(i);
                    if (manufacturerId == 0x14c || manufacturerId == 0x4c) {
                        byte[] bytes = manufacturerData.get(manufacturerId);
                        len = bytes.length;

                        break;
                    } else {
                        Log.d(TAG, "manufacturerId=" + manufacturerId);
                    }
                }

                if (manufacturerId == 0x14c || manufacturerId == 0x4c) {
                    // Fixed offsets are read from the raw scan record: byte 4 is the type, bytes 8
                    // to 11 are the room's address octets, byte 12 is the status byte, and the
                    // name starts at byte 13. Masking with 0xFF reads each byte as a value from 0
                    // to 255.
                    byte[] bytes = result.getScanRecord().getBytes();
                    int currrssi = Math.abs(result.getRssi());
                    int type = ((int) bytes[4]) & 0xFF;
                    int nameLen = ((int) bytes[6]) & 0xFF;

                    int btIp1 = bytes[8] & 0xFF;
                    Log.d(TAG, "uint8=" + btIp1);
                    int btIp2 = bytes[9] & 0xFF;
                    Log.d(TAG, "uint8=" + btIp2);
                    int btIp3 = bytes[10] & 0xFF;
                    Log.d(TAG, "uint8=" + btIp3);
                    int btIp4 = bytes[11] & 0xFF;
                    byte btStatus = bytes[12];
                    Log.d(TAG, "uint8=" + btIp4);
                    Log.d(TAG, "uint6= " + nameLen);
                    // Only the first three octets form the prefix compared with the phone's Wi-Fi
                    // address; for a room at a.b.c.d the prefix is a.b.c.
                    String btIp = btIp1 + "." + btIp2 + "." + btIp3;
                    if (mainClass.isBluetoothEnabled(mainClass.currentContext)) {
                        String IPAddress = getWiFiIPAddress(mainClass.currentContext);
                        String StrMatch = getTrimWiFiAddress(IPAddress);
                        // Only records whose type byte is 9 and whose manufacturer data is 27
                        // bytes long are treated as rooms.
                        if (type == 9 && len == 27) {
                            currentRoomIp = btIp1 + "." + btIp2 + "." + btIp3 + "." + btIp4;
                            // The stored count for this address, used as the count of a newly
                            // listed room.
                            final int roomUserCount = mydb.getCOUNT(currentRoomIp);
                            currentRoomIp.equals("6.3.14.192");
                            currentRoomIp.equals("76.0.16.6");
                            currentRoomIp.equals("0.0.0.0");
                            currentRoomIp.equals("192.168.100.161");
                            // Status byte: values from 128 up mean busy, the rest is the name length
                            int statusNum = ((int) bytes[12]) & 0xFF;
                            // For a status byte of 133 the room is busy and its name is 133 - 128
                            // = 5 bytes long. For a status byte of 40 the room is available and
                            // its name is 40 bytes long.
                            if (statusNum >= 128) {
                                statusNum = statusNum - 128;
                                mainClass.bleRoomInfo.put(currentRoomIp, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.RoomStatus_Busy));
                            } else {
                                mainClass.bleRoomInfo.put(currentRoomIp, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.RoomListStatus_Available));
                            }
                            // The name covers bytes 13 up to, but not including, 13 plus the
                            // length. If that runs past the record, copyOfRange pads the rest with
                            // zero bytes.
                            byte[] rawTitle = Arrays.copyOfRange(bytes, 13, statusNum + 13);
                            try {
                                currentRoomDisplayName = new String(rawTitle, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (!rssiByIp.containsKey(currentRoomIp))
                                rssiByIp.put(currentRoomIp, currrssi);

                            // StrMatch is the phone's own three-octet prefix, read again from
                            // Wi-Fi by getTrimWiFiAddress.
                            if (StrMatch.equals(btIp)) {
                                //If same subnet then do not connect to server
                                if (mainClass.offLineRoomManagerList.containsKey(currentRoomIp)) {
                                    // A stored room seen again is copied into allRoomManagerList
                                    // with its stored name, date and count, and a final flag of
                                    // false, the value used for online entries.
                                    RoomNameListInformation tmpEntry = mainClass.offLineRoomManagerList.get(currentRoomIp);
                                    RoomNameListInformation oldEntry = new RoomNameListInformation(tmpEntry.getRoomIp(), tmpEntry.getRoomName(), tmpEntry.isTransient(),
                                            tmpEntry.isSelect, tmpEntry.getChkForFavourites(), tmpEntry.getDate(), tmpEntry.getCount(),
                                            tmpEntry.getLastLogin(), tmpEntry.isSection(), false);
                                    mainClass.offLineRoomManagerList.remove(currentRoomIp, oldEntry);
                                    mainClass.allRoomManagerList.put(currentRoomIp, oldEntry);
                                } else {
                                    Log.d(TAG, " CGETROOMDETAILS1 " + " URL url Response btIP" + currentRoomIp + " Not save inDB " + currentRoomDisplayName);
                                    // A room that advertises no name is listed under its address.
                                    if (currentRoomDisplayName.equals(""))
                                        currentRoomDisplayName = currentRoomIp;
                                    RoomNameListInformation cGetRoomNameListInformation =
                                            new RoomNameListInformation(currentRoomIp, currentRoomDisplayName, true, false, 0,
                                                    setCurrentDateTime(), roomUserCount, 0, false, false);
                                    mainClass.allRoomManagerList.put(cGetRoomNameListInformation.getRoomIp(), cGetRoomNameListInformation);
                                }
                            } else {
                                // The shared fields are copied into finals because the next
                                // advertisement may overwrite them while this thread waits for the
                                // HTTP reply.
                                final String scannedIp = currentRoomIp;
                                final String scannedName = currentRoomDisplayName;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String roomIp = scannedIp;
                                        final String strServerIp = "http://" + roomIp;
                                        URL url = null;
                                        String roomName = scannedName;
                                        if (roomName.equals("") || roomName == null)
                                            roomName = roomIp;
                                        // roomListPopulate holds the name for this address, so the
                                        // posted runnable can read it back when it builds a new
                                        // entry.
                                        mainClass.roomListPopulate.put(roomIp, roomName);
                                        Log.d(TAG, " CGETROOMDETAILS2" + " INside thread BLE value " + roomName + " btIP" + roomIp);
                                        HttpURLConnection connection = null;
                                        int statusCode = 0;
                                        try {
                                            url = new URL(strServerIp);
                                            connection = (HttpURLConnection) url.openConnection();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            connection.setRequestMethod("HEAD");
                                        } catch (ProtocolException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            statusCode = connection.getResponseCode();
                                            String message = connection.getResponseMessage();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // When http.getResponseCode() returns 200, it means URL is
                                        // reachable
                                        if (statusCode == 200) {
                                            // The map changes are posted to uiHandler, so they run
                                            // on the handler's thread rather than on this probe
                                            // thread.
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                            if (mainClass.offLineRoomManagerList.containsKey(roomIp)) {
                                                RoomNameListInformation tmpEntry = mainClass.offLineRoomManagerList.get(roomIp);
                                                RoomNameListInformation oldEntry = new RoomNameListInformation(tmpEntry.getRoomIp(), tmpEntry.getRoomName(), tmpEntry.isTransient(),
                                                        tmpEntry.isSelect, tmpEntry.getChkForFavourites(), tmpEntry.getDate(), tmpEntry.getCount(),
                                                        tmpEntry.getLastLogin(), tmpEntry.isSection(), false);
                                                mainClass.offLineRoomManagerList.remove(oldEntry.getRoomIp(), oldEntry);
                                                mainClass.allRoomManagerList.put(oldEntry.getRoomIp(), oldEntry);
                                            } else {
                                                // A room not in the stored list is added with its
                                                // stored count from getCOUNT and the current time.
                                                RoomNameListInformation cGetRoomNameListInformation =
                                                        new RoomNameListInformation(roomIp, mainClass.roomListPopulate.get(roomIp),
                                                                true, false, 0, setCurrentDateTime(), roomUserCount, 0, false, false);
                                                mainClass.allRoomManagerList.put(cGetRoomNameListInformation.getRoomIp(), cGetRoomNameListInformation);
                                            }
                                                }
                                            });
                                        } else {
                                            Log.d(TAG, " CGETROOMDETAILS1 " + " URL " + strServerIp + " Response Code " + statusCode + "NOTREACHABLE ");
                                        }
                                        connection.disconnect();
                                    }
                                });
                                thread.start();
                            }
                        }
                    }
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }

    /**
     * Formats the Wi-Fi connection's integer address as dotted text. With no Wi-Fi address this
     * gives 0.0.0.0.
     */
    public String getWiFiIPAddress(Context mainContext) {
        WifiManager wm = (WifiManager) mainContext.getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    /**
     * The argument is replaced by a fresh read of the Wi-Fi address. Pattern.quote is needed
     * because split takes a regular expression, in which a bare dot matches any character; a.b.c.d
     * gives a.b.c.
     */
    public String getTrimWiFiAddress(String StrIPAddress) {
        StrIPAddress = getWiFiIPAddress(mainClass.currentContext);
        String[] parts;
        String StrMatch;
        String IPAddress = StrIPAddress;
        Log.d(TAG, "IPAddress=" + IPAddress);
        parts = IPAddress.split(Pattern.quote("."));
        StrMatch = parts[0] + "." + parts[1] + "." + parts[2];
        Log.d(TAG, "StrMatch=" + StrMatch);
        return StrMatch;
    }

    /**
     * Starts scanning one second after the callback is built, on handler's thread. On API 31 and
     * up it first needs BLUETOOTH_SCAN permission; without it, the permission is requested and no
     * scan starts.
     */
    private void startBleScan() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                            PermissionsUtil.askBLEScanPermission(getActivity(), mainClass.chkcurrentActivity);
                        } else {
                            // The scanner is null while Bluetooth is turned off
                            if (bleScanner == null)
                                return;
                            bleScanner.startScan(bleScanCallback);
                        }
                    } else {
                        if (bleScanner == null)
                            return;
                        bleScanner.startScan(bleScanCallback);
                    }
                }
            }, 1000);
    }

    private void startBonjourScanner() {
        mainClass.startNSDServiceDiscovery(mainClass.currentContext);
    }

    /**
     * Loads the animated refresh drawable into the refresh view through a Glide target. The target
     * is kept in gifImageTarget so that stopGifImage can stop it.
     */
    private void loadGifImage() {
        gifImageTarget = new GlideDrawableImageViewTarget(refreshImageView);
        RequestManager req = Glide.with(getActivity());
        DrawableTypeRequest dreq = req.load(R.drawable.refresh_gif);
        dreq.into(gifImageTarget);
    }

    /**
     * onStop on the target halts the animation. Before the first load the target is null and
     * nothing happens.
     */
    private void stopGifImage() {
        if (gifImageTarget != null) {
            gifImageTarget.onStop();
        }
    }

    GlideDrawableImageViewTarget gifImageTarget;

    public Date setCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Moves the activity window to the top centre, yOffset pixels down, and removes the dimming
     * behind it.
     */
    public void setPosition(int yOffset) {
        Window window = getActivity().getWindow();
        window.getAttributes().gravity = Gravity.TOP | Gravity.CENTER;
        window.getAttributes().y = yOffset;
        window.setAttributes(window.getAttributes());
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Holds the most recent timer from startTimerForNetworkDelay; each call replaces it. The busy
     * dialog is hidden networkDelayMillis, 3000 ms, after it is asked to show.
     */
    Timer networkDelayTimer = null;
    int networkDelayMillis = 3000;

    /**
     * Each call schedules a new timer. After networkDelayMillis the task cancels that timer and
     * hides the busy dialog. The timer is created from the UI thread, but its task runs on the
     * timer's own thread.
     */
    private void startTimerForNetworkDelay() {
        ((Activity) (mainClass.currentContext)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Timer timer = new Timer();
                networkDelayTimer = timer;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        timer.purge();
                        timer.cancel();
                        mainClass.hideShowProgressDialog();
                    }
                }, networkDelayMillis);
            }
        });
    }

    /**
     * Thread of the latest count animation. roomCount is the value last written to the label, by
     * updateRoomCntFromRefresh or postRoomCount.
     */
    Thread roomCountThread = null;
    int roomCount = 0;

    /**
     * RoomCountUpdate callback: animates the label up to listSize and attaches the list's layout
     * animation, as message 2031 does.
     */
    @Override
    public void roomListCnt(final int listSize) {
        Log.d(TAG, "HOLDERPOSITION roomListCnt " + listSize);
        Log.d(TAG, "ROOMCNT roomListCnt " + listSize);
        updateRoomCount(listSize);
        if (roomListView != null)
        if (mainClass.currentContext != null) {
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(mainClass.currentContext, R.anim.layout_animation);
            roomListView.setLayoutAnimation(controller);
        }
    }


}
