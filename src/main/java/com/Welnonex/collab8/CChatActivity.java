/*
 * Runs a chat screen with a list of chat users, the message list for the selected user, a text box
 * and header buttons for display sharing, features, gateway view and DND. All shared state,
 * including user lists, messages, the selected user and display flags, lives in the MainClass
 * singleton, which onResume fetches again before binding views and adapters over it. The activity
 * registers as an Observer of main. update() maps each incoming string key to a numeric code
 * posted to hRefresh, and that handler changes the views. Sending goes through sendMessage, which
 * checks the receiver's roster presence first. Nearly every path ends with
 * main.setUIChanged(true).
 */
package com.Welnonex.collab8;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.ChatListAdapter;
import com.Adapter.UserListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Handles clicks on the header buttons and the send button itself, and receives main's string
 * events through update() as an Observer.
 */
public class CChatActivity extends BaseActivity implements View.OnClickListener, Observer {

    private final static String Tag = "CChatActivity";
    /**
     * Reassigned from MainClass.getMainObj() on every onResume; almost every method dereferences
     * it, so they rely on onResume having found it non-null.
     */
    MainClass main;

    private ImageButton feature, displayME, helpPic, closePic, participantActivity;

    private ImageButton viewGateway;

    /**
     * Their visibility and pausedisp/resumedisp image track main.mbDisplayMe,
     * main.fullScreenDisplay and main.stopWriteDataPause through the display helpers below.
     */
    private ImageButton fullScreen, pauseScreen;

    private TextView tvDNDModerator;

    /**
     * Its change listener only calls main when isPressed() is true, which is why handler codes
     * 2017 and 2018 press it briefly around performClick.
     */
    private ToggleButton toggleDnd;
    public TextView headerSelectedUser;

    /**
     * Both adapters are built over main's own lists in attachViewResource, so a change to those
     * lists shows only after notifyDataSetChanged.
     */
    UserListAdapter userListAdapter;

    ChatListAdapter chatListAdapter;
    private ListView userList, chatList;
    private EditText textmessage;
    private Button sendMessage;
    /**
     * Set to the connection's user on each successful send and stored as the sender of the local
     * copy.
     */
    public String senderName;
    View parentView;
    /**
     * attachViewResource runs on every successful resume against the same parentView; this flag
     * keeps a second global layout listener from being added each time.
     */
    private boolean layoutListenerAdded;
    /**
     * Created on each connected resume; sendMessage writes every sent message through it.
     */
    Mydb db;

    /**
     * Created in onResume and cancelled, purged and nulled in onPause, so each resume starts with
     * a fresh Timer.
     */
    Timer tmrSendData;
    private TextView tv_Display_Status;

    private TextView tv_gateway_text;

    /**
     * Passed to main's DND status methods, whose argument orders differ:
     * updateNonDNDModertorStatus takes left, center, right, while updateDNDModertorStatus and
     * noDNDFeature take center, right, left.
     */
    private LinearLayout switcherLeft;
    private LinearLayout switcherCenter;
    private LinearLayout switcherRight;

    /**
     * Created with the no-arg Handler constructor while the activity is built, so handleMessage
     * runs on the main looper whatever thread posts to it; update() only posts codes here and
     * leaves the view work to this handler.
     */
    Handler hRefresh = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Full refresh: display state, header name, chat list, then a posted scroll so the
                // selection runs after the list has taken the new count and targets index count -
                // 1.
                case 1000:
                    updateDisplayMe();
                    headerSelectedUser.setText(main.chatSelectedUser);
                    chatListAdapter.notifyDataSetChanged();
                    chatList.post(new Runnable() {
                        public void run() {
                            chatList.setSelection(chatListAdapter.getCount() - 1);
                            chatList.smoothScrollToPosition(chatListAdapter.getCount() - 1);
                        }
                    });
                    break;
                // Header only, for when main.chatSelectedUser changes without new messages.
                case 1001:

