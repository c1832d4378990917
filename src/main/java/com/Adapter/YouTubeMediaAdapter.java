/*
 * Binds the YouTube streaming list held by the MainClass singleton to a list view, showing each
 * entry's doc path and name along with its selection, delete and now-playing states. The adapter
 * keeps no data of its own. It reads and writes the shared list, the position-based selection
 * lists on mainClass and mainClass.mediaController, and the flags chkDeleteMultimedia and
 * chkForMediaEditMode. Row and checkbox taps go to an IVideoListItemCheckedListener, and
 * afterwards the adapter re-reads the selection list to restyle the row. An entry marked selected
 * shows a swipe strip whose buttons either delete the entry from Mydb and the list or restore the
 * row. The toggle methods edit the selection lists by position and fire named observer events.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;

import java.util.ArrayList;

/**
 * Every count, item and row comes from mainClass.youTubeStreamingList, so changes made to that
 * list elsewhere appear on the next redraw. Selection lists store int positions, not entries, so
 * removing an entry leaves stored positions as they were.
 */
public class YouTubeMediaAdapter extends BaseAdapter {
    private Context context;
    MainClass mainClass;
    /**
     * Set through setOnSwipeTouchListener. Row touches forward to it without a null check, so it
     * must be set before the list receives touches.
     */
    SwipeDismissTouchListener swipeTouchListener;
    Mydb database;
    /**
     * Optional. While it is null, checkbox and row taps neither change a selection nor restyle the
     * row; they only mark the UI changed.
     */
    IVideoListItemCheckedListener videoListItemListener;
    private View view;
    public YouTubeMediaAdapter(Context context) {
        this.context = context;
        mainClass = MainClass.getMainObj();
        // The returned manager is not kept.
        Office365_OneDriveManager.getOneDriveManager();
        // Used by the row's delete button to remove an entry's stored record, keyed by its doc
        // path.
        database=new Mydb(context);
    }



    /**
     * Cached child views for one recycled row. position is rewritten on every bind, so listeners
     * that fetch the holder through a view tag see the row's latest position, not the one it was
     * inflated for.
     */
    class ViewHolder {
        TextView fileNameText;
        TextView fileTypeText;
        RelativeLayout rightBar;
        RelativeLayout rowHolder;
        CheckBox deleteCheckBox;
        ImageView selectionImage;
        LinearLayout rootLayout;
        LinearLayout swipeLayout;
        int position;
        Button undoTextButton;
        Button undoButton;
        View swipeView;
    }

    /**
     * Builds a new list holding the same MediaDocumentInformation references. Callers can change
     * which entries it holds without touching the shared list, but changes to an entry's fields
     * are seen through both lists.
     */
    public ArrayList<MediaDocumentInformation> getBox(){
        ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();
        for (MediaDocumentInformation p : this.mainClass.youTubeStreamingList) {
            box.add(p);
        }
        return box;

    }



    @Override
    public int getCount() {
        return mainClass.youTubeStreamingList.size();
    }


