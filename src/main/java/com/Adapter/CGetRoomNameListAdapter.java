/*
 * Drives a room list view from two shared collections on the MainClass singleton: main.roomList,
 * the ordered keys shown as rows, and main.allRoomManagerList, which maps each key to its
 * RoomNameListInformation. getView inflates a fresh row per position, draws the "Section2" marker
 * as a header, and binds every other key through extracted. extracted sets the selection
 * background, the connecting or failed indicator, the name, IP and count text, and then calls
 * populateData for the Available or Busy status, which comes from NSD service slots or from BLE
 * scan data. filter, populateWithoutFav, updateFavouriteList, addSectionHeaderItem and the delete
 * handler rebuild or edit main.roomList, and a later notifyDataSetChanged redraws the rows and
 * prunes selectedRooms. Several indicator updates are posted with runOnUiThread on
 * main.currentContext cast to Activity, so that context must be an Activity.
 */
package com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.DataBroadcastType;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.database.Mydb;
import com.javainterfaceClasses.RoomCountUpdate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import wow.com.nsdhelper.NSDService;
import wow.com.nsdhelper.TimeSlot;

public class CGetRoomNameListAdapter extends BaseAdapter {


    /**
     * The view-type values that getItemViewType returns and getView switches on, once to inflate
     * and once to bind.
     */
    private final static int ROOMINFO = 0;
    private final static int HEADER = 1;
    LayoutInflater inflater;
    /**
     * Keys of the rooms picked by the user. selectAll and deSelectAll replace the whole list, so a
     * reference taken earlier from getSelectedRooms does not see later changes.
     * notifyDataSetChanged drops keys that are no longer in main.roomList.
     */
    private ArrayList<String> selectedRooms = new ArrayList<String>();
    /**
     * The lowercased text from the latest filter call, which the filtering loops match against.
     */
    private String filterString = "";

    /**
     * Returned by filter and populateWithoutFav. It is set true whenever a matching entry is found
     * and set false only when the rebuilt list is empty; nothing resets it at the start of a call.
     */
    boolean hasItems = false;
    private Context context;
    private MainClass main;
    /**
     * Local store used for last-login lookups, for deleting a room by its key and for reloading
     * favourites.
     */
    Mydb database;
    RoomCountUpdate countUpdateListener;
    /**
     * Caches the MainClass singleton, so that object must already exist before this adapter is
     * built; every method reads its lists.
     */
    public CGetRoomNameListAdapter(Context context, RoomCountUpdate countUpdateListener) {
        new Handler();
        this.context = context;

        main = MainClass.getMainObj();

        database = new Mydb(this.context);

        // Used by getView to inflate both row layouts.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countUpdateListener=countUpdateListener;
    }

    /**
     * Holds the child views of one row. getView creates a new holder on every call. Room rows fill
     * every field except sectionHeaderText, and header rows fill only sectionHeaderText. The
     * UI-thread runnables capture the holder, so they always change the row view built in the same
     * call.
     */
    class ViewHolder {
        TextView roomNameText;
        TextView ipText;
        TextView sectionHeaderText;
        TextView statusText;
        LinearLayout swipeLayout;
        RelativeLayout statusLayout;
        TextView loginCountLabel;
        TextView lastConnectedText;
        TextView failToConnectText;
        TextView countText;
        ImageView connectingImage;
        Button undoTextButton, undoButton;
        LinearLayout detailsLayout;


    }

    /**
     * Empties the list object main.roomList points to right now, before callers swap in a new
     * list. Any other holder of that same object also sees it emptied.
     */
    private void clearMainRoomList() {
        main.roomList.clear();
    }

    public void deSelectAll() {
        selectedRooms = new ArrayList<>();
    }