                    headerSelectedUser.setText(main.chatSelectedUser);
                    break;
                case 1002:

                    userListAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    updateDisplayMe();
                    break;
                case 1004:
                    fullDisplayButton();
                    break;
                // Display stopped: disconnect, show the stopped UI and hide both display controls.
                case 1005:
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status, CChatActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1006:
                    // The waiting flag is cleared first so later updateDisplayMe and
                    // waitingImageStatus calls take the display-on branch instead of the waiting
                    // branch.
                    main.chkDisplayWaitingStatus = false;
                    main.setDisplayMeOn(displayME, tv_Display_Status,
                            CChatActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                case 1007:
                    // Setting the waiting flag makes updateDisplayMe show the waiting state and
                    // hide both controls until code 1006 clears it.
                    main.chkDisplayWaitingStatus = true;
                    main.setPresentWaiting(displayME, tv_Display_Status,
                            CChatActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1008:
                    stopWriteData();
                    break;
                case 1010:
                    waitingImageStatus();
                    break;
                case 1011:
                    main.updateProcessRequest(CChatActivity.this);
                    break;
                // Like 1000 but leaves the header and display state alone; the UI-changed flag is
                // set again inside the runnable, after the scroll has happened.
                case 1012:
                    chatListAdapter.notifyDataSetChanged();
                    chatList.post(new Runnable() {
                        public void run() {
                            chatList.setSelection(chatListAdapter.getCount() - 1);
                            chatList.smoothScrollToPosition(chatListAdapter.getCount() - 1);
                            main.setUIChanged(true);
                        }
                    });
                    break;
                // DND_EVENT.NonDNDModeratorUpdate
                case 2014: {
                    // The display is stopped before the non-moderator status is applied to the
                    // header widgets.
                    main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                }
                break;

                // DND_EVENT.DNDModeratorUpdate
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                    break;
                // DND_EVENT.UpdateDNDButton
                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;
                // DND_EVENT.SetDNDAdmin
                case 2017: {
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                }
                break;
                // DND_EVENT.UnSetDNDAdmin
                case 2018: {
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                }
                break;


            }
            // Runs after every code, including codes the switch does not list.
            main.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Reapplies the waiting UI only while main is waiting; in any other state it changes nothing.
     */
    public void waitingImageStatus() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, CChatActivity.this);
        }
    }

    /**
     * Picks one of three display states in priority order: waiting beats display-on, which beats
     * stopped. For example, waiting true with mbDisplayMe true still shows the waiting UI and
     * hides both controls. The display-on branch leaves fullScreen alone; fullDisplayButton
     * decides it.
     */
    public void updateDisplayMe() {
        if (main.chkDisplayWaitingStatus) {

            main.setPresentWaiting(displayME, tv_Display_Status, CChatActivity.this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);

        } else if (main.mbDisplayMe) {
            main.setDisplayMeOn(displayME, tv_Display_Status, CChatActivity.this);
            pauseScreen.setVisibility(View.VISIBLE);
        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
            main.setStopDisplayUI(displayME, tv_Display_Status,
                    CChatActivity.this);
        }
    }

    /**
     * fullScreen is visible only when main.mbDisplayMe and main.fullScreenDisplay are both true;
     * every other combination hides it.
     */
    public void fullDisplayButton() {

        if (main.mbDisplayMe) {
            if (main.fullScreenDisplay) {
                fullScreen.setVisibility(View.VISIBLE);
            } else {
                fullScreen.setVisibility(View.INVISIBLE);
            }
        } else {
            fullScreen.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * While displaying, shows the resume icon when output is paused and the pause icon otherwise,
     * without touching visibility; when not displaying it only hides the button.
     */
    public void stopWriteData() {
        if (main.mbDisplayMe) {
            if (!main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
            } else {
                pauseScreen.setImageResource(R.drawable.resumedisp);
            }
        } else

        {
            pauseScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only keeps the screen on and sets the layout; views are bound in onResume because they need
     * main's state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cchat);
        setDetecting(true);

    }

    /**
     * Binds all views, builds the adapters over main's shared lists and installs the listeners;
     * selectedUser is the position highlighted in the user list. Listeners are set again on every
     * call, replacing the previous ones.
     */
    private void attachViewResource(int selectedUser) {

        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        feature = (ImageButton) findViewById(R.id.featurepic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);
        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);

        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);

        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);


        userListAdapter = new UserListAdapter(this, main.listOfChatUser, main.listOfChatCount);
        chatListAdapter = new ChatListAdapter(this, main.senderMessage);

        userList = (ListView) findViewById(R.id.user_list);
        chatList = (ListView) findViewById(R.id.chat_list);
        // Keeps the chat list scrolled to the bottom whenever its data changes.
        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        headerSelectedUser = (TextView) findViewById(R.id.txt_chat_selected_user_hdr);
        sendMessage = (Button) findViewById(R.id.send);
        textmessage = (EditText) findViewById(R.id.textSend);
        parentView = findViewById(R.id.chatactivityparent);

        if (!layoutListenerAdded) {
        parentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        main.setUIChanged(true);
                    }
                });
            layoutListenerAdded = true;
        }

        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);
        viewGateway.setOnClickListener(this);

        // Only user-initiated presses toggle DND on the server
        toggleDnd.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // When the DND feature is off, the toggle still moves but nothing reaches
                        // main.
                        if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
                            if (isChecked)
                                main.enableDnd();
                            else
                                main.disableDND();

                        }
                    }
                }
        );


        sendMessage.setOnClickListener(this);

        headerSelectedUser.setText(main.chatSelectedUser);
        userListAdapter.setSelectedPosition(selectedUser);
        userList.setAdapter(userListAdapter);
        chatList.setAdapter(chatListAdapter);

        // Applies the same gate as the send button: non-blank text, a Chat entry in featureList
        // (matched through PojoFeature.equals), not blocked for DND, and chat enabled. Returning
        // false leaves the action unconsumed, so default editor handling still runs. If sending
        // throws, the text stays in the box because clearing happens only after a successful send.
        textmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (!textmessage.getText().toString().trim().equals("")) {
                    if (main.featureList.contains(new PojoFeature(EFeature.Chat))) {
                        if (!main.blockedForDND() && main.isChatEnabled) {
                            try {
                                sendMessage();
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Only flags the UI as changed; views and adapters are not rebound here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.v(Tag, "onConfigurationChanged");
        main.setUIChanged(true);
    }

    /**
     * Rebuilds everything from main on each resume. Views are bound only when main exists,
     * nfcLoginLogoutChk is false, the connection check passes and an admin name is present;
     * otherwise the method returns early or leaves through exitPrefLoginView.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(Tag, "onResume");
        int selectedUser;
        main = MainClass.getMainObj();
        setDetecting(true);

        // An early return leaves views unbound and the observer unregistered for this resume.
        if (main == null || main.nfcLoginLogoutChk) {
            return;
        }
        if (main.lc != null && main.getLcBConnected()) {

            selectedUser = main.chatSelectedPosition;
            main.currentContext = CChatActivity.this;
            main.chkcurrentActivity = CChatActivity.this;
            main.registerPacketListener();
            tmrSendData = new Timer();
            db = new Mydb(CChatActivity.this);

            String fullSenderName = main.chatSelectedUser + "@" + main.appVariable.mstrLocationIp;
            if (main.appVariable.getAdminName(true) != null) {
                String userName = main.login.connection.getUser();

                // History and counts are loaded into main's lists before attachViewResource builds
                // adapters over them.
                main.getChatUpdateMessage(CChatActivity.this, fullSenderName, userName);

                main.fetchChatCount();
                attachViewResource(selectedUser);
                // Registered only after views exist, because handler codes triggered by update()
                // touch those views.
                main.addObserver(this);

                // Brings the display controls in line with main's flags, since events that arrived
                // while paused were missed after onPause removed the observer.
                updateDisplayMe();
                fullDisplayButton();
                stopWriteData();
                waitingImageStatus();
                main.setUIChanged(true);

                // Posted so the jump to the last message happens after the list has laid out the
                // adapter's rows.
                chatList.post(new Runnable() {
                    public void run() {
                        chatList.setSelection(chatListAdapter.getCount() - 1);
                        chatList.smoothScrollToPosition(chatListAdapter.getCount() - 1);
                    }
                });

                // Every scroll callback from either list flags the UI as changed.
                chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        main.setUIChanged(true);
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        main.setUIChanged(true);
                    }
                });

                userList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        main.setUIChanged(true);
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        main.setUIChanged(true);
                    }
                });

                // NONPRESENTATION and PRESENTATION_ADMIN users get the moderator or non-moderator
                // status depending on isDNDModerator(); PRESENTATION_USER always gets the
                // non-moderator status. Any other user type gets no status update, but
                // updateDNDButton still runs.
                if (main.isDNDFeatureEnabled) {

                    switch (main.appVariable.userType) {
                        case NONPRESENTATION: {
                            if (main.isDNDModerator())
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                            else
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            break;

                        }
                        case PRESENTATION_ADMIN: {
                            if (main.isDNDModerator())
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                            else
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);

                            break;
                        }
                        case PRESENTATION_USER: {
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            break;

                        }

                    }

                    main.updateDNDButton(switcherRight, toggleDnd);

                } else {
                    main.noDNDFeature(tvDNDModerator,tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                }
                main.setUIChanged(true);
            }

        } else {
            main.exitPrefLoginView(this);
        }
    }

    /**
     * Removing the observer stops update() from posting to hRefresh while the activity is in the
     * background; the timer is cancelled, purged and nulled so onResume can create a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v(Tag, "onPause");
        main.deleteObserver(this);
        if (tmrSendData != null) {
            tmrSendData.cancel();
            tmrSendData.purge();
            tmrSendData = null;
        }
    }

    /**
     * super is not called, so Back does not finish this activity; it hands navigation to
     * main.setParticipantView instead.
     */
    @Override
    public void onBackPressed() {
        main.setParticipantView(CChatActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(Tag, "onDestroy");
        // Also done in onPause; Observable.deleteObserver ignores an observer that is not
        // registered, so calling it twice is harmless.
        main.deleteObserver(this);
    }

    /**
     * Can be called off the main thread, so the work goes through runOnUiThread. The null check
     * skips it before attachViewResource has run, and the connection/admin check matches the one
     * in update().
     */
    public void chatListUpdate() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (chatListAdapter != null) {
                    if (main.getLcBConnected() && main.appVariable.getAdminName(true) != null) {
                        chatListAdapter.notifyDataSetChanged();
                        chatList.setSelection(chatListAdapter.getCount() - 1);
                        chatList.smoothScrollToPosition(chatListAdapter
                                .getCount() - 1);
                        main.setUIChanged(true);

                    }
                }
            }
        });
    }

    /**
     * Sends only when the roster reports the receiver as available. A successful send appends a
     * local copy to main.senderMessage so the adapter shows it at once, clears and hides the
     * input, stores the message in db and queues refreshes. Otherwise the receiver is dropped and
     * a toast is shown.
     */
    public void sendMessage() throws SmackException.NotConnectedException {
        String to = main.chatSelectedUser.toString();
        String receiverName = to + "@" + main.appVariable.mstrLocationIp;
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(receiverName,
                org.jivesoftware.smack.packet.Message.Type.chat);
        String message = textmessage.getText().toString();
        msg.setBody(message);

        // Smack's Roster returns an unavailable Presence for an address with no roster entry, so
        // unknown receivers take the offline branch.
        Presence recieverPresence = main.login.getRoster().getPresence(receiverName);
        if (recieverPresence.getType() == Presence.Type.available) {

            Log.i(Tag, "Chat sent>>" + msg.toXML().toString());
            main.login.sendMessage(msg);
            senderName = main.login.connection.getUser().toString();
            PojoGetChatData pojo = new PojoGetChatData();
            pojo.setMessage(message);
            pojo.setMeFrom(senderName);
            main.senderMessage.add(pojo);

            textmessage.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textmessage.getWindowToken(), 0);
            db.addUserData(
                    new PojoGetChatData(main.getCurrentDate(), main.getCurrentTime(), senderName, receiverName, message,
                            "0"));
            // Queued in order: user list (1002), header (1001), then chat list with scroll to
            // bottom (1000).
            hRefresh.sendEmptyMessage(1002);
            hRefresh.sendEmptyMessage(1001);
            hRefresh.sendEmptyMessage(1000);
        } else {
            // Receiver went offline: drop them from the chat list and notify the user
            main.listOfChatUser.remove(to);
            // The whole message list is cleared, and selection moves to the first remaining user.
            // If none remain, chatSelectedUser still names the removed user.
            main.senderMessage.clear();
            if (main.listOfChatUser.size() > 0) {
                main.chatSelectedUser = main.listOfChatUser.get(0);
            }

            String chatUser = CollabUtility.getStringResource(getResources(), R.string.CHAT_USER);
            String offLine = CollabUtility.getStringResource(getResources(), R.string.CHAT_OFFLINE);
            // The toast text is the CHAT_USER string, the quoted name, then the CHAT_OFFLINE
            // string; for "bob" the middle part is "bob" in double quotes.
            CollabUtility.showToastLong(CChatActivity.this, chatUser + "\"" + to + "\"" + offLine);


            hRefresh.sendEmptyMessage(1002);
            hRefresh.sendEmptyMessage(1001);
            hRefresh.sendEmptyMessage(1000);
        }
        main.setUIChanged(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same gate as the editor action; UI is flagged as changed even when nothing is sent.
        if (id == R.id.send) {
            if (!textmessage.getText().toString().trim().equals("")) {
                if (main.featureList.contains(new PojoFeature(EFeature.Chat))) {
                    if (!main.blockedForDND() && main.isChatEnabled) {
                        try {
                            sendMessage();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            main.setUIChanged(true);

        } else if (id == R.id.headerparticipantpic) {
            main.setParticipantView(CChatActivity.this);

        } else if (id == R.id.featurepic) {
            if (!main.blockedForDND()) {
                main.setFeatureView(CChatActivity.this);
            }

        } else if (id == R.id.displaypic) {
            if (main.mbDisplayMe) {
                if (main.chkDisplayWaitingStatus) {
                    main.setPresentWaiting(displayME, tv_Display_Status,CChatActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.pauseDisplay();
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;

                } else {
                    main.mbDisplayMe = false;
                    main.disconnectDisplayME();
                    // Queued codes run after this click returns, so 1004 sees mbDisplayMe already
                    // false and hides fullScreen, and 1005 runs its disconnect and stopped-UI
                    // steps then.
                    if (main.stopWriteDataPause) {
                        hRefresh.sendEmptyMessage(1004);
                        hRefresh.sendEmptyMessage(1005);
                        main.stopWriteDataPause = false;
                        pauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.setStopDisplayUI(displayME, tv_Display_Status, CChatActivity.this);
                }
            } else {
                main.mbDisplayMe = true;
                main.displayME();
                main.stopWriteDataPause = false;
            }
            main.setUIChanged(true);
        } else if (id == R.id.fullScreenImage) {
            // A paused display is resumed and its icon reset before full screen is requested.
            if (main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
                main.resumeDisplay();
                main.stopWriteDataPause = false;

            }
            main.fullScreenMessage();
            main.setUIChanged(true);
        } else if (id == R.id.pauseScreenImage) {
            main.pauseDisplayUI(pauseScreen);
            main.setUIChanged(true);
        } else if (id == R.id.closepic) {
            // finish() only schedules the close, so the exit prefs and login view calls after it
            // still run.
            main.logout(CChatActivity.this);
            finish();
            main.setExitPrefs(this, MainClass.ExitModeShutDown);
            main.setLoginView(CChatActivity.this);
        } else if (id == R.id.helppic) {
            main.showHelpActivity();

        } else if (id == R.id.hdrviewGateway) {
            // Acts only when the gateway is Windows; for other systems the click does nothing. A
            // display with isStopWriteData() true, or media playing, blocks the gateway view with
            // a toast.
            if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
                if (main.mbDisplayMe && main.isStopWriteData()) {
                    CollabUtility.showToastLong(this,
                            CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
                } else if (main.mediaController.multIsPlaying) {

                    CollabUtility.showToastLong(this,
                            CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));

                } else {
                    main.pdfOpenSelectedStatus = true;
                    main.setViewMainActivity(this);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void update(Observable observable, Object data) {
        // Maps string keys to handler codes; several keys share a code: "FullScreen", "NOTFULL"
        // and "FULL" post 1004, while "7|Full Screen", "MEDIAPLAYING" and "PresentStop" post 1005.
        if (data.equals("UpdateMessage")) {
            hRefresh.sendEmptyMessage(1000);
        } else if (data.equals("UpdateHeaderName")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (data.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("NOTFULL")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("FULL")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("7|Full Screen")) {
            hRefresh.sendEmptyMessage(1005);
        } else if (data.equals("MEDIAPLAYING")) {
            hRefresh.sendEmptyMessage(1005);
        } else if (data.equals("Present")) {
            // The flag is set here, before 1006 is handled, so updateDisplayMe calls in between
            // already see display on.
            main.mbDisplayMe = true;
            hRefresh.sendEmptyMessage(1006);
        } else if (data.equals("PresentStop")) {
            hRefresh.sendEmptyMessage(1005);
        } else if (data.equals("ConditionNine")) {
            hRefresh.sendEmptyMessage(1007);
        } else if (data.equals("WAITINGIMAGEDISPLAY")) {
            hRefresh.sendEmptyMessage(1010);
        } else if (data.equals("PRESENTREQUESTCOME")) {
            hRefresh.sendEmptyMessage(1011);
        } else if (data.equals("CHATLISTUPDATE")) {
            Log.v(Tag, "Login Connection LcBConnected() " + main.getLcBConnected());
            if (main.getLcBConnected() && main.appVariable.getAdminName(true) != null) {
                // The adapter is updated on the UI thread through the handler, ahead of the
                // refreshes below. indexOf gives -1 when the selected user is no longer listed.
                hRefresh.post(new Runnable() {
                    public void run() {
                        userListAdapter.setSelectedPosition(main.listOfChatUser.indexOf(main.chatSelectedUser));
                    }
                });
                hRefresh.sendEmptyMessage(1002);
                hRefresh.sendEmptyMessage(1000);
            }
        } else if (data.equals("CHATLISTUPDATEFORCHAT")) {
            // Uses 1012, which refreshes the chat list without touching the header or display
            // state.
            if (main.getLcBConnected() && main.appVariable.getAdminName(true) != null) {
                hRefresh.sendEmptyMessage(1002);
                hRefresh.sendEmptyMessage(1012);
            }

        }
        else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())){
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())){
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())){
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())){
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        // Runs for every event, including unmatched keys. For "Present", the queue becomes 1006,
        // 1003, 1002; 1006 clears the waiting flag, so 1003's updateDisplayMe takes the display-on
        // branch.
        hRefresh.sendEmptyMessage(1003);
        hRefresh.sendEmptyMessage(1002);
        // With no chat users left, chat is marked off and the screen moves to the participant
        // view; otherwise the chat list is refreshed on the UI thread.
        if (main.listOfChatUser.size() <= 0) {
            main.chatStatus = false;
            main.setParticipantView(CChatActivity.this);

        } else {

            chatListUpdate();
        }
    }

}