    @Override
    public Object getItem(int position) {
        return mainClass.youTubeStreamingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when an earlier entry is removed.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderTemp;
        // Child views are looked up only on a fresh inflate. A recycled view gets its holder back
        // from its tag, which is set to the holder at the end of a bind that found an entry.
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.youtubemediastreamlistnew, null,false);
            holderTemp=new ViewHolder();
            holderTemp.rightBar=(RelativeLayout)convertView.findViewById(R.id.ll_mult_mediarightbar);
            holderTemp.fileNameText=(TextView)convertView.findViewById(R.id.mult_mediaFileName);
            holderTemp.rootLayout=(LinearLayout)convertView.findViewById(R.id.lVidRootLayout);
            holderTemp.selectionImage=(ImageView)convertView.findViewById(R.id.mult_chkSelection);
            holderTemp.swipeLayout = (LinearLayout) convertView.findViewById(R.id.lLSwipeLayoutVid);
            holderTemp.fileTypeText=(TextView)convertView.findViewById(R.id.txtFileType);
            holderTemp.deleteCheckBox=(CheckBox)convertView.findViewById(R.id.check_box_file_delete_streaming);
            holderTemp.undoTextButton=(Button)convertView.findViewById(R.id.undo_row_texttvvid);
            holderTemp.undoButton=(Button)convertView.findViewById(R.id.undo_row_undobuttonvid);
            holderTemp.rowHolder=(RelativeLayout)convertView.findViewById(R.id.rlRowHolder);
            holderTemp.undoTextButton.setBackgroundColor(mainClass.currentContext.getResources().getColor(R.color.display_button_color));
            holderTemp.position=position;
            holderTemp.rowHolder=(RelativeLayout)convertView.findViewById(R.id.rlRowHolder);
            convertView.setTag(R.id.check_box_file_delete);

        }else {
            holderTemp=(ViewHolder) convertView.getTag();
        }
        final ViewHolder holder=holderTemp;
        MediaDocumentInformation description=null;
        // An out-of-range position is caught and logged, leaving description null, so the view is
        // returned without binding or listeners.
        try{
            description=mainClass.youTubeStreamingList.get(position);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(description!=null){
            mainClass.setUIChanged(true);
            // Layout depends on the entry's chkboxSelected and selected flags plus the global
            // chkDeleteMultimedia and chkForMediaEditMode. Only one case shows the swipe strip:
            // delete mode off and the entry selected, which hides the name and right bar. Every
            // other path shows the name and bar, clears selected, and shows the delete checkbox
            // only in edit mode. The exception is delete mode off with the entry unselected, which
            // hides the checkbox and clears chkboxSelected.
            if(!mainClass.youTubeStreamingList.get(position).isChkboxSelected()||!mainClass.chkDeleteMultimedia){
                if(mainClass.chkDeleteMultimedia){
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    holder.rightBar.setVisibility(View.VISIBLE);
                    mainClass.youTubeStreamingList.get(position).selected=false;
                    if(mainClass.chkForMediaEditMode){
                        holder.deleteCheckBox.setVisibility(View.VISIBLE);
                    }
                    holder.swipeLayout.setVisibility(View.GONE);

                }else{
                    if(mainClass.youTubeStreamingList.get(position).selected){
                        holder.rightBar.setVisibility(View.GONE);
                        holder.fileNameText.setVisibility(View.GONE);
                        holder.swipeLayout.setVisibility(View.VISIBLE);
                        mainClass.setUIChanged(true);
                    }else{
                        holder.fileNameText.setVisibility(View.VISIBLE);
                        holder.rightBar.setVisibility(View.VISIBLE);
                        holder.swipeLayout.setVisibility(View.GONE);
                        mainClass.youTubeStreamingList.get(position).chkboxSelected=false;
                        holder.deleteCheckBox.setVisibility(View.GONE);
                        mainClass.chkDeleteMultimedia=false;
                    }
                }

            }else{
                holder.fileNameText.setVisibility(View.VISIBLE);
                holder.rightBar.setVisibility(View.VISIBLE);
                mainClass.youTubeStreamingList.get(position).selected=false;
                holder.swipeLayout.setVisibility(View.GONE);
                if(mainClass.chkForMediaEditMode){
                    holder.deleteCheckBox.setVisibility(View.VISIBLE);
                }

            }
            notifyDataSetChanged();

            // Despite the name, this button deletes the entry. It removes the Mydb record by doc
            // path, removes the entry from the shared list and tells observers to clear the
            // stream's stored URL, name and path. position is fixed at bind time, so the removal
            // targets the index this row had when it was last bound.
            holder.undoTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read before the removal because afterwards the same index points
                    // at a different entry.
                    String filePath=mainClass.youTubeStreamingList.get(position).getDocPath();
                    if (mainClass.youTubeStreamingList.get(position).selected)
                        mainClass.mediaController.multSelectionListForStreaming.clear();
                    database.deleteYouTubeMediaData(filePath);
                    mainClass.youTubeStreamingList.remove(position);
                    mainClass.setUIChanged(true);
                    mainClass.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
                    notifyDataSetChanged();
                }
            });
            final ViewHolder holder1=holder;
            // setting a click listener for the button undo
            holder.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder1.position=position;
                    Animation onClickAnimation = AnimationUtils.loadAnimation(context, R.anim.move);
                    holder1.rootLayout.startAnimation(onClickAnimation);
                    mainClass.youTubeStreamingList.get(holder1.position).selected=false;
                    if(mainClass.mediaController.multSelectionListForStreaming.contains(position)){
                        try{
                            // indexOf with a boxed Integer finds where the value sits, and
                            // remove(int) then removes that slot. Passing position straight to
                            // remove would treat it as an index. Example: list [3, 0] with
                            // position 0 gives indexOf 1, which removes the value 0 and leaves
                            // [3].
                            mainClass.mediaController.multSelectionListForStreaming.remove(mainClass.mediaController.multSelectionListForStreaming.indexOf(Integer.valueOf(position)));
                            mainClass.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        holder1.deleteCheckBox.setChecked(false);
                        holder1.selectionImage.setImageResource(R.drawable.btn_check_off);
                        holder1.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                    }
                    if(mainClass.youTubeStreamingList.get(holder1.position).selected){
                        holder1.deleteCheckBox.setChecked(false);
                        holder1.selectionImage.setImageResource(R.drawable.btn_check_off);
                        holder1.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                        mainClass.setUIChanged(true);

                    }
                    mainClass.setUIChanged(true);
                    notifyDataSetChanged();


                }
            });

            // The name text shows the doc path and the type text shows the doc name. The doc path
            // is also what gets compared with the playing file's name below.
            String fileExtension = description.getDocName();
            holder.fileNameText.setText(description.getDocPath());
            holder.fileTypeText.setText(fileExtension);
            holder.position=position;
            // On each bind, the multi-selection list decides the checkbox and the entry's
            // chkboxSelected. A checked row gets a light grey tint with alpha 77 out of 255. An
            // unchecked row also resets both text colours, which the now-playing highlight may
            // have changed on a recycled view.
            if (mainClass.mediaController.multSelectionListForStreaming.contains(position)) {
                holder.selectionImage.setImageResource(R.drawable.ic_media_chk_item_disable);
                holder.deleteCheckBox.setChecked(true);
                holder.rowHolder.setBackgroundColor(Color.argb(77, 216, 216, 216));
                mainClass.youTubeStreamingList.get(position).chkboxSelected=true;
            }  else{
                holder.deleteCheckBox.setChecked(false);
                holder.selectionImage.setImageResource(R.drawable.btn_check_off);
                holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                mainClass.youTubeStreamingList.get(position).chkboxSelected=false;
                holder.fileNameText.setTextColor(context.getResources().getColor(R.color.primary_text_color_one));
                holder.fileTypeText.setTextColor(context.getResources().getColor(R.color.primary_text_color_one));
            }
            mainClass.setUIChanged(true);
            // Runs after the selection styling, so the playing row's red background and white text
            // override the grey tint. The match is exact string equality between the File's name
            // and the doc path.
            if (mainClass.mediaController.fileCurrentlyPlaying != null) {
                String filename = mainClass.mediaController.fileCurrentlyPlaying.getName();
                String uriName = description.getDocPath();

                // highlight the row of the file that is currently playing
                if (filename.equals(uriName)){
                    holder.selectionImage.setImageResource(R.drawable.ic_media_chk_item_enable);
                    holder.rowHolder.setBackgroundColor(Color.rgb(248, 53, 58));
                    holder.fileNameText.setTextColor(context.getResources().getColor(R.color.white_color));
                    holder.fileTypeText.setTextColor(context.getResources().getColor(R.color.white_color));
                }
            }

            // The holder is stored on both views so listener code can recover the row's holder
            // from the view it receives.
            holder.rowHolder.setTag(holder);
            holder.deleteCheckBox.setTag(holder);


            // checked records whether the position was in the list before the callback. The row is
            // then restyled from the list's state after the callback, so it shows whatever the
            // listener changed. Nothing happens beyond marking the UI changed when no listener is
            // set.
            holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder o=(ViewHolder)view.getTag();
                    Boolean checked = Boolean.FALSE;
                    if(mainClass.mediaController.multSelectionListForStreaming.contains(o.position)){
                        checked=true;
                    }
                    if(videoListItemListener!=null){
                        videoListItemListener.onVideoListItemChecked(o.position, checked);
                        holder.position=position;
                        if(mainClass.mediaController.multSelectionListForStreaming.contains(position)){
                            holder.selectionImage.setImageResource(R.drawable.ic_media_chk_item_disable);
                            holder.rowHolder.setBackgroundColor(Color.argb(77, 216, 216, 216));
                            mainClass.youTubeStreamingList.get(position).chkboxSelected=true;

                        }
                        else{
                            holder.selectionImage.setImageResource(R.drawable.btn_check_off);
                            holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                            mainClass.youTubeStreamingList.get(position).chkboxSelected=false;
                        }
                        notifyDataSetChanged();	
                    }
                    mainClass.setUIChanged(true);
                }
            });

            holder.rowHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps select only outside edit mode. In edit mode this click handler does
                    // nothing and the checkbox is the input.
                    if (!mainClass.chkForMediaEditMode) {
                        selectMediaForEdit(v,holder1,position);
                    }
                    
                }
            });


            // Returning false leaves the touch unconsumed, so the row's click listener still fires
            // after the swipe listener has seen the event.
            holder.rowHolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ViewHolder obj=(ViewHolder)view.getTag();
                    swipeTouchListener.onTouch(obj.swipeView, event);
                    mainClass.setUIChanged(true);
                    return false;
                }
            });
            // The holder replaces the earlier tag, which lets the recycled-view branch cast it
            // back.
            convertView.setTag(holder);
            mainClass.setUIChanged(true);
            notifyDataSetChanged();

        }

        return convertView;
    }

    public void setIVideoListItemCheckedListener(IVideoListItemCheckedListener listener) {
        videoListItemListener = listener;
    }

    public void setOnSwipeTouchListener(SwipeDismissTouchListener swipeTouchListener) {
        this.swipeTouchListener = swipeTouchListener;
    }

    /**
     * Toggles pos in the multi-selection list: it is removed if present and appended otherwise,
     * then ITEMCOUNTUPDATE is fired and the list redraws. Example: [2, 5] toggled with 5 becomes
     * [2], and then toggled with 3 becomes [2, 3]. Removal uses the same
     * indexOf-then-remove-by-index step as the restore button.
     */
    public void toggleChecked(int pos) {
    if (mainClass.mediaController.multSelectionListForStreaming.size() >= 0) {
		if(mainClass.mediaController.multSelectionListForStreaming.contains(pos)){
			try{
				mainClass.mediaController.multSelectionListForStreaming.remove(mainClass.mediaController.multSelectionListForStreaming.indexOf(Integer.valueOf(pos)));
    	    }catch(Exception e){
    			e.printStackTrace();
	    	}
		}else{
			mainClass.mediaController.multSelectionListForStreaming.add(pos);
        }
    } else {
		mainClass.mediaController.multSelectionListForStreaming.add(pos);
    }
    mainClass.notifyObserver("ITEMCOUNTUPDATE");               
    notifyDataSetChanged();
}

	/**
	 * Single selection for drives. An empty list gets pos and shows the share/download button.
	 * Tapping the held position removes it, hides the button and clears the stream path. Any other
	 * position replaces the list's contents without another event. Example: [] with 4 gives [4]
	 * and VISIBLE; then 7 gives [7]; then 7 again gives [] and GONE.
	 */
	public void toggleCheckedForSingleSelection(int pos){

    if(mainClass.singleSelectionListForDrives.size() == 0){
		mainClass.singleSelectionListForDrives.add(pos);
		mainClass.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");	
	}else if(mainClass.singleSelectionListForDrives.contains(pos)) {
            try {
        		mainClass.singleSelectionListForDrives.remove(mainClass.singleSelectionListForDrives.indexOf(Integer.valueOf(pos)));
    			mainClass.notifyObserver("SHAREDOWNLOADBUTTONGONE");
    			mainClass.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
			} catch (Exception e) {
	    		e.printStackTrace();
			}
	    }else{
			mainClass.singleSelectionListForDrives.clear();
        		mainClass.singleSelectionListForDrives.add(pos);
	}

    notifyDataSetChanged();
}


	/**
	 * Same flow as a checkbox tap, fed from a row click whose view tag is the holder. It also sets
	 * chkDeleteMultimedia from whether pos is in the multi-selection list after the callback, and
	 * uses the enabled check icon rather than the disabled one.
	 */
	private void selectMediaForEdit(View clickedView,ViewHolder holder,int pos){



            ViewHolder o=(ViewHolder)clickedView.getTag();
            Boolean checked = Boolean.FALSE;
            if(mainClass.mediaController.multSelectionListForStreaming.contains(o.position)){
                checked=true;
            }
            if(videoListItemListener!=null){
                videoListItemListener.onVideoListItemChecked(o.position, checked);
                holder.position=pos;
                if(mainClass.mediaController.multSelectionListForStreaming.contains(pos)){
                    holder.selectionImage.setImageResource(R.drawable.ic_media_chk_item_enable);
                    holder.rowHolder.setBackgroundColor(Color.argb(77, 216, 216, 216));
                    mainClass.chkDeleteMultimedia=true;
                    mainClass.youTubeStreamingList.get(pos).chkboxSelected=true;

                }
                else{
                    holder.selectionImage.setImageResource(R.drawable.btn_check_off);
                    holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                    mainClass.chkDeleteMultimedia=false;
                    mainClass.youTubeStreamingList.get(pos).chkboxSelected=false;
                }
                notifyDataSetChanged();
            }
            mainClass.setUIChanged(true);
    }

    /**
     * Mirrors selectMediaForEdit but reads membership from
     * mediaController.singleSelectionListForStreaming. It still writes chkDeleteMultimedia and the
     * entry's chkboxSelected from that result, so a play selection also moves the delete-mode
     * flag.
     */
    private void selectMediaForPlay(View clickedView,ViewHolder holder,int pos){

            ViewHolder o=(ViewHolder)clickedView.getTag();
            Boolean checked = Boolean.FALSE;
            if(mainClass.mediaController.singleSelectionListForStreaming.contains(o.position)){
                checked=true;
            }
            if(videoListItemListener!=null){
                videoListItemListener.onVideoListItemChecked(o.position, checked);
                holder.position=pos;
                if(mainClass.mediaController.singleSelectionListForStreaming.contains(pos)){
                    holder.selectionImage.setImageResource(R.drawable.ic_media_chk_item_enable);
                    holder.rowHolder.setBackgroundColor(Color.argb(77, 216, 216, 216));
                    mainClass.chkDeleteMultimedia=true;
                    mainClass.youTubeStreamingList.get(pos).chkboxSelected=true;

                }
                else{
                    holder.selectionImage.setImageResource(R.drawable.btn_check_off);
                    holder.rowHolder.setBackgroundColor(Color.TRANSPARENT);
                    mainClass.chkDeleteMultimedia=false;
                    mainClass.youTubeStreamingList.get(pos).chkboxSelected=false;
                }
                notifyDataSetChanged();
            }
            mainClass.setUIChanged(true);
    }



}