    /**
     * Copies every current key, including a "Section2" marker if one is present.
     */
    public void selectAll() {
        selectedRooms = new ArrayList<>(main.roomList);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSelectedRooms() {
        return selectedRooms;
    }

    @Override
    public int getCount() {
        // The row count includes header markers, because they sit in main.roomList next to the
        // room keys.
        return main.roomList.size();
    }

    @Override
    public Object getItem(int position) {


        // Returns the key string, not the RoomNameListInformation behind it.
        return main.roomList.get(position);
    }



    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever main.roomList is rebuilt or
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // main.roomList holds Strings, so this test passes for any non-null entry and only a null
        // entry falls through to HEADER. For example, "Section2" gives HEADER and a room's IP key
        // gives ROOMINFO.
        if (main.roomList.get(position) instanceof String) {

            if (main.roomList.get(position).equals("Section2")) {
                return HEADER;
            }
            return ROOMINFO;
        } else {
            return HEADER;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder goes with the freshly inflated view. Nothing carries over from a recycled
        // row, so every visibility starts from the layout defaults.
        final ViewHolder holder = new ViewHolder();

        final int rowType = getItemViewType(position);
        // A new row view is inflated on every call
        switch (rowType) {
            case ROOMINFO:
                // Passing the parent with attachToRoot false makes the parent's layout params
                // apply while leaving the attaching to the ListView.
                convertView = inflater.inflate(R.layout.via_room_list2, parent, false);

                holder.roomNameText = (TextView) convertView.findViewById(R.id.txtRoomNameList);
                holder.ipText = (TextView) convertView.findViewById(R.id.txtRoomIpValueDNS);
                holder.statusText = (TextView) convertView.findViewById(R.id.timeSlotInfo);
                holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailslayout);
                holder.loginCountLabel = (TextView) convertView.findViewById(R.id.txtLoginCount);
                holder.countText = (TextView) convertView.findViewById(R.id.txtCount);
                holder.failToConnectText = (TextView) convertView.findViewById(R.id.failToConnected);
                LinearLayout ipStatusLayout = (LinearLayout) convertView.findViewById(R.id.ipstatus);
                holder.swipeLayout = (LinearLayout) convertView.findViewById(R.id.lLSwipeLayoutVid);
                holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.txtstatus);

                holder.lastConnectedText = (TextView) convertView.findViewById(R.id.lastConnected);
                holder.connectingImage = (ImageView) convertView.findViewById(R.id.connecting);
                holder.undoTextButton = (Button) convertView.findViewById(R.id.undo_row_texttvvid);
                holder.undoButton = (Button) convertView.findViewById(R.id.undo_row_undobuttonvid);

                convertView.setTag(holder);

                break;
            case HEADER:

                convertView = inflater.inflate(R.layout.section_header, parent, false);
                holder.sectionHeaderText = (TextView) convertView.findViewById(R.id.section_header1);
                convertView.setTag(holder);
                break;
        }
        switch (rowType) {
            case ROOMINFO:
                // The click listeners set up in extracted read these position tags and turn them
                // back into main.roomList keys. If the list changes before the next redraw, a tag
                // can point at another room or past the end of the list.
                holder.roomNameText.setTag(position);
                holder.ipText.setTag(position);
                holder.statusText.setTag(position);
                holder.loginCountLabel.setTag(position);
                holder.countText.setTag(position);
                holder.undoTextButton.setTag(position);
                holder.undoButton.setTag(position);
                holder.detailsLayout.setTag(position);
                holder.failToConnectText.setTag(position);



                try {

                    // A key with an info object gets the full bind. A non-empty key without one
                    // gets a plain row that shows the key as both room name and IP.
                    final String roomName = main.roomList.get(position);


                    RoomNameListInformation roomNameListInformationObject = main.allRoomManagerList.get(roomName);

                    if (roomNameListInformationObject != null) {
                        int lastlogin = roomNameListInformationObject.getLastLogin();
                        if (roomNameListInformationObject.getRoomIp().equals("172.30.92.53")) {
                            int i = 0;
                            i++;
                        }

                        extracted(position, roomNameListInformationObject, holder);


                    }
                    else if(roomName!=null && !roomName.isEmpty()){
                        // The row at main.roomSelectedPosition gets the border selector
                        // background, and every other row gets the plain shell background.
                        if (position == main.roomSelectedPosition) {
                            holder.detailsLayout.setBackgroundResource(R.drawable.room_name_border_selector);
                        } else {
                            holder.detailsLayout.setBackgroundResource(R.drawable.room_ip_shell_bg);
                        }

               holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomName);

            holder.ipText.setText("IP: " + roomName);

              holder.lastConnectedText.setVisibility(View.GONE);
                holder.loginCountLabel.setVisibility(View.INVISIBLE);

                holder.ipText.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.INVISIBLE);
                // Indicator precedence is showFailToConnect first, then loginConnectStatus, then
                // neither. The failed state is applied only to the selected row.
                if (main.showFailToConnect) {
                    // If the context is not an Activity, this cast throws ClassCastException. The
                    // catch below prints and swallows it, and the row comes back partly bound.
                    Activity act = (Activity) main.currentContext;
                    // The runnable runs after getView has returned. It checks roomSelectedPosition
                    // again at that point and changes the holder captured here.
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            if (position == main.roomSelectedPosition) {
                                GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                                f.onStop();
                                holder.lastConnectedText.setVisibility(View.GONE);
                                holder.connectingImage.setVisibility(View.GONE);
                                holder.failToConnectText.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                } else if (main.loginConnectStatus) {

                    if (position == main.roomSelectedPosition) {
                        holder.detailsLayout.setBackgroundResource(R.drawable.room_name_border_selector);
                        holder.connectingImage.setVisibility(View.VISIBLE);
                        GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                        // The selected row gets the animated connecting_progress drawable loaded
                        // through Glide into a target that wraps the image view.
                        Glide.with(main.currentContext).load(R.drawable.connecting_progress).into(f);
                    } else {
                        holder.detailsLayout.setBackgroundResource(R.drawable.room_ip_shell_bg);
                        GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                        f.onStop();

                    }
                }
                else{

                    GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                    f.onStop();
                    holder.connectingImage.setVisibility(View.GONE);
                }

            }

                } catch (Exception e) {
                    // Any exception thrown while binding is printed, and the row is still returned
                    // with whatever was set before the failure.
                    e.printStackTrace();
                }

