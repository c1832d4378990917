/*
 * Shows the cloud file list held in the shared MainClass object and tracks a single selected row
 * in mainObj.singleSelectionListForCloud. getView inflates or reuses a row and binds its name,
 * size and colours, then calls fillUIDetails for the progress bar and background. Tapping a folder
 * row pushes its path onto folderStackForCloud, clears the list, shows a dialog and starts
 * SSlCloudManagerForCloud on a new thread. Tapping a file row goes through toggleChecked, which
 * updates the selection, syncs every item's checkbox flag, notifies observers to show or hide the
 * download button and redraws. All list and selection state lives in mainObj, so every call reads
 * whatever that list holds at that moment.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.CloudFileListInformation;
import com.CalraDor.collab8.SSlCloudManagerForCloud;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.CloudFileDownloadingInfo;

import java.util.ArrayList;

public class CloudFileListAdapter extends BaseAdapter
{
    /**
     * Holds the file paths of the non-null items, rebuilt as a new list each time resfreshUIList
     * runs.
     */
    public ArrayList<String> uiList = new ArrayList<String>();
    /**
     * Reassigned on every getView call, so it refers to the holder of the row bound most recently.
     */
    ViewHolder viewHolder;
    /**
     * Shared object that owns the file list, the selection list, the download list and the flags
     * read throughout this adapter.
     */
    MainClass mainObj = MainClass.getMainObj();
    Context context;
    ListView listView;

    public CloudFileListAdapter(Context context, ListView listView)
    {
        this.context = context;
        this.listView = listView;
        // Takes a snapshot of the current paths; later changes to mainObj's list are not reflected
        // until this runs again.
        resfreshUIList();

    }

    public void add(ArrayList<CloudFileListInformation> cloudFileListInformationArrayList)
    {
    }

    /**
     * Runs after getView has set the row's text, so the background and "Folder" label set here
     * replace what getView set. Rows are matched to the selection by file name, so every row whose
     * name equals the selected item's name counts as matching.
     */
    public void fillUIDetails(ViewHolder handler, CloudFileListInformation fileInfo)
    {
        // Only the path is set on this object; its getDownloadStatus value becomes the progress
        // shown on rows that are not downloading.
        CloudFileDownloadingInfo view = new CloudFileDownloadingInfo();

        view.setFilePath(fileInfo.getFilePath());
        if (mainObj.singleSelectionListForCloud.size() > 0)
        {
            // Only the first entry is read; toggleChecked keeps the list at no more than one
            // entry.
            int pos = mainObj.singleSelectionListForCloud.get(0);
            CloudFileListInformation info = mainObj.cloudFileListInformationArrayList.get(pos);
            String selectFile = info.getFileName();
            String CloudFileName = fileInfo.getFileName();
            if (CloudFileName.equals(selectFile))
            {
                // The progress bar is shown and the row disabled only while a download of the
                // selected item is flagged as running.
                if (MainClass.chkForDownloadCloudFileList)
                {
                    handler.progressBar.setVisibility(View.VISIBLE);
                    handler.progressBar.setProgress(MainClass.progressStatus);
                    handler.rowLayout.setEnabled(false);
                }


            } else
            {

                handler.progressBar.setVisibility(View.INVISIBLE);
                handler.rowLayout.setEnabled(true);
                handler.progressBar.setProgress((int) view.getDownloadStatus());

            }

        } else
        {
            handler.progressBar.setVisibility(View.INVISIBLE);
            handler.rowLayout.setEnabled(true);
            handler.progressBar.setProgress((int) view.getDownloadStatus());
        }

        // A size of "0" marks a folder and overrides the empty size text getView writes for it.
        if (fileInfo.getFileSize().equals("0"))
        {
            handler.fileSizeView.setText("Folder");
        }
        // position is a boxed Integer, so contains compares by value against the stored indexes.
        boolean isSelected = mainObj.singleSelectionListForCloud.contains(handler.position);
        if (isSelected)
        {
            // Alpha 77 of 255 gives a light grey at about 30% opacity, replacing the #3F3F3F or
            // black background getView chose.
            handler.rowLayout.setBackgroundColor(Color.argb(77, 216, 216, 216));
        } else
        {
            handler.rowLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        mainObj.setUIChanged(true);
    }


    /**
     * Returns the items whose checkbox flag is set and also appends each of them to
     * cloudFileListDownloadArrayList once. Example: if A is checked, B is not, and A is already
     * queued, the result is [A] and the download list is unchanged.
     */
    public ArrayList<CloudFileListInformation> getBox()
    {
        ArrayList<CloudFileListInformation> cloudFileListInformationArrayList = new ArrayList<CloudFileListInformation>();
        for (CloudFileListInformation cloudFileListInformation : mainObj.cloudFileListInformationArrayList)
        {

            if (cloudFileListInformation.chkboxSelected)
            {
                cloudFileListInformationArrayList.add(cloudFileListInformation);
                if (!mainObj.cloudFileListDownloadArrayList.contains(cloudFileListInformation))
                {
                    mainObj.cloudFileListDownloadArrayList.add(cloudFileListInformation);
                }
            }
        }
        return cloudFileListInformationArrayList;
    }

    @Override
    public int getCount()
    {
        return mainObj.cloudFileListInformationArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mainObj.cloudFileListInformationArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is cleared or reloaded.
        return position;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;
        if (convertView == null)
        {

            // Inflating with a null parent means layout params from the row's root element are not
            // applied.
            view = layoutInflater.inflate(R.layout.cloud_file_list_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.fileNameView = (TextView) view.findViewById(R.id.fileName);

            viewHolder.fileSizeView = (TextView) view.findViewById(R.id.fileSize);
            viewHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.rlayout);
            viewHolder.checkSelectionView = (ImageView) view.findViewById(R.id.chkselection);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

            // The listener is attached once per inflated row and reads the index from the row's
            // tag at click time, so a recycled row acts on its current position.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                        final int position = (Integer)v.getTag();
                        Integer pos = (Integer) v.getTag();
                        int selectedPosition = pos;
                        CloudFileListInformation clickedInfo = mainObj.cloudFileListInformationArrayList.get(selectedPosition);
                        // Cleared before either branch, so a tap stops fillUIDetails from showing
                        // progress on the selected row.
                        mainObj.chkForDownloadCloudFileList = false;
                        if (clickedInfo.getDir())
                        {
                            mainObj.notifyObserver("BACKBUTTONVISIBLE");
                            mainObj.folderStackForCloud.push(clickedInfo.getFilePath());
                            // The list is emptied before the background load, so getCount returns
                            // 0 until the new folder's items arrive.
                            mainObj.cloudFileListInformationArrayList.clear();
                            mainObj.showDialForCloud();
                            mainObj.chkForCloudListFolder = true;
                            // The outer thread lowers its own priority and only starts a second
                            // thread that runs the folder listing.
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    SSlCloudManagerForCloud congregate = new SSlCloudManagerForCloud(clickedInfo.getFilePath());
                                    Thread bgthread = new Thread(congregate);
                                    bgthread.start();
                                }
                            }).start();
                        } else
                        {
                            // Non-folder rows change selection instead of navigating.
                            toggleChecked(position);
                        }
                }
            });
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) view.getTag();

        }

        // The tags are refreshed on every bind so that the click listener of a reused view
        // resolves to this position.
        viewHolder.position = position;
        viewHolder.fileNameView.setTag(viewHolder.position);
        viewHolder.rowLayout.setTag(viewHolder.position);
        viewHolder.fileSizeView.setTag(viewHolder.position);

        try
        {
            CloudFileListInformation cloudFileListInformation = mainObj.cloudFileListInformationArrayList.get(position);
            if (cloudFileListInformation != null)
            {
                String name, size;
                name = cloudFileListInformation.getFileName();
                size = cloudFileListInformation.getFileSize();
                String readablefilesize;
                boolean isDownloadCompleted = false;
                // Every bind re-announces whether the download button should be visible, based
                // only on whether any selection exists.
                if (mainObj.singleSelectionListForCloud.size() > 0)
                {
                    int pos = mainObj.singleSelectionListForCloud.get(0);
                    CloudFileListInformation info = mainObj.cloudFileListInformationArrayList.get(pos);
                    String selectFile = info.getFileName();
                    String CloudFileName = name;
                    CloudFileName.equals(selectFile);
                    mainObj.notifyObserver("DOWNLOAD_BTN_VISIBLE");
                } else
                {
                    mainObj.chkForDownloadCloudFileList = false;
                    mainObj.notifyObserver("DOWNLOAD_BTN_INVISIBLE");

                }
                isDownloadCompleted = cloudFileListInformation.isDownloadStatus();
                viewHolder.fileNameView.setText(name);
                // A blank size counts as 0; a non-numeric size makes parseLong throw, skipping the
                // rest of this block, though fillUIDetails below still runs.
                readablefilesize = CollabUtility.readableFileSize(
                        ((size.trim().equals("")) ? 0 : Long.parseLong(size.trim()))
                );

                if (readablefilesize.equals("0"))
                {
                    readablefilesize = "";
                }
                // A selected row also marks its item as download-ready and checked. Unselected
                // rows reset the checkbox image and colours, since a recycled view may still carry
                // a selected row's styling.
                if (mainObj.singleSelectionListForCloud.contains(viewHolder.position))
                {
                    cloudFileListInformation.setDownloadStatus(true);
                    cloudFileListInformation.setChkboxSelected(true);
                    viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newLightGray));
                    viewHolder.fileSizeView.setTextColor(context.getResources().getColor(R.color.newLightGray));
                    viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#3F3F3F"));
                    mainObj.setUIChanged(true);

                } else
                {
                    viewHolder.checkSelectionView.setImageResource(R.drawable.btn_check_off);
                    viewHolder.rowLayout.setBackgroundColor(Color.BLACK);
                    viewHolder.fileSizeView.setTextColor(context.getResources().getColor(R.color.primary_text_color_one));
                    viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.primary_text_color_one));
                    mainObj.setUIChanged(true);
                }
                viewHolder.fileSizeView.setText(readablefilesize);
                mainObj.setUIChanged(true);


            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Fetched again outside the first try so fillUIDetails still runs if binding failed; an
        // out-of-range position leaves this null and the row is returned without that step.
        CloudFileListInformation fileInfo = null;

        try
        {
            fileInfo = mainObj.cloudFileListInformationArrayList.get(position);

        } catch (Exception asc)
        {
            asc.printStackTrace();
        }
        if (fileInfo != null)
        {
            viewHolder.position = position;
            fillUIDetails(viewHolder, fileInfo);
            view.setTag(viewHolder);
        }
        return view;
    }


    public void resfreshUIList()
    {
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<CloudFileListInformation> arraylist = mainObj.cloudFileListInformationArrayList;
        if (arraylist != null && arraylist.size() > 0)
        {
            for (CloudFileListInformation item : mainObj.cloudFileListInformationArrayList)
            {
                if (item != null)
                    list.add(item.getFilePath());
            }
        }

        uiList = list;


    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder
    {
        TextView fileNameView, fileSizeView;
        ProgressBar progressBar;
        ImageView checkSelectionView;
        RelativeLayout rowLayout;
        Integer position;
    }

    /**
     * With an empty selection, pos is added; if pos is already selected it is removed; otherwise
     * it replaces the current entry. Example: selection [2], tap 5 gives [5] and
     * DOWNLOAD_BTN_VISIBLE; tapping 5 again gives [] and DOWNLOAD_BTN_INVISIBLE.
     */
    public void toggleChecked(int pos)
    {

        if (mainObj.singleSelectionListForCloud.size() != 0)
        {
            if (mainObj.singleSelectionListForCloud.contains(pos))
            {
                try
                {
                    // Removing by the index from indexOf avoids remove(int) treating pos itself as
                    // an index.
                    mainObj.singleSelectionListForCloud.remove(mainObj.singleSelectionListForCloud.indexOf(pos));
                    mainObj.notifyObserver("DOWNLOAD_BTN_INVISIBLE");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            } else
            {
                mainObj.singleSelectionListForCloud.clear();
                mainObj.singleSelectionListForCloud.add(pos);
                mainObj.notifyObserver("DOWNLOAD_BTN_VISIBLE");
            }

        } else
        {
            mainObj.singleSelectionListForCloud.add(pos);
            mainObj.notifyObserver("DOWNLOAD_BTN_VISIBLE");
        }


        // Syncs each item's checkbox flag to the selection, leaving only the selected index true,
        // which is what getBox later collects.
        for (int i = 0; i < mainObj.cloudFileListInformationArrayList.size(); i++)
        {
            CloudFileListInformation item = mainObj.cloudFileListInformationArrayList.get(i);
            if (item != null)
                item.setChkboxSelected(mainObj.singleSelectionListForCloud.contains(i));
        }

        // Triggers getView for the visible rows so colours and the progress bar reflect the new
        // selection.
        notifyDataSetChanged();

    }
}
