/*
 * Shows the contents of one Dropbox folder and keeps this screen's header controls in step with
 * the shared MainClass object. The activity registers as an Observer of that object; update()
 * turns each event string into a message code, and the hRefresh handler changes the views for that
 * code. onResume rebuilds the Dropbox session and then either lists the current folder, completes
 * a login that has just returned, or starts a new one. RetrieveDropBoxList reads the folder in the
 * background into main.listOfCloudFile and then refreshes the adapter. The folder path lives in
 * main.currentFolder, so the back button, reloads and later visits all share it.
 */
package com.Welnonex.collab8;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.DropBoxAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

public class CDropboxActivity extends BaseActivity implements
        View.OnClickListener, Observer {
    private String saveInstanceState;
    private static final String TAG = "DropboxActiviy";

    private ImageButton participantActivity;
    private ImageButton displayME;
    private ImageButton fullScreen;
    private ImageButton pauseScreen;
    private ImageButton feature;
    private ImageButton closePic;
    private ImageButton helpPic;

    private ImageButton viewGateway;
    private TextView tv_Display_Status;
    private TextView tv_gateway_text;
    private LinearLayout switcherLeft;
    private LinearLayout switcherCenter;
    private LinearLayout switcherRight;
    private ToggleButton toggleDnd;

    private Button linkButton;
    private Button backBtn;
    private ListView dropBoxListView;
    /**
     * The shared object from MainClass.getMainObj(); setupContentView assigns it and onResume
     * fetches it again. Display flags, the current folder and the file list are all read and
     * written through it.
     */
    MainClass main;

    /**
     * Created in onCreate and only notified here, from message 1009 and from
     * RetrieveDropBoxList.onPostExecute, after main.listOfCloudFile has been replaced.
     */
    DropBoxAdapter dropBoxAdapter;
    /**
     * Result of checkPreference in onResume; a non-null value is taken to mean stored keys exist,
     * so the listing loads without a login.
     */
    private String strChkPreference;
    AndroidAuthSession session;
    private TextView tvDNDModerator;

    /**
     * The handler belongs to the looper of the thread that built the activity. update() only posts
     * codes here, so every view change runs on that thread no matter which thread notifies.
     */
    Handler hRefresh = new Handler() {

        public void handleMessage(Message msg) {

            // Codes 2014 to 2018 come from update() as DND_EVENT getValue() results. A code that
            // matches no case still reaches the setUIChanged call below.
            switch (msg.what) {
                case 1000:
                    UpdateDisplayMe();
                    break;
                case 1001:
                    fullDisplayButton();
                    break;
                case 1002:
                    stopWriteData();
                    break;
                case 1003:
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status, CDropboxActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                // Ends the waiting state and, if display is still on, puts back the display-on
                // header and the pause icon.
                case 1005:
                    main.chkDisplayWaitingStatus = false;
                    if (main.mbDisplayMe == true) {
                        main.setDisplayMeOn(displayME, tv_Display_Status, CDropboxActivity.this);
                        pauseScreen.setImageResource(R.drawable.pausedisp);
                        pauseScreen.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1006:
                    main.chkDisplayWaitingStatus = true;
                    main.setPresentWaiting(displayME, tv_Display_Status, CDropboxActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1007:
                    waitingImageStatus();
                    break;
                case 1008:
                    main.updateProcessRequest(CDropboxActivity.this);
                    break;
                case 1009:
                    dropBoxAdapter.notifyDataSetChanged();
                    break;
                // A path of "/" is the root, where there is no parent to go back to.
                case 1010:
                    if (main.currentFolder.getFilePath().equals("/")) {
                        backBtn.setVisibility(View.GONE);
                    } else {
                        backBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2014:
                    main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                    break;
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                    break;
                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;
                // performClick toggles toggleDnd. Holding it pressed during the click lets the
                // checked-change listener pass its isPressed() check, so enableDnd or disableDND
                // runs just as for a real tap.
                case 2017:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
                case 2018:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
            }

            // Runs for every message, including codes no case handles.
            main.setUIChanged(true);

            super.handleMessage(msg);
        }
    };

    /**
     * Only re-applies the waiting look. In any other state it leaves the header as it is.
     */
    public void waitingImageStatus() {
        if (main.chkDisplayWaitingStatus == true) {
            main.setPresentWaiting(displayME, tv_Display_Status, CDropboxActivity.this);
        }
    }

    /**
     * Picks one of three header states. Waiting hides pause and full screen. Displaying shows
     * pause and leaves full screen to fullDisplayButton (code 1001). Stopped hides both and shows
     * the stopped look.
     */
    public void UpdateDisplayMe() {

        if (main.chkDisplayWaitingStatus == true) {
            main.setPresentWaiting(displayME, tv_Display_Status, CDropboxActivity.this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        } else {
            if (main.mbDisplayMe == true) {
                main.setDisplayMeOn(displayME, tv_Display_Status, CDropboxActivity.this);
                pauseScreen.setVisibility(View.VISIBLE);
            } else {
                pauseScreen.setVisibility(View.INVISIBLE);
                fullScreen.setVisibility(View.INVISIBLE);
                main.setStopDisplayUI(displayME, tv_Display_Status, CDropboxActivity.this);
            }
        }
    }

    /**
     * The full-screen button is visible only when display is on and main.fullScreenDisplay is
     * true. Every other combination hides it.
     */
    public void fullDisplayButton() {
        if (main.mbDisplayMe == true) {
            if (main.fullScreenDisplay == true) {
                fullScreen.setVisibility(View.VISIBLE);
            } else {
                fullScreen.setVisibility(View.INVISIBLE);
            }

        } else {
            fullScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While displaying, only the pause button's icon changes: pause when output is running, resume
     * when stopWriteDataPause is set. Its visibility is left alone here and is set by
     * UpdateDisplayMe or by code 1005.
     */
    public void stopWriteData() {
        if (main.mbDisplayMe == true) {
            if (main.stopWriteDataPause == false) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
            } else {
                pauseScreen.setImageResource(R.drawable.resumedisp);
            }

        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setupContentView must run before the line that reads main.currentContext, because it assigns
     * main and points currentContext at this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cloud);
        setupContentView();
        setDetecting(true);

        TextView txtCloudType = (TextView) findViewById(R.id.txtCloudType);

        txtCloudType.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.DROPBOX_SET_TEXT_VALUE));

        linkButton = (Button) findViewById(R.id.linkButton);
        backBtn = (Button) findViewById(R.id.back);
        dropBoxAdapter = new DropBoxAdapter(CDropboxActivity.this);
        dropBoxListView = (ListView) findViewById(R.id.cloudList);
        dropBoxListView.setAdapter(dropBoxAdapter);

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlinking is refused while any download or upload is listed. If both lists are
                // non-empty, both toasts are shown.
                if (main.downloadingFileList.size() > 0 || main.uploadingFileList.size() > 0) {
                    if (main.downloadingFileList.size() > 0) {
                        CollabUtility.showToastLong(
                                CDropboxActivity.this,
                                CollabUtility.getStringResource(CDropboxActivity.this
                                        .getResources(), R.string.FILE_DOWNLOADING));
                    }

                    if (main.uploadingFileList.size() > 0) {
                        CollabUtility.showToastLong(
                                CDropboxActivity.this,
                                CollabUtility.getStringResource(CDropboxActivity.this
                                        .getResources(), R.string.FILE_UPLOADING));
                    }
                } else {
                    logOut();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removes the last path segment. For example, "/Photos/Trip" has its last "/" at
                // index 7, which gives "/Photos". For "/Photos" the index is 0, which gives "",
                // and that is turned into "/" below.
                int lastIndex = main.currentFolder.getFilePath().lastIndexOf("/");
                String splitFinalFilePath = main.currentFolder.getFilePath().substring(0, lastIndex);
                main.currentFolder.setFilePath(splitFinalFilePath);
                StringBuffer buffer = new StringBuffer();
                buffer.setLength(0);
                // An empty result means the parent is the root. The path becomes "/" and the back
                // button is hidden.
                if (splitFinalFilePath.equalsIgnoreCase("")) {
                    buffer.append("/").toString();
                    backBtn.setVisibility(View.INVISIBLE);
                } else {
                    buffer.append(splitFinalFilePath);
                }
                main.currentFolder.setFilePath(buffer.toString());
                // Reloads the listing for the new folder, which replaces main.listOfCloudFile.
                new RetrieveDropBoxList().execute(main.currentFolder);
            }
        });

        // The root folder is created only when none exists yet. A folder already stored on the
        // shared object is kept, and the back button reflects it.
        try {
            if (main.currentFolder == null) {
                main.currentFolder = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);
                main.currentFolder.setFilePath("/");
            }

            if (main.currentFolder.getFilePath().equals("/")) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the saveInstanceState field under its own name as the key.
        outState.putString("saveInstanceState", saveInstanceState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the header controls, routes their clicks to onClick, and makes this activity the
     * observer and current context of the shared object. onPause removes the observer and onResume
     * adds it again.
     */
    private void setupContentView() {
        main = MainClass.getMainObj();
        main.addObserver(this);
        main.currentContext = this;
        main.chkcurrentActivity = this;
        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        feature = (ImageButton) findViewById(R.id.featurepic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);
        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);

        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);
        viewGateway.setOnClickListener(this);
        // Acts only when the feature flag is on and the toggle reports being pressed, so
        // checked-state changes made in code without a press do not call enableDnd or disableDND.
        toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (main.isDNDFeatureEnabled == true && toggleDnd.isPressed()) {
                    if (isChecked == true) {
                        main.enableDnd();
                    } else {
                        main.disableDND();
                    }
                }
            }
        });
    }

    /**
     * Unlinks the session, clears the stored keys, marks the user logged out, and replaces the
     * file list with an empty one. It then deletes cache entries older than two days and leaves
     * for the feature view.
     */
    private void logOut() {

        CDropBoxAuthentication.dropBoxApi.getSession().unlink();
        MainClass.dropBoxAuthentication.clearKeys(this);
        MainClass.dropBoxAuthentication.setLoggedIn(false);
        main.listOfCloudFile = new ArrayList<PojoCloudFile>();
        backBtn.setVisibility(View.INVISIBLE);
        CollabUtility.showToastLong(this, CollabUtility.getStringResource(this.getResources(), R.string.DROPBOX_LOGGED_OUT));

        // clear cache
        clearCacheFolder(getCacheDir(), 2);

        // Leaves this screen once the unlink is done.
        main.setFeatureView(this);
    }

    /**
     * Walks dir recursively and returns how many files and directories were deleted. A child
     * directory is visited before its own age check, so old contents are removed first;
     * File.delete only removes a directory that is already empty. With numDays 2, an entry is
     * deleted when it was last modified more than 2 × DAY_IN_MILLIS (48 hours) before now. The
     * product is computed as a long, since DAY_IN_MILLIS is a long.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Any exception during the walk ends the scan, and the count reached so far is
                // returned.
                for (File child : dir.listFiles()) {

                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    if (child.lastModified() < new Date().getTime()- numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Runs on first entry and again on return from the Dropbox login flow. The observer and
     * current context are set again here because onPause removes the observer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, " onResume method is Called ");
        main = MainClass.getMainObj();
        setDetecting(true);

        // Everything below needs the NFC login/logout check to be false. Without a live connection
        // the screen leaves through exitPrefLoginView.
        if (main != null && main.nfcLoginLogoutChk == false) {
            if (main.lc != null && main.getLcBConnected() == true) {
                main.setUIChanged(true);
                main.addObserver(this);
                main.currentContext = this;
                // Posts the header refresh codes in order: display state, full-screen button,
                // pause icon, then waiting image.
                hRefresh.sendEmptyMessage(1000);
                hRefresh.sendEmptyMessage(1001);
                hRefresh.sendEmptyMessage(1002);
                hRefresh.sendEmptyMessage(1007);
                main.setUIChanged(true);

                if (main.isDNDFeatureEnabled == true) {
                    // NONPRESENTATION and PRESENTATION_ADMIN show the moderator view only to a
                    // moderator. PRESENTATION_USER always gets the non-moderator view. Any other
                    // user type skips the status update, but the button update below still runs.
                    switch (main.appVariable.userType) {
                        case NONPRESENTATION:
                            if (main.isDNDModerator() == true) {
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);

                            } else {
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            }
                            break;
                        case PRESENTATION_ADMIN:
                            if (main.isDNDModerator() == true) {
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);

                            } else {
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            }
                            break;
                        case PRESENTATION_USER:
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            break;
                    }
                    main.updateDNDButton(switcherRight, toggleDnd);
                } else {
                    main.noDNDFeature(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                }

                // A new session and a new DropboxAPI instance are built on every resume, and they
                // replace the static dropBoxApi that logOut and the listing use.
                AndroidAuthSession session = MainClass.dropBoxAuthentication
                        .buildSessionForDropBox(CDropboxActivity.this);
                CDropBoxAuthentication.dropBoxApi = new DropboxAPI<AndroidAuthSession>(
                        session);

                MainClass.dropBoxAuthentication.checkAppKeySetup(this);

                strChkPreference = MainClass.dropBoxAuthentication
                        .checkPreference(this);

                // Stored keys exist, so the link button becomes the unlink action and the current
                // folder is listed at once.
                if (strChkPreference != null) // available shared preference
                {
                    linkButton.setClickable(true);
                    linkButton.setText(CollabUtility.getStringResource(main.currentContext
                                    .getResources(),
                            R.string.DROPBOX_SET_TEXT_UNLINK));
                    MainClass.getMainObj().isOutOfContext = false;
                    new RetrieveDropBoxList().execute(main.currentFolder);

                } else { // there is no previous session
                    AndroidAuthSession currentSession = CDropBoxAuthentication.dropBoxApi
                            .getSession();

                    // True when the login flow has just returned with success. The access token
                    // pair is then saved through storeKeys, so a later resume takes the branch
                    // above.
                    if (currentSession.authenticationSuccessful()) { // returning from the Dropbox login
                        try {
                            Log.v(TAG,
                                    " onResume method is Called if authentication Successfull");
                            currentSession.finishAuthentication();

                            TokenPair tokens = currentSession.getAccessTokenPair();

                            MainClass.dropBoxAuthentication.storeKeys(tokens.key,
                                    tokens.secret, this);
                            MainClass.dropBoxAuthentication.setLoggedIn(true);
                            MainClass.getMainObj().isOutOfContext = false;
                            main.setUIChanged(true);

                            // retrieve the current folder of dropbox
                            new RetrieveDropBoxList().execute(main.currentFolder);

                        } catch (IllegalStateException e) {
                            String error = CollabUtility.getStringResource(
                                    this.getResources(),
                                    R.string.DROPBOX_AUTHENTICATION_ERROR);
                            // The message shown is the resource text followed directly by the
                            // exception's own message.
                            CollabUtility.showToastLong(this, error + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    } else if (main.cancelledVerify) {
                        main.setFeatureView(this);
                    } else { // do authentication
                        // Opens the Dropbox login flow. This activity pauses, and onResume runs
                        // again when it returns.
                        CDropBoxAuthentication.dropBoxApi.getSession()
                                .startAuthentication(CDropboxActivity.this);
                    }
                }
            } else {
                main.exitPrefLoginView(this);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause method is called ");
        // Setting this flag is what sends a later resume without a successful login to the feature
        // view.
        main.cancelledVerify = true;
        // The shared progress dialog is hidden only when this activity owns it, so a dialog owned
        // by another screen stays up.
        if (main.getShowDial() != null && main.getShowDial().isShowing() == true) {
            if (main.getShowDial().getOwnerActivity() instanceof CDropboxActivity) {
                main.hideShowDial();
            }
        }

         main.deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the feature view is opened.
        super.onBackPressed();
        main.setFeatureView(this);
    }

    @Override
    public void update(Observable observable, Object aData) {
        Log.v(TAG, "Value of data from Update is " + aData);

        hRefresh.sendEmptyMessage(1000);
        // "FullScreen", "FULL" and "NOTFULL" all post 1001, which recomputes the full-screen
        // button from the flags. "7|Full Screen", "MEDIAPLAYING" and "PresentStop" all post 1003,
        // which stops display.
        if (aData.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (aData.equals("7|Full Screen")) {
            hRefresh.sendEmptyMessage(1003);
        } else if (aData.equals("FULL")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (aData.equals("NOTFULL")) {
            hRefresh.sendEmptyMessage(1001);
        }  else if (aData.equals("MEDIAPLAYING")) {
            hRefresh.sendEmptyMessage(1003);
        } else if (aData.equals("Present")) {
            // The flag is set before posting, so case 1005 sees display as on and restores the
            // display-on header.
            main.mbDisplayMe = true;
            hRefresh.sendEmptyMessage(1005);
        } else if (aData.equals("PresentStop")) {
            hRefresh.sendEmptyMessage(1003);
        } else if (aData.equals("ConditionNine")) {
            hRefresh.sendEmptyMessage(1006);

        } else if (aData.equals("PRESENTREQUESTCOME")) {
            hRefresh.sendEmptyMessage(1008);
        } else if (aData.equals("DOWNLOADINGFILE")) {
            hRefresh.sendEmptyMessage(1009);
        } else if (aData.equals("BACKBUTTONVISIBLE")) {
            hRefresh.sendEmptyMessage(1010);
        } else if (aData.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (aData.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (aData.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else if (aData.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        } else if (aData.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        main.setUIChanged(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Three cases: a waiting request is restarted (paused, then displayed again); an active
        // display is stopped, with a paused one first clearing the waiting state via 1005; otherwise display
        // starts unpaused.
        if (id == displayME.getId()) {
            if (main.mbDisplayMe) {
                if (main.chkDisplayWaitingStatus) {
                    main.setPresentWaiting(displayME, tv_Display_Status, this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.pauseDisplay();
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;

                } else {
                    main.mbDisplayMe = false;
                    main.disconnectDisplayME();
                    if (main.stopWriteDataPause == true) {
                        hRefresh.sendEmptyMessage(1005);
                        main.stopWriteDataPause = false;
                        pauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.setStopDisplayUI(displayME, tv_Display_Status, this);
                }
            } else {
                main.mbDisplayMe = true;
                main.displayME();
                main.stopWriteDataPause = false;

            }
            main.setUIChanged(true);
        } else if (id == participantActivity.getId()) {
            main.setParticipantView(this);
        } else if (id == feature.getId()) {
            // The feature view opens only when blockedForDND returns false; otherwise the tap does
            // nothing.
            if (main.blockedForDND() == false) {
                main.setFeatureView(this);
            }
        } else if (id == fullScreen.getId()) {
            // A paused output is resumed and its icon reset before full screen is requested, so
            // full screen does not start paused.
            if (main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
                main.resumeDisplay();
                main.stopWriteDataPause = false;
            }
            main.fullScreenMessage();
            main.setUIChanged(true);
        } else if (id == pauseScreen.getId()) {
            main.pauseDisplayUI(pauseScreen);
            main.setUIChanged(true);
        } else if (id == closePic.getId()) {
            // Logs out, finishes this activity, records the shutdown exit mode and then opens the
            // login view.
            main.logout(this);
            this.finish();
            main.setExitPrefs(this, MainClass.ExitModeShutDown);
            main.setLoginView(CDropboxActivity.this);

        } else if (id == helpPic.getId()) {
            main.showHelpActivity();
        } else if (id == viewGateway.getId()) {
            // The gateway view is offered only for a Windows gateway; for any other OS the tap
            // does nothing. It is refused while display is on with output stopped, or while media
            // is playing.
            if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
                if (main.mbDisplayMe == true && main.isStopWriteData() == true) {
                    CollabUtility.showToastLong(
                            CDropboxActivity.this,
                            CollabUtility.getStringResource(
                                    CDropboxActivity.this.getResources(),
                                    R.string.FEATURE_STOP_DISPLAY));
                } else if (main.mediaController.multIsPlaying == true) {

                    CollabUtility.showToastLong(this,
                            CollabUtility.getStringResource(this
                                    .getResources(),
                                    R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));

                } else {
                    main.pdfOpenSelectedStatus = true;
                    main.setViewMainActivity(CDropboxActivity.this);
                }
            }

        }
    }

    /**
     * onPreExecute shows a spinner owned by this activity and registers it on the shared object,
     * so onPause or onPostExecute can hide it. doInBackground rebuilds main.listOfCloudFile from
     * the folder entry. onPostExecute hides the spinner and refreshes the adapter only if a
     * CDropboxActivity is still the current context.
     */
    public class RetrieveDropBoxList extends
            AsyncTask<FileDownloadingInfo, String, String> {
        /**
         * Path of the folder being fetched; it is set in doInBackground from the first parameter.
         */
        String paramsFIleName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Showdial showDial = new Showdial(CDropboxActivity.this,ProgressDialog.STYLE_SPINNER);
            showDial.setOwnerActivity(CDropboxActivity.this);
            MainClass.getMainObj().setShowDial(showDial);
            MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getStringResource(main.currentContext
                    .getResources(),
                    R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
            MainClass.getMainObj().getShowDial().show();
        }

        @Override
        protected String doInBackground(FileDownloadingInfo... params) {

            // Only the first parameter is read; callers pass main.currentFolder.
            FileDownloadingInfo folder = params[0];
            paramsFIleName = folder.getFilePath();
            Log.v(TAG, " Value of paramsFIleName is " + paramsFIleName);

            DropboxAPI.Entry dropBoxDir = MainClass.dropBoxAuthentication
                    .getDropBoxDataPath(paramsFIleName);

            // If the entry is null or is not a directory, the previous list stays as it was.
            if (dropBoxDir != null && dropBoxDir.isDir) {
                List<DropboxAPI.Entry> contents = dropBoxDir.contents;

                if (contents != null) {

                    // A fresh list is assigned before filling, so entries from the previous folder
                    // are not carried over.
                    main.listOfCloudFile = new ArrayList<PojoCloudFile>();

                    for (int i = 0; i < contents.size(); i++) {
                        DropboxAPI.Entry e = contents.get(i);
                        String filename = e.fileName();
                        String fullFileNameWithExtension = e.fileName();
                        String mimetype = e.mimeType;
                        String filesize = e.size;
                        String filepath = e.path;

                        // A size of "0 bytes" is shown as blank.
                        if (filesize.equalsIgnoreCase("0 bytes")) {
                            filesize = "";
                        }

                        // For "Report.PDF", ext is "PDF" and is checked as "pdf", and the name
                        // becomes "Report". A name with no dot, such as "Photos", gives "" and is
                        // listed as a folder.
                        String ext = FilenameUtils.getExtension(filename);
                        String fileNameWithOutExt = FilenameUtils.removeExtension(filename);

                        // only supported file types and folders (no extension) are listed
                        if (CollabUtility.supportedImageFileTypes.contains(ext
                                .toLowerCase())
                                || CollabUtility.supportedPdfFile.contains(ext
                                        .toLowerCase())
                                || CollabUtility.supportedVideoFileTypes
                                        .contains(ext.toLowerCase())
                                || ext.equals("")) {
                            // i is the index in the Dropbox contents, not in the filtered list, so
                            // skipped entries leave gaps in these positions.
                            PojoCloudFile item = new PojoCloudFile(
                                    e.path, fileNameWithOutExt, ext,
                                    filesize, filepath,
                                    fullFileNameWithExtension, i,
                                    PojoCloudFile.DriveType.DropBox,-1,-1);

                            // Folder status comes from the empty extension, not from the entry's
                            // isDir flag. A file with no extension is marked as a directory, and a
                            // folder whose name has an unsupported extension is not listed.
                            if (ext.trim().equals("")) {
                                item.setIsDir(true);
                            } else {
                                item.setIsDir(false);
                            }
                            main.listOfCloudFile.add(item);
                        }

                    }
                }
            }

            // The result is always null; onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (main.getShowDial() != null) {
                if (main.getShowDial().isShowing() == true) {
                    if (main.getShowDial().getOwnerActivity() instanceof CDropboxActivity) {
                        main.hideShowDial();
                    }
                }
            }
            // The user may have moved to another screen while the fetch ran. The adapter is
            // refreshed only if the current context is still a CDropboxActivity.
            Activity activity = (Activity) main.currentContext;
            if (activity instanceof CDropboxActivity) {
                main.setUIChanged(true);
                dropBoxAdapter.notifyDataSetChanged();
            }

        }

    }

}