                return convertView;
            case HEADER:
                // Only the tag is set here. The header text keeps whatever text the section_header
                // layout defines.
                holder.sectionHeaderText = (TextView) convertView.findViewById(R.id.section_header1);
                holder.sectionHeaderText.setTag(position);
                return convertView;
        }
        // Reached only for a view type other than the two constants.
        return convertView;
    }

    /**
     * Binds a room row from its info object, in this order: selection background, connection
     * indicator, swipe or details layout, name, IP and count text by list mode, and status through
     * populateData. Last, it attaches the undo and delete listeners and sets main's UI-changed
     * flag. It is called only from getView, with the holder built in the same call.
     */
    private void extracted(final int position, final RoomNameListInformation roomNameListInformationObject, final ViewHolder holder) {
        if(roomNameListInformationObject.getRoomName().equals("172.30.92.60")){
            int temp=0;
            temp++;
        }
        if (position == main.roomSelectedPosition) {
            holder.detailsLayout.setBackgroundResource(R.drawable.room_name_border_selector);
        } else {
            holder.detailsLayout.setBackgroundResource(R.drawable.room_ip_shell_bg);
        }
        // The same three-way indicator as in getView's plain-row path. A fail-to-connect flag wins
        // over a connection in progress.
        if (main.showFailToConnect) {
            Activity act = (Activity) main.currentContext;
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if (position == main.roomSelectedPosition) {
                        GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                        f.onStop();
                        holder.lastConnectedText.setVisibility(View.GONE);

                        holder.connectingImage.setVisibility(View.GONE);
                        holder.failToConnectText.setVisibility(View.VISIBLE);

                    }
                }
            });
        } else if (main.loginConnectStatus) {

            if (position == main.roomSelectedPosition) {
                Activity act = (Activity) main.currentContext;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        // The visibility is read before it is set to VISIBLE, so the test further
                        // down sees the state from before this update.
                        boolean connectingShown = holder.connectingImage.getVisibility() == View.VISIBLE;
                        holder.lastConnectedText.setVisibility(View.GONE);
                        holder.failToConnectText.setVisibility(View.GONE);
                        holder.connectingImage.setVisibility(View.VISIBLE);
                        GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                        Glide.with(main.currentContext).load(R.drawable.connecting_progress).into(f);
                        holder.lastConnectedText.setVisibility(View.GONE);

                        // Each redraw rebinds this row, so the list is redrawn only when the
                        // connecting image was not shown yet.
                        if (!connectingShown)
                            notifyDataSetChanged();
                    }
                });

            } else {
                // A row that is not selected while a connection is in progress has its animation
                // stopped, its image removed from the layout and its background cleared.
                GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                f.onStop();
                holder.connectingImage.setVisibility(View.GONE);
                holder.connectingImage.setBackground(null);

            }
        } else {
            {
                // This branch runs only when both flags are false, so the image becomes INVISIBLE
                // and keeps its space in the layout rather than collapsing.
                if (!main.loginConnectStatus)
                    holder.connectingImage.setVisibility(View.INVISIBLE);
                else {
                    GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                    f.onStop();

                    holder.connectingImage.setVisibility(View.GONE);
                }
                holder.connectingImage.setBackground(null);

            }
        }
        // A row marked with isSelect shows the swipe layout, which holds the undo and delete
        // buttons, in place of its details.
        if (roomNameListInformationObject.isSelect) {
            holder.detailsLayout.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.swipeLayout.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }
        // In favourites mode, favourite entries that have an IP get their name, IP and count set.
        // Other entries get them only while searchItemFromDB is set. Entries with an empty IP keep
        // the layout's default text.
        if (main.chkForFavouriteList) {

            if (roomNameListInformationObject.getChkForFavourites() == 1) {
                if (roomNameListInformationObject.getRoomIp() != null && !roomNameListInformationObject.getRoomIp().equals("")) {
                    // When the name is only the IP, the same value appears on both lines. When a
                    // real name exists, the status text is also made visible.
                    if (roomNameListInformationObject.getRoomName().equals(roomNameListInformationObject.getRoomIp())) {
                        holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());
                        holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());
                        // A count of 0 and a non-zero count both show the label. The only
                        // difference is the number text, for example "0" or "7".
                        if (roomNameListInformationObject.getCount() == 0) {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));

                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText("0");

                        } else {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));

                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));
                        }
                    } else {
                        holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());

                        holder.ipText.setVisibility(View.VISIBLE);
                        holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());

                        if (roomNameListInformationObject.getCount() == 0) {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));

                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText("0");

                        } else {

                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));

                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));
                        }
                        holder.statusText.setVisibility(View.VISIBLE);

                    }
                }
            } else if (main.searchItemFromDB) {
                if (roomNameListInformationObject.getRoomIp() != null && !roomNameListInformationObject.getRoomIp().equals("")) {
                    if (roomNameListInformationObject.getRoomName().equalsIgnoreCase(roomNameListInformationObject.getRoomIp())) {

                        holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());
                        holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());
                        holder.ipText.setVisibility(View.VISIBLE);
                        if (roomNameListInformationObject.getCount() == 0) {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText("0");


                        } else {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));

                        }
                        holder.roomNameText.setVisibility(View.VISIBLE);

                    } else {

                        holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());


                        if (roomNameListInformationObject.getCount() == 0) {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText("0");


                        } else {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));
                        }
                        holder.roomNameText.setVisibility(View.VISIBLE);

                        holder.ipText.setVisibility(View.VISIBLE);
                        holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());
                        holder.statusText.setVisibility(View.VISIBLE);

                    }
                }
            }
            populateData(roomNameListInformationObject, holder);
        } else if (!main.chkForFavouriteList) {

            if (roomNameListInformationObject.getChkForFavourites() == 1) {
                if (main.chkSearchIsInProgress) {

                    holder.detailsLayout.setVisibility(View.VISIBLE);

                }

            } else {


                if (roomNameListInformationObject.getRoomIp() != null && !roomNameListInformationObject.getRoomIp().equals("")) {

                    // When the name equals the IP, the row shows the IP as both lines together
                    // with the login count.
                    if (roomNameListInformationObject.getRoomName().equals(roomNameListInformationObject.getRoomIp())) {
                        if (roomNameListInformationObject.getCount() == 0) {
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText("0");
                        }else{
                            holder.loginCountLabel.setVisibility(View.VISIBLE);
                            holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));

                        }
                        holder.roomNameText.setVisibility(View.VISIBLE);
                        holder.ipText.setVisibility(View.VISIBLE);
                        holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());
                        holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());

                    } else {
                        if (roomNameListInformationObject.getRoomName() != "") {
                            if (roomNameListInformationObject.getCount() == 0) {
                                holder.loginCountLabel.setVisibility(View.VISIBLE);
                                holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                                holder.countText.setVisibility(View.VISIBLE);
                                holder.countText.setText("0");
                            }else{
                                holder.loginCountLabel.setVisibility(View.VISIBLE);
                                holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                                holder.countText.setVisibility(View.VISIBLE);
                                holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));

                            }
                            holder.roomNameText.setVisibility(View.VISIBLE);
                            holder.ipText.setVisibility(View.VISIBLE);
                            holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());
                            holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());
                        }
                        // If both this test and the one above pass, this block writes the same
                        // views again with the same values.
                        if(roomNameListInformationObject.getRoomIp() != ""){
                            if (roomNameListInformationObject.getCount() == 0) {
                                holder.loginCountLabel.setVisibility(View.VISIBLE);
                                holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                                holder.countText.setVisibility(View.VISIBLE);
                                holder.countText.setText("0");
                            }else{
                                holder.loginCountLabel.setVisibility(View.VISIBLE);
                                holder.loginCountLabel.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.chat_count));
                                holder.countText.setVisibility(View.VISIBLE);
                                holder.countText.setText(String.valueOf(roomNameListInformationObject.getCount()));

                            }
                            holder.roomNameText.setVisibility(View.VISIBLE);
                            holder.ipText.setVisibility(View.VISIBLE);
                            holder.roomNameText.setText(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.ROOM_TEXT) + roomNameListInformationObject.getRoomName());
                            holder.ipText.setText("IP: " + roomNameListInformationObject.getRoomIp());
                        }

                    }

                }else{

                    // An entry without an IP has its details hidden, so only the swipe layout can
                    // show if it is selected.
                    holder.detailsLayout.setVisibility(View.GONE);
                }
            }

            // The stored last-login value for this IP decides the tag. A value of 1 leads to the
            // previously-connected handling below, and any other value hides lastConnectedText.
            int lastConnectedValue = database.getLastLogin(roomNameListInformationObject.getRoomIp());


            if (lastConnectedValue == 1) {
                Activity act = (Activity) main.currentContext;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        // The last connected room is read from the database on the UI thread. Its
                        // room name is compared below with this row's IP.
                        RoomNameListInformation prevConnectedRoom = database.getLastConnected();
                        // While this selected row is connecting, the spinner replaces the
                        // previously-connected tag.
                        if (position == main.roomSelectedPosition && main.loginConnectStatus) {
                            boolean connectingShown = holder.connectingImage.getVisibility() == View.VISIBLE;
                            holder.lastConnectedText.setText(R.string.prev_connect);
                            holder.lastConnectedText.setVisibility(View.GONE);
                            holder.connectingImage.setVisibility(View.VISIBLE);
                            GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                            Glide.with(main.currentContext).load(R.drawable.connecting_progress).into(f);

                            // One redraw, when the connecting image was not shown yet (as above).
                            if (!connectingShown)
                                notifyDataSetChanged();
                        } else {
                            // Auto-join to the previously connected room shows the connecting animation instead of the tag
                            if (prevConnectedRoom.getRoomName().equals(roomNameListInformationObject.getRoomIp()) && main.setAutoJoinSetting == 1) {
                                // A room that is also in the offline list is left as it is. It
                                // gets neither the spinner nor the tag.
                                if(main.offLineRoomManagerList.containsKey(roomNameListInformationObject.getRoomName()))
                                {
                                    return;
                                }
                                holder.lastConnectedText.setVisibility(View.GONE);
                                holder.failToConnectText.setVisibility(View.GONE);
                                holder.connectingImage.setVisibility(View.VISIBLE);
                                GlideDrawableImageViewTarget f = new GlideDrawableImageViewTarget(holder.connectingImage);
                                Glide.with(main.currentContext).load(R.drawable.connecting_progress).into(f);

                                holder.lastConnectedText.setVisibility(View.GONE);
                                // Unlike the selected-row path, this redraw is not guarded by the
                                // earlier visibility.
                                notifyDataSetChanged();
                                return;
                            }
                            holder.lastConnectedText.setText(R.string.prev_connect);
                            holder.lastConnectedText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // This runs right after the runnable is posted, so it comes before the runnable
                // changes the row.
                main.setUIChanged(true);
            } else {
                holder.lastConnectedText.setVisibility(View.GONE);
            }
            populateData(roomNameListInformationObject, holder);
        }

        // Reads the row's position tag, finds its key in main.roomList and clears isSelect on that
        // room's info. The row shows its details again on the next redraw.
        holder.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.loadAnimation(context, R.anim.move);
                RoomNameListInformation information;
                int index = (int) v.getTag();

                String tagIp = main.roomList.get(index);

                information = main.allRoomManagerList.get(tagIp);
                information.setSelect(false);
                main.setUIChanged(true);
            }
        });
        // Deletes the tapped room from the map, from main.roomList and from the database. The key
        // is read before the list entry is removed, so all three removals use the same key.
        View.OnClickListener deleterule = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();

                String tagIp = main.roomList.get(index);
                main.allRoomManagerList.remove(tagIp);
                // index is an int, so the remove(int) overload is chosen and the entry at that
                // position is removed, not a matching String.
                main.roomList.remove(index);
                database.deleteRoomIp(tagIp);
                main.setUIChanged(true);
                if (main.chkForFavouriteList) {
                    // In favourites mode, both collections are emptied. Only the Bonjour broadcast
                    // type reloads them from the database; for any other type the list stays empty
                    // until some other rebuild runs.
                    main.allRoomManagerList.clear();
                    clearList();

                    if (main.getDataBroadcastType() == DataBroadcastType.Bonjour) {
                        updateFavouriteList();
                    }
                }
            }

        };

        // Computes the status again after the branch above. The delete listener goes only on the
        // undo text button.
        populateData(roomNameListInformationObject, holder);
        holder.undoTextButton.setOnClickListener(deleterule);

        main.setUIChanged(true);
    }

    @Override
    public void notifyDataSetChanged() {
        // The loop walks a copy, so removing from selectedRooms during the loop does not throw
        // ConcurrentModificationException. For example, selected [A, B] and roomList [B] leave
        // selected as [B].
        for (String ipString : new ArrayList<String>(selectedRooms)) {
            if (!main.roomList.contains(ipString)) {
                selectedRooms.remove(ipString);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds main.roomList from allRoomManagerList using the query and returns hasItems. A null
     * charText throws NullPointerException at the first line, before the null test below.
     */
    public boolean filter(String charText) {
        charText = charText.toLowerCase();
        filterString = charText;

        // For a non-blank query, each non-favourite entry whose map key or room name contains the
        // lowercased query is added once, in map iteration order.
        if (charText != null && !charText.trim().isEmpty()) {
            ArrayList<String> passedList = new ArrayList<>();
            // The query string itself is the first entry. For query "lab" the list starts as
            // ["lab", …], and getView draws that row through its plain-row path with "lab" as both
            // name and IP.
            passedList.add(filterString);
            ArrayList<String> keyList = new ArrayList<String>(main.allRoomManagerList.keySet());

            RoomNameListInformation roomNameListInformationObject;

            for (String owner : keyList) {
                roomNameListInformationObject = main.allRoomManagerList.get(owner);
                if (owner.toLowerCase().contains(filterString) || roomNameListInformationObject.getRoomName().toLowerCase().contains(filterString)) {
                    if (roomNameListInformationObject.getChkForFavourites() == 0) {


                        // An ArrayList never equals a String, so the outer test always passes. The
                        // net effect is that each matching key is added once.
                        if (!passedList.equals(owner)
                                || passedList.equals(roomNameListInformationObject.getRoomName())) {
                            if (!passedList.equals(owner) && !passedList.contains(owner)) {
                                passedList.add(owner);
                            }

                        }
                        hasItems = true;
                    }
                }
            }
            clearMainRoomList();
            // The old list is cleared first, then main.roomList points to a new copy, so
            // passedList is not shared with main.
            main.roomList = new ArrayList<>(passedList);
            if(main.roomList.size()==0){
                hasItems=false;
            }
        } else {
            // A blank query compares names against filterString as it stands. For example,
            // filter("") matches every name, so every non-favourite is listed, keyed by its IP
            // rather than its map key.
            ArrayList<String> passedList = new ArrayList<>();
            ArrayList<RoomNameListInformation> keyList = new ArrayList<RoomNameListInformation>(main.allRoomManagerList.values());
            for (RoomNameListInformation information : keyList) {
                RoomNameListInformation roomNameListInformationObject = information;
                if (roomNameListInformationObject.getChkForFavourites() != 1) {
                    if (roomNameListInformationObject.getRoomName().toLowerCase().contains(filterString)) {
                        if (!passedList.contains(roomNameListInformationObject.getRoomIp()))
                            passedList.add(roomNameListInformationObject.getRoomIp());
                        hasItems = true;
                    }
                }
            }
            clearMainRoomList();
            main.roomList = new ArrayList<>(passedList);
            if(main.roomList.size()==0){
                hasItems=false;
            }
        }


        return hasItems;
    }

    /**
     * Sets the status line only for rooms that are not online; an online room has its status
     * cleared and its layout hidden. For an offline room, an NSD service entry under its IP
     * decides the status, and without one the BLE scan data does. Nothing happens when
     * currentContext is null.
     */
    private void populateData(RoomNameListInformation roomNameListInformationObject,
                              ViewHolder holder) {
        if (MainClass.getMainObj().currentContext != null) {
            if (!roomNameListInformationObject.isOnline()) {
                HashMap<String, NSDService> nsdServiceListBusy = main.getNsdServicelist();

                if (nsdServiceListBusy.keySet().contains(roomNameListInformationObject.getRoomIp())) {
                    NSDService nsdService = null;
                    nsdService = nsdServiceListBusy.get(roomNameListInformationObject.getRoomIp());

                    if (nsdService != null) {
                        if (nsdService.isBusy()) {
                            String status = "";
                            // A busy service with no slots gets "" from timeTillNextSlot, so the
                            // Available test fails. Busy is set without any condition either way.
                            if (nsdService.getTimeSlots().size() == 0) {
                                status = timeTillNextSlot(nsdService.getTimeSlots());

                                if (status.contains(CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.RoomListStatus_Available))) {
                                    holder.statusText.setText(R.string.RoomListStatus_Available);
                                    holder.statusText.setTextColor(Color.parseColor("#56FFC2"));//#56FFC2
                                }
                                if (status.equals("")) {
                                }
                                holder.statusText.setText(R.string.RoomStatus_Busy);
                                holder.statusText.setTextColor(Color.parseColor("#FF5E84"));//FF5E84

                            } else {
                                // A busy service with slots shows Available only when the slot
                                // text contains the Available string resource. For example, an
                                // empty result or a reservation text gives Busy.
                                status = timeTillNextSlot(nsdService.getTimeSlots());
                                if (status.equals("")) {
                                    holder.statusText.setText(R.string.RoomStatus_Busy);
                                    holder.statusText.setTextColor(Color.parseColor("#FF5E84"));//FF5E84

                                } else if (status.contains(CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.RoomListStatus_Available))) {
                                    holder.statusText.setText(R.string.RoomListStatus_Available);
                                    holder.statusText.setTextColor(Color.parseColor("#56FFC2"));//#56FFC2
                                } else {
                                    holder.statusText.setText(R.string.RoomStatus_Busy);
                                    holder.statusText.setTextColor(Color.parseColor("#FF5E84"));//FF5E84
                                }
                            }


                        } else {
                            // A service that is not busy shows Busy for any non-empty slot text
                            // and Available only for "". For example, no slots give Available,
                            // while an upcoming slot gives "Available for …" and so shows Busy.
                            String status = timeTillNextSlot(nsdService.getTimeSlots());
                            if (!status.equals("")) {
                                holder.statusText.setText(R.string.RoomStatus_Busy);
                                holder.statusText.setTextColor(Color.parseColor("#FF5E84"));//FF5E84
                            } else {
                                holder.statusText.setText(R.string.RoomListStatus_Available);
                                holder.statusText.setTextColor(Color.parseColor("#56FFC2"));//#56FFC2
                            }
                        }
                        // Returning here skips the BLE fallback once an NSD service has decided
                        // the status.
                        return;
                    }
                }
                setBleStatusRoom(roomNameListInformationObject, holder);
            } else {
                holder.statusText.setText("");
                holder.statusLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Writes each key of main.roomList to standard output.
     */
    private void printListData() {
        for (int i = 0; i < main.roomList.size(); i++) {

            String roomInfoDetailsObect = main.roomList.get(i);
            System.out.println("ROOMINFODETAILS printListData " + roomInfoDetailsObect);

        }
    }

    /**
     * Writes each map entry's name, IP, last login and count to standard output.
     */
    private void printOnLineData() {
        Set<Map.Entry<String, RoomNameListInformation>> setOfKeyValue = main.allRoomManagerList.entrySet();
        Iterator<Map.Entry<String, RoomNameListInformation>> itr = setOfKeyValue.iterator();

        while (itr.hasNext()) {
            Map.Entry<String, RoomNameListInformation> map = itr.next();

            RoomNameListInformation roomNameListInformationObject = map.getValue();
            System.out.println("LISTINFO ADAPTER RoomName " + roomNameListInformationObject.getRoomName() + " IP " + roomNameListInformationObject.getRoomIp() + " LASTLOGIN " + roomNameListInformationObject.getLastLogin() + " LoginCnt " + roomNameListInformationObject.getCount());
        }


    }

    /**
     * Walks the slots in list order and returns at the first one that is upcoming (now before
     * start) or current (now strictly between start and end), so an upcoming slot listed earlier
     * wins over a current one listed later. If none matches, it returns the Available string
     * resource, and an empty list returns "". A time exactly equal to a start matches neither
     * test.
     */
    public String timeTillNextSlot(ArrayList<TimeSlot> slots) {
        String timeString = "";
        Calendar currentCalendar = Calendar.getInstance();
        if (slots.size() > 0) {
            for (TimeSlot slot : slots) {
                if (currentCalendar.before(slot.getStartTime())) {
                    timeString = getTimeTillString(currentCalendar, slot);
                    return timeString;
                }
                if (currentCalendar.after(slot.getStartTime()) && currentCalendar.before(slot.getEndTime())) {
                    timeString = getTimeReserveString(currentCalendar, slot);
                    return timeString;
                }
            }
            return CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.RoomListStatus_Available);
        }
        return timeString;
    }

    /**
     * @param now  Current Calendar
     * @param slot
     * @return time till the time slot will be free
     */
    private String getTimeReserveString(Calendar now, TimeSlot slot) {
        String timeString = "";
        // Example: 90 minutes left gives hours 1 and "InUse.Reserved for 1 hour ". 45 minutes
        // gives "InUse.Reserved for 00:45 minutes ". 30 seconds gives "InUse.Reserved for 30 secs
        // ".
        long diff = slot.getEndTime().getTimeInMillis() - now.getTimeInMillis();
        long hours = getHours(diff);
        if (hours < 1) {
            long minute = getMinutes(diff);
            if (minute < 1) {
                long second = getSeconds(diff);
                timeString = "InUse" + "." + "Reserved for " + second + " " + "secs" + " ";
                return timeString;
            }
            // Minutes are not zero-padded, so 5 minutes shows as "00:5".
            timeString = "InUse" + "." + "Reserved for " + "00" + ":" + minute + " " + "minutes" + " ";
            return timeString;
        } else if (hours > 3) {
            timeString = "In Use Reserved for 3+ hour";
            return timeString;
        } else {
            timeString = "InUse" + "." + "Reserved for " + hours + " " + "hour" + " ";
            return timeString;
        }
    }

    /**
     * @param now  Current Calendar
     * @param slot
     * @return time till the time slot will come
     */

    private String getTimeTillString(Calendar now, TimeSlot slot) {
        String timeString = "";
        // Example: a start 2 hours 10 minutes away gives hours 2 and "Available for 2 hour ". 3
        // hours or more gives "Available for 3+ hour".
        long diff = slot.getStartTime().getTimeInMillis() - now.getTimeInMillis();
        long hours = getHours(diff);
        if (hours < 1) {
            long minute = getMinutes(diff);
            if (minute < 1) {
                long second = getSeconds(diff);
                timeString = "Available for " + second + " " + "secs" + " ";
                return timeString;
            }
            timeString = "Available for " + "00" + ":" + minute + " " + "minutes" + " ";
            return timeString;
        } else if (hours >= 3) {
            timeString = "Available for 3+ hour";
            return timeString;
        } else {
            timeString = "Available for " + hours + " " + "hour" + " ";
            return timeString;
        }
    }


    /**
     * TimeUnit truncates, so 119 minutes counts as 1 hour, and a negative difference gives zero or
     * a negative value.
     */
    private long getHours(long diff) {
        return TimeUnit.MILLISECONDS.toHours(diff);
    }

    private long getMinutes(long diff) {
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    private long getSeconds(long diff) {
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Looks up the scanned status by room name first and by IP second. When neither key is in the
     * BLE map, the status is cleared and its layout hidden.
     */
    private void setBleStatusRoom(RoomNameListInformation roomInfo, ViewHolder holderItem) {
        HashMap<String, String> bleRoomList = main.getBleRoomInfo();

        if (bleRoomList.keySet().contains(roomInfo.getRoomIp()) || bleRoomList.keySet().contains(roomInfo.getRoomName())) {
            String status = bleRoomList.get(roomInfo.getRoomName());
            if (status == null) {
                status = bleRoomList.get(roomInfo.getRoomIp());
            }

            // Only the Available text the scan stored shows Available; any other status shows Busy.
            if (status.equals(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.RoomListStatus_Available))) {
                holderItem.statusText.setText(R.string.RoomListStatus_Available);
                holderItem.statusText.setTextColor(Color.parseColor("#56FFC2"));
            } else {
                holderItem.statusText.setText(R.string.RoomStatus_Busy);
                holderItem.statusText.setTextColor(Color.parseColor("#FF5E84"));
            }
        } else {
            holderItem.statusText.setText("");
            holderItem.statusLayout.setVisibility(View.GONE);


        }
    }

    /**
     * Merges the database favourites into the map, replacing entries with the same key, then
     * rebuilds main.roomList from the IP of every map entry, favourite or not. When the delete
     * handler calls it after clearing the map, the list holds only favourites.
     */
    public void updateFavouriteList() {
        main.allRoomManagerList.putAll(database.getRoomListForFavourites());
        ArrayList<String> temproomList = new ArrayList<>();
        for (RoomNameListInformation information : new ArrayList<>(main.allRoomManagerList.values())) {
            temproomList.add(information.getRoomIp());
        }

        clearMainRoomList();
        main.roomList = new ArrayList<>(temproomList);

    }

    /**
     * Rebuilds from main.allRoomManagerList through populateWithoutFav.
     */
    public void updateBluetoothList(HashMap<String, RoomNameListInformation> bluetoothMainRoomList) {
        populateWithoutFav();
    }

    /**
     * Replaces main.roomList with the IPs of all non-favourite entries, in map order. If none
     * exist, it tells main's observers "NODATAINRECORD" and returns false.
     */
    public boolean populateWithoutFav() {
        ArrayList<String> temproomList = new ArrayList<>();
        ArrayList<RoomNameListInformation> keyList = new ArrayList<RoomNameListInformation>(main.allRoomManagerList.values());
        for (RoomNameListInformation information : keyList) {
            if (information.getChkForFavourites() != 1) {
                temproomList.add(information.getRoomIp());
                hasItems = true;

            }
        }
        main.roomList = new ArrayList<String>(temproomList);
        if(main.roomList.size()==0){
            hasItems=false;
            main.notifyObserver("NODATAINRECORD");
        }
        return hasItems;

    }

    /**
     * Empties the list main.roomList points to right now; the delete handler uses it in favourites
     * mode.
     */
    public void clearList() {
        main.roomList.clear();
    }

    /**
     * Appends the "Section2" marker and then every offline room key to the end of main.roomList,
     * so it belongs after the main list has been built. Each call appends again, so a second call
     * adds duplicate rows. Nothing happens when the offline map is empty.
     */
    public void addSectionHeaderItem() {

        if (main.offLineRoomManagerList.size() > 0) {
            main.roomList.add("Section2");
            // The marker is also put in the map, so later rebuilds that walk allRoomManagerList
            // meet it as an entry.
            main.allRoomManagerList.put("Section2",new RoomNameListInformation("Section2", "Section2", true, false, 0, null, 0, 0, false, false));
            Set<Map.Entry<String, RoomNameListInformation>> setOfKeyValue = main.offLineRoomManagerList.entrySet();
            Iterator<Map.Entry<String, RoomNameListInformation>> itr = setOfKeyValue.iterator();

            while (itr.hasNext()) {
                Map.Entry<String, RoomNameListInformation> map = itr.next();
                String mapKey = map.getKey();
                RoomNameListInformation myItem = map.getValue();
                // A new info object is stored with the same field values and true as the last
                // argument. Later changes to the map entry, such as isSelect, leave the offline
                // map's object unchanged.
                main.allRoomManagerList.put(mapKey, new RoomNameListInformation(myItem.getRoomIp(), myItem.getRoomName(), myItem.isTransient(), myItem.isSelect, myItem.getChkForFavourites(), myItem.getDate(), myItem.getCount(), myItem.getLastLogin(), myItem.isSection(), true));
                main.roomList.add(mapKey);
            }
        }
    }

}
