/*
 * Backs a participant list view: it holds a list of user names (uiList) and draws each row from
 * the participant record that the shared MainClass map ListOfParticipants keeps under that name,
 * showing name, presence status, chat badge and moderator marker. Changes arrive through
 * AsyncUpdateUI, whose background step picks the record to apply and whose UI-thread step adds,
 * refreshes or removes the name. Each refresh re-sorts uiList alphabetically. Row children carry
 * their adapter position as a tag, so the chat icon, row and status icon listeners map a tap back
 * to a uiList name and then to its record.
 */
package com.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;

import java.util.ArrayList;
import java.util.Collections;

import org.jivesoftware.smack.packet.Presence;

public class ParticipantListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Taken from MainClass at construction; sendFile writes its strNameWithJabberID target before
     * a file chooser opens.
     */
    private CXmppFileTransferManager xmppFileManager;
    /**
     * The lists passed in are stored by reference, so the sorting and add/remove here change the
     * caller's uiList until the reload branch of AsyncUpdateUI replaces it with a new list.
     */
    private ArrayList<String> uiList,chatCntList; // User List To Be Displayed In UI
    private MainClass main;
    /**
     * Holds the holder of the row bound most recently; getView overwrites it on every call, and
     * the click listeners read positions from view tags, not from this field.
     */
    ViewHolder viewHolder=null;


    public ParticipantListAdapter(Context context, ArrayList<String> uiList, ArrayList<String> chatCntList)
    {
        this.context = context;
        this.uiList = uiList;
        this.chatCntList = chatCntList;
        // Participant maps, chat fields, feature lists and dialogs are all read and written on the
        // object MainClass.getMainObj returns.
        main = MainClass.getMainObj();
        xmppFileManager = main.getXMPPTransferManager();
    }
    /**
     * Runs with one participant record to apply, or with a null first record to rebuild the whole
     * list; each published record reaches onProgressUpdate on the UI thread.
     */
    public class AsyncUpdateUI extends AsyncTask<PojoGetParticipantListUser, PojoGetParticipantListUser, Void>
    {
        @Override
        protected Void doInBackground(PojoGetParticipantListUser... taskNeedToBeDone) {
            // A non-null first record means a single-participant change; otherwise uiList is
            // rebuilt from the keys of ListOfParticipants.
            if (taskNeedToBeDone != null && taskNeedToBeDone[0] != null ) {
                // When the name is already in the map, the stored record is published instead of
                // the incoming one, and it takes the incoming listTask only if it already had a
                // task of its own.
                if (main.ListOfParticipants.containsKey(taskNeedToBeDone[0].getUserName())) {
                    PojoGetParticipantListUser getParticipantListUser =
                            main.ListOfParticipants.get(taskNeedToBeDone[0].getUserName());
                    if(getParticipantListUser.listTask != null)
                        getParticipantListUser.listTask = taskNeedToBeDone[0].listTask;
                    publishProgress(getParticipantListUser);
                } else {
                    publishProgress(taskNeedToBeDone[0]);
                }
            }else{
                // The keys come in map order; sorting happens later in notifyDataSetChanged.
                uiList = new ArrayList<String>(main.ListOfParticipants.keySet());
                chatCntList = new ArrayList<String>();
                // A single null element sends onProgressUpdate to its refresh-only branch.
                publishProgress(new PojoGetParticipantListUser[]{null});
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PojoGetParticipantListUser... values) {
            super.onProgressUpdate(values);
            if(values[0] != null){
                // Because listTask is set to Add before the switch, a name still present in
                // ListOfParticipants with a non-null task goes to updateToUIList. When values[0]
                // is the stored record, this also rewrites the map entry's task.
                values[0].listTask = PojoGetParticipantListUser.ListTask.Add;
                PojoGetParticipantListUser proUse = main.ListOfParticipants.get(values[0].getUserName());
                // A name missing from ListOfParticipants, or whose stored task is null, is dropped
                // from the list and from the chat-count map.
                if(proUse!= null && proUse.listTask != null && values[0].listTask != null){
                    switch(values[0].listTask) {
                        case Add:
                            updateToUIList(values[0].getUserName());
                            break;
                        case Update:
                            updateToUIList(values[0].getUserName());
                            break;
                        case Remove:
                            removeFromList(values[0].getUserName());
                            break;

                    }
                }else{
                    removeFromList(values[0].getUserName());
                }
            }else{
                // Reload case: uiList was already replaced in the background step, so only a
                // sorted refresh is needed.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds at the end without a duplicate check; the notifyDataSetChanged call then sorts the name
     * into place.
     */
    public void appendToList(String name){
        uiList.add(name);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops only the first matching name. The chat-count entry is removed
     * too, so a later row for that name starts without an old badge count.
     */
    public void removeFromList(String name){
        uiList.remove(name);
        main.ListOfParticipantsChatCnt.remove(name);
        notifyDataSetChanged();
    }
    /**
     * Example: with uiList [anna, carl], updating "bob" appends it, giving [anna, carl, bob], and
     * the refresh sorts it to [anna, bob, carl]; updating "carl" only refreshes.
     */
    public void updateToUIList(String name){
        if(uiList.contains(name)){
            notifyDataSetChanged();
        }else{
            appendToList(name);
        }
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(uiList != null){
            try {
                Collections.sort(uiList);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Names that have no record in ListOfParticipants still count as rows; getView binds them
        // without filling in their text.
        return uiList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return uiList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first match, so two rows with the same name both get the lower index
        // as their id; for unique names the id equals the position.
        return uiList.indexOf(getItem(position));
    }
       /**
        * Caches the row's child views, found once at inflation and stored as the row view's tag.
        */
       public class ViewHolder
        {
            TextView locationText,presentingStatus,chatCountText;
            ImageView chatIcon,displayStatusIcon,moderatorIcon;
            RelativeLayout  participantRow;
            /**
             * The adapter position last bound to this row, copied into the tags of the clickable
             * children.
             */
            Integer position;
        }

    /**
     * Sets the transfer target to the participant's JID, then picks a route. The admin gets the
     * cloud option dialog; for anyone else, the resource after the last '/' is mapped through
     * getStrResVal to choose how the file chooser opens.
     */
    private void sendFile(PojoGetParticipantListUser getParticipantListUser ){
        // Nothing happens while blockedForDNDForPlist is true.
        if(!main.blockedForDNDForPlist()){
            xmppFileManager.strNameWithJabberID = "";
            xmppFileManager.strNameWithJabberID = getParticipantListUser.getJabberID();
            String name = main.login.getBareUsername(xmppFileManager.strNameWithJabberID);
            if(main.appVariable.getAdminName(true).equals(name)){
                main.cloudFilesVisibilityCheck = false;
                main.showCloudOptionDialog(main.currentContext,false);
            }else{
                // lastIndexOf > 0 needs a '/' after the first character; for "alice@host/phone"
                // the resource is "phone".
                if(getParticipantListUser.getJabberID() != null && getParticipantListUser.getJabberID().lastIndexOf("/") > 0){
                    String resource = getParticipantListUser.getJabberID();
                    resource = resource.substring(resource.lastIndexOf("/")+1);
                    String strResVal = main.getStrResVal(resource);
                    if(strResVal != null && strResVal.length() > 0){
                        // Server app versions below 22 refuse resource values longer than 20
                        // characters with a not-supported toast instead of opening a chooser.
                        if(Integer.parseInt(LoginConnection.srvrServerAppVersion) < 22 && strResVal.length() > 20){
                            main.toastLong(CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
                        }else{
                            // "chrome" redirects the target to the admin JID and uses the admin
                            // code; "touchpad" (any case) shows a guest-mode toast and opens no
                            // chooser; any other value opens a one-to-one transfer.
                            if(strResVal.equals("chrome")){
                                main.getXMPPTransferManager().strNameWithJabberID =main.getAdminJabberID();
                                main.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN);
                            }
                            else if(strResVal.equalsIgnoreCase("touchpad")){
                                CollabUtility.showThreadFreeToastLong(context,
                                        CollabUtility.getResourceString(context, R.string.PARTICIPANT_THIS_USER_IS_IN_GUEST_MODE_FILE_TRANSFER_CAN_NOT_START_WITH_THIS_USER));
                            }
                            else{
                                main.showFileChooser(MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Needs write-storage permission first, and asks for it otherwise. With a non-empty
     * featureList, a connection type of "2" gets the dual-network toast; any other type looks up
     * the tapped participant.
     */
    private void fileTransfer(View v) {
        if (ContextCompat.checkSelfPermission(main.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (main.featureList.size() > 0) {
                if (main.appVariable.strChkConnectionType.equals("") ||
                        !main.appVariable.strChkConnectionType.equals("2")) {
                    // The position tag was set on the row in getView.
                    Integer position = (Integer)v.getTag();
                    String strName = uiList.get(position);
                    PojoGetParticipantListUser getParticipantListUser =  main.ListOfParticipants.get(strName);
                    if (getParticipantListUser == null)
                        return;
                    main.jabberID = "";
                    main.jabberID = getParticipantListUser.getJabberID();
                    // For "alice@srv/phone" the address is "srv/phone" and splits into [srv,
                    // phone]. A JID with no resource part gives a single element, and nothing
                    // happens.
                    String address = main.jabberID.split("@")[1];
                    String resource[] = address.split("/");
                    if(resource != null && resource.length > 1){
                        // Example: with a server version above 21, an address "srv_2/phone" splits
                        // on "_" into a second part "2/phone", which contains "2", so file sharing
                        // is refused.
                        if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 21 && address.contains("_") &&
                                address.split("_")[1].contains("2")) {
                            CollabUtility.showToastLong(main.currentContext,
                                    CollabUtility.getStringResource(main.currentContext.getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));
                        }
                        else{
                            sendFile(getParticipantListUser);
                        }
                    }
                }else {
                    CollabUtility.showToastLong(main.currentContext,
                            CollabUtility.getStringResource(main.currentContext.getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));
                }
            }
        } else
            PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
    }

    @Override
    public View getView(final int Currentposition, View cView, ViewGroup parent)
    {
            final View view;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      /* The position is coming from UI List */
            PojoGetParticipantListUser getParticipantListUser = null;
            // If the position is out of range, the error is printed and the record stays null; the
            // row is then returned with its tags and listeners set but its text and icons left
            // from earlier use.
            try {
                String strName = uiList.get(Currentposition);
                getParticipantListUser = main.ListOfParticipants.get(strName);
            }catch (Exception e) {
                e.printStackTrace();
            }

      /* By Using View Holder View Recycle Will Happend */

            if (cView == null)
            {
                view = inflater.inflate(R.layout.list_item_new, null);
                viewHolder = new ViewHolder();

                viewHolder.locationText = (TextView)view.findViewById(R.id.locationtext);
                viewHolder.chatIcon = (ImageView)view.findViewById(R.id.chatIcon);
                viewHolder.chatCountText = (TextView)view.findViewById(R.id.tv_chat_cnt);
                viewHolder.presentingStatus = (TextView)view.findViewById(R.id.tvpresentingstatus);
                viewHolder.participantRow = (RelativeLayout)view.findViewById(R.id.rlparticipantlistadapter);
                viewHolder.displayStatusIcon =(ImageView)view.findViewById(R.id.displayStatusUpdate);
                viewHolder.moderatorIcon =(ImageView)view.findViewById(R.id.moderatorIcon);

                view.setTag(viewHolder);
            }

            else
            {
                viewHolder = (ViewHolder)cView.getTag();
                view = cView;

            }

            // Tags are rewritten on every bind because a recycled view still carries the position
            // of the row it showed before.
            viewHolder.position = Currentposition;


            viewHolder.chatIcon.setTag(viewHolder.position);
            viewHolder.participantRow.setTag(viewHolder.position);
            viewHolder.chatCountText.setTag(viewHolder.position);
            viewHolder.displayStatusIcon.setTag(viewHolder.position);

        if (getParticipantListUser != null)
        {
            String spaceLocation = getParticipantListUser.getUserName();
            // The orange name and the moderator icon appear only for the current moderator while
            // p3FinalStatus is "3".
            if(spaceLocation.equals(main.moderatorInfo.getCurrentModerator())&&!main.p3FinalStatus.equals("")&&main.p3FinalStatus.equals("3")) {
                viewHolder.locationText.setTextColor(Color.parseColor("#FA6D1E"));
                viewHolder.moderatorIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.locationText.setTextColor(Color.parseColor("#EDEDED"));
                viewHolder.moderatorIcon.setVisibility(View.GONE);
            }
            // Mirroring rows show the name, a "Mirroring" label and a hidden chat icon; the
            // presence status string is not read for them.
            if(getParticipantListUser.getIsMirroring()){
                try {
                    // The length test counts UTF-8 bytes, since each byte becomes one ISO-8859-1
                    // char. A 12-letter name in two-byte letters gives 24 > 20 and shows 10
                    // letters plus "...", and a 25-letter ASCII name shows 12 plus "...".
                    byte[] utf8Bytes =  spaceLocation.getBytes("UTF-8");
                    String data = new String(utf8Bytes, "ISO-8859-1");
                    if(data.length() > 20){
                        if(spaceLocation.length() > 20){
                            viewHolder.locationText.setText(spaceLocation.substring(0,12)+"...");
                        }else{
                            viewHolder.locationText.setText(spaceLocation.substring(0,Math.min(10, spaceLocation.length()))+"...");
                        }
                    }else{
                        viewHolder.locationText.setText(spaceLocation);
                    }
                    viewHolder.presentingStatus.setText("Mirroring");
                    viewHolder.presentingStatus.setTextColor(Color.parseColor("#7CA6E3"));
                    viewHolder.displayStatusIcon.setImageResource(R.drawable.ic_mirroring_icon);
                    viewHolder.chatIcon.setImageResource(R.drawable.ic_chat_for_plist);
                    viewHolder.chatIcon.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                int nDrawableId = getParticipantListUser.getStatusImageForRow();
                // The presence status is split on "|"; for "Presenting|1" the first field,
                // "Presenting", chooses the green label.
                String[] presType = getParticipantListUser.getPresence().getStatus().split("\\|");
                if (presType[0].equals("Presenting"))
                {
                    viewHolder.presentingStatus.setText(R.string.CParticipant_display_on_status);
                    viewHolder.presentingStatus.setTextColor(ContextCompat.getColor(context, R.color.newGreen));
                }
                else if (presType[0].equals("Waiting"))
                {
                    viewHolder.presentingStatus.setText("Waiting...");
                    viewHolder.presentingStatus.setTextColor(Color.parseColor("#FA6D1E"));
                }else
                {
                    viewHolder.presentingStatus.setText("");
                }
                viewHolder.displayStatusIcon.setImageResource(nDrawableId);
                viewHolder.chatIcon.setImageResource(R.drawable.ic_chat_for_plist);
                // Landscape or tablet screens show the full name; portrait phones shorten it with
                // a limit of 15 counted as in the mirroring case.
                if (main.currentContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || CollabUtility.isTablet(main.currentContext)) {
                    viewHolder.locationText.setText(spaceLocation);
                }else{
                    try {
                        byte[] utf8Bytes =  spaceLocation.getBytes("UTF-8");
                        String data = new String(utf8Bytes, "ISO-8859-1");
                        if(data.length() > 15){
                            if(spaceLocation.length() > 15){
                                // Example: an 18-letter ASCII name exceeds 15 in both counts and
                                // shows its first 12 letters plus "...".
                                viewHolder.locationText.setText(String.format("%s...", spaceLocation.substring(0,12)));
                            }else{
                                viewHolder.locationText.setText(String.format("%s...", spaceLocation.substring(0,Math.min(10, spaceLocation.length()))));
                            }
                        }else{
                            viewHolder.locationText.setText(spaceLocation);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // contains matches by equals against a new PojoFeature(EFeature.Chat), so the icon
                // shows only when the Chat feature is in featureListForTop.
                if (!main.featureListForTop.contains(new PojoFeature(EFeature.Chat)))
                {
                    viewHolder.chatIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.chatIcon.setVisibility(View.VISIBLE);
                    // Without a login presence the chat icon keeps its current state
                    if (main.isChatEnabled || (main.login != null && main.login.presence != null))
                    {
                        // With chat disabled, the icon is dimmed and made unclickable unless the
                        // second "|" field of the user's own presence status is "4"; with chat
                        // enabled it is always shown fully active.
                        if (!main.isChatEnabled && !(main.login.presence.getStatus().split("\\|")[1].equals("4")))
                        {
                            viewHolder.chatIcon.setVisibility(View.VISIBLE);
                            viewHolder.chatIcon.setAlpha(0.5f);
                            viewHolder.chatIcon.setAlpha(.5f);
                            viewHolder.chatIcon.setClickable(false);
                            viewHolder.chatIcon.setEnabled(false);
                        }else
                        {
                            viewHolder.chatIcon.setVisibility(View.VISIBLE);
                            viewHolder.chatIcon.setAlpha(1f);
                            viewHolder.chatIcon.setAlpha(1f);
                            viewHolder.chatIcon.setClickable(true);
                            viewHolder.chatIcon.setEnabled(true);
                        }
                    }
                }

                // The badge is looked up by the participant's full name; a count of "0" hides it,
                // and any other count is shown as text.
                if(main.ListOfParticipantsChatCnt.size() > 0 ){
                    String userName = main.login.getFullNameFromUser(getParticipantListUser.getUserName());
                    if(main.fetchChatCount(userName).equals("0")){
                        viewHolder.chatCountText.setVisibility(View.INVISIBLE);
                    }else{
                        viewHolder.chatCountText.setVisibility(View.VISIBLE);
                        String chatCnt = main.fetchChatCount(userName);
                        viewHolder.chatCountText.setText(chatCnt + "");
                    }
                }
                // A hide-admin status of 1 collapses the "viaadmin" row.
                if(main.lc.getHideAdminStatus() == 1 && spaceLocation.equals("viaadmin") )
                {
                    viewHolder.participantRow.setVisibility(View.GONE);
                }else{
                    viewHolder.participantRow.setVisibility(View.VISIBLE);
                }
            }
            // Forces the reused row view to redraw and re-measure with the new content.
            view.refreshDrawableState();
            view.invalidate();
            view.forceLayout();
        }
        // Listeners are attached again on every bind and read the row from v.getTag(), so a
        // recycled view acts on its current position.
        viewHolder.chatIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Chat starts only with the Chat feature, no DND block and chat enabled; otherwise
                // the tap only opens the chat view with the participant's display name.
                if(main.featureList.size() >0){
                    if(main.featureList.contains(new PojoFeature(EFeature.Chat)) && !main.blockedForDNDForPlist() && main.isChatEnabled)
                    {
                        main.selectedUserChat = true;
                        Integer position = (Integer)v.getTag();
                        String strName = uiList.get(position);
                        PojoGetParticipantListUser getParticipantListUser =  main.ListOfParticipants.get(strName);
                        if (getParticipantListUser == null)
                            return;
                        String userName = getParticipantListUser.getUserName();
                        // The receiver is the local part of the JID joined to mstrLocationIp;
                        // "alice@srv/phone" becomes "alice@" plus that location value.
                        String userloginid=getParticipantListUser.getJabberID().split("@")[0];
                        String receiver = userloginid +"@" + main.appVariable.mstrLocationIp;
                        Presence userPresence = main.login.getRoster().getPresence(receiver);
                        // Chat opens only when the roster reports the receiver as available, and
                        // never with a "touchpad" resource.
                        if (userPresence.getType() == Presence.Type.available) {
                            if(getParticipantListUser.getJabberID() != null && getParticipantListUser.getJabberID().lastIndexOf("/") > 0){
                                String resource = getParticipantListUser.getJabberID();
                                resource = resource.substring(resource.lastIndexOf("/")+1);
                                if(resource.equalsIgnoreCase("touchpad")){
                                    CollabUtility.showThreadFreeToastLong(context,
                                            CollabUtility.getResourceString(context, R.string.PARTICIPANT_THIS_USER_IS_IN_GUEST_MODE_CHAT_CAN_NOT_START_WITH_THIS_USER));
                                }
                                else{
                                    // Opens the conversation and records the selected user.
                                    // chatSelectedPosition becomes -1 when the login id is not in
                                    // listOfChatUser.
                                    getParticipantListUser.setImg(R.drawable.chatsmallactiveon);
                                    String sender = main.login.connection.getUser(); /*" is my name or userJID*/
                                    main.getChatMessage(context, receiver, sender);
                                    main.chatStatus=true;

                                    main.addSelectedUserForChat(userloginid);
                                    main.chatSelectedDisplayUser = userName;
                                    main.chatSelectedUser = userloginid;
                                    main.chatSelectedPosition = main.listOfChatUser.indexOf(userloginid);
                                    main.setChatView(context);
                                }
                            }
                        }
                    }
                    else{
                            Integer position = (Integer)v.getTag();
                            String strName = uiList.get(position);
                            PojoGetParticipantListUser getParticipantListUser =  main.ListOfParticipants.get(strName);
                            if (getParticipantListUser == null)
                                return;
                            String userName = getParticipantListUser.getUserName();
                            main.chatSelectedDisplayUser = userName;
                            main.setChatView(main.currentContext);

                    }
                }
            }
        });
        // A tap on the row sends this participant a file (the file transfer feature opens this list).
        viewHolder.participantRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fileTransfer(v);
            }
        });
        viewHolder.displayStatusIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A mirroring participant gets message 12 at its full JID. Otherwise, message 8
                // goes to the JID without its resource, and only when this user is a presentation
                // admin, the target is neither admin nor master, and DND does not block it.
                if(main.featureList.size() >0){
                    Integer position = (Integer)v.getTag();
                    String strName = uiList.get(position);
                    PojoGetParticipantListUser getParticipantListUser =  main.ListOfParticipants.get(strName);
                    if (getParticipantListUser == null)
                        return;
                    if(getParticipantListUser.getIsMirroring()){
                        String jabId = getParticipantListUser.getJabberID();
                        main.sendMessage(12, jabId);
                    }else{
                        String locationIp = main.appVariable.mstrLocationIp;
                        String jabId = "";
                        String[] jabIdArry = getParticipantListUser.getJabberID().split("/");
                        if(jabIdArry.length > 0){
                            jabId = jabIdArry[0];
                        }else{
                            jabId = getParticipantListUser.getUserName()+"@"+locationIp;
                        }
                        if(main.appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN &&  !(getParticipantListUser.getUserName().equals(main.appVariable.getAdminName(true)) || getParticipantListUser.getUserName().equals(main.appVariable.getMasterName())))
                        {
                            if(!main.blockedForDNDForPlist()){
                                main.sendMessage(8, jabId);
                            }
                        }
                    }
                }
            }
        });
        return view;
    }
}
