/*
 * Shows the session's participant list and mirroring list, switches between them, and keeps the
 * header controls (mirroring label and toggle, DND text, moderator icon) in step with state held
 * in the shared MainClass object. Events arrive as strings through the Observer callback update().
 * update() maps each one to an integer code and posts it to messageHandler. handleMessage then
 * runs the matching view change and always flags the UI as changed. onCreateView must run before
 * any posted code is handled, because it binds the views and builds pListAdapter. The mirroring
 * methods edit main.ListOfParticipants and main.listOfMirrioring in place, and both adapters draw
 * from those collections.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.MirroringListAdapter;
import com.Adapter.ParticipantListAdapter;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.IPlistUpdateListener;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetMirrioringListDetails;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The suppression covers the deprecated platform Fragment and the no-argument Handler constructor
 * that this class uses.
 */
@SuppressWarnings("deprecation")
public class CParticipantFragment2 extends Fragment implements Observer {

    private Activity activity;
    private MainClass main;
    /**
     * Log tag for every Log.d call in this class except the screen-size line in
     * handleBlankModerator, which passes the literal "Tag".
     */
    private String Tag = "CParticipantFragment";
    private TextView tvSelfuserName;
    private ImageView mdrIcon;

    private Button mirroringText;
    private ToggleButton mirroringBtn;
    TextView participantChatView;
    private ListView participant_list,mirroring_List;
    private Office365_OneDriveManager oneDriveManager;
    public static Object lock;
    private ParticipantListAdapter pListAdapter;
    private MirroringListAdapter mirroringListAdapter;
    private CXmppFileTransferManager xmppFileManager;
    private TextView txt_header_dnd_moderator_info;

    private ImageView ivBack;

    /**
     * onResume hands main.setUserlist an instance of this callback, and its onListUpdate only
     * calls updateAdapter.
     */
    public interface uiUpdatePList{
        void onListUpdate();
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. Each code has its own case, and any code without a case still falls
     * through to the setUIChanged call after the switch.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1000:
                    updateAdapter();
                    break;
                case 1001:
                    // update() posts 1001 before it looks at the event string, so every
                    // notification flags the UI as changed once, even when the string matches
                    // nothing.
                    break;

                case 1005:
                    // Posted for "CHATLISTUPDATE"; it redraws the participant rows without the
                    // login check that updateAdapter makes.
                    pListAdapter.notifyDataSetChanged();
                    break;
                case 1011:
                    main.setUIChanged(true);
                    break;

                case 1012:
                    switchChatStatus();
                    break;

                case 1013:
                    chatEnabledStatus();
                    break;

                // Posted by update() after "ResetButtonEnable". It repeats the mirroring-hide test
                // that update() already ran on the caller's thread, this time on the handler's
                // thread.
                case 2025:
                    LoginConnection mLoginConnection = main.lc;
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                        if(main.chkMirroringItemsAvailable) {
                            String status = main.login.presence.getStatus();
                            LoginConnection loginConnection = main.lc;
                            if (Integer.parseInt(loginConnection.srvrServerAppVersion) > 20) {
                                if (main.p3FinalStatus.equals("4") || (status.contains("4"))) {
                                    mirroringText.setVisibility(View.GONE);
                                    mirroringBtn.setVisibility(View.GONE);
                                }

                            }
                        }
                        // This runs only when the server version is above 20, and the call after
                        // the switch flags the UI again in every case.
                        main.setUIChanged(true);
                    }
                    break;

                case 2026:
                    setMirroringBtnVisibility();
                    break;

                case 2028:
                    moderatorOffStatus();
                    break;

                case 2029:
                    moderatorOnStatus();
                        moderatorOnStatus();
                    setModertorCase();
                    break;

                case 2030:
                    String moderatorBtn = main.moderatorInfo.getModeratorButton().toString();
                    moderatorOffStatus();
                    break;

                case 2031:
                    if (main.isLogVisible()) {
                        Log.d(Tag, "OPEN MIRRIORING DIALOG #1031");
                    }
                        // Posted for "MIRRIORINGOPEN": each mirroring entry gets a row in the
                        // participant list.
                        updateParticipantListWithMirroring();
                    main.setUIChanged(true);
                    break;

                case 2032:
                    if (main.isLogVisible()) {
                        Log.d(Tag, "OPEN MIRRIORING DIALOG #1032");
                    }
                        // Posted for "MIRRIORINGCLOSED": the rows added for mirroring are taken
                        // out again.
                        removeMirroringListFromPList();
                    main.setUIChanged(true);
                    break;

                case 2033:
                    if (main.isLogVisible()) {
                        Log.d(Tag, "OPEN VMD");
                    }
                    // Posted for "OPENVMD": main switches the host activity to its main view.
                    main.setViewMainActivity(getActivity());
                    break;

