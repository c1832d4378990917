/*
 * Shows the streamed media entries held in the shared MainClass list as rows, with a delete
 * checkbox, a swipe-undo panel and play, pause, stop and seek controls. getView picks which panels
 * each row shows from MainClass flags (delete mode, the swipe-selected entry, playback and pause
 * state) and from the media controller's selection list. Row clicks, checkbox changes and undo
 * buttons write back into that same shared state and then call notifyObserver with string events
 * so other screens can react. toggleChecked keeps the controller's streaming selection to at most
 * one position, and the play button reads that selection through
 * MainClass.playMediaFromMultimedia.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds no list of its own: getCount, getItem and getView read mainClass.mediaStreamList on every
 * call, so changes to that list show up on the next notifyDataSetChanged.
 */
public class CustomBaseAdapterStreamMedia extends BaseAdapter {
    private Context context;
    Mydb database;
    IVideoListItemCheckedListener videoListItemCheckedListener;
    MultiMediaEventListener multiMediaEventListener;
    MainClass mainClass;
    private View view;
    private CheckBox checkBoxForStreaming;


    /**
     * The media event listener is built on mainClass.currentContext, while the database helper
     * uses the context passed in.
     */
    public CustomBaseAdapterStreamMedia(Context aContext) {

        this.context = aContext;
        mainClass = MainClass.getMainObj();
        Office365_OneDriveManager.getOneDriveManager();

        multiMediaEventListener = new MultiMediaEventListener(mainClass.currentContext);
        database = new Mydb(context);
    }

