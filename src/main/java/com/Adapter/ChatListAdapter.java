/*
 * Renders chat messages as rows that show either an outgoing layout addressed "To" the recipient,
 * or an incoming layout with the sender's name. The choice comes from comparing the logged-in
 * user's full name with the message sender's full name. getView reads the shared MainClass login
 * to make that comparison, and when not logged in it returns the row with no data filled in. The
 * reply arrow looks up the sender in the shared participant map and passes the name to the
 * IReplyChatStatus callback only when that participant has a presence status.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.javainterfaceClasses.IReplyChatStatus;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    /*
     * Defining Our important Variables from here
     * */
    String message = null;
    /**
     * These fields are overwritten on every getView call, so they hold the values of the row bound
     * most recently, not of any particular row.
     */
    String meFrom = null;
    String meTo = null;
    String time = null;
    String date = null;

    //List
    ArrayList<PojoGetChatData> chatList;


    Context context;
    //Java Beans or Other Classes
    MainClass mainClass;
    /**
     * Receives the sender's full name when a reply arrow is tapped.
     */
    IReplyChatStatus replyListener;

    public ChatListAdapter(Context context, ArrayList<PojoGetChatData> chatList, IReplyChatStatus replyChatStatus) {
        super();
        this.context = context;
        this.chatList = chatList;
        mainClass = MainClass.getMainObj();
        this.replyListener = replyChatStatus;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int index) {
        return chatList.get(index);
    }

    @Override
    public long getItemId(int pos) {
        // indexOf returns the first equal element's index, so duplicates share an id: with equal
        // messages at positions 0 and 3, position 3 gives id 0.
        return chatList.indexOf(chatList.get(pos));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context con = this.context;
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and replaces convertView, so the holder stored as
        // its tag is not read back here.
        convertView = inflater.inflate(R.layout.chat_list_receiver, null);
        holder = new ViewHolder();

        holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
        holder.receiverMessage = (TextView) convertView.findViewById(R.id.rcvr_msg);
        holder.receiverMessage.setTypeface(null, Typeface.NORMAL);
        holder.receiverDate = (TextView) convertView.findViewById(R.id.tv_receiver_date);
        holder.senderName = (TextView) convertView.findViewById(R.id.tv_sender_name);
        LinearLayout layoutSender = (LinearLayout) convertView.findViewById(R.id.senderRow);
        LinearLayout layoutReceiver = (LinearLayout) convertView.findViewById(R.id.rcvrRow);
        holder.receiverDateLabel = (TextView) convertView.findViewById(R.id.tv_date_receiver);
        holder.senderDate = (TextView) convertView.findViewById(R.id.tv_date_sender);
        TextView replyStatus = (TextView) convertView.findViewById(R.id.tv_reply);
        holder.replyArrow = (ImageView) convertView.findViewById(R.id.replyarrow);
        holder.senderLayout = (LinearLayout) convertView.findViewById(R.id.senderlayout);
        holder.receiverLayout = (LinearLayout) convertView.findViewById(R.id.receiverlayout);
        convertView.setTag(holder);
        // Rows are filled only while logged in; otherwise the freshly inflated layout is returned
        // as it is.
        if (mainClass.isLoggedIn()) {
            // getting position from ListView
            // setting data for particular position

            message = chatList.get(position).getMessage();
            meFrom = chatList.get(position).getMeFrom();
            meTo = chatList.get(position).getMeTo();
            time = chatList.get(position).getTime();
            date = chatList.get(position).getDate();
            new StringBuilder().append("strDate strDate ").append(date);
            new StringBuilder().append("strDate message ").append(message);
            // Both sides are resolved to full names, so the comparison below matches on display
            // name rather than on the raw address.
            String fromUser = mainClass.login.getFullName(mainClass.login.connection.getUser().toString());
            String meToUser = mainClass.login.getFullName(meFrom);
            new StringBuilder().append("TONAME").append(meTo);

            // Matching names mean the current user sent the message, so the sender layout is shown
            // and the receiver layout hidden.
            if (fromUser.equals(meToUser)) {

                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(message);

                holder.senderDate.setText(date.toString() + ", " + time.toString());
                String meToValue = meTo;
                String str = "";
                // Without "_", the name is the part before "@", e.g. "bob@host" gives "bob". With
                // both "_" and "@", the text from the last underscore to the end, underscore
                // included, is passed to decryptBase64ForUser. With "_" but no "@", the value is
                // shown as it is.
                int index = meToValue.lastIndexOf("_");

                if (index == -1) {
                    str = meToValue.split("@")[0];
                } else {
                    if (meToValue.contains("@")) {
                        str = meToValue.substring(index, meToValue.length());
                        str = mainClass.decryptBase64ForUser(str);
                    } else {
                        str = meToValue;
                    }
                    new StringBuilder().append("str ").append(str);
                }
                holder.senderName.setText(context.getString(R.string.Text_To) + " " + str);

                holder.receiverLayout.setVisibility(View.GONE);
                holder.senderLayout.setVisibility(View.VISIBLE);

            } else if (!fromUser.equals(meToUser)) {
                holder.receiverDateLabel.setText(date.toString() + ", " + time.toString());
                // Incoming rows show the sender's full name in the receiverDate view and the date
                // and time in the label view.
                holder.receiverDate.setText(meToUser);
                holder.receiverMessage.setText(message);
                holder.senderLayout.setVisibility(View.GONE);
                holder.receiverLayout.setVisibility(View.VISIBLE);

            }

            holder.replyArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // meToUser is the local captured when this row was bound, so each arrow
                    // replies to its own row's sender.
                    PojoGetParticipantListUser pojoGetParticipantListUser = mainClass.ListOfParticipants.get(meToUser);

                    // A missing participant or a null presence status shows a toast instead of
                    // starting a reply.
                    if (pojoGetParticipantListUser == null || pojoGetParticipantListUser.getPresence().getStatus() == null) {
                        CollabUtility.showToastLongForPermission(mainClass.currentContext, "This user is not available for chat");
                    } else {
                        replyListener.setUserSelectedName(meToUser);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Refreshes the list and notifies observers only when a different position is expanded, so
     * repeated calls with the current position do nothing.
     */
    private IListItemExpanded expanded = new IListItemExpanded() {

        @Override
        public void isExpanded(int pos) {
            if (mainClass.expandedPos != pos) {
                mainClass.expandedPos = pos;
                notifyDataSetChanged();
                mainClass.notifyObserver("SETREADMOREPOSITION");
            }

        }

        @Override
        public void isCollapsed(int pos) {
        }
    };

    /**
     * Callback for a row being expanded or collapsed, identified by position.
     */
    public interface IListItemExpanded {
        void isExpanded(int pos);

        void isCollapsed(int pos);
    }


    /*ViewHolder*/
    class ViewHolder {
        TextView senderName;
        TextView senderDate;
        TextView messageText;
        TextView receiverDate;
        TextView receiverMessage;
        TextView receiverDateLabel;
        ImageView replyArrow;
        LinearLayout senderLayout;
        LinearLayout receiverLayout;

    }
}
