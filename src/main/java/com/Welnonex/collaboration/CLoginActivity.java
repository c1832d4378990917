/*
 * Hosts the login screens in R.id.container and passes events on to whichever fragment is showing
 * there. onCreate and onResume point the shared MainClass object at this activity, and other code
 * reaches it through main.currentContext. update() receives string events as an Observer and turns
 * them into message codes for uiHandler, which calls into the current CLoginFragment or rebuilds
 * the location client. onStart and the Google API callbacks check device location settings, while
 * onResume checks Bluetooth permission and state. Back presses and the wizard step stored in Mydb
 * decide which fragment is shown next.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.DataBroadcastType;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.nfc.NfcReaderActivity;
import com.database.Mydb;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Extends NfcReaderActivity so NFC tag reads arrive in readNdefMessage, and listens both for
 * Observable updates and for Google API client connection events.
 */
public class CLoginActivity extends NfcReaderActivity implements Observer, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String Tag = "CLoginActivity";
    /**
     * Re-created by loadRoomListFragment and update rather than kept open between calls.
     */
    private Mydb db;

    private MainClass main;

    /**
     * Obtained once, when the activity object is constructed, and read again in onResume.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    LocationRequest locationRequest;
    /**
     * Replaced by locationPoPUp and by message 1010; the previous client is disconnected first, so
     * only the newest one stays connected.
     */
    GoogleApiClient googleApiClient;
    com.google.android.gms.common.api.PendingResult<LocationSettingsResult> settingsResult;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, and fragment calls made here run there.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Thread thread;
            switch (msg.what) {
                // Sent by update after a successful login has been saved; it acts only if a
                // CLoginFragment currently fills the container.
                case 103:
                    Fragment f = getFragmentManager().findFragmentById(R.id.container);
                    if (f instanceof CLoginFragment) {
                        ((CLoginFragment) f).chkLoginStatus();
                    }
                    break;
                // Sent for "MISSINGDATA". sendEmptyMessage leaves arg1 at 0, so the disconnect
                // below runs only for senders that set arg1 to 1.
                case 1008:
                    f = getFragmentManager().findFragmentById(R.id.container);
                    if (f instanceof CLoginFragment) {
                        ((CLoginFragment) f).setLoginEndStatus();
                    }
                    if (msg.arg1 == 1) {
                        // Disconnects on a new thread so that network work stays off the handler's
                        // thread; the isLoggedIn check keeps any session that has already been set
                        // up.
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!main.isLoggedIn()) {
                                    main.xmppDisconnect();
                                }
                            }
                        });
                        thread.start();
                    }
                    break;
                case 1009:
                    if (msg.arg1 == 1) {
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!main.isLoggedIn()) {
                                    main.xmppDisconnect();
                                }
                            }
                        });
                        thread.start();
                    }
                    break;
                // Sent for "LOCATION_ON_OFF"; it rebuilds the client the same way locationPoPUp
                // does, but uses main.chkcurrentActivity as the context.
                case 1010:
                    if (googleApiClient != null) {
                        googleApiClient.disconnect();
                    }
                    googleApiClient = new GoogleApiClient.Builder(main.chkcurrentActivity)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(CLoginActivity.this)
                            .addOnConnectionFailedListener(CLoginActivity.this).build();
                    googleApiClient.connect();
                    break;
                // Sent for "AdminFound"; it passes true to the login fragment's fetchAdmin.
                case 102:
                    f = getFragmentManager().findFragmentById(R.id.container);
                    if (f instanceof CLoginFragment) {
                        ((CLoginFragment) f).fetchAdmin(true);
                    }
                    break;
                default:
                    break;
            }


            super.handleMessage(msg);
        }
    };


    /**
     * Both lookup failures are caught and ignored, so onCreate continues whatever happens here.
     */
    private void generateHashKey() {
        // Computes the key hashes of the app's signatures
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.Welnonex.VIA",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String s = new String(Base64.encode(md.digest(), 0));
                // digest() resets the MessageDigest, so this second pass hashes the same bytes
                // from a fresh state.
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e1) {
        }

    }

    /**
     * Sends the user to the home screen, clears the search flag and hides the task from recents
     * before the activities and the process are ended.
     */
    private void killApplication() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        main.chkSearchIsInProgress = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                if (appTaskList != null && appTaskList.size() > 0) {
                    appTaskList.get(0).setExcludeFromRecents(true);
                }
            }
        }
        finishAffinity();
        System.exit(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }


    }

    /**
     * Chooses the next screen from the wizard step that Mydb returns: "0" or empty shows
     * WizardFragment and stores "1", while "1" or "2" shows CGetRoomNameFragment. Any other value,
     * or a set chkJoinBtnClicked, returns without changing the container.
     */
    private void loadRoomListFragment() {
        Fragment fragment;
        db = new Mydb(main.currentContext);
        // Writes step "2" before the value is read back below.
        db.addDefaultWizardValue("2");
        SharedPreferences wifi_pref = main.currentContext.getSharedPreferences(MainClass.ExitModeWizard, Context.MODE_MULTI_PROCESS);
        String WizardFrag = db.getDefautWizardValue();

        if ((WizardFrag.equals("0") || WizardFrag.equals("")) && !main.chkJoinBtnClicked) {
            db.addDefaultWizardValue("1");
            fragment = new WizardFragment();
        } else if (WizardFrag.equals("1") && !main.chkJoinBtnClicked) {
            fragment = new CGetRoomNameFragment();
        } else if (WizardFrag.equals("2") && !main.chkJoinBtnClicked) {
            fragment = new CGetRoomNameFragment();
        } else {
            return;
        }


        // Uses the FragmentManager of main.currentContext, which onCreate and onResume set to this
        // activity.
        FragmentManager fragmentManager = ((Activity) main.currentContext).getFragmentManager();
        FragmentTransaction transactionObject = fragmentManager.beginTransaction();
        transactionObject.replace(R.id.container, fragment).commit();

    }

    /**
     * Sets the NFC login flag on MainClass and hands the tag message to MainClass.readNdefMess,
     * which does the actual processing.
     */
    @Override
    protected void readNdefMessage(final com.garmedor.nfc.Message message) {

        MainClass mainObj = MainClass.getMainObj();
        if (mainObj != null) {
            mainObj.nfcLoginTagEnable = true;
        }

        boolean chkFrag = false;
        Fragment f = getFragmentManager().findFragmentById(R.id.container);
        if (f instanceof CLoginFragment) {
            chkFrag = true;
        }
        if (f instanceof CGetRoomNameFragment) {
            chkFrag = true;
        }
        if (f instanceof WizardFragment) {
            chkFrag = true;
        }

        mainObj.readNdefMess(message);
    }

    /**
     * Replaces the container without checking the wizard step; it is called after location-related
     * permissions are granted.
     */
    public void loadCGetRoomNameFragment() {
        Fragment fragment = new CGetRoomNameFragment();
        ((Activity) main.currentContext).getFragmentManager().beginTransaction().
                replace(R.id.container, fragment).commit();
    }


    /**
     * Stores ExitNone under "EXIT", the value patch_LoadOldActivityFromTask reads on the next
     * onCreate. When appKillTag is set, it shows CLoginFragment as a dialog; otherwise it falls
     * back to loadRoomListFragment.
     */
    public void loadLoginFragment(RoomNameListInformation r) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("EXIT", MainClass.ExitNone);
        editor.commit();
        if (main.appKillTag) {
            DialogFragment prevFrag = new CLoginFragment();
            final FragmentManager fm = ((Activity) main.currentContext).getFragmentManager();
            // The "fragment_dialog" tag check stops a second login dialog from stacking when
            // onCreate and onResume both call this method.
            if (getFragmentManager().findFragmentByTag("fragment_dialog") == null) {
                prevFrag.show(fm, "fragment_dialog");
                main.setAutoJoinSetting = 0;
            }
            // Passes the chosen room's IP address and name to the dialog as fragment arguments.
            if (r != null && !r.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("RoomIp", r.getRoomIp());
                bundle.putString("RoomName", r.getRoomName());
                prevFrag.setArguments(bundle);
            }
        } else {
            loadRoomListFragment();
        }


    }

    /**
     * Connecting starts the flow that continues in onConnected, where the location settings are
     * checked.
     */
    public void locationPoPUp(Context currentContext) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(currentContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
    }

    /**
     * Request 1000 comes back from the app-details settings screen opened by the permission
     * dialog. Setting openBleDialog stops onResume from calling bluetoothEnableStatus again; the
     * result code is not examined.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String info = Integer.toString(resultCode);
        switch (requestCode) {
            case 1000:
                main.openBleDialog = true;
                break;
            default:
                break;
        }
    }

    /**
     * Decides by the fragment in the container. The files screen cancels transfers and returns to
     * the room list, the room-name screen ends the app, the login fragment ignores the press, and
     * every other fragment returns to the room list.
     */
    @Override
    public void onBackPressed() {
        main.chkForDocBtnClicked = false;
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);

        if (fragment instanceof CGetAllFilesFragment) {
            main.cancelFileHttpFtpProcess(this);
            loadRoomListFragment();
        } else if (fragment instanceof CGetRoomNameFragment) {
            killApplication();
        } else if (fragment instanceof CGetRoomNameFragment) {
            loadCGetRoomNameFragment();
        } else if (fragment instanceof CLoginFragment) {
            return;
        } else {
            loadRoomListFragment();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateHashKey();
        // When an older task already holds this activity and no exit is recorded, the activity
        // finishes at once, before the layout or MainClass are touched, and loadLoginFragment is
        // skipped.
        if (patch_LoadOldActivityFromTask()) {
            return;
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clogin);
        // MainClass must point at this activity before loadLoginFragment runs, because that method
        // reaches the FragmentManager through main.currentContext.
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        setDetecting(true);
        ((CLoginActivity) main.currentContext).loadLoginFragment(null);

    }

    /**
     * Clears appKillTag and dismisses MainClass's dialog, so the dialog does not outlive the
     * window it was shown in.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainClass.getMainObj().appKillTag = false;
        if (MainClass.getMainObj().getShowDial() != null) {
            MainClass.getMainObj().getShowDial().dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Request codes are matched against those used when the permissions were asked for. For 1004,
     * 1007 and 1008 a permission is acted on only when no rationale should be shown; a grant then
     * opens CGetRoomNameFragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1:
                // An empty result array means the request was interrupted, so there is nothing to
                // check.
                if (grantResults.length <= 0) {
                    return;
                }
                PermissionsUtil.checkPermissionStatus(this, permissions);
                break;
            case 1004:
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

                            loadCGetRoomNameFragment();
                        } else {
                            // For a denial under 1004 with no rationale to show, the dialog offers
                            // the app settings screen, opened with request code 1000.
                            AlertDialog.Builder builder = new AlertDialog.Builder(main.currentContext, R.style.AlertDialog);
                            builder.setTitle(R.string.Text_Location_Permission_Des);
                            builder.setMessage("" + CollabUtility.getStringResource(main.currentContext.getResources(), R.string.Text_Require_BLE_Feature))
                                    .setCancelable(true)
                                    .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            i.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivityForResult(i, 1000);
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                }
                break;
            case 1007:
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

                            loadCGetRoomNameFragment();
                        }
                    }
                }
                break;
            case 1001:
                PermissionsUtil.checkPermissionStatus(this, permissions);
                break;
            case 1008:
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            loadCGetRoomNameFragment();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Re-registers this activity with MainClass, then reloads the login fragment after an
     * auto-login from a scanned IP or when it was launched by a browsable VIEW intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        if (main.autoLoginFromScannerIp) {
            loadLoginFragment(null);
        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            final Set<String> categories = getIntent().getCategories();
            if (null != categories && categories.contains(Intent.CATEGORY_BROWSABLE)) {
                ((CLoginActivity) main.currentContext).loadLoginFragment(null);
            }
        }

        // On Android 12 and later, BLUETOOTH_CONNECT must be granted before the adapter is
        // queried; without it, the permission is requested. Older versions skip that check and go
        // straight to bluetoothEnableStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (!bluetoothAdapter.isEnabled()) {
                    ((Activity) main.currentContext).runOnUiThread(new Runnable() // start actions in UI thread
                    {
                        @Override
                        public void run() {
                            // openBleDialog is set once the settings screen has returned, which
                            // stops the enable prompt from repeating.
                            if (!main.openBleDialog) {
                                main.bluetoothEnableStatus(CLoginActivity.this);
                            }
                        }
                    });
                }
            } else {
                PermissionsUtil.askBLEConnectPermission(this, this);
            }
        } else {
            if (!main.openBleDialog) {
                main.bluetoothEnableStatus(this);
            }
        }

    }

    /**
     * Location settings are checked only when MainClass reports BLE or NA as the broadcast type.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DataBroadcastType dataBroadcastType = main.getDataBroadcastType();
        if (dataBroadcastType == DataBroadcastType.BLE || dataBroadcastType == DataBroadcastType.NA) {
            locationPoPUp(main.currentContext);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Asks for high-accuracy updates every 30 seconds, and at most every 5 seconds. setAlwaysShow
     * requests the settings dialog without a "never" choice.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        settingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    // When the user must change a setting, a system dialog opens with request code
                    // 199; its result reaches onActivityResult's default branch. Other status
                    // codes are left alone.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(CLoginActivity.this, 199);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returns true and finishes when "EXIT" holds ExitNone, which is also the value used when the
     * key is missing, and this activity is not the root of its task.
     */
    public Boolean patch_LoadOldActivityFromTask() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean chkAppStatus = pref.getString("EXIT", MainClass.ExitNone).equals(MainClass.ExitNone);
        Boolean chkTaskNotRoot = !this.isTaskRoot();
        if (chkAppStatus && chkTaskNotRoot) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Each recognized string becomes a uiHandler message, so fragment calls run on the handler's
     * looper whichever thread sends the notification; unrecognized strings are ignored.
     */
    @Override
    public void update(Observable observable, Object arg) {
        String getuUpdateContent = arg.toString();
        // Saves the login details and the room's login count before message 103 tells the fragment
        // to check the login status.
        if (getuUpdateContent.equals("NONPRESENTATION-SUCCESS")) {
            main.loginType = 0;
            db = new Mydb(this);
            db.openDataBase();
            main = MainClass.getMainObj();
            db.addLoginData(new PojoGetLoginData(main.ipValue, main.appVariable.user_Nick_Name, main.appVariable.password, main.loginType, main.isRoomcoded));
            main.roomNameListInformation.setChkForFavourites(0);
            main.roomNameListInformation.setDate(main.setCurrentDateTime());
            db.addUpdateRoomForLoginCount(main.roomNameListInformation);
            uiHandler.sendEmptyMessage(103);
            db.close();
        } else if (getuUpdateContent.equals("AdminFound")) {
            uiHandler.sendEmptyMessage(102);
        } else if (getuUpdateContent.equals("MISSINGDATA")) {
            uiHandler.sendEmptyMessage(1008);
        } else if (getuUpdateContent.equals("LOCATION_ON_OFF")) {
            uiHandler.sendEmptyMessage(1010);
        }


    }

}
