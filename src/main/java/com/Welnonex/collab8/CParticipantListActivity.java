/*
 * Shows the participant list screen of a collaboration session and mirrors session state held by
 * the MainClass singleton onto its header controls. The activity registers as an Observer of that
 * singleton; update() turns each string notification into a numeric message for the hRefresh
 * handler, which changes views on the thread that built the activity and then calls
 * main.setUIChanged. Views are looked up and listeners attached in attachViewResource, which
 * onResume runs on each resume while main.nfcLoginLogoutChk is false, so the handler, click and
 * configuration code all rely on it having run. Clicks and toggles call back into main for
 * display, moderation, DND, chat, file sharing and logout, and onPause and onDestroy remove the
 * observer again.
 */
package com.Welnonex.collab8;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.ParticipantListAdapter;
import com.CalraDor.collab8.GetImageFilePath;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives notifications from main through the Observer interface and forwards them to the handler
 * below, so update() itself changes no views directly.
 */
public class CParticipantListActivity extends BaseActivity implements Observer{

    private static final String Tag=CParticipantListActivity.class.getSimpleName();
    /**
     * Shared application object fetched in onCreate; nearly every method here reads or writes its
     * public flags, so it must be set before any other member runs.
     */
    MainClass main;
    private ParticipantListAdapter adapter;
    private ListView participant_list;
    private TextView loginUser;
    private TextView locationIp;
    private Button logoutButton;
    private ImageButton feature;
    private ImageButton displayME;
    private TextView tv_Display_Status;
    private ImageButton fullScreen;
    private ImageButton pauseScreen;
    private ImageButton closePic;
    private ImageButton helpPic;
    private TextView tv_gateway_text;
    private TextView btnModerator;
    private TextView tvChatSelectHeader;
    private TextView tvFileSelected;

