/*
 * Runs the chat screen of a collaboration session: the user picks a recipient (one participant or
 * "Everyone") from a popup list, sends Smack chat messages, and starts file transfers. Most state
 * lives in the MainClass singleton, including the participant map ListOfParticipants, the shared
 * message list senderMessage and the isChatEnabled flag, so this fragment mostly reads and updates
 * that object. The fragment registers as an Observer of mainClass in onResume and removes itself
 * in onPause and onDestroy. update() turns each string event into a message code on uiHandler, and
 * handleMessage then refreshes the adapters, the header or the enabled state of the controls.
 * onCreateView must run before onResume and the send paths, because they use the views, adapters
 * and popup it builds, while chatDb only exists once onResume has run.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Adapter.ChatListAdapter;
import com.Adapter.UserListSpinnerAdapter;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.database.Mydb;
import com.javainterfaceClasses.IReplyChatStatus;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

/**
 * IReplyChatStatus supplies setUserSelectedName, which overwrites the recipient field, and this
 * fragment is passed to ChatListAdapter as its third argument. As an Observer it receives string
 * events from mainClass through update().
 */
public class CChatFragment extends Fragment implements View.OnClickListener,
        IReplyChatStatus, Observer {
    private ListView userList;
    /**
     * Message input; its trimmed text is the body sent, and its content also decides which send
     * icon is shown.
     */
    private EditText textmessage;
    private ListView chatList;
    private ImageButton sendMessage;
    private ImageButton fileTransfer;

    private ImageView iv_disable_ui;

    public String senderName;

    private String senderUserName = "";

    /**
     * Created in onResume; both send paths write rows to it, so they depend on onResume having run
     * first.
     */
    Mydb chatDb;
    private Button backBtn;
    private ImageView ivBackArrow;
    public TextView headerSelectedUser;
    public TextView txtchatusername;
    public TextView txtChatStatus;
    private Switch chatSwitcher;
    /**
     * Holds the chosen recipient, either "Everyone" or a key of ListOfParticipants; onClick and
     * sendFile read it to pick the send or file-transfer path.
     */
    private EditText chat_edit_list;
    /**
     * Built in onCreateView around a ListView backed by userSpinnerAdapter; after each layout pass
     * its width is reset to the width of chat_edit_list.
     */
    PopupWindow userListPopup;

    UserListSpinnerAdapter userSpinnerAdapter;
    ChatListAdapter chatAdapter;
    private CXmppFileTransferManager xmppFileManager;
    View chatParentView;
    MainClass mainClass;

    private static final String Tag = "CChatActivity";

    Timer timer;

    /**
     * Items in the popup are looked up by position in this list, so it has to match exactly what
     * was last passed to userSpinnerAdapter.addItem.
     */
    ArrayList<String> displayUserNames = new ArrayList<String>();

    // UI updates posted from the observer callbacks and the send paths.
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case here still reach the setUIChanged call after the switch.
            switch (msg.what) {

                case 1000: // new message
                    chatAdapter.notifyDataSetChanged();
                    break;

                case 1001: // chat header
                    // Builds the header from the chatting_with string resource and
                    // mainClass.chatSelectedDisplayUser.
                    headerSelectedUser.setText(getActivity().getResources().getString(R.string.chatting_with) + " " + mainClass.chatSelectedDisplayUser);
                    break;

                case 1008: // participant list changed
                    // Copies the keys so they can be indexed; the order follows the map's key
                    // iteration, and get(0) below assumes at least one key.
                    ArrayList<String> participants = new ArrayList<String>();
                    participants.addAll(mainClass.ListOfParticipants.keySet());
                    // With one participant left, if that participant is viaadmin, chat is closed:
                    // chatStatus is cleared, the popup is dismissed, and 1013 returns to the
                    // feature view.
                    if (mainClass.ListOfParticipants.size() <= 1) {
                        if(participants.get(0).equalsIgnoreCase("viaadmin")) {
                            mainClass.chatStatus = false;
                            userListPopup.dismiss();
                            // Posting 1013 instead of switching views directly lets the view
                            // change run on a later loop pass, after this message has finished.
                            uiHandler.sendEmptyMessage(1013);
                        }
                    } else {
                        // With two or more participants, the picker list is rebuilt and both
                        // adapters are refreshed.
                        fillUserChatList(participants);
                        updateUserListAdapter();
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;

                // Both codes only refresh the chat list: 1012 comes from CHATLISTUPDATEFORCHAT and
                // 1014 from LISTUPDATE.
                case 1012:
                case 1014:
                    chatAdapter.notifyDataSetChanged();
                    break;

                case 1013: // back to the feature view
                    mainClass.setFeatureFragmentView(getActivity());
                    break;

                case 1015:
                    setReadMorePosition();
                    break;

                // Posted by update() on the ChatStatus event; the controls then follow the shared
                // isChatEnabled flag.
                case 1016: // chat enabled / disabled
                    if (mainClass.isChatEnabled) {
                        enableChatUI();
                    } else {
                        chatUIBlock();
                    }
                    break;

            }

            // Every code, handled or not, marks the UI as changed on mainClass.
            mainClass.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the overlay image and disables the recipient field, the input and the send and file
     * buttons. Unchecking the switch fires its listener, which calls mainClass.disableChat(), but
     * only when the switch was checked before.
     */
    private void chatUIBlock() {
        iv_disable_ui.setVisibility(View.VISIBLE);
        txtChatStatus.setText(R.string.chat_disabled);
        chat_edit_list.setEnabled(false);
        sendMessage.setClickable(false);
        textmessage.setClickable(false);
        textmessage.setEnabled(false);
        fileTransfer.setClickable(false);
        chatSwitcher.setChecked(false);
    }

    /**
     * Mirror of chatUIBlock: hides the overlay and re-enables the controls. Checking the switch
     * calls mainClass.enableChat() through its listener, but only if it was unchecked.
     */
    private void enableChatUI() {

        iv_disable_ui.setVisibility(View.GONE);
        txtChatStatus.setText(R.string.Chat_Enabled);
        chat_edit_list.setEnabled(true);
        sendMessage.setClickable(true);
        textmessage.setClickable(true);
        textmessage.setEnabled(true);
        fileTransfer.setClickable(true);
        chatSwitcher.setChecked(true);
    }

    /**
     * Resets the recipient field when its text is no longer a participant key, then rebuilds the
     * picker list. Example: keys [viaadmin, alice, bob] give displayUserNames [Everyone, alice,
     * bob], because "Everyone" is added first, the keys are appended, and viaadmin is taken out.
     */
    private void fillUserChatList(final ArrayList<String> participants) {

        int nUsers = participants.size();

        // "Everyone" is not a key, so this check also passes while the field shows "Everyone", and
        // the field is then reset by the rules below.
        if (!participants.contains(chat_edit_list.getText().toString())) {
            //for Everyone disabled case

            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the admin is hidden (status 1), the field shows viaadmin only if it is
                    // the first key and other participants exist; otherwise it shows "Everyone".
                    // When the admin is shown, the field takes the first key. This runs through
                    // runOnUiThread, so mainClass.currentContext must be an Activity.
                    if (mainClass.lc.getHideAdminStatus() == 1) {
                        if (participants.get(0).equalsIgnoreCase("viaadmin") && participants.size() > 1) {
                            chat_edit_list.setText(participants.get(0));

                        } else {
                            chat_edit_list.setText("Everyone");
                        }
                    } else {
                        chat_edit_list.setText(participants.get(0));
                    }
                }

            });
        }
        displayUserNames = new ArrayList<String>();
        displayUserNames.remove(mainClass.ListOfParticipants.keySet());
        displayUserNames.removeAll(mainClass.ListOfParticipants.keySet());
        if (displayUserNames.contains("Everyone")) ;
        else {
            displayUserNames.add("Everyone");
        }
        displayUserNames.addAll(mainClass.ListOfParticipants.keySet());
        userSpinnerAdapter.clearList();
        // contains uses equals, so the new String instance matches an equal entry; remove drops
        // the first match, and because keys are unique there is at most one.
        if (displayUserNames.contains(new String("viaadmin"))) {
            displayUserNames.remove("viaadmin");
        }
        // clearList runs first, so after this call the adapter holds exactly displayUserNames,
        // keeping positions in step with onItemClick.
        userSpinnerAdapter.addItem(displayUserNames);


    }

    /**
     * Casts the host to CParticipantListActivity2, so this fragment only works inside that
     * activity; any other host throws ClassCastException.
     */
    private void layoutBelow() {
        @SuppressWarnings("unused")
        Fragment currentFragment = this.getFragmentManager().findFragmentById(R.id.container);
        ((CParticipantListActivity2) this.getActivity()).setLayoutBelowForVMD();
    }

    /**
     * Picks the target JID and the file-chooser mode for a transfer; nothing happens while
     * mainClass.blockedForDNDForPlist() is true.
     */
    private void sendFile(PojoGetParticipantListUser plistUser) {
        if (!mainClass.blockedForDNDForPlist()) {
            xmppFileManager.strNameWithJabberID = "";
            // The transfer manager starts out aimed at the selected participant; the branches
            // below may point it at the admin JID instead.
            xmppFileManager.strNameWithJabberID = plistUser.getJabberID();

            new StringBuilder().append("Filetransfer Reciever Jabberid :").append(xmppFileManager.strNameWithJabberID);
            String strBareName = mainClass.login.getBareUsername(xmppFileManager.strNameWithJabberID);
            // For "Everyone", the transfer is aimed at the admin JID, and the chooser opens in
            // TOALL mode only when the Cloud feature exists and that JID is non-empty. The calling
            // thread then blocks for one second.
            if (chat_edit_list.getText().toString().trim().equalsIgnoreCase("everyone")) {
                mainClass.cloudFilesVisibilityCheck = false;
                mainClass.getXMPPTransferManager().strNameWithJabberID = mainClass.getAdminJabberID();
                String strAdminJabberId = mainClass.getXMPPTransferManager().strNameWithJabberID;
                if (mainClass.featureList.contains(new PojoFeature(EFeature.Cloud)) && strAdminJabberId != null && !"".equals(strAdminJabberId)) {
                    mainClass.getXMPPTransferManager().strNameWithJabberID = strAdminJabberId;
                    mainClass.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_TOALL);
                    try {
                        Thread.sleep(1000);
                    } catch (
                            InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The resource is the text after the last '/'; for example "alice@host/res1" gives
                // "res1". A JID with no '/', or with '/' at index 0, skips the transfer.
                if (null != plistUser.getJabberID() && plistUser.getJabberID().lastIndexOf("/") > 0) {
                    String resourceID = plistUser.getJabberID();
                    resourceID = resourceID.substring(resourceID.lastIndexOf("/") + 1);
                    // The resource value decides the target: a null or empty value ends the method
                    // with no chooser and no message.
                    String strResVal = mainClass.getStrResVal(resourceID);
                    if (strResVal != null && strResVal.length() > 0) {
                        // The transfer is allowed when the server app version is 22 or higher, or
                        // when the value is at most 20 characters. parseInt throws if the stored
                        // version is not an integer.
                        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) >= 22 || strResVal.length() <= 20) {
                            // "chrome" sends to the admin, "touchpad" shows the guest-mode toast
                            // and stops, and any other value opens the one-to-one chooser.
                            if (strResVal.equals("chrome")) {
                                mainClass.getXMPPTransferManager().strNameWithJabberID = mainClass.getAdminJabberID();
                                mainClass.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN);

                            } else if (strResVal.equalsIgnoreCase("touchpad")) {
                                CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.PARTICIPANT_THIS_USER_IS_IN_GUEST_MODE_FILE_TRANSFER_CAN_NOT_START_WITH_THIS_USER));
                                return;
                            } else {
                                mainClass.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE);
                            }
                        } else {
                            // Shown when both the version and the length checks fail.
                            mainClass.toastLong(CollabUtility.getResourceString(mainClass.currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
                        }
                    }
                }
            }
        }
    }

    // Scrolls back to the expanded item, keeping the current top offset.
    private void setReadMorePosition() {
        chatList.getFirstVisiblePosition();
        View firstChild = chatList.getChildAt(0);
        // Keeps the first row's pixel offset; for example, a child top of 12 with a padding of 4
        // gives 8, and an empty list gives 0. The list then jumps to expandedPos and scrolls
        // smoothly to it.
        int topOffset = (firstChild == null) ? 0 : (firstChild.getTop() - chatList.getPaddingTop());
        chatList.setSelectionFromTop(mainClass.expandedPos, topOffset);
        chatList.smoothScrollToPosition(mainClass.expandedPos);
    }

    /**
     * Notifies on the current thread and then again on the UI thread through currentContext, so
     * the refresh also reaches the UI thread when this is called from another thread.
     */
    private void updateUserListAdapter() {
        userSpinnerAdapter.notifyDataSetChanged();
        ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userSpinnerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Public and null-guarded, since the adapter only exists after onCreateView.
     */
    public void chatListUpdate() {
        if (chatAdapter != null)
            chatAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the popup and then rebuilds the picker list on both open and close. The order here
     * differs from fillUserChatList: keys come first and "Everyone" is appended, so keys
     * [viaadmin, alice] give [alice, Everyone].
     */
    private void showDialog() {
        if (userListPopup.isShowing()) {
            userListPopup.dismiss();
        } else {
            int textHeight = textmessage.getHeight();
            int spinnerHeight = chat_edit_list.getHeight();
            // Anchors the popup under the recipient field, offset 5 pixels down.
            userListPopup.showAsDropDown(chat_edit_list, 0, 5);
        }

        displayUserNames = new ArrayList<String>();
        displayUserNames.remove(mainClass.ListOfParticipants.keySet());
        displayUserNames.removeAll(mainClass.ListOfParticipants.keySet());

        displayUserNames.addAll(mainClass.ListOfParticipants.keySet());

        if (displayUserNames.contains("Everyone")) ;
        else {
            displayUserNames.add("Everyone");
        }
        userSpinnerAdapter.clearList();
        if (displayUserNames.contains(new String("viaadmin"))) {
            displayUserNames.remove("viaadmin");
        }
        userSpinnerAdapter.addItem(displayUserNames);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.send) {
            // A send needs non-blank text, the Chat feature in featureItems and no DND block. It
            // also needs isChatEnabled; if any of these fails, only setUIChanged runs.
            if (!textmessage.getText().toString().trim().equals("")
                    && mainClass.featureItems.contains(new PojoFeature(EFeature.Chat)) && !mainClass.blockedForDND()) {
                if (mainClass.isChatEnabled) {
                    try {
                        sendMessage.setImageResource(R.drawable.ic_new_chat_send);
                        String strUserName = chat_edit_list.getText().toString().trim();
                        // The broadcast stores a single local entry addressed to "Everyone" in
                        // senderMessage and in the database, then sends a separate message to
                        // every participant key. Each of those calls overwrites chatSelectedUser,
                        // so it ends up holding the last key processed.
                        if (strUserName.equalsIgnoreCase("Everyone")) {
                            senderName = mainClass.login.connection.getUser().toString();
                            String messageType = textmessage.getText().toString().trim();
                            PojoGetChatData cht = new PojoGetChatData();
                            cht.setMessage(messageType);
                            cht.setMeFrom(senderName);
                            cht.setMeTo(strUserName);
                            cht.setDate(mainClass.getCurrentDate());
                            cht.setTime(mainClass.getCurrentTime());
                            mainClass.senderMessage.add(cht);
                            chatDb.addUserData(new PojoGetChatData(mainClass.getCurrentDate(),
                                    mainClass.getCurrentTime(), senderName, strUserName,
                                    messageType, "0"));
                            ArrayList<String> listStrings = new ArrayList<>();
                            listStrings.addAll(mainClass.ListOfParticipants.keySet());
                            for (int i = 0; i < listStrings.size(); i++) {
                                // An offline recipient makes sendMessageToEveryOne clear the whole
                                // shared senderMessage list, including the entry added just above.
                                sendMessageToEveryOne(listStrings.get(i), messageType);
                            }
                            textmessage.setText("");
                        } else {
                            // The field's text must be a ListOfParticipants key, because
                            // sendMessage looks the participant up by it.
                            sendMessage(chat_edit_list.getText().toString());
                        }

                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mainClass.setUIChanged(true);
        } else if (id == R.id.fileTransfer) {
            // File transfer needs write storage permission; without it, PermissionsUtil asks for
            // it on mainClass.chkcurrentActivity.
            if (ContextCompat.checkSelfPermission(mainClass.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (mainClass.featureList.size() > 0) {

                    // Any connection type other than "2" continues; type "2" shows the
                    // dual-network toast instead.
                    if (mainClass.appVariable.strChkConnectionType.equals("") || !mainClass.appVariable.strChkConnectionType.equals("2")) {

                        String userName = chat_edit_list.getText().toString().trim();

                        // For "Everyone", the chooser opens in TOALL mode aimed at the admin JID,
                        // but only if the Cloud feature exists and that JID is non-empty;
                        // otherwise the method returns.
                        if (userName.equalsIgnoreCase("everyone")) {
                            if (userName.equalsIgnoreCase("everyone")) {
                                mainClass.cloudFilesVisibilityCheck = false;
                                mainClass.getXMPPTransferManager().strNameWithJabberID = mainClass.getAdminJabberID();
                                String strAdminJabberId = mainClass.getXMPPTransferManager().strNameWithJabberID;
                                if (mainClass.featureList.contains(new PojoFeature(EFeature.Cloud)) && strAdminJabberId != null && !"".equals(strAdminJabberId)) {
                                    mainClass.getXMPPTransferManager().strNameWithJabberID = strAdminJabberId;
                                    mainClass.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_TOALL);
                                } else {
                                    return;
                                }
                            } else {
                                mainClass.getXMPPTransferManager().strNameWithJabberID = mainClass.getAdminJabberID();
                                mainClass.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN);
                            }
                        } else {
                            String chatUser = userName;
                            // Assumes the field holds a participant key and the JID contains '@';
                            // otherwise the lookup or the split throws.
                            PojoGetParticipantListUser plistUser = mainClass.ListOfParticipants.get(chatUser);
                            mainClass.jabberID = "";
                            mainClass.jabberID = plistUser.getJabberID();
                            String currentJID = plistUser.getJabberID();
                            String str = mainClass.jabberID;
                            String contains0 = str.split("@")[1];
                            String[] arr1 = contains0.split("/");
                            if (arr1 != null && arr1.length > 1) {

                                // Example: "alice@host_2/res" gives contains0 "host_2/res" and
                                // arr1 ["host_2", "res"]. With a server version above 21,
                                // split("_")[1] is "2/res", which contains "2", so the
                                // dual-network toast is shown instead of sendFile. A JID without a
                                // resource does nothing.
                                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 21 && contains0.contains("_") && contains0.split("_")[1].contains("2")) {
                                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));

                                } else {
                                    sendFile(plistUser);
                                }
                            }
                        }
                    } else {
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));

                    }

                }
            } else {
                PermissionsUtil.requestReadWritePermission(mainClass.chkcurrentActivity);
            }
        } else if (id == R.id.btnBack) {
            // Clears the shared chat-count list before going back to the feature view.
            mainClass.listOfTotalChtCnt.clear();
            mainClass.setFeatureFragmentView(getActivity());
        }
    }

    //This method will be invoked when ever the orientation is changed on fly.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the current context to mainClass.setOrientation and flags the UI as changed; the
        // fragment view is not rebuilt here.
        mainClass.setOrientation(mainClass.currentContext);
        mainClass.setUIChanged(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as the host window holds this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainClass = MainClass.getMainObj();

        // The chat status is refreshed before the view is built, so onCreateView and onResume read
        // an up-to-date isChatEnabled.
        mainClass.updateChatStatus();

        layoutBelow();

    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order below matters: userSpinnerAdapter and chat_edit_list have to exist before
        // fillUserChatList, which uses both.
        View view = inflater.inflate(R.layout.fragment_cchat_new, container, false);
        mainClass = MainClass.getMainObj();
        // Records this fragment as current and keeps the previous one, for code that reads these
        // MainClass fields.
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
        // Sends MainClass code 9 only when the server app version is above 19; parseInt throws if
        // the version is not numeric.
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
            mainClass.sendMessage(9);
        }

        userListPopup = new PopupWindow(mainClass.currentContext);
        userListPopup.setOutsideTouchable(true);

        userListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.room_ip_shell_bg));
        ListView lv = new ListView(getActivity());

        // The adapter starts with the raw keys, but fillUserChatList soon replaces its contents
        // with displayUserNames.
        ArrayList<String> list = new ArrayList<String>(mainClass.ListOfParticipants.keySet());
        userSpinnerAdapter = new UserListSpinnerAdapter(getActivity(), list);
        lv.setAdapter(userSpinnerAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long itemId) {
                // The clicked position indexes displayUserNames; the chosen name becomes the field
                // text and chatSelectedDisplayUser, which the header and onResume reuse.
                String tag = displayUserNames.get(position);
                chat_edit_list.setText(tag);
                senderUserName = tag;
                mainClass.chatSelectedDisplayUser = tag;
                // Choosing viaadmin disables the file button and shows it at half opacity; any
                // other choice restores it.
                if (mainClass.chatSelectedDisplayUser.equalsIgnoreCase("viaadmin")) {
                    fileTransfer.setEnabled(false);
                    fileTransfer.setAlpha(.5f);
                } else {
                    fileTransfer.setEnabled(true);
                    fileTransfer.setAlpha(1);
                }
                userListPopup.dismiss();

            }
        });
        userListPopup.setContentView(lv);
        userListPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A fixed width of 425 pixels applies only until the first layout pass sets the popup to
        // the field's width.
        userListPopup.setWidth(425);
        chat_edit_list = (EditText) view.findViewById(R.id.chat_edit_list);

        fillUserChatList(new ArrayList<String>(mainClass.ListOfParticipants.keySet()));
        xmppFileManager = mainClass.getXMPPTransferManager();
        userList = (ListView) view.findViewById(R.id.user_list);
        chatList = (ListView) view.findViewById(R.id.chat_list1);
        iv_disable_ui = (ImageView) view.findViewById(R.id.iv_disable_ui);
        RelativeLayout rLChatList = (RelativeLayout) view.findViewById(R.id.rLChatList);
        ivBackArrow = (ImageView) view.findViewById(R.id.arrowlogo);
        ivBackArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                mainClass.setFeatureFragmentView(mainClass.currentContext);
            }

        });
        headerSelectedUser = (TextView) view.findViewById(R.id.txt_chat_selected_user_hdr);//for chat user name at top of the received msgs
        txtchatusername = (TextView) view.findViewById(R.id.chatusername);
        txtChatStatus = (TextView) view.findViewById(R.id.txtChatStatus);
        // The name shown at the top comes from mainClass.getStrP5Val().
        String adminName = mainClass.getStrP5Val();
        txtchatusername.setText(adminName);
        LinearLayout lLayoutSelectedUser = (LinearLayout) view.findViewById(R.id.lLayoutSelectedUser);
        LinearLayout lbacklogo = (LinearLayout) view.findViewById(R.id.txtPaticipants);
        sendMessage = (ImageButton) view.findViewById(R.id.send);
        fileTransfer = (ImageButton) view.findViewById(R.id.fileTransfer);

        // The file button is shown only when mainClass.chkFileTransferFeature is set.
        if (mainClass.chkFileTransferFeature) {
            fileTransfer.setVisibility(View.VISIBLE);
        } else {
            fileTransfer.setVisibility(View.GONE);
        }

        if (mainClass.featureItems.contains(new PojoFeature(EFeature.Chat))) {
            sendMessage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the send button's space in the layout.
            sendMessage.setVisibility(View.INVISIBLE);
        }

        backBtn = (Button) view.findViewById(R.id.btnBack);
        chatSwitcher = (Switch) view.findViewById(R.id.chat_switcher);

        // The chat switch and status text are shown only when the feature is available and the
        // second '|' field of the own presence status is "4"; for example, "a|4|b" shows them. If
        // login or presence is null, the visibility set in the layout is left as it is.
        if(mainClass.isChatEnabledFeatureAvailable) {
            if(mainClass.login != null) {
                if(mainClass.login.presence != null) {
                    String status = mainClass.login.presence.getStatus().split("\\|")[1];

                    if(status.equals("4")) {
                        txtChatStatus.setVisibility(View.VISIBLE);
                        chatSwitcher.setVisibility(View.VISIBLE);
                    }
                    else {
                        txtChatStatus.setVisibility(View.GONE);
                        chatSwitcher.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            txtChatStatus.setVisibility(View.GONE);
            chatSwitcher.setVisibility(View.GONE);
        }

        // This listener also fires when enableChatUI or chatUIBlock changes the checked state, not
        // just on user taps.
        chatSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    mainClass.enableChat();
                }
                else {
                    mainClass.disableChat();
                }
            }
        });

        textmessage = (EditText) view.findViewById(R.id.textSend);
        chatParentView = view.findViewById(R.id.chatactivityparent);
        int position = mainClass.chatSelectedPosition;
        String senderName = mainClass.login.connection.getUser();
        // The receiver JID is built from chatSelectedUser and the location IP, for example "alice"
        // becomes "alice@<mstrLocationIp>".
        String receiverName = mainClass.chatSelectedUser + "@" + mainClass.appVariable.mstrLocationIp;
        // The adapter shows the shared senderMessage list, so changes to that list appear after a
        // notifyDataSetChanged, usually through handler code 1000.
        chatAdapter = new ChatListAdapter(getActivity(), mainClass.senderMessage, this);
        // With this mode, new rows always scroll the list to the bottom.
        chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mainClass.getChatUpdateMessage(getActivity(), receiverName, senderName);
        mainClass.fetchChatCount();

        // Runs after every layout pass, which keeps the popup as wide as the recipient field after
        // rotation or resizing.
        chatParentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int newWidth = chat_edit_list.getWidth();
                        userListPopup.setWidth(newWidth);
                        mainClass.setUIChanged(true);
                    }
                });
        sendMessage.setOnClickListener(this);
        fileTransfer.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        headerSelectedUser.setText(getActivity().getResources().getString(R.string.chatting_with) + " " + mainClass.chatSelectedDisplayUser);
        chatList.setAdapter(chatAdapter);
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float mScreenWidth = (dm.widthPixels / dm.xdpi);
        float mScreenHeight = (dm.heightPixels / dm.ydpi);
        double mScreenInches = Math.sqrt((mScreenWidth * mScreenWidth)
                + (mScreenHeight * mScreenHeight));

        chat_edit_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                showDialog();
            }
        });

        // Forces the soft keyboard open; returning false lets the EditText handle the touch
        // normally, so it still gets focus and a cursor.
        textmessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textmessage, 0);
                return false;
            }
        });

        textmessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Swaps the send icon between its active and disabled images depending on whether
                // the trimmed text is empty.
                if (textmessage.getText().toString().trim().length() > 0) {
                    sendMessage.setImageResource(R.drawable.ic_new_chat_send);
                } else {
                    sendMessage.setImageResource(R.drawable.ic_chat_send_disable);
                }

            }
        });

        // The file button starts disabled when the field shows exactly viaadmin.
        if (chat_edit_list.getText().toString().equals("viaadmin")) {
            fileTransfer.setEnabled(false);
            fileTransfer.setAlpha(.5f);
        } else {
            fileTransfer.setEnabled(true);
            fileTransfer.setAlpha(1);
        }
        mainClass.setUIChanged(true);

        return view;
    }

    @Override
    public void onDestroy() {
        // Resets expandedPos and stops observing; deleteObserver has no effect if onPause already
        // removed this fragment.
        super.onDestroy();
        mainClass.expandedPos = -999;
        mainClass.deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops observer callbacks while paused, so handler messages are not queued for a hidden
        // screen; onResume registers the fragment again.
        mainClass.deleteObserver(this);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textmessage.getWindowToken(), 0);
        // Cancels and drops the timer, and onResume creates a new one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        mainClass.listOfTotalChtCnt.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass = MainClass.getMainObj();
        // Skipped entirely while nfcLoginLogoutChk is set. A missing or disconnected connection
        // sends the user back to the login view instead of building the chat state.
        if(mainClass!=null&&!mainClass.nfcLoginLogoutChk){
            if(mainClass.lc==null||!mainClass.getLcBConnected()){
                mainClass.exitPrefLoginView(getActivity());
            }else{
                // These context fields are what fillUserChatList, updateUserListAdapter and the
                // permission request rely on, so they must point at the live activity.
                mainClass.currentContext = getActivity();
                mainClass.chkcurrentActivity = getActivity();
                mainClass.addObserver(this);
                timer = new Timer();
                chatDb = new Mydb(getActivity());
                String receiverName1 = mainClass.chatSelectedUser + "@" + mainClass.appVariable.mstrLocationIp;
                // Message history is reloaded only when an admin name is known.
                if (null != mainClass.appVariable.getAdminName(true)) {
                    String senderName1 = mainClass.login.connection.getUser();
                    mainClass.getChatUpdateMessage(getActivity(), receiverName1, senderName1);
                    mainClass.fetchChatCount();
                    mainClass.setUIChanged(true);

                    // Posting defers the scroll until the list has been laid out; with 10 rows it
                    // selects and scrolls to index 9.
                    chatList.post(new Runnable() {
                        public void run() {
                            chatList.setSelection(chatAdapter.getCount() - 1);
                            chatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
                        }
                    });

                    // Any scroll of either list marks the UI as changed.
                    chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                            mainClass.setUIChanged(true);
                        }

                        @Override
                        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                            mainClass.setUIChanged(true);
                        }
                    });

                    userList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                            mainClass.setUIChanged(true);
                        }

                        @Override
                        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                            mainClass.setUIChanged(true);
                        }
                    });
                }

                ArrayList<String> participants = new ArrayList<String>();
                participants.addAll(mainClass.ListOfParticipants.keySet());
                // Assumes at least one participant; an empty map throws here.
                senderUserName = participants.get(0).toString();

                // Follows the same hide-admin rule as fillUserChatList, except that it prefers a
                // non-empty chatSelectedDisplayUser in the case where viaadmin is first.
                if (mainClass.lc.getHideAdminStatus() == 1) {
                    if (participants.get(0).equalsIgnoreCase("viaadmin") && participants.size() > 1) {
                        if (!mainClass.chatSelectedDisplayUser.equals("")) {
                            chat_edit_list.setText(mainClass.chatSelectedDisplayUser);
                        } else {
                            chat_edit_list.setText(participants.get(0));
                        }
                    } else {
                        chat_edit_list.setText("Everyone");
                    }
                } else {
                    // With the admin shown, the file button depends on whether the first key is
                    // viaadmin, and the field prefers chatSelectedDisplayUser over the first key.
                    if (participants.get(0).equalsIgnoreCase("viaadmin")) {
                        fileTransfer.setEnabled(false);

                        fileTransfer.setAlpha(.5f);

                    } else {
                        fileTransfer.setEnabled(true);
                        fileTransfer.setAlpha(1);
                    }
                    if(!mainClass.chatSelectedDisplayUser.equals("")){
                        chat_edit_list.setText(mainClass.chatSelectedDisplayUser);
                    }else {
                        chat_edit_list.setText(participants.get(0));
                    }
                }
            }
        }

        ((CParticipantListActivity2) getActivity()).showHeader();

        // Applies the enabled or blocked state from isChatEnabled.
        if(mainClass.isChatEnabled) {
            enableChatUI();
        }
        else {
            chatUIBlock();
        }

        new StringBuilder().append(" CHATSTATUS in onRESUME ChatEnabled ").append(mainClass.isChatEnabled);

        // enableChatUI and chatUIBlock run last in each branch, so their overlay visibility and
        // status text override the two lines before them.
        if (mainClass.isChatEnabled) {
            iv_disable_ui.setVisibility(View.VISIBLE);
            txtChatStatus.setText(R.string.Chat_Enabled);
            enableChatUI();
        } else {
            iv_disable_ui.setVisibility(View.GONE);
            txtChatStatus.setText(R.string.chat_disabled);
            chatUIBlock();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores the app name resource on mainClass every time the fragment starts.
        mainClass.application_name = getActivity().getResources().getString(R.string.app_name);

    }

    /**
     * Sends the input text to one participant. The receiver must be a ListOfParticipants key and
     * becomes chatSelectedUser. Roster presence decides the outcome: a recipient whose presence is
     * available gets the message and a local entry, while anyone else is dropped from
     * listOfChatUser with a toast.
     */
    public void sendMessage(String receiver) throws SmackException.NotConnectedException {
        mainClass.chatSelectedUser = receiver;
        PojoGetParticipantListUser plistUser = mainClass.ListOfParticipants.get(receiver);
        String jabberUserID = plistUser.getJabberID();
        String userType = plistUser.getUserName();
        String displayName = mainClass.login.getFullName(receiver);
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(jabberUserID,
                org.jivesoftware.smack.packet.Message.Type.chat);
        String body = textmessage.getText().toString().trim();
        msg.setBody(body);
        //Before sending Check if the participant is active. If active, send the message else notify. 
        if (mainClass.login.getRoster().getPresence(jabberUserID).getType() == Presence.Type.available) {
            new StringBuilder().append("Chat sent>>").append(msg.toXML().toString());
            mainClass.login.sendMessage(msg);
            senderName = mainClass.login.connection.getUser().toString();
            PojoGetChatData cht = new PojoGetChatData();
            cht.setMessage(body);
            cht.setMeFrom(senderName);
            cht.setMeTo(receiver);
            cht.setDate(mainClass.getCurrentDate());
            cht.setTime(mainClass.getCurrentTime());
            // The local list entry names the receiver key, while the database row below names the
            // participant JID.
            mainClass.senderMessage.add(cht);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            chatDb.addUserData(new PojoGetChatData(mainClass.getCurrentDate(), mainClass.getCurrentTime(),
                    senderName, jabberUserID, body, "0"));
        } else {
            // Participant is offline: drop it from the chat users and notify.
            mainClass.listOfChatUser.remove(receiver);
            // The whole shared message list is cleared, and selection falls to the first remaining
            // chat user, if there is one.
            mainClass.senderMessage.clear();
            if (mainClass.listOfChatUser.size() > 0) {
                mainClass.chatSelectedUser = mainClass.listOfChatUser.get(0);
            }

            String stringchatuser = CollabUtility.getStringResource(getActivity().getResources(), R.string.CHAT_USER);
            String stringchatoffline = CollabUtility.getStringResource(getActivity().getResources(), R.string.CHAT_OFFLINE);
            CollabUtility.showToastLong(getActivity(), stringchatuser + "\"" + receiver + "\"" + stringchatoffline);
        }
        // 1001 refreshes the header and 1000 the chat list; 1002 has no case in handleMessage, so
        // it only reaches the trailing setUIChanged.
        uiHandler.sendEmptyMessage(1002);
        uiHandler.sendEmptyMessage(1001);
        uiHandler.sendEmptyMessage(1000);

        // The input is cleared on both the sent and the offline path.
        textmessage.setText("");
        mainClass.setUIChanged(true);
    }

    /**
     * Same presence check and offline handling as sendMessage, but it adds no local entry and
     * leaves the input alone; the Everyone branch of onClick does both once for the whole
     * broadcast.
     */
    public void sendMessageToEveryOne(String receiver, String messageType) {
        mainClass.chatSelectedUser = receiver;
        PojoGetParticipantListUser plistUser = mainClass.ListOfParticipants.get(receiver);
        String jabberUserID = plistUser.getJabberID();
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(jabberUserID,
                org.jivesoftware.smack.packet.Message.Type.chat);
        msg.setBody(messageType);
        //Before sending Check if the participant is active. If active, send the message else notify.
        if (mainClass.login.getRoster().getPresence(jabberUserID).getType() == Presence.Type.available) {
            new StringBuilder().append("Chat sent>>").append(msg.toXML().toString());
            mainClass.login.sendMessage(msg);

        } else {
            // Participant is offline: drop it from the chat users and notify.
            mainClass.listOfChatUser.remove(receiver);
            mainClass.senderMessage.clear();
            if (mainClass.listOfChatUser.size() > 0) {
                mainClass.chatSelectedUser = mainClass.listOfChatUser.get(0);
            }

            String stringchatuser = CollabUtility.getStringResource(getActivity().getResources(), R.string.CHAT_USER);
            String stringchatoffline = CollabUtility.getStringResource(getActivity().getResources(), R.string.CHAT_OFFLINE);
            CollabUtility.showToastLong(getActivity(), stringchatuser + "\"" + receiver + "\"" + stringchatoffline);
        }
        uiHandler.sendEmptyMessage(1002);
        uiHandler.sendEmptyMessage(1001);
        uiHandler.sendEmptyMessage(1000);

        mainClass.setUIChanged(true);
    }

    @Override
    public void setUserSelectedName(String s) {
        // Lets the chat adapter set the recipient field directly.
        chat_edit_list.setText(s);
    }

    @Override
    public void update(Observable observable, Object obj) {
        // obj is compared with equals, so a null event throws. ChatStatus is checked in its own
        // if, so it can post 1016 and still go on to the else-if chain.
        if (obj.equals("ChatStatus")) {
            uiHandler.sendEmptyMessage(1016);
        }
        if (obj.equals("UpdateMessage")) {
            uiHandler.sendEmptyMessage(1000);
        } else if (obj.equals("UpdateHeaderName")) {
            uiHandler.sendEmptyMessage(1001);
        } else if (obj.equals("FullScreen")) {
            uiHandler.sendEmptyMessage(1004);
        } else if (obj.equals("NOTFULL")) {
            uiHandler.sendEmptyMessage(1004);
        } else if (obj.equals("FULL")) {
            uiHandler.sendEmptyMessage(1004);
        } else if (obj.equals("7|Full Screen")) {
            uiHandler.sendEmptyMessage(1005);
        } else if (obj.equals("MEDIAPLAYING")) {
            uiHandler.sendEmptyMessage(1005);
        } else if (obj.equals("Present")) {
            mainClass.mbDisplayMe = true;
            uiHandler.sendEmptyMessage(1006);
        } else if (obj.equals("PresentStop")) {
            uiHandler.sendEmptyMessage(1005);
        } else if (obj.equals("ConditionNine")) {
            uiHandler.sendEmptyMessage(1007);
        } else if (obj.equals("CHATLISTUPDATE")) {
            uiHandler.sendEmptyMessage(1008);
        } else if (obj.equals("WAITINGIMAGEDISPLAY")) {
            uiHandler.sendEmptyMessage(1010);
        } else if (obj.equals("PRESENTREQUESTCOME")) {
            uiHandler.sendEmptyMessage(1011);
        }else if (obj.equals("CHATLISTUPDATE")) {
            new StringBuilder().append("Login Connection LcBConnected() ").append(mainClass.getLcBConnected());
            if (mainClass.getLcBConnected() && null != mainClass.appVariable.getAdminName(true)) {
                uiHandler.sendEmptyMessage(1002);
                uiHandler.sendEmptyMessage(1000);
            }
        }else if (obj.equals("CHATLISTUPDATEFORCHAT")) {
            if (mainClass.getLcBConnected() && null != mainClass.appVariable.getAdminName(true)) {
                uiHandler.sendEmptyMessage(1002);
                uiHandler.sendEmptyMessage(1012);
            }
        } else if (obj.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // Events from MainClass.DND_EVENT are forwarded using their own numeric values as
            // handler codes.
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (obj.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (obj.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else if (obj.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());

        } else if (obj.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());

        } else if(obj.equals("LISTUPDATE")) {
            uiHandler.sendEmptyMessage(1014);

        } else if(obj.equals("SETREADMOREPOSITION")) {
            uiHandler.sendEmptyMessage(1015);

        }
        // Posted after every event; neither code has a case, so both only mark the UI as changed.
        uiHandler.sendEmptyMessage(1003);
        uiHandler.sendEmptyMessage(1002);
        // With more than one participant, every event except SETREADMOREPOSITION also triggers
        // 1008, which rebuilds the picker list.
        if(mainClass.ListOfParticipants.size()>1 && !obj.equals("SETREADMOREPOSITION")) {
            uiHandler.sendEmptyMessage(1008);
        }
    }

}