                case 2035:
                    mLoginConnection = main.lc;
                    // Refreshes the list only when the server version is above 20. This code is
                    // posted for "RECORDINGFEATUREENABLE", for "MIRRORINGLISTUPDATE" and by
                    // removeMirroringListFromPList.
                    if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20){
                        updateAdapter();
                    }
                    break;

                case 2036:
                    updateAdapter();
                    break;

                case 2037:
                    // The DND banner text is shown only to users who are not the DND moderator.
                    // chkDndTextVisibility checks this again, so a DND moderator never sees the
                    // banner change.
                    if(!main.isDNDModerator()){
                        chkDndTextVisibility(View.VISIBLE, main.strDndText);
                    }
                    break;

                case 2038:
                    // Hiding the banner also clears its text, so a later 2037 must supply
                    // main.strDndText afresh.
                    chkDndTextVisibility(View.GONE, "");
                    break;

            }

            // Codes with no case, such as 1002 for "FullScreen" or 1003 for "PresentStop", only
            // reach this line and the superclass call.
            main.setUIChanged(true);
            super.handleMessage(msg);
        }

    };

    /**
     * The constructor holds header click logic that branches on the view id. Logout, moderator,
     * gateway and exam views each get their own branch, and any other id returns without action.
     */
    public CParticipantFragment2() {
        // Click handling for the header buttons; this listener is not attached to any view.
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                int messageId;
                // Logout goes ahead only when all nine upload and download queues are empty: the
                // Google Drive ones, the OneDrive ones and main's own. It then logs out, stores
                // the shut-down exit mode and shows the login view. If any queue holds an item,
                // the code falls to the toast at the end.
                if (viewId == R.id.logout) {
                    if (main.googleDrive.downloadingFileList.size() <= 0
                            && main.googleDrive.uploadingFileList.size() <= 0
                            && main.googleDrive.uploadingFileListForVideo.size() <= 0
                            && main.downloadingFileList.size() <= 0
                            && main.uploadingFileList.size() <= 0
                            && oneDriveManager.downloadingFileListForSkyDrive.size() <= 0
                            && oneDriveManager.uploadingFileListForSkyDrive.size() <= 0
                            && main.uploadingFileListForVideo.size() <= 0
                            && oneDriveManager.uploadingFileListForSkyDriveForVideo.size() <= 0) {
                        main.logout(getActivity());
                        main.setExitPrefs(getActivity(), MainClass.ExitModeShutDown);
                        main.setLoginView(getActivity());
                        return;
                    }
                    messageId = R.string.FILE_DOWNLOADING_UPLOADING;
                } else if (viewId == R.id.btnModerator) {
                    // On servers above version 20, a BecomeModerator press is dropped while an
                    // exam runs. If the moderator button is available, the press opens the
                    // password field instead of changing presence. Other buttons still need
                    // p3FinalStatus "3".
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                        if (main.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                            if (main.eeExam_EVENT_status.equals(MainClass.EExam_EVENT.ExamStarted)) {
                                return;
                            }
                            if (main.isModeratorButtonAvailable) {
                                main.showModeratorPassField(getActivity());
                                return;
                            }
                        } else if (!main.p3FinalStatus.equals("3")) {
                            return;
                        }
                        switch (main.moderatorInfo.getModeratorButton()) {
                            case BecomeModerator:
                                main.updateXMPPTypePresence(4);
                                break;
                            case LeaveModeration:
                                // On newer servers, leaving moderation first asks for confirmation
                                // through a common dialog tagged "LEAVE_MODERATOR". The
                                // older-server branch below sends presence type 9 straight away.
                                main.openDialogForCommonFunction(
                                        CollabUtility.getResourceString(getActivity(), R.string.stop_being_moderator),
                                        "LEAVE_MODERATOR");
                                break;
                            case ModeratorIs:
                                moderatorOffStatus();
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (!main.p3FinalStatus.equals("3")) {
                            return;
                        }
                        switch (main.moderatorInfo.getModeratorButton()) {
                            case BecomeModerator:
                                main.updateXMPPTypePresence(4);
                                break;
                            case LeaveModeration:
                                main.updateXMPPTypePresence(9);
                                // On older servers, leaving moderation also turns DND off when it
                                // is on and this user is its moderator.
                                if (main.isDNDEnabled && main.isDNDModerator()) {
                                    main.disableDND();
                                }
                                break;
                            case ModeratorIs:
                                moderatorOffStatus();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                } else if (viewId == R.id.hdrviewGateway) {
                    // The gateway view reacts only when the gateway runs Windows; for any other OS
                    // the tap is ignored with no toast.
                    if (main.gatewayOperatingSystem != MainClass.OSType.Windows) {
                        return;
                    }
                    // If this user is displaying and writing has stopped, or if media is playing,
                    // a toast explains why the gateway can't open. Otherwise the PDF-open flag is
                    // set and the main view is shown.
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        messageId = R.string.FEATURE_STOP_DISPLAY;
                    } else if (!main.mediaController.multIsPlaying) {
                        main.pdfOpenSelectedStatus = true;
                        main.setViewMainActivity(getActivity());
                        return;
                    } else {
                        messageId = R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY;
                    }
                } else {
                    if (viewId == R.id.hdreexam) {
                        main.showWebBrowserActivity(getActivity(), MainClass.BrowserActivityType.EExam);
                    }
                    return;
                }
                // The only paths that reach this toast are the logout branch with a queue still
                // busy and the two blocked gateway cases, so messageId is always assigned here.
                CollabUtility.showToastLong(getActivity(),
                        CollabUtility.getStringResource(getActivity().getResources(), messageId));
            }
        };
    }


    /**
     * Does nothing until onCreateView has bound the banner view, or when the user is the DND
     * moderator. Otherwise it applies the given visibility and text, for example VISIBLE with
     * main.strDndText for code 2037, or GONE with "" for 2038.
     */
    private void chkDndTextVisibility(int visible, String dndText){
        if (txt_header_dnd_moderator_info != null) {
            if (!main.isDNDModerator()) {
                txt_header_dnd_moderator_info.setVisibility(visible);
                txt_header_dnd_moderator_info.setText(dndText);
            }
        }
    }

    private String getP5Value(){
        return main.getStrP5Val();
    }

    /**
     * Called from onStart. When a fragment sits in R.id.container, the host activity is cast to
     * CParticipantListActivity2 and told to lay out for VMD, so this fragment may only be hosted
     * by that activity.
     */
    private void layoutBelow() {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                CParticipantListActivity2 cParticipantListActivity2 = (CParticipantListActivity2) getActivity();
                cParticipantListActivity2.setLayoutBelowForVMD();
            }
    }
    private void moderatorOnStatus() {
    }

    private void moderatorOffStatus() {
    }

    /**
     * Only acts when main.lc is set. If the hide-admin status is 1 and the map holds exactly one
     * participant, the divider is dropped to 0. If that status is 1 and there are two or more
     * participants, the height is left as it was. For any other status it is 1.
     */
    private void pListSetDividerHeight() {
        if (main.lc != null) {
            if (MainClass.getMainObj().lc.getHideAdminStatus() == 1) {
                if (main.ListOfParticipants.size() == 1) {
                    participant_list.setDividerHeight(0);
                }

            } else {
                participant_list.setDividerHeight(1);
            }
            pListAdapter.notifyDataSetChanged();
        }
    }
    public void updateChatButton() {
        updateAdapter();
    }

    /**
     * Any exception is printed and swallowed. For example, if code 1000 is handled before
     * onCreateView has built pListAdapter, the resulting NullPointerException does not stop the
     * handler. Nothing is redrawn while logged out.
     */
    public void updateAdapter() {

        try {
            if (main.isLoggedIn()) {
                pListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void switchChatStatus() {
        if ((main.isChatEnabledFeatureAvailable)) {
            switch (main.appVariable.userType) {
                case PRESENTATION_ADMIN:
                    break;

                case PRESENTATION_USER:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter is refreshed only when the chat feature is available and listed, and the user
     * type is PRESENTATION_ADMIN or PRESENTATION_USER. Any other user type returns before the
     * refresh.
     */
    public void chatEnabledStatus() {
        if ((main.isChatEnabledFeatureAvailable) && (main.featureList.contains(new PojoFeature(EFeature.Chat)))) {
            switch (main.appVariable.userType) {
                case PRESENTATION_ADMIN:
                    if ((main.isChatEnabled)) {
                    }
                    break;
                case PRESENTATION_USER:
                    break;
                default:
                    return;
            }
            pListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The result comes back to every registered observer, this fragment included. Because
     * "DNDENABLE|" has nothing after the bar, the split in update() yields one element, so
     * main.strDndText is kept and code 2037 shows the current text.
     */
    public void updateDndStatus() {
        if (main.isDNDEnabled) {
            main.notifyObserver("DNDENABLE|");
        }else{
            main.notifyObserver("DNDDISABLE|");
        }
    }


    public void updateLeaveModeratorButton(String presentor) {
        moderatorOnStatus();
        // Changing moderator state makes main request the mirroring list again and then flag the
        // UI.
        main.sendCommandForMirriorList();
        main.setUIChanged(true);
    }

    /**
     * This method only ever hides the mirroring label and toggle; it never makes them visible.
     * They are hidden when toShow is false or when no mirroring items exist. When items do exist,
     * they are hidden only on servers above version 20 and when p3FinalStatus is "4" or the
     * presence status contains "4".
     */
    public void updateMirrorButton(Boolean toShow) {
        if(toShow){
            if(main.chkMirroringItemsAvailable) {
                String status = main.login.presence.getStatus();
                LoginConnection loginConnection = main.lc;
                if (Integer.parseInt(loginConnection.srvrServerAppVersion) > 20) {
                    if (main.p3FinalStatus.equals("4") || (status.contains("4"))) {
                        mirroringText.setVisibility(View.GONE);
                        mirroringBtn.setVisibility(View.GONE);
                    }

                }
            }else{
                mirroringText.setVisibility(View.GONE);
                mirroringBtn.setVisibility(View.GONE);
            }
        }else {
            mirroringText.setVisibility(View.GONE);
            mirroringBtn.setVisibility(View.GONE);
        }
        main.setUIChanged(true);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation main reapplies its orientation setting, and the participant list is
        // forced to redraw and lay out again at the new size.
        super.onConfigurationChanged(newConfig);
        main.setOrientation(main.currentContext);
        participant_list.refreshDrawableState();
        participant_list.invalidate();
        participant_list.forceLayout();

    }

    @Override
    @SuppressLint("MissingInflatedId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built first, and main is fetched and told this fragment is current before
        // any listener or adapter is set up. The later steps all read or write main's shared
        // state.
        View rootView = inflater.inflate(R.layout.fragment_cparticipant_fragment2, container, false);
        main = MainClass.getMainObj();
        // The fragment that was current before is kept in main.prev_fragment before this one takes
        // its place.
        main.prev_fragment = main.currentFragment;
        main.application_name = this.getActivity().getResources().getString(R.string.app_name);
        main.currentFragment = this;
        main.setUIChanged(true);
        main.currentContext = getActivity();
        main.chkcurrentActivity = getActivity();
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
        main.googleDrive = GoogleDriveController.getObj();
        // The cloud managers are fetched here because the header logout logic checks their queues;
        // driveCancel is reset for each new view.
        main.driveCancel = false;

        activity = (Activity) rootView.getContext();



        txt_header_dnd_moderator_info = (TextView) rootView.findViewById(R.id.txt_header_dnd_moderator_info);

        ivBack = (ImageView) rootView.findViewById(R.id.arrowlogo);
        mdrIcon = (ImageView) rootView.findViewById(R.id.moderatorIcon);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.setFeatureFragmentView(main.currentContext);
            }
        });
        tvSelfuserName = (TextView) rootView.findViewById(R.id.selfUser);
        tvSelfuserName.setText(main.getStrP5Val());
        // A moderator's own name is drawn in the highlight colour with the moderator icon shown;
        // anyone else gets the plain colour and no icon.
        if (main.moderatorInfo.getIsModerator()) {
            tvSelfuserName.setTextColor(Color.parseColor("#FA6D1E"));
            mdrIcon.setVisibility(View.VISIBLE);
        } else {
            tvSelfuserName.setTextColor(Color.parseColor("#EDEDED"));
            mdrIcon.setVisibility(View.GONE);
        }


        mirroringText = (Button)rootView.findViewById(R.id.mirroingtext);
        mirroringBtn = (ToggleButton) rootView.findViewById(R.id.mirrioringBtn);
        participantChatView = (TextView) rootView.findViewById(R.id.participantchat);
        TextView txtAPKVersion = (TextView) rootView.findViewById(R.id.txt_plist_apkversion);

        // The chat label is made INVISIBLE rather than GONE when chat isn't in featureItems, so
        // the header layout keeps its space.
        if(!main.featureItems.contains(new PojoFeature(EFeature.Chat))){
            participantChatView.setVisibility(View.INVISIBLE);
        }else{
            participantChatView.setVisibility(View.VISIBLE);
        }

        mirroringText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mirroringOn = mirroringText.getText().toString();
                // The label reads ParticipantList while the participant list is shown, because
                // setParticipantListVisible sets it. A tap on that text therefore opens the
                // mirroring list, and any other text switches back.
                if (mirroringOn.equals(getResources().getString(R.string.ParticipantList))) {
                    setMirriorListVisible();
                    main.setUIChanged(true);
                } else {
                    setParticipantListVisible();
                }

            }
        });

        // When DND is both available and on, observers are told to disable the moderator button.
        // In every other case, the inner condition holds and they are told to enable it.
        if(main.isDNDFeatureEnabled && main.isDNDEnabled){
            main.notifyObserver("MDRBTNDISABLE");
        }else {

            if((main.isDNDFeatureEnabled && !main.isDNDEnabled) ||
                    (!main.isDNDFeatureEnabled)){
                main.notifyObserver("MDRBTNENABLE");
            }
        }


        // Both lists start as separate copies of the participant map's keys. Later changes made
        // through the adapter don't alter the key set of main.ListOfParticipants.
        pListAdapter = new ParticipantListAdapter(getActivity(),
                new ArrayList<String>(main.ListOfParticipants.keySet()),
                new ArrayList<String>(main.ListOfParticipants.keySet()));
        participant_list = (ListView) rootView.findViewById(R.id.part_list);
        // The divider is set to 1 first, because pListSetDividerHeight only overrides it in the
        // hide-admin case or when main.lc is present.
        participant_list.setDividerHeight(1);
        participant_list.setScrollingCacheEnabled(false);
        participant_list.setDrawingCacheEnabled(false);
        participant_list.setAdapter(pListAdapter);
        pListSetDividerHeight();

        mirroring_List = (ListView) rootView.findViewById(R.id.mirrioring_list);
        // The mirroring adapter receives main.listOfMirrioring itself, not a copy made here, so it
        // draws from the same list that the mirroring methods clear and read.
        mirroringListAdapter =
                new MirroringListAdapter(getActivity(),main.listOfMirrioring);
        mirroring_List.setDividerHeight(1);
        mirroring_List.setScrollingCacheEnabled(false);
        mirroring_List.setDrawingCacheEnabled(false);
        mirroring_List.setAdapter(mirroringListAdapter);
        // The list shown last, recorded in main.chkMirroringListVisibility, is restored.
        // switchChatStatus then applies the chat state for the user type.
        setMirroringVisibility();
        switchChatStatus();

        participant_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll or touch on either list flags the UI as changed through the
                // two-argument form of setUIChanged.
                main.setUIChanged(true, true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                main.setUIChanged(true, true);
            }
        });


        participant_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                main.setUIChanged(true, true);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles taps as usual.
                return false;
            }
        });

        mirroring_List.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                main.setUIChanged(true, true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                main.setUIChanged(true, true);
            }
        });

        mirroring_List.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                main.setUIChanged(true, true);
                return false;
            }
        });

        // Moderator state is applied before the first full redraw, so the rows reflect the current
        // moderator.
        handleBlankModerator();
        pListAdapter.notifyDataSetChanged();
        main.registerPlistUpdateListener(new IPlistUpdateListener() {
            @Override
            public void notifyDataSetChanged(PojoGetParticipantListUser pojoGetParticipantListUser) {
                // Each single-participant change from main is handed to the adapter's
                // AsyncUpdateUI task on the shared thread pool instead of running on the caller's
                // thread.
                pListAdapter.new AsyncUpdateUI().executeOnExecutor(CollabUtility.getThreadPoolExecutor(), pojoGetParticipantListUser);
            }
        });

        // The observer is registered only after every view and adapter exists, so a posted code
        // never reaches a null view from this setup.
        main.addObserver(this);
        main.setUIChanged(true);

        return rootView;
    }

    /**
     * Each mirrored user name is removed from the participant map and from the adapter. The
     * mirroring list must still be full at that point, because it is cleared only afterwards, on
     * the UI thread.
     */
    private void removeMirroringListFromPList(){

        main = MainClass.getMainObj();
        for (int i=0; i<main.listOfMirrioring.size(); i++) {
            String strName = main.listOfMirrioring.get(i).getUserName();
            main.ListOfParticipants.remove(strName);
            pListAdapter.removeFromList(strName);
        }

        ((Activity)main.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.listOfMirrioring.clear();
                messageHandler.sendEmptyMessage(2035);

                main.notifyObserver("MIRRORINGLISTUPDATE");
                pListAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Each mirroring entry becomes a participant keyed by its user name, carrying its mirroring
     * ID, zeros for the four counters and true for the last flag. A name already in the map is
     * overwritten, so duplicates leave one row.
     */
    private void updateParticipantListWithMirroring(){

        for(int i=0; i<main.listOfMirrioring.size(); i++){
            PojoGetMirrioringListDetails data = main.listOfMirrioring.get(i);
            String pName = data.getUserName();
            String strValue = data.getMirrioringID();
            PojoGetParticipantListUser pojoGetParticipantListUser
                    = new PojoGetParticipantListUser(pName, strValue, 0,
                    0, 0, 0, true);
            main.ListOfParticipants.put(pName,pojoGetParticipantListUser);
            pListAdapter.updateToUIList(pName);
        }
        ((Activity)main.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is added to the host window on creation, and nothing in this
        // class clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        main = MainClass.getMainObj();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while the fragment is paused; onResume registers it again. Any open
        // cloud-share dialog is closed so it doesn't outlive the screen.
        main.deleteObserver(this);
        /*
         * Call the hide cloud share dialog for hide the existing dialog.
         */
        main.hideCloudShareDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        main.deleteObserver(this);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onResume() {
        super.onResume();
        // main and the current context are refreshed first, because the steps below and any later
        // casts of main.currentContext depend on them.
        main = MainClass.getMainObj();
        main.driveCancel = false;
        main.currentContext = getActivity();
        main.chkcurrentActivity = getActivity();

            /*--- timer killed ---*/
            main.killTimer();
            // Coming back to this screen stops main's timer and resets the auto-join setting to 0.
            // The DND state is then broadcast again so the banner matches it.
            main.setAutoJoinSetting = 0;
            updateDndStatus();
            main.setUserlist(new uiUpdatePList() {
                @Override
                public void onListUpdate() {
                    updateAdapter();
                }
            });

            LoginConnection mLoginConnection = main.lc;
            // Moderator-off handling runs when main.lc exists and either its moderator status
            // isn't 1 or this user isn't the moderator while the button reads ModeratorIs.
            if(( mLoginConnection != null)&&
                    ((mLoginConnection.getModeratorStatus() != 1)
                            || (!main.moderatorInfo.getIsModerator()
                            && main.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.ModeratorIs))){
                moderatorOffStatus();
            }
        if (main != null) {
            // While the NFC login/logout flag is set, the observer, the redraws and the connection
            // checks are all skipped.
            if ((!main.nfcLoginLogoutChk)) {
                main.addObserver(this);
                String selfUser = main.appVariable.mstrNickName;
                if (main.lc != null) {

                    // With a live connection the chat state, adapter and encoder-testing setting
                    // are refreshed. With no connection, or no main.lc, main switches to the login
                    // view through its exit preferences.
                    if ((main.getLcBConnected())) {

                        main.addObserver(this);
                        main.setUIChanged(true);
                        participant_list.refreshDrawableState();
                        participant_list.invalidate();
                        participant_list.forceLayout();

                        boolean chk = main.featureList.contains(new PojoFeature(EFeature.Chat));
                        boolean fileshared = main.featureList.contains(new PojoFeature(EFeature.FileTransfer));

                        switchChatStatus();
                        chatEnabledStatus();

                        updateAdapter();

                        boolean encoderVal =
                                main.chkcurrentActivity.getResources().
                                        getBoolean(R.bool.encoder_testing);
                        CollabUtility.encoderTestingSetting(encoderVal);

                        // The roster preload starts only from the Init state and only while logged
                        // in, so repeated resumes start it once per state reset.
                        if(main.asyncReloadRosterState == MainClass.AsyncReloadRosterState.Init
                                && main.isLoggedIn()) {
                            main.new AsyncPreloadRoster()
                                    .executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                        }

                        main.setUIChanged(true);

                        setResetButtonVisibility();

                        main.setUIChanged(true);

                    } else {
                        main.exitPrefLoginView(getActivity());
                    }
                } else  {
                    main.exitPrefLoginView(getActivity());
                }

                pListAdapter.notifyDataSetChanged();
                main.addObserver(this);
            }
        }
        ((CParticipantListActivity2)getActivity()).showHeader();
        ((CParticipantListActivity2)getActivity()).selectedParticipantBtn();
    }  // onResume

    /**
     * Moderator state is applied only when login, presence and presence status are all present and
     * the moderator button isn't Null. It then takes one of three branches: the user can become
     * moderator, nobody moderates, or someone else moderates.
     */
    public void handleBlankModerator() {

        if ((main.login != null)
                && (main.login.presence != null)) {
            String status = main.login.presence.getStatus();
            Log.d(Tag,"ModeratorInFO2"+main.moderatorInfo+"ModeratorInFO4"+main.moderatorInfo.getModeratorButton()+"ModeratorInFO5"+main.moderatorInfo.getCurrentModerator()+"ModeratorInFO6"+main.moderatorInfo.getIsModerator());

            if ((status != null)&&(main.moderatorInfo.getModeratorButton() != MainClass.EModeratorButton.Null)) {
                    if (main.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                        // When the user can become moderator, the current moderator is cleared and
                        // code 2027 is posted, which has no case and so only flags the UI. Chat is
                        // turned on if it was off, and the participant list is shown with both
                        // mirroring controls hidden.
                        main.moderatorInfo.setCurrentModerator("");
                        String moderatorButton = main.moderatorInfo.getModeratorButton().toString();
                        messageHandler.sendEmptyMessage(2027);
                        moderatorOnStatus();
                        setResetButtonVisibility();

                        if (!main.isChatEnabled) {
                            main.enableChat();
                        }

                        setParticipantListVisible();
                        mirroringText.setVisibility(View.GONE);
                        mirroringBtn.setVisibility(View.GONE);


                    } else if (main.moderatorInfo.getCurrentModerator().equals("")) {
                        // With no current moderator, the recording, streaming and Wi-Fi broadcast
                        // states are fetched and pushed to observers, and the mirroring list is
                        // requested.
                        moderatorOffStatus();
                        setResetButtonVisibility();
                        setRecordingButton();
                        main.getStatusOfStreamAndRecording();
                        main.getStatusOfWIFIBroadCast();
                        setStreamRecording();
                        main.sendCommandForMirriorList();
                    } else{

                        String matrixPrsenter2;
                        String strModeratorBtn2 = main.moderatorInfo.getModeratorButton().toString();
                        String currentModerator = main.moderatorInfo.getCurrentModerator().toString();
                        String str2 = currentModerator + "  " + strModeratorBtn2;
                        moderatorOffStatus();

                        DisplayMetrics metrics = new DisplayMetrics ();
                        activity.getWindowManager ().getDefaultDisplay ().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        double densityDpi = metrics.densityDpi;
                        // The diagonal in inches is the square root of (width/dpi)² +
                        // (height/dpi)². The division is done in double because densityDpi is a
                        // double. For example, 1080×1920 at 480 dpi gives 2.25 and 4.0, and
                        // sqrt(5.0625 + 16) is about 4.59, so value is 4.
                        double screenAdd = Math.pow(width / densityDpi, 2) + Math.pow(height / densityDpi, 2);
                        double screenInches = Math.sqrt(screenAdd);
                        Log.d("Tag", "Screen Size Inches " + screenInches);
                        int value = (int) screenInches;

                        // Short screen: long moderator names get shortened.
                        if(value < 5){
                        // On a screen under 5 inches, when the moderator name plus button text
                        // exceeds 20 characters, a name longer than 6 characters is cut to its
                        // first 6 plus "...". For example, "moderator1" becomes "modera...".
                        if (str2.length() > 20) {
                            String nameText = main.moderatorInfo.getCurrentModerator().toString();
                            if (nameText.length() > 6) {
                                matrixPrsenter2 = nameText.substring(0, 6) + "...";
                            }
                            strModeratorBtn2 = main.moderatorInfo.getModeratorButton().toString();
                        }


                    }
                        // When another user is moderator, the recording and stream states are
                        // refreshed after the screen check as well.
                        main.getStatusOfStreamAndRecording();
                        main.getStatusOfWIFIBroadCast();
                        setRecordingButton();
                        setStreamRecording();
                        setResetButtonVisibility();
                        moderatorOffStatus();
                }
            }
        }

       main.setUIChanged(true);
    }

    public void setModertorCase() {
        // Acts only when p3FinalStatus is "3". BecomeModerator sends presence type 4.
        // LeaveModeration turns chat back on if it was off, sends presence type 9 and turns DND
        // off when this user is its moderator.
        if (main.p3FinalStatus.equals("3")) {
            switch (main.moderatorInfo.getModeratorButton()) {
                case BecomeModerator:
                    main.updateXMPPTypePresence(4);
                    break;
                case LeaveModeration:
                    if (!main.isChatEnabled) {
                        main.enableChat();
                    }
                    main.updateXMPPTypePresence(9);
                    if(main.isDNDEnabled) {
                        if (main.isDNDModerator()) {
                            main.disableDND();
                        }
                    }
                    break;
                case ModeratorIs:
                    moderatorOffStatus();
                    break;
            }
        }
    }

    public void setRecordingButton() {

        String status;
        if ((main.login != null)
                && (main.login.presence != null)) {

            // A null presence status is treated as "", so the contains test can't fail on it.
            if (main.login.presence.getStatus() != null) {
                status = main.login.presence.getStatus();
            } else {
                status = "";
            }

            // On a Linux gateway nothing is broadcast. On any other gateway, recording is enabled
            // when p3FinalStatus is "4" or the status contains "4", and disabled otherwise.
            if (main.gatewayOperatingSystem != MainClass.OSType.Linux) {
                if ((main.p3FinalStatus.equals("4")) || (status.contains("4"))) {
                    main.notifyObserver("RECORDINGFEATUREENABLE");
                } else {
                    main.notifyObserver("RECORDINGFEATUREDISALBE");
                }
            }
        }
    }

    public void setStreamRecording() {
        String status;
        if ((main.login != null)
                && (main.login.presence != null)) {
            status = main.login.presence.getStatus();

            // Unlike setRecordingButton, this sends nothing at all when the status is null, and it
            // applies to every gateway OS.
            if (status != null) {
                if ((main.p3FinalStatus.equals("4")) || (status.contains("4"))) {
                    main.notifyObserver("STREAMRECORDINGENABLE");
                } else {
                    main.notifyObserver("STREAMRECORDINGDISABLE");
                }
            }
        }
    }

        /*
        * Method to check status.
        * */
    public void setResetButtonVisibility() {
        String status = null;
        main = MainClass.getMainObj();
        if ((main.login != null)
                && (main.login.presence != null)) {

            status = main.login.presence.getStatus();

            if (status != null) {

                LoginConnection mLoginConnection = main.lc;
                // The UI is flagged only for a present status on servers above version 20; this
                // method changes no view itself.
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                    main.setUIChanged(true);
                }
            }
        }

    }



    public void setMirroringBtnVisibility(){
        // This applies the same hide rules as updateMirrorButton(true), but it does not flag the
        // UI afterwards.
        if(main.chkMirroringItemsAvailable) {
            String status = main.login.presence.getStatus();
            LoginConnection loginConnection = main.lc;
            if (Integer.parseInt(loginConnection.srvrServerAppVersion) > 20) {
                if (main.p3FinalStatus.equals("4") || (status.contains("4"))) {
                    mirroringText.setVisibility(View.GONE);
                    mirroringBtn.setVisibility(View.GONE);
                }
            }
        }
        else {
            mirroringText.setVisibility(View.GONE);
            mirroringBtn.setVisibility(View.GONE);
        }
    }

    public void setMirroringVisibility(){
        // The saved flag chooses which list shows, so it survives the view being rebuilt.
        if(main.chkMirroringListVisibility){
            setMirriorListVisible();
        }else{
            setParticipantListVisible();
        }
    }

    /**
     * The label switches to ParticipantList and the toggle to the mirroring-list image. The click
     * handler on the label relies on that text. The saved flag is set false so the next rebuild
     * shows this list.
     */
    public void setParticipantListVisible(){
        setMirroringBtnVisibility();
        participant_list.setVisibility(View.VISIBLE);
        mirroring_List.setVisibility(View.GONE);
        mirroringText.setText(
                CollabUtility.getStringResource(
                        getActivity().getResources(),
                        R.string.ParticipantList));
        mirroringBtn.setBackgroundResource(R.drawable.mirroringlist);
        main.chkMirroringListVisibility = false;
        main.setUIChanged(true);
    }

    /**
     * Here the flag is set true before the views change, and the label and toggle take the
     * opposite text and image to setParticipantListVisible.
     */
    public void setMirriorListVisible(){
        setMirroringBtnVisibility();
        main.chkMirroringListVisibility = true;
        participant_list.setVisibility(View.GONE);
        mirroring_List.setVisibility(View.VISIBLE);
        mirroringText.setText(
                CollabUtility.getStringResource(
                        getActivity().getResources(),
                        R.string.MirroringList));
        mirroringBtn.setBackgroundResource(R.drawable.participantbtn);
        main.setUIChanged(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout adjustment waits for onStart so that the fragment manager can already find the
        // fragment in its container.
        layoutBelow();
    }


    @Override
    public void update(Observable observable, Object data) {

        try{
            if (main.isLogVisible()) {
                Log.d(Tag, "update " + data.toString());
            }
            // Every event string first posts 1001, and the comparisons below then pick at most one
            // more code. Exact matches are tested before the contains checks at the end, so each
            // branch is taken in order.
            messageHandler.sendEmptyMessage(1001);

            // "FullScreen", "FULL" and "NOTFULL" post 1002, while "7|Full Screen", "MEDIAPLAYING"
            // and "PresentStop" post 1003. Neither code has a case in handleMessage, so they only
            // flag the UI.
            if (data.equals("FullScreen")) {
                messageHandler.sendEmptyMessage(1002);
            } else if (data.equals("7|Full Screen")) {
                messageHandler.sendEmptyMessage(1003);
            } else if(data.equals("FULL")) {
                messageHandler.sendEmptyMessage(1002);
            } else if(data.equals("NOTFULL")){
                messageHandler.sendEmptyMessage(1002);
            }else if(data.equals("MEDIAPLAYING")){
                messageHandler.sendEmptyMessage(1003);
            }
            else if (data.equals("Present")) {
                // "Present" sets main.mbDisplayMe here on the caller's thread before posting. The
                // header gateway logic reads that flag.
                main.mbDisplayMe = true;
                messageHandler.sendEmptyMessage(1006);
            } else if (data.equals("PresentStop")) {
                messageHandler.sendEmptyMessage(1003);
            } else if (data.equals("ConditionNine")) {
                messageHandler.sendEmptyMessage(1007);
            }else if (data.equals("LISTUPDATE")) {
                messageHandler.sendEmptyMessage(1000);
            }
            else if (data.equals("PPMODE")) {
                messageHandler.sendEmptyMessage(1004);
            } else if(data.equals("FULLINVISIBLE")){
                messageHandler.sendEmptyMessage(1008);
            } else if (data.equals("PRESENTREQUESTCOME")) {
                messageHandler.sendEmptyMessage(1010);
            }

            else if (data.equals("CHATCNTUPDATE")) {
                // A chat count update redraws the list right away and posts 1000 for a second,
                // login-checked refresh, but only when connected and the admin name is known.
                boolean biSDBConnected = main.getLcBConnected();
                if (biSDBConnected) {
                    String selfUser = main.appVariable.getAdminName(true);
                    if (selfUser != null) {
                        pListAdapter.notifyDataSetChanged();
                        messageHandler.sendEmptyMessage(1000);
                    }

                }

            } else  if(data.equals("ChatStatusButton")){
                messageHandler.sendEmptyMessage(1012);
            }else if(data.equals("ChatStatus")){
                messageHandler.sendEmptyMessage(1013);
            }else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())){
                // DND and exam events post the enum's own value as the message code. Only values
                // that have a case in handleMessage do more than flag the UI.
                messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
            }else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())){
                messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
            }else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())){
                messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
            }else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())){
                messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
            }else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())){
                messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
            }else if(data.equals(MainClass.EExam_EVENT.ExamStarted.getName())){
                messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
            }else if(data.equals(MainClass.EExam_EVENT.ExamStopped.getName())){
                messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
            }else if(data.equals(MainClass.EExam_EVENT.ExamInvalid.getName())){
                messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
            }
            else if(data.equals("LeaveModerator")){
                // "LeaveModerator", "CHATFEATUREAVAILABLE" and "MDRBTNENABLE" post 2023, 2024 and
                // 2027, which have no case, so they only flag the UI.
                messageHandler.sendEmptyMessage(2023);
            }else if(data.equals("CHATFEATUREAVAILABLE")){
                messageHandler.sendEmptyMessage(2024);
            }else if(data.equals("ResetButtonEnable")){
                // The mirroring controls are hidden here on the caller's thread, and then 2025
                // repeats the same test on the handler's thread. If the version text isn't
                // numeric, parseInt throws, the catch below swallows it and 2025 is not posted.
                LoginConnection mLoginConnection = main.lc;
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                    if(main.chkMirroringItemsAvailable) {
                        String status = main.login.presence.getStatus();
                        LoginConnection loginConnection = main.lc;
                        if (Integer.parseInt(loginConnection.srvrServerAppVersion) > 20) {
                            if (main.p3FinalStatus.equals("4") || (status.contains("4"))) {
                                mirroringText.setVisibility(View.GONE);
                                mirroringBtn.setVisibility(View.GONE);
                            }

                        }
                    }
                }
                messageHandler.sendEmptyMessage(2025);
            }else if(data.equals("ResetButtonDisable")){
                LoginConnection mLoginConnection = main.lc;
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                    // On newer servers with no mirroring items, both controls are hidden before
                    // 2026 reapplies setMirroringBtnVisibility.
                    if(!main.chkMirroringItemsAvailable){
                        mirroringText.setVisibility(View.GONE);
                        mirroringBtn.setVisibility(View.GONE);
                    }
                }
                messageHandler.sendEmptyMessage(2026);
            }else if(data.equals("MDRBTNENABLE")){
                messageHandler.sendEmptyMessage(2027);
            }else if(data.equals("MDRBTNDISABLE")){
                messageHandler.sendEmptyMessage(2028);
            }else if(data.equals("SETCASE")){
                messageHandler.sendEmptyMessage(2029);
            }else if(data.equals("GETMODERATORTEXT")){
                messageHandler.sendEmptyMessage(2030);
            }else if(data.equals("MIRRIORINGOPEN")){
                messageHandler.sendEmptyMessage(2031);
            }else if(data.equals("MIRRIORINGCLOSED")){
                messageHandler.sendEmptyMessage(2032);
            }else if(data.equals("OPENVMD")){
                messageHandler.sendEmptyMessage(2033);
            }else if(data.equals("CHATLISTUPDATE")){
                Log.d(Tag,"Login Connection LcBConnected() "+(main.getLcBConnected()));
                messageHandler.sendEmptyMessage(1005);
            }else if(data.equals("CHATLISTUPDATEFORCHAT")){
                // The chat list is redrawn and main fetches the chat count only while connected
                // and the admin name is known.
                if((main.getLcBConnected())){
                    String selfUser = main.appVariable.getAdminName(true);
                    if(selfUser!=null){
                        pListAdapter.notifyDataSetChanged();
                        main.fetchChatCount();
                    }

                }
            }
            else if(data.equals("RECORDINGFEATUREENABLE")){
                // The calling thread is blocked for 500 ms before 2035 is posted, so the refresh
                // comes after the recording state change.
                Thread.sleep(500);
                messageHandler.sendEmptyMessage(2035);
            }else if(data.toString().contains("DNDENABLE|")){
                // An event such as "DNDENABLE|Quiet hours" splits into two parts and stores "Quiet
                // hours" as the banner text. A bare "DNDENABLE|" gives one part, so the stored
                // text is kept.
                String[] chkDNDString = data.toString().split("\\|");
                if(chkDNDString.length > 1) {
                    main.strDndText = chkDNDString[1];
                }
                messageHandler.sendEmptyMessage(2037);
            }else if(data.toString().contains("DNDDISABLE|")){
                // Disabling DND empties the stored text before 2038 hides the banner.
                main.strDndText = "";
                messageHandler.sendEmptyMessage(2038);
            }else if(data.toString().contains("MIRRORINGLISTUPDATE")){
                messageHandler.sendEmptyMessage(2035);
            }


        } catch (Exception ce) {
            // Any exception here is printed and dropped, and the codes already posted stay posted.
            // That includes a null event, which fails at the first equals, and non-numeric version
            // text.
            ce.printStackTrace();
        }
    }

}