    private TextView tvDNDModerator;
    private ImageButton btnHdrEExam;
    private ToggleButton toggleDnd;
    private LinearLayout switcherLeft,switcherCenter,switcherRight,llSwitchHeaderLeft;
    Switch switchChat;
    private ImageButton viewGateway;
    /**
     * Fetched from main only when a file pick result arrives in onActivityResult, and used at once
     * to start the outgoing transfer.
     */
    CXmppFileTransferManager xmppFileManager;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity;
     * update() posts here so that view changes run on that thread whatever thread notified. Every
     * message, matched or not, ends with main.setUIChanged(true), so an unknown code only marks
     * the UI as changed.
     */
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: updateAdapter(); break;
                case 1001: updateDisplayMe(); break;
                case 1002: fullDisplayButton(); break;
                // Ends the display session from the remote side: disconnects, shows the stopped
                // state and hides both full-screen and pause buttons. Sent for "7|Full Screen",
                // "MEDIAPLAYING" and "PresentStop".
                case 1003:
                    Log.v("Inside handler "," Case 1003 is Calle d");
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME,tv_Display_Status,CParticipantListActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1004: stopWriteData(); break;
                case 1005: adapter.notifyDataSetChanged(); break;
                // Display accepted: clears the waiting flag, shows display-on state and resets the
                // pause button to its pause image, since a new session starts unpaused.
                case 1006:
                    main.chkDisplayWaitingStatus=false;
                    main.setDisplayMeOn(displayME,tv_Display_Status, CParticipantListActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                // Display is waiting: sets the waiting flag that updateDisplayMe and
                // waitingImageStatus later read, and hides the pause button.
                case 1007:
                    main.chkDisplayWaitingStatus=true;
                    main.setPresentWaiting(displayME,tv_Display_Status,CParticipantListActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1008: fullScreen.setVisibility(View.INVISIBLE); break;
                case 1009: waitingImageStatus(); break;
                case 1010: main.updateProcessRequest(CParticipantListActivity.this); break;
                case 1011:
                    handleBlankModerator();
                    main.setUIChanged(true);
                    break;
                case 1012: switchChatStatus(); break;
                case 1013: chatEnabledStatus(); break;

                // Codes 2014 to 2020 come from the DND_EVENT and EExam_EVENT values that update()
                // forwards, so those enum values must equal these case labels. Setting pressed
                // around performClick makes toggleDnd.isPressed() true inside its checked-change
                // listener, so the flipped state reaches enableDnd or disableDND instead of being
                // ignored.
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
                case 2020: main.switchToExamMode(llSwitchHeaderLeft); break;

                // Stops any display this device runs and switches the header to the
                // non-DND-moderator layout; feature mode is restored only when DND is off.
                case 2014:
                    main.stopDisplayNonDNDModerator(displayME,tv_Display_Status,fullScreen,pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);

                    if(!main.isDNDEnabled)//When dnd is not enabled.
                        main.switchToFeatureMode(llSwitchHeaderLeft);
                    break;
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);

                    // The three branches cover every combination of the feature and DND flags: the
                    // moderator button is disabled only when the DND feature exists and DND is on,
                    // and enabled in the other cases.
                    if(main.isDNDFeatureEnabled && main.isDNDEnabled) {//DND enabled.
                        btnModerator.setEnabled(false);
                    } else if(main.isDNDFeatureEnabled && !main.isDNDEnabled) {//DND Disabled.
                        btnModerator.setEnabled(true);
                    } else if(!main.isDNDFeatureEnabled) {//DND feature not present.
                        btnModerator.setEnabled(true);
                    }

                    if(!main.isDNDEnabled)//When dnd is not enabled.
                        main.switchToFeatureMode(llSwitchHeaderLeft);
                    break;
                case 2016: main.updateDNDButton(switcherRight,toggleDnd); break;
            }
            main.setUIChanged(true);
            super.handleMessage(msg);
        }
    };


    /**
     * Re-applies the waiting look on the display button when main still reports a pending request;
     * otherwise leaves the button as it is.
     */
    public void waitingImageStatus()
    {
        if(main.chkDisplayWaitingStatus){
            main.setPresentWaiting(displayME,tv_Display_Status,this);
        }
    }

    /**
     * Refreshes the participant rows only while logged in; any exception from the adapter or main
     * is printed and dropped so one bad refresh cannot end the handler message.
     */
    public void updateAdapter()
    {
        try
        {


            if(main.isLoggedIn()){
                adapter.notifyDataSetChanged();

            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks one of three display states in priority order: waiting wins over active, and active
     * wins over stopped. For example waiting true and mbDisplayMe true still shows the waiting
     * look with both extra buttons hidden.
     */
    public void updateDisplayMe()
    {

        if(main.chkDisplayWaitingStatus){

            main.setPresentWaiting(displayME,tv_Display_Status,CParticipantListActivity.this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        }
        else if(main.mbDisplayMe){
            main.setDisplayMeOn(displayME,tv_Display_Status,CParticipantListActivity.this);
            pauseScreen.setVisibility(View.VISIBLE);

        }
        else{
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
            main.setStopDisplayUI(displayME,tv_Display_Status, CParticipantListActivity.this);
        }
    }

    /**
     * The full-screen button is visible only when both mbDisplayMe and main.fullScreenDisplay are
     * true; any other combination hides it.
     */
    public void fullDisplayButton()
    {
        if(main.mbDisplayMe){
            if(main.fullScreenDisplay)
            {
                fullScreen.setVisibility(View.VISIBLE);
            }else{
                fullScreen.setVisibility(View.INVISIBLE);
            }
        } else{
            fullScreen.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * While displaying, the pause button shows the resume image when writing is paused and the
     * pause image otherwise; when not displaying it is hidden and its image is left unchanged.
     */
    public void stopWriteData()
    {
        if(main.mbDisplayMe){
            if(!main.stopWriteDataPause){
                pauseScreen.setImageResource(R.drawable.pausedisp);
            }
            else{
                pauseScreen.setImageResource(R.drawable.resumedisp);
            }
        }
        else{
            pauseScreen.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only registers with main here; views are bound later in onResume, so no view field is set
     * until the first resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from sleeping while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cparticipant_list);


        main=MainClass.getMainObj();
        main.currentContext=CParticipantListActivity.this;
        main.chkcurrentActivity=CParticipantListActivity.this;
        main.addObserver(this);
        setDetecting(true);

    }



    /**
     * Binds every view and attaches listeners; onResume calls it on each resume, so a fresh
     * adapter over main.ListOfParticipants and fresh listeners replace the previous ones each
     * time.
     */
    public void attachViewResource()
    {
        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        feature=(ImageButton)findViewById(R.id.featurepic);
        displayME=(ImageButton)findViewById(R.id.displaypic);
        fullScreen=(ImageButton)findViewById(R.id.fullScreenImage);
        pauseScreen=(ImageButton)findViewById(R.id.pauseScreenImage);
        closePic=(ImageButton)findViewById(R.id.closepic);
        helpPic=(ImageButton)findViewById(R.id.helppic);

        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);

        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        llSwitchHeaderLeft = (LinearLayout) findViewById(R.id.switchHeaderLeft);

        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);

        // The adapter wraps main's participant list directly, so updateAdapter only needs
        // notifyDataSetChanged after main changes that list.
        adapter=new ParticipantListAdapter(this,main.ListOfParticipants);
        participant_list = (ListView) findViewById(R.id.part_list);
        participant_list.setDividerHeight(1);
        participant_list.setScrollingCacheEnabled(false);
        participant_list.setDrawingCacheEnabled(false);
        participant_list.setAdapter(adapter);



        // Scrolling and touching the list both mark the UI as changed; the touch listener returns
        // false so the list still handles the touch itself.
        participant_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                main.setUIChanged(true, true);
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                main.setUIChanged(true, true);
            }
        });

        participant_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                main.setUIChanged(true, true);
                return false;
            }
        });



        loginUser=(TextView)findViewById(R.id.username);
        String loginUserName = main.appVariable.mstrNickName;
        loginUser.setText(loginUserName);
        locationIp=(TextView)findViewById(R.id.locationIp);
        // Calls toString on main's location value, so a null location would throw here and abort
        // the rest of the binding.
        locationIp.setText(main.appVariable.mstrLocationIpForParticipant.toString());
        logoutButton=(Button)findViewById(R.id.logout);
        switchChat=(Switch)findViewById(R.id.swtchChat);
        btnModerator = (TextView) findViewById(R.id.btnModerator);
        btnHdrEExam = (ImageButton) findViewById(R.id.hdreexam);

        feature.setOnClickListener(onClickListener);
        displayME.setOnClickListener(onClickListener);
        fullScreen.setOnClickListener(onClickListener);
        pauseScreen.setOnClickListener(onClickListener);
        closePic.setOnClickListener(onClickListener);
        helpPic.setOnClickListener(onClickListener);
        viewGateway.setOnClickListener(onClickListener);
        // Reacts only when the DND feature exists and the toggle is pressed, so changes made
        // through setChecked in code are ignored while user taps and the simulated presses from
        // messages 2017 and 2018 go through.
        toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(main.isDNDFeatureEnabled && toggleDnd.isPressed()) {

                    if (isChecked) { //Enable DND
                        main.enableDnd();
                    } else { //Disable DND
                        main.disableDND();
                    }
                }
            }
        });
        btnHdrEExam.setOnClickListener(onClickListener);
        btnModerator.setOnClickListener(onClickListener);
        logoutButton.setOnClickListener(onClickListener);

        // Both status methods run before the chat listener is attached, so the setChecked in
        // chatEnabledStatus does not call enableChat or disableChat during binding.
        switchChatStatus();
        chatEnabledStatus();
        // No pressed check here, so any later setChecked that changes the state, such as
        // chatEnabledStatus run from message 1013, also calls enableChat or disableChat.
        switchChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){ //Enable Chat
                    main.enableChat();
                } else { //Disable Chat
                    main.disableChat();
                }
                main.setUIChanged(true,true);
            }
        });
        handleBlankModerator();
    }

    /**
     * Sets the moderator button from main.moderatorInfo: hidden for Null, the button text alone
     * for BecomeModerator or when no moderator name is set, and otherwise the name followed by two
     * spaces and the button text, shortened on small screens.
     */
    public void handleBlankModerator(){

        Log.v("HandleBlankModerator"," handleBlankModerator function is called 11"+main.moderatorInfo);
        Log.v("HandleBlankModerator"," handleBlankModerator function is called 11");

        if ((main.moderatorInfo.getModeratorButton()) == (MainClass.EModeratorButton.Null)) {
            Log.v("HandleBlankModerator"," handleBlankModerator function is called 22 ");

            btnModerator.setVisibility(View.GONE);
            btnModerator.setText("");
        } else {

            Log.v("HandleBlankModerator"," handleBlankModerator function is called 33 ");

            if ((main.moderatorInfo.getModeratorButton()) == (MainClass.EModeratorButton.BecomeModerator)) {
                Log.v("HandleBlankModerator"," handleBlankModerator function is called 44 ");
                // Offering to become moderator implies nobody holds the role, so the stored
                // moderator name is cleared before the label is built.
                main.moderatorInfo.setCurrentModerator("");
                Log.v("HandleBlankModerator"," handleBlankModerator function is called 55 ");

                String text = (main.moderatorInfo.getModeratorButton()).toString();
                btnModerator.setText(text);
            } else {
                Log.v("HandleBlankModerator"," handleBlankModerator function is called 66 ");

                if (main.moderatorInfo.getCurrentModerator().equals("")) {
                    Log.v("HandleBlankModerator"," handleBlankModerator function is called 77 ");

                    btnModerator.setText((main.moderatorInfo.getModeratorButton()).toString());
                } else {
                    Log.v("HandleBlankModerator"," handleBlankModerator function is called 88 ");

                    String btnText = main.moderatorInfo.getCurrentModerator()  + "  " + (main.moderatorInfo.getModeratorButton()).toString();

                    // Shorten the moderator name on small screens
                    DisplayMetrics dm = new DisplayMetrics();
                    // Diagonal in inches is the hypotenuse of width and height divided by density
                    // dpi. For 720 by 1280 pixels at 320 dpi: 2.25 and 4.0 inches, root of 5.0625
                    // plus 16 is about 4.59, truncated to 4.
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    int dens = dm.densityDpi;
                    double wi = (double) width / (double) dens;
                    double hi = (double) height / (double) dens;
                    double x = Math.pow(wi, 2);
                    double y = Math.pow(hi, 2);
                    double screenInches = Math.sqrt(x + y);

                    Log.v("Screen Size", "Screen Inches " + screenInches);

                    int screenSizeInInch= (int) screenInches;

                    // Shortening applies only when the whole diagonal is under 5 inches and the
                    // label exceeds 20 characters; a name longer than 6 characters keeps its first
                    // 6 plus "...", so "abcdefghij" becomes "abcdef...", joined to the button text
                    // with one space.
                    if(screenSizeInInch < 5 && btnText.length()>20){
                        Log.v("HandleBlankModerator"," handleBlankModerator function is called 99 ");
                        String moderatorName = main.moderatorInfo.getCurrentModerator() .toString();
                        Log.v("HandleBlankModerator"," handleBlankModerator function is called 00 moderatorName "+moderatorName);
                        if (moderatorName.length() > 6)
                            moderatorName = moderatorName.substring(0,6)+"...";
                        btnText = moderatorName +" "+(main.moderatorInfo.getModeratorButton()).toString();
                    }

                    btnModerator.setText(btnText);
                }
            }
        }
        main.setUIChanged(true);
    }

    /**
     * Shows the chat switch row only for PRESENTATION_ADMIN when chat control is available; every
     * other listed user type, or no feature, hides the row.
     */
    public void switchChatStatus(){
        View viewParent = (View) switchChat.getParent();

        if(main.isChatEnabledFeatureAvailable) {
            switch (main.appVariable.userType) {
                case NONE:
                    viewParent.setVisibility(View.GONE);
                    break;
                case NONPRESENTATION:
                    viewParent.setVisibility(View.GONE);
                    break;
                case PRESENTATION_ADMIN:
                    viewParent.setVisibility(View.VISIBLE);
                    break;
                case PRESENTATION_USER:
                    viewParent.setVisibility(View.GONE);
                    break;
            }
        } else{
            viewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both the chat-control flag and a Chat entry in main.featureList before the row can
     * show; for PRESENTATION_ADMIN it also syncs the switch to main.isChatEnabled, and for NONE,
     * which has no case, the visibility is left unchanged.
     */
    public void chatEnabledStatus(){
        View viewParent = (View) switchChat.getParent();

        // Lookup uses a new PojoFeature, so contains relies on PojoFeature equality matching
        // entries by feature type.
        if(!(main.isChatEnabledFeatureAvailable && main.featureList.contains(new PojoFeature(EFeature.Chat)))) {
            View viewParent1 = (View) switchChat.getParent();
            viewParent1.setVisibility(View.GONE);
        } else {
            switch (main.appVariable.userType) {
                case NONPRESENTATION:
                    viewParent.setVisibility(View.GONE);
                    break;
                case PRESENTATION_ADMIN:
                    viewParent.setVisibility(View.VISIBLE);
                    switchChat.setChecked(main.isChatEnabled);
                    break;
                case PRESENTATION_USER:
                    View viewParent1 = (View) switchChat.getParent();
                    viewParent1.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * One listener serves every header button and dispatches on the clicked view id; ids not
     * listed do nothing.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.featurepic) {
                if (!main.blockedForDND()) {
                    main.setFeatureView(CParticipantListActivity.this);
                }
            } else if (id == R.id.displaypic) {
                // Display button acts as a toggle with a third path: when not displaying it
                // starts; when displaying but still waiting it pauses and requests display again
                // with the pause flag cleared; when displaying and accepted it stops.
                if (main.mbDisplayMe) {
                    if (main.chkDisplayWaitingStatus) {
                        main.setPresentWaiting(displayME, tv_Display_Status, CParticipantListActivity.this);
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.pauseDisplay();
                        main.mbDisplayMe = true;
                        main.displayME();
                        main.stopWriteDataPause = false;
                    } else {
                        main.mbDisplayMe = false;
                        main.disconnectDisplayME();
                        // When stopping a paused display, a 1001 message is queued so
                        // updateDisplayMe reapplies the stopped state after this click finishes,
                        // and the pause flag is reset so the next session starts unpaused.
                        if (main.stopWriteDataPause) {
                            hRefresh.sendEmptyMessage(1001);
                            main.stopWriteDataPause = false;
                            pauseScreen.setImageResource(R.drawable.resumedisp);
                        }
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.setStopDisplayUI(displayME, tv_Display_Status, CParticipantListActivity.this);
                    }
                } else {
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;
                }
                main.setUIChanged(true);
            } else if (id == R.id.fullScreenImage) {
                // Going full screen first resumes a paused stream and restores the pause image, so
                // full screen never starts on a paused display.
                if (main.stopWriteDataPause) {
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    main.resumeDisplay();
                    main.stopWriteDataPause = false;
                }
                main.fullScreenMessage();
                main.setUIChanged(true, true);
            } else if (id == R.id.pauseScreenImage) {
                main.pauseDisplayUI(pauseScreen);
                main.setUIChanged(true, true);
            } else if (id == R.id.logout) {
                main.setLogOutView(CParticipantListActivity.this);
            } else if (id == R.id.closepic) {
                // Close logs out, stores the shut-down exit mode and returns to the login view, in
                // that order.
                main.logout(CParticipantListActivity.this);
                main.setExitPrefs(CParticipantListActivity.this,MainClass.ExitModeShutDown);
                main.setLoginView(CParticipantListActivity.this);
            } else if (id == R.id.helppic) {
                main.showHelpActivity();
            } else if (id == R.id.btnModerator) {
                // Moderator requests are sent only when main.p3FinalStatus equals "3"; otherwise
                // the click is ignored. Each button state sends its own presence code.
                if(main.p3FinalStatus.equals("3")) {
                    switch (main.moderatorInfo.getModeratorButton()) {
                        case BecomeModerator:
                            main.updateXMPPTypePresence(4);
                            break;
                        case LeaveModeration:
                            main.updateXMPPTypePresence(9);
                            // Leaving moderation while DND is on and this user is the DND
                            // moderator also turns DND off.
                            if (main.isDNDEnabled && main.isDNDModerator()) {
                                main.disableDND();
                            }
                            break;
                    }
                }
            } else if (id == R.id.hdrviewGateway) {
                // Viewing the gateway is offered only when the gateway runs Windows, and is
                // refused with a toast while a paused display or media playback is active.
                if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        CollabUtility.showToastLong(CParticipantListActivity.this, CollabUtility.getStringResource(CParticipantListActivity.this.getResources(), R.string.FEATURE_STOP_DISPLAY));
                    } else if (main.mediaController.multIsPlaying) {
                        CollabUtility.showToastLong(CParticipantListActivity.this, CollabUtility.getStringResource(CParticipantListActivity.this.getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    } else {
                        main.pdfOpenSelectedStatus = true;
                        main.setViewMainActivity(CParticipantListActivity.this);
                    }
                }
            } else if (id == R.id.hdreexam) {
                main.showWebBrowserActivity(CParticipantListActivity.this, MainClass.BrowserActivityType.EExam);
            }
        }
    };

    /**
     * Skipped entirely while main.nfcLoginLogoutChk is set, in which case views are not rebound on
     * this resume.
     */
    public void onResume()
    {
        super.onResume();
        if(main!=null && !main.nfcLoginLogoutChk){
            setDetecting(true);

            main.currentContext=CParticipantListActivity.this;
            main.addObserver(this);

            attachViewResource();
            String loginUserName = main.appVariable.mstrNickName;
            loginUser.setText(loginUserName);

            // With a live connection the packet listener is re-registered and every header state
            // is reapplied from main; without one the app leaves for the login view through
            // exitPrefLoginView.
            if(main.lc!=null && main.getLcBConnected()){

                main.registerPacketListener();
                updateAdapter();
                updateDisplayMe();
                fullDisplayButton();
                stopWriteData();
                waitingImageStatus();

                main.setUIChanged(true);
                participant_list.refreshDrawableState();
                participant_list.invalidate();
                participant_list.forceLayout();

                // Chat and file-transfer indicators are visible only when main.featureList holds
                // that feature; otherwise they stay in the layout as invisible, keeping their
                // space.
                tvChatSelectHeader =(TextView)findViewById(R.id.chatselected);
                tvFileSelected =(TextView)findViewById(R.id.fileselected);

                if(main.featureList.contains(new PojoFeature(EFeature.Chat))){
                    tvChatSelectHeader.setVisibility(View.VISIBLE);
                } else {
                    tvChatSelectHeader.setVisibility(View.INVISIBLE);
                }

                if(main.featureList.contains(new PojoFeature(EFeature.FileTransfer))){
                    tvFileSelected.setVisibility(View.VISIBLE);
                } else {
                    tvFileSelected.setVisibility(View.INVISIBLE);
                }

                // NONPRESENTATION and PRESENTATION_ADMIN get the DND moderator layout when this
                // user is the DND moderator, with the moderator button disabled while DND is on;
                // PRESENTATION_USER always gets the non-moderator layout and NONE changes nothing.
                switch (main.appVariable.userType) {
                    case NONE:
                        break;
                    case NONPRESENTATION:
                        if(main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                            if(main.isDNDEnabled) {//DND enabled.
                                btnModerator.setEnabled(false);
                            } else { //DND Disabled.
                                btnModerator.setEnabled(true);
                            }
                        } else {
                            main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);
                        }
                        break;
                    case PRESENTATION_ADMIN:
                        if(main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                            if(main.isDNDEnabled) {//DND enabled.
                                btnModerator.setEnabled(false);
                            } else { //DND Disabled.
                                btnModerator.setEnabled(true);
                            }
                        }  else {
                            main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);
                        }
                        break;
                    case PRESENTATION_USER:
                        main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);
                        break;
                }
                main.updateDNDButton(switcherRight,toggleDnd);
                main.setUIChanged(true);

                main.switchToExamMode(llSwitchHeaderLeft);
                main.setUIChanged(true);
            }
            else {
                main.exitPrefLoginView(CParticipantListActivity.this);

            }

            main.addObserver(this);
        }
    }

    /**
     * Uses participant_list, so it depends on attachViewResource having run on an earlier resume.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.e(Tag,"onConfigurationChanged");
        main.setUIChanged(true);
        participant_list.refreshDrawableState();
        participant_list.invalidate();
        participant_list.forceLayout();

    }
    /**
     * Handles only the file-share picker request. The path is null when no data came back, and a
     * send starts only for a known share target with a non-null path; any other target sends
     * nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE) {
            xmppFileManager = main.getXMPPTransferManager();

            String strFilePath = null;
            //check if file selected
            if (data != null) {
                Uri selectedImageUri = data.getData();
                strFilePath = GetImageFilePath.getPath(
                        getApplicationContext(), selectedImageUri);
            }

            switch (main.shareToPrefs) {
                case FILE_SELECT_CODE_ONETOONE:
                    if (strFilePath != null) {
                        // Writes back the same target that the switch matched before starting the
                        // outgoing transfer of the picked file.
                        main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE;
                        xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
                    }
                    break;

                case FILE_SELECT_CODE_TOADMIN:
                    if (strFilePath != null) {
                        main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN;
                        xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
                    }
                    break;

                case FILE_SELECT_CODE_TOALL:
                    if (strFilePath != null) {
                        main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOALL;
                        xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
                    }
                    break;
            }
        }
    }
    /**
     * Stops receiving notifications while hidden and closes any open cloud share dialog; onResume
     * registers the observer again.
     */
    public void onPause()
    {
        super.onPause();
        Log.e(Tag,"onPause");
        main.deleteObserver(CParticipantListActivity.this);
        main.hideCloudShareDialog();
    }
    public void onDestroy()
    {
        super.onDestroy();
        main.deleteObserver(CParticipantListActivity.this);

    }

    /**
     * Left empty so the back key does nothing on this screen; leaving goes through the logout and
     * close buttons.
     */
    public void onBackPressed()
    {
    }


    /**
     * Always queues 1001 first so the display button is refreshed on every notification, then maps
     * the string to at most one more message. For example "Present" sets mbDisplayMe and queues
     * 1006, and "LISTUPDATE" queues 1000; a null or unmatched value only gets the 1001 refresh,
     * since the null case throws inside the try and is printed.
     */
    public void update(Observable observable, Object data) {

        try{

            hRefresh.sendEmptyMessage(1001);
            if(data.equals("FullScreen")){
                hRefresh.sendEmptyMessage(1002);
            }
            else if(data.equals("7|Full Screen")){
                hRefresh.sendEmptyMessage(1003);

            }
            else if(data.equals("FULL")){
                hRefresh.sendEmptyMessage(1002);
            }
            else if(data.equals("NOTFULL")){
                hRefresh.sendEmptyMessage(1002);
            }
            else if (data.equals("MEDIAPLAYING")){
                hRefresh.sendEmptyMessage(1003);
            }
            else if (data.equals("UpdateOffLineMessage")){
                // Offline messages need no update on this screen
            }
            else if(data.equals("Present")){
                main.mbDisplayMe=true;
                hRefresh.sendEmptyMessage(1006);
            }
            else if(data.equals("PresentStop")){
                hRefresh.sendEmptyMessage(1003);
            }
            else if(data.equals("ConditionNine")){
                hRefresh.sendEmptyMessage(1007);
            }
            else if(data.equals("LISTUPDATE")){
                hRefresh.sendEmptyMessage(1000);
            }
            else if(data.equals("PPMODE")){
                hRefresh.sendEmptyMessage(1004);
            }
            else if(data.equals("FULLINVISIBLE")){
                hRefresh.sendEmptyMessage(1008);
            }


            else if(data.equals("PRESENTREQUESTCOME")){
                hRefresh.sendEmptyMessage(1010);
            }

            else if(data.equals("UpdateModerator")){
                hRefresh.sendEmptyMessage(1011);
            }
            else if(data.equals("ChatStatusButton")){
                hRefresh.sendEmptyMessage(1012);
            }
            else if(data.equals("ChatStatus")){
                hRefresh.sendEmptyMessage(1013);
            }

            else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
                hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
            }
            else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
                hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
            }
            else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
                hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
            }
            else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
                hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
            }
            else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
                hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
            }
            else if(data.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {
                hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
            }
            else if(data.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {
                hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
            }
            else if(data.equals(MainClass.EExam_EVENT.ExamInvalid.getName())) {
                hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