    public static String makeDoubleSlash(String s) {
        StringBuffer sb = new StringBuffer();

        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        for (int i = 0; i < chars.length; i++) {  // Look for slash and replace it with //
            if (chars[i] == '/') {
                sb.append("//");
            } else {
                sb.append(chars[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Returns a new list of the entries whose chkboxSelected flag is set, in list order; it is
     * empty when nothing is checked.
     */
    public ArrayList<MediaDocumentInformation> getBox() {
        ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();
        for (MediaDocumentInformation p : mainClass.mediaStreamList) {
            if (p.chkboxSelected)
                box.add(p);
        }
        return box;
    }

    @Override
    public int getCount() {
        return mainClass.mediaStreamList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mainClass.mediaStreamList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the row position, so an entry's id changes when an entry before it is removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when there is no recycled row; a recycled row brings back its
        // ViewHolder from the default tag set further down.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.mediastreamlistnew, null,
                    false);

            holder = new ViewHolder();

            holder.deleteCheckBox = (CheckBox) convertView
                    .findViewById(R.id.check_box_file_delete_streaming);
            holder.deleteCheckBox.setChecked(false);
            holder.rightBar = (LinearLayout) convertView.findViewById(R.id.ll_mult_mediarightbar);
            holder.fileName = (TextView) convertView
                    .findViewById(R.id.mult_mediaFileName);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.lVidRootLayout);
            holder.selectionIcon = (ImageView) convertView.findViewById(R.id.mult_chkSelection);
            holder.swipeLayout = (LinearLayout) convertView.findViewById(R.id.lLSwipeLayoutVid);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.btn_media_play);
            holder.pauseButton = (ImageButton) convertView.findViewById(R.id.btn_media_pause);
            holder.stopButton = (ImageButton) convertView.findViewById(R.id.btn_media_stop);
            holder.progressBar = (SeekBar) convertView.findViewById(R.id.seek_mult_progress);
            holder.seekLayout = (RelativeLayout) convertView.findViewById(R.id.seek);
            holder.fileType = (TextView) convertView.findViewById(R.id.txtFileType);

            holder.textUndoButton = (Button) convertView.findViewById(R.id.undo_row_texttvvid);
            holder.undoButton = (Button) convertView.findViewById(R.id.undo_row_undobuttonvid);

            holder.rowHolder = (RelativeLayout) convertView.findViewById(R.id.rlRowHolder);
            holder.textUndoButton.setBackgroundColor(mainClass.currentContext.getResources()
                    .getColor(R.color.display_button_color));


            holder.position = position;

            holder.rowHolder = (RelativeLayout) convertView.findViewById(R.id.rlRowHolder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stored under a keyed tag, so it does not replace the ViewHolder kept in the default tag.
        convertView.setTag(R.id.check_box_file_delete, holder.deleteCheckBox);

        MediaDocumentInformation objDoc = null;
        // An out-of-range position leaves objDoc null, and the row is then returned without any
        // binding.
        try
        {
            objDoc = mainClass.mediaStreamList.get(position);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        if (objDoc != null) {
            holder.position = position;
            // The checkbox tag carries the position that checkedChangeListener reads back.
            holder.deleteCheckBox.setTag(position);
            // On a recycled row the shared checkedChangeListener is still attached from its last
            // binding, so if this changes the state it runs the listener for the new position,
            // which writes the same flag back and also updates youTubePath and oldYouTubeId.
            holder.deleteCheckBox.setChecked(objDoc.chkboxSelected);
            this.mainClass.setUIChanged(true);
            // Four cases in order: delete mode with this entry checked, delete mode with it
            // unchecked, entry swiped (selected), and the default. Both delete-mode cases clear
            // the swipe flag and show the right bar, and only the first reports that the rename
            // button should be visible.
            if (mainClass.mediaStreamList.get(position).isChkboxSelected() && mainClass.chkDeleteMultimedia) {
                holder.fileName.setVisibility(View.GONE);
                holder.rightBar.setVisibility(View.VISIBLE);
                mainClass.mediaStreamList.get(position).selected = false;
                holder.swipeLayout.setVisibility(View.GONE);
                this.mainClass.notifyObserver("RenameButtonVisible");

                this.mainClass.setUIChanged(true);
            } else if (mainClass.chkDeleteMultimedia) {
                holder.fileName.setVisibility(View.GONE);
                holder.rightBar.setVisibility(View.VISIBLE);
                mainClass.mediaStreamList
                        .get(position).selected = false;
                holder.swipeLayout.setVisibility(View.GONE);
                this.mainClass.setUIChanged(true);
            } else if (mainClass
                    .mediaStreamList.get(position).selected) {
                holder.rightBar.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.GONE);
                holder.swipeLayout.setVisibility(View.VISIBLE);

                this.mainClass.setUIChanged(true);
                this.mainClass.notifyObserver("RenameButtonGone");
            } else {
                // The default case shows the right bar, clears this entry's checkbox flag and
                // reports the rename button as gone.
                holder.fileName.setVisibility(View.GONE);
                holder.rightBar.setVisibility(View.VISIBLE);
                holder.swipeLayout.setVisibility(View.GONE);

                mainClass.mediaStreamList.get(position).chkboxSelected = false;
                mainClass.chkDeleteMultimedia = false;
                this.mainClass.notifyObserver("RenameButtonGone");

                this.mainClass.setUIChanged(true);
            }
            // Listeners are attached again on every bind. Pause, stop and seek all go to the one
            // shared MultiMediaEventListener.
            holder.deleteCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            holder.pauseButton.setOnClickListener(multiMediaEventListener);
            holder.stopButton.setOnClickListener(multiMediaEventListener);
            holder.progressBar.setOnSeekBarChangeListener(multiMediaEventListener);
            // The click handler uses the position captured at bind time. It deletes the database
            // row by the entry's path before removing the entry from the list, and it clears the
            // whole streaming selection if the entry was swiped.
            holder.textUndoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete the stream entry from the database and the list
                    String strFileName = mainClass.mediaStreamList.get(position).getDocPath();
                    if (mainClass.mediaStreamList.get(position).selected) {
                        mainClass.mediaController.multSelectionListForStreaming.clear();
                    }
                    database.deleteStreamMediaData(strFileName);
                    mainClass.mediaStreamList.remove(position);
                    mainClass.setUIChanged(true);
                    mainClass.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
                }

            });
            // Undo plays the move animation and clears the swipe flag. If the row's position is in
            // the streaming selection, it also drops that position and resets the row's check icon
            // and background.
            holder.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.position = position;
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.move);
                    holder.rootLayout.startAnimation(animation);
                    mainClass.mediaStreamList
                            .get(holder.position).selected = false;
                    if (mainClass.mediaController.multSelectionListForStreaming.contains(position)) {
                        try {
                            // Removing through indexOf makes remove(int) drop the entry that holds
                            // this position value, not the slot whose index equals the position.
                            mainClass.mediaController.multSelectionListForStreaming.remove(mainClass.mediaController.multSelectionListForStreaming
                                    .indexOf(position));
                            mainClass.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.selectionIcon
                                .setImageResource(R.drawable.btn_check_off);
                        holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                    }
                    if (mainClass.mediaStreamList
                            .get(holder.position).selected) {
                        holder.selectionIcon
                                .setImageResource(R.drawable.btn_check_off);
                        holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                        mainClass.setUIChanged(true);
                    }
                }

            });
            String strFile = objDoc.getDocName();
            String strFilePath = objDoc.getDocPath();

            // An empty path hides the file-name view; otherwise the path, not the name, becomes
            // the file-name text.
            if (strFilePath.equals("")) {

                holder.fileName.setVisibility(View.GONE);
            } else {
                holder.fileName.setText(objDoc.getDocPath());
            }
            holder.fileType.setText(strFile);
            // A selected row is clickable. While media is playing it shows play or pause by pause
            // state, plus stop and seek, with green text on newBlack. Otherwise it only shows the
            // play button on a dark grey background.
            if (mainClass.mediaController.multSelectionListForStreaming
                    .contains(position)) {
                holder.rowHolder.setClickable(true);
                if (mainClass.chkMediaPlay || mainClass.mediaController.multIsPlaying) {
                    if (mainClass.mediaController.multIsPaused == true) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.pauseButton.setVisibility(View.GONE);

                    } else {

                        holder.playButton.setVisibility(View.GONE);

                        holder.pauseButton.setVisibility(View.VISIBLE);
                    }
                    holder.stopButton.setVisibility(View.VISIBLE);
                    holder.seekLayout.setVisibility(View.VISIBLE);
                    // The seek bar is set from the controller's current mediaProgress so that a
                    // redrawn row keeps the playback position.
                    mainClass.mediaController.setSeekMultProgressStatus(holder.progressBar,
                            mainClass.mediaController.mediaProgress);
                    holder.rowHolder.setBackgroundColor(context.getResources()
                            .getColor(R.color.newBlack));
                    holder.fileName.setTextColor(context.getResources().getColor(
                            R.color.newGreen));
                    holder.fileType.setTextColor(context.getResources().getColor(
                            R.color.newGreen));

                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.rowHolder.setBackgroundColor(Color.parseColor("#3F3F3F"));


                }

            } else {

                // An unselected row hides every playback control and uses grey text on black,
                // which also resets recycled rows that last showed a selected entry.
                holder.rowHolder.setClickable(false);

                holder.stopButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.seekLayout.setVisibility(View.GONE);
                holder.fileName.setTextColor(context.getResources().getColor(
                        R.color.newLightGray));
                holder.fileType.setTextColor(context.getResources().getColor(
                        R.color.newLightGray));

                holder.selectionIcon.setImageResource(R.drawable.btn_check_off);

                holder.rowHolder.setBackgroundColor(Color.BLACK);

                this.mainClass.setUIChanged(true);

            }

            // Highlight the row of the file that is currently playing
            File varifyFile = mainClass.mediaController.fileCurrentlyPlaying;
            if (varifyFile != null) {
                String strFilename = varifyFile.getName();

                String strFilestr2 = "";
                String strFilestr3 = "";
                // The name is split on '/'. With three or more parts strFile becomes the third
                // part, e.g. "a/b/c/d" gives "c"; with one part nothing changes.
                String[] strFilestr = strFile.split("/");
                if (strFilestr.length == 2) {
                    strFilestr2 = strFilestr[0];
                    strFilestr3 = strFilestr[1];
                } else if (strFilestr.length > 2) {
                    strFilestr2 = strFilestr[0];
                    strFilestr3 = strFilestr[1];
                    strFile = strFilestr[2];
                }

                // This is a substring test, so a playing file named "a.mp4" also matches a path
                // ending in "/aa.mp4".
                if (strFilePath.contains(strFilename)) {
                    if (mainClass.mediaController.multIsPaused) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.pauseButton.setVisibility(View.GONE);
                    } else {
                        holder.playButton.setVisibility(View.GONE);
                        holder.fileType.setTextColor(context.getResources().getColor(
                                R.color.newGreen));
                        holder.pauseButton.setVisibility(View.VISIBLE);
                    }
                    holder.stopButton.setVisibility(View.VISIBLE);
                    holder.seekLayout.setVisibility(View.VISIBLE);
                    mainClass.mediaController.setSeekMultProgressStatus(holder.progressBar, mainClass.mediaController.mediaProgress);
                    holder.rowHolder.setBackgroundColor(context.getResources().getColor(R.color.newBlack));
                    holder.fileName.setTextColor(context.getResources().getColor(R.color.newGreen));
                    holder.fileType.setTextColor(context.getResources().getColor(R.color.newGreen));
                }

            }

            // Both views carry the ViewHolder so that handlers given only the view can reach the
            // row's other views.
            holder.rightBar.setTag(holder);
            holder.rowHolder.setTag(holder);
            mainClass.notifyObserver("CHKVISIBILITYFORDELETE");
            // Set only for bound rows; this default tag is what the recycled-row branch at the top
            // reads back.
            convertView.setTag(holder);
            holder.rowHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection can only change while nothing is playing
                    if (mainClass.mediaController.multIsPlaying == false && mainClass.chkMediaPlay == false) {
                        toggleChecked(position);
                        mainClass.notifyObserver("CHKVISIBILITYFORDELETE");
                    }
                }


            });
            // The button swap happens at once, before the moderation checks decide whether
            // playback really starts here.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder.pauseButton.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.stopButton.setVisibility(View.VISIBLE);
                    holder.seekLayout.setVisibility(View.VISIBLE);

                    // When paused, this block is skipped and playMediaFromMultimedia resumes
                    // playback directly.
                    if (mainClass.mediaController.multIsPaused == false) {

                        // In the LeaveModeration role with the waiting-display flag set, both
                        // display flags are cleared and playback starts here.
                        if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration) {
                            if (mainClass.chkDisplayWaitingStatus) {

                                mainClass.chkDisplayWaitingStatus = false;
                                mainClass.mbDisplayMe = false;
                                mainClass.playMediaFromMultimedia();
                            }
                        }

                        // Every role except BecomeModerator, LeaveModeration included, posts
                        // sendScreenDisplayCLICKED and returns here, so in the case above
                        // playMediaFromMultimedia runs only once.
                        if (mainClass.moderatorInfo.getModeratorButton() != MainClass.EModeratorButton.BecomeModerator) {
                            mainClass.notifyObserver("sendScreenDisplayCLICKED");
                            return;
                        }

                    }
                    mainClass.playMediaFromMultimedia();
                }
            });
            // The touch handler returns false so the event goes on to the click listener set
            // earlier. The visibility swap runs on every touch event, the press included.
            holder.pauseButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {

                    holder.pauseButton.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.stopButton.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * One listener is shared by every row's checkbox. The row is found from the Integer position
     * tag set in getView.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            final int pos = (int) compoundButton.getTag();
            File varifyFile = mainClass.mediaController.fileCurrentlyPlaying;
            if (varifyFile != null) {
                String strFilename = varifyFile.getName();

                // The file currently playing cannot be selected for deletion
                if (strFilename.equals(mainClass.mediaStreamList.get(pos).getDocName())) {

                    CollabUtility
                            .showToastLong(
                                    mainClass.currentContext,
                                    CollabUtility
                                            .getStringResource(
                                                    mainClass.currentContext.getResources(),
                                                    R.string.MULTIMEDIA_FILE_NOT_DELETE));

                    // This call fires the listener again with the box unchecked.
                    compoundButton.setChecked(false);
                    return;
                }
            }
            mainClass.mediaStreamList.get(pos).setChkboxSelected(compoundButton.isChecked());
            // The toggled entry's name and path are recorded whether it was checked or unchecked,
            // so these fields hold the entry toggled last.
            mainClass.youTubePath = mainClass.mediaStreamList.get(pos).getDocName();
            mainClass.oldYouTubeId = mainClass.mediaStreamList.get(pos).getDocPath();
            if (b) {
                mainClass.notifyObserver("RenameButtonVisible");
            } else
                mainClass.notifyObserver("RenameButtonGone");

            // Rebinds every visible row so the four-case layout in getView reflects the new
            // checkbox flag.
            notifyDataSetChanged();
        }
    };

    /**
     * Caches each row's views so recycled rows skip findViewById. position holds the position the
     * row was last bound to.
     */
    class ViewHolder {
        TextView fileName;

        RelativeLayout rowHolder;

        ImageButton playButton, pauseButton, stopButton;

        LinearLayout swipeLayout, rootLayout;

        LinearLayout rightBar;

        Button textUndoButton, undoButton;

        CheckBox deleteCheckBox;
        int position;
        SeekBar progressBar;
        RelativeLayout seekLayout;
        ImageView selectionIcon;
        TextView fileType;

    }

    public void setOnSwipeTouchListener(SwipeDismissTouchListener swipeDismissTouchListener) {

    }

    public void setIVideoListItemCheckedListener(
            IVideoListItemCheckedListener mIVideoListItemCheckedListener) {
        this.videoListItemCheckedListener = mIVideoListItemCheckedListener;
    }

    /**
     * The selection holds at most one position. Toggling a selected position empties it; toggling
     * any other replaces it. E.g. [2] with toggle 5 gives [5], and toggling 5 again gives [].
     */
    public void toggleChecked(int position) {
        if (mainClass.mediaController.multSelectionListForStreaming.size() >= 0
                && mainClass.mediaController.multSelectionListForStreaming
                .contains(position)) {
            try {
                mainClass.mediaController.multSelectionListForStreaming.remove(mainClass.mediaController.multSelectionListForStreaming
                        .indexOf(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only one stream can be selected at a time
            mainClass.mediaController.multSelectionListForStreaming.clear();
            mainClass.mediaController.multSelectionListForStreaming.add(position);

        }
        // ITEMCOUNTUPDATE goes out before the redraw so observers can read the new selection.
        mainClass.notifyObserver("ITEMCOUNTUPDATE");
        notifyDataSetChanged();
    }
}
