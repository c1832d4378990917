/*
 * Shows the saved YouTube stream entries, loaded from the local database into
 * MainClass.youTubeStreamingList, and lets the user select, rename, swipe-mark and delete them,
 * while passing the transport, volume and seek controls to a MultiMediaEventListener. onCreate
 * makes this fragment MainClass.currentFragment. onCreateView builds and wires the views and ends
 * in showYouTubeStreamData; onResume registers the observer again and queues start-up messages,
 * and onPause unregisters it. State is shared through MainClass and its mediaController, chiefly
 * the streaming list, multSelectionListForStreaming and the chkForMediaEditMode and
 * chkDeleteMultimedia flags. Notifications arrive in update as strings, which become message codes
 * carried out by messageHandler.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.YouTubeMediaAdapter;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoGetMediaStreamData;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Takes taps on the delete, back-to-YouTube and stream toggle buttons through onClick, and
 * MainClass notification strings through update.
 */
public class CYouTubeFragmentView extends Fragment implements OnClickListener,
        Observer {
    private static String Tag = "CMultiMediaFragment";
    Office365_OneDriveManager oneDriveManager;
    MainClass mainObj;
    ListView streamMediaList;
    LinearLayout layoutStreamType, layoutType;
    RelativeLayout mediaListHolder;
    YouTubeMediaAdapter youTubeAdapter;
    /**
     * docPath and docName hold the entry last shown in the URL fields. docPath is passed to
     * updateYouTubeMediaData when a rename is saved, and only then is it moved to the new text.
     */
    String docPath, docName;
    /**
     * Index in youTubeStreamingList of the entry that filled the URL fields. videoItemListener
     * sets it, and the Done handler replaces the entry at this index.
     */
    int selectedIndex;
    /**
     * streamMediaUrlName shows an entry's doc path, and its text is what a rename saves.
     * streamMediaUrlPath shows the doc name and is made read-only whenever an entry fills it.
     */
    private EditText streamMediaUrlName, streamMediaUrlPath;
    private LinearLayout llFooterForStreamLayout;
    private ToggleButton streamListToggleButton;
    Button btnDeleteFile, btnEditCheckbox, btnBackToYoutube, btnCancel, btnDone, btnEditDelete;
    MultiMediaEventListener mediaEventListener;
    SeekBar seekProgress, seekVolume;
    private RelativeLayout seekLayout;
    private LinearLayout currentlyPlayingLayout;
    ToggleButton btnMediaVol;
    ImageButton btnMediaPlay, btnMediaPrevious, btnMediaRewind, btnMediaStop,
            btnMediaPause, btnMediaForward, btnMediaNext;
    Mydb database;
    private TextView txtCurrentlyPlaying, txtMediaSelectedInfo;
    private TextView txtCurrentPlayingLabel;
    SwipeDismissTouchListener swipeListener;
    public boolean chkMultimediaItem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Records the fragment that was current before, then takes its place, so checks against
        // currentFragment elsewhere, as in onPause, see this fragment.
        mainObj = MainClass.getMainObj();
        mainObj.prev_fragment = mainObj.currentFragment;
        mainObj.currentFragment = this;

        // This one listener serves every transport button, the volume toggle and both seek bars,
        // all wired near the end of onCreateView.
        mediaEventListener = new MultiMediaEventListener(getActivity());
        mainObj.addObserver(this);

        // With the type set to YouTube here, the Rename label branch in onCreateView applies on
        // first creation.
        mainObj.setMediaFileType(MediaFileType.YouTube);
        mainObj.setUIChanged(true);

        // The hosting activity must be a CParticipantListActivity2, or the cast inside layoutBelow
        // throws ClassCastException.
        layoutBelow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_cyou_tube_view_new, container, false);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mainObj = MainClass.getMainObj();

        // Each new view starts outside edit mode and with the drive-cancel flag cleared, whatever
        // an earlier instance left on the shared object.
        mainObj.driveCancel = false;
        mainObj.chkForMediaEditMode = false;

        database = new Mydb(getActivity());

        // googleDrive and oneDriveManager are read later by the swipe handler, which checks
        // whether an entry is still in one of their upload queues.
        mainObj.googleDrive = GoogleDriveController.getObj();

        mainObj.addObserver(this);

        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        // Window.setSoftInputMode replaces the whole mode, so after this call the keyboard starts
        // hidden and the ADJUST_PAN value set above is no longer in the mode.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            // One HttpMultimediaServer is shared through mediaController and started only once. A
            // failure to start is logged and the field cleared, so the view is still built without
            // it and a later call tries again.
            if (mainObj.mediaController.httpServer == null) {
                mainObj.mediaController.httpServer = new HttpMultimediaServer();
                mainObj.mediaController.httpServer.start();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            mainObj.mediaController.httpServer = null;
        }

        // The toggle is kept checked. The Done handler and the list set-up in onResume act only
        // while it is.
        streamListToggleButton = (ToggleButton) rootView
                .findViewById(R.id.streammediaButton);
        streamListToggleButton.setChecked(true);
        streamMediaList = (ListView) rootView.findViewById(R.id.stream_mediaList);
        mediaListHolder = (RelativeLayout) rootView.findViewById(R.id.mediaListHolder);

        layoutType = (LinearLayout) rootView.findViewById(R.id.lL_type);
        layoutStreamType = (LinearLayout) rootView.findViewById(R.id.lL_stream_type);
        llFooterForStreamLayout = (LinearLayout) rootView.findViewById(R.id.llFooterForStream);

        streamMediaUrlName = (EditText) rootView.findViewById(R.id.streamMediaUrlName);
        streamMediaUrlPath = (EditText) rootView.findViewById(R.id.streamMediaUrlPath);
        btnMediaPlay = (ImageButton) rootView.findViewById(R.id.btn_media_play);
        btnMediaPrevious = (ImageButton) rootView.findViewById(R.id.btn_media_previous);
        btnMediaRewind = (ImageButton) rootView.findViewById(R.id.btn_media_rewind);
        btnMediaStop = (ImageButton) rootView.findViewById(R.id.btn_media_stop);
        btnMediaPause = (ImageButton) rootView.findViewById(R.id.btn_media_pause);
        btnMediaForward = (ImageButton) rootView.findViewById(R.id.btn_media_forward);
        btnMediaNext = (ImageButton) rootView.findViewById(R.id.btn_media_next);
        btnMediaVol = (ToggleButton) rootView.findViewById(R.id.btn_media_vol);
        btnDeleteFile = (Button) rootView.findViewById(R.id.btnDeleteFile);
        btnEditCheckbox = (Button) rootView.findViewById(R.id.btn_edit_chkbox);
        btnEditDelete = (Button) rootView.findViewById(R.id.btn_Edit_delete);
        btnDone = (Button) rootView.findViewById(R.id.btnDone);
        btnBackToYoutube = (Button) rootView.findViewById(R.id.btnBackToYoutube);
        // onCreate sets the type to YouTube, so the label normally starts as Rename. The Done
        // handler's rename branch compares against this exact text.
        btnBackToYoutube.setText(R.string.btn_back_to_youtube);
		if(mainObj.getMediaFileType()==MediaFileType.YouTube)
		{
			btnEditCheckbox.setText("Rename");
			
        }
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnDeleteFile.setOnClickListener(this);
        btnBackToYoutube.setOnClickListener(this);
        // Cancel leaves edit mode and returns from the rename footer to the list, which also
        // clears the shared selection.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainObj.chkForMediaEditMode = false;
                showFavouriteListUI();
            }
        });
        // Done saves a pending rename, if there is one, and then always leaves edit mode and
        // restores the Edit/Delete button.
        btnDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainObj.chkForMediaEditMode = false;
                youTubeAdapter.notifyDataSetChanged();

                if (streamListToggleButton.isChecked()) {

                    int getPositionValue = -999;
                    // The first element of the shared selection list picks the entry to save. A
                    // null first element leaves -999, and only a non-negative index passes the
                    // test below. Example: selection [3] with five entries saves entry 3.
                    if (mainObj.mediaController.multSelectionListForStreaming.size() > 0) {
                        if (mainObj.mediaController.multSelectionListForStreaming
                                .get(0) != null) {
                            getPositionValue = mainObj.mediaController.multSelectionListForStreaming
                                    .get(0);
                        }
                        if (mainObj.youTubeStreamingList.size() != 0
                                && getPositionValue != 999
                                && getPositionValue >= 0) {
                            MediaDocumentInformation mediaDocumentInformation = mainObj.youTubeStreamingList
                                    .get(getPositionValue);

                            docName = mediaDocumentInformation.getDocName();
                            for (MediaDocumentInformation mediaDocument : mainObj.youTubeStreamingList) {
                                if (streamMediaUrlName.getText()
                                        .toString()
                                        .equals(mediaDocument
                                                .getDocPath())) {
                                    streamMediaUrlName.getText()
                                            .toString()
                                            .equals(mediaDocumentInformation
                                                    .getDocPath());
                                }
                            }

                            //IF RENAME IS ACTIVATED
                            if (btnEditCheckbox.getText().equals("Rename")) {
                                // Reached only while the label reads exactly Rename.
                                // hideStreamMediaListFeature, called further down, leaves the
                                // label as Edit, so a later save needs showYouTubeStreamData or a
                                // single selection in edit mode to set Rename again.
                                mainObj.chkDeleteMultimedia = true;

                                streamMediaUrlPath.setFocusable(true);
                                streamMediaUrlPath.setFocusableInTouchMode(true);
                                streamMediaUrlPath.setClickable(true);

                                // The database call that follows receives the new field text
                                // together with docPath as it was. updateStreamListItemAtPosition
                                // moves docPath to the new text only after that call, so the order
                                // of these two steps matters.
                                btnEditCheckbox.setText("Rename");
                                //UPDATE THE DATABASE ON NAME EDIT
                                database.updateYouTubeMediaData(
                                        streamMediaUrlName.getText().toString().trim(),
                                        docPath);
                                //MODIFY THE MEDIALIST WITH THE NEW VALUE
                                updateStreamListItemAtPosition(selectedIndex);

                                // Once saved, the selection and both fields are cleared so that
                                // nothing still points at the old values.
                                mainObj.mediaController.multSelectionListForStreaming.clear();
                                streamMediaUrlName.setText("");
                                streamMediaUrlPath.setText("");
                                hideStreamMediaListFeature();
                                mainObj.setUIChanged(true);

                                // The shared list is rebuilt from the database after the save, so
                                // its contents and order follow what getYouTubeMediaDetails
                                // returns and not the in-memory edit made just before.
                                Vector<PojoGetMediaStreamData> vecList = database
                                        .getYouTubeMediaDetails();
                                mainObj.youTubeStreamingList.clear();
                                if (vecList.size() > 0) {


                                    for (int i = 0; i < vecList.size(); i++) {

                                        PojoGetMediaStreamData pojo = vecList
                                                .get(i);
                                        String urlName = pojo.getStrUrlName();

                                        String urlPath = pojo.getStrUrlPath();

                                        MediaDocumentInformation mediaDocumentInformationNew = new MediaDocumentInformation(
                                                urlName, urlPath, false,
                                                false);
                                        mainObj.youTubeStreamingList
                                                .add(mediaDocumentInformationNew);

                                    }
                                }

                                youTubeAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Runs whether or not a rename was saved: the selection is dropped, Delete,
                    // Rename and Done are hidden, and Edit/Delete is shown again.
                    mainObj.mediaController.multSelectionListForStreaming.clear();
                    btnEditDelete.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.GONE);
                    btnEditCheckbox.setVisibility(View.GONE);
                    btnDeleteFile.setVisibility(View.GONE);

                    mainObj.chkDeleteMultimedia = false;
                    youTubeAdapter.notifyDataSetChanged();
                }

            }
        });
        // This button only swaps the list for the rename footer. Nothing is saved until Done is
        // pressed.
        btnEditCheckbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRenameFeatureUI();
            }
        });

        // Enters edit mode: both shared flags become true, Done replaces this button, and the
        // adapter redraws with the new flags.
        btnEditDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainObj.chkForMediaEditMode = true;
                mainObj.chkDeleteMultimedia = true;
                youTubeAdapter.notifyDataSetChanged();
                btnEditDelete.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);

                mainObj.setUIChanged(true);
            }
        });

        seekLayout = (RelativeLayout) rootView.findViewById(R.id.seek);
        currentlyPlayingLayout = (LinearLayout) rootView.findViewById(R.id.currentlyplaying);
        seekProgress = (SeekBar) rootView.findViewById(R.id.seek_mult_progress);
        seekVolume = (SeekBar) rootView.findViewById(R.id.seek_mult_vol);
        // Both bars use a range of 0 to 100.
        seekVolume.setMax(100);
        seekProgress.setMax(100);
        txtCurrentlyPlaying = (TextView) rootView
                .findViewById(R.id.txtCurrentPlaying);
        txtMediaSelectedInfo = (TextView) rootView
                .findViewById(R.id.txtCurrentFileItemCnt);
        txtCurrentPlayingLabel = (TextView) rootView
                .findViewById(R.id.lblCurrentPlaying);

        youTubeAdapter = new YouTubeMediaAdapter(getActivity());
        streamMediaList.setAdapter(youTubeAdapter);
        // The shared list is cleared before reloading, so rebuilding the view never duplicates
        // entries. Each database row becomes an entry with both flags false, in the order the
        // database returns them.
        mainObj.youTubeStreamingList.clear();
        Vector<PojoGetMediaStreamData> vecList = database
                .getYouTubeMediaDetails();
        if (vecList.size() > 0) {

            for (int i = 0; i < vecList.size(); i++) {

                PojoGetMediaStreamData pojo = vecList
                        .get(i);
                String urlName = pojo.getStrUrlName();

                String urlPath = pojo.getStrUrlPath();

                MediaDocumentInformation mediaDocumentInformationNew = new MediaDocumentInformation(
                        urlName, urlPath, false, false);
                mainObj.youTubeStreamingList.add(mediaDocumentInformationNew);
            }
        }
        youTubeAdapter.notifyDataSetChanged();
        streamListToggleButton.setOnClickListener(this);

        // setMediaFileType(YouTube) a few steps below sets the final type, whatever this block
        // leaves.
        if (mainObj.getMediaFileType() == MediaFileType.NA
                || mainObj.getMediaFileType() == MediaFileType.PDF) {
            mainObj.setMediaFileType(MediaFileType.PDF);
        }

        mainObj.setUIChanged(true);
        // hidePdfAndMediaListFeature posts the disable_layout, CurrentlyPlaying and
        // MediaProgressDisable notifications and leaves the button labelled Edit.
        hidePdfAndMediaListFeature();
        streamListToggleButton.setChecked(true);
        mainObj.setMediaFileType(MediaFileType.YouTube);
        mediaListHolder.setVisibility(View.VISIBLE);
        streamMediaList.setVisibility(View.VISIBLE);
        llFooterForStreamLayout.setVisibility(View.GONE);

        // Restores a selection still held on the shared controller: the first selected index fills
        // both fields and locks the path field. Example: selection [2] with five entries shows
        // entry 2; selection [7] with five entries is out of range and changes nothing.
        if (mainObj.mediaController.multSelectionListForStreaming.size() > 0) {

            if (mainObj.mediaController.multSelectionListForStreaming.size() > 0) {

                int getPositionValue = -999;
                if (mainObj.mediaController.multSelectionListForStreaming
                        .get(0) != null) {
                    getPositionValue = mainObj.mediaController.multSelectionListForStreaming
                            .get(0);
                }

                if (getPositionValue != -999 && getPositionValue >= 0 && mainObj.youTubeStreamingList.size() > getPositionValue) {

                    MediaDocumentInformation mediaDocumentInformation = mainObj.youTubeStreamingList
                            .get(getPositionValue);


                    streamMediaUrlName.setText(mediaDocumentInformation
                            .getDocPath());
                    docPath = streamMediaUrlName.getText().toString().trim();
                    streamMediaUrlPath.setText(mediaDocumentInformation
                            .getDocName());
                    streamMediaUrlPath.setFocusable(false);
                    streamMediaUrlPath.setFocusableInTouchMode(false);
                    streamMediaUrlPath.setClickable(false);

                }

            }

            // In edit mode the button is shown again for the restored selection. Its label is
            // reset to Rename by showYouTubeStreamData at the end of this method.
            if (mainObj.chkForMediaEditMode) {
                btnEditCheckbox.setVisibility(View.VISIBLE);
            }
            btnEditCheckbox.setText("Raname");

        } else {
            // With no selection, both fields are emptied, the path field is made editable again
            // and the Rename button is hidden.
            streamMediaUrlName.setText("");
            streamMediaUrlPath.setText("");
            streamMediaUrlPath.setFocusable(true);
            streamMediaUrlPath.setFocusableInTouchMode(true);
            streamMediaUrlPath.setClickable(true);

            btnEditCheckbox.setVisibility(View.GONE);
            btnEditCheckbox.setText("Rename");
        }


        mainObj.setUIChanged(true);

        // A swipe does not delete anything. It flags an entry as selected, unless that entry is in
        // an upload queue or matches the playing file, and each refusal shows its own toast.
        swipeListener = new SwipeDismissTouchListener(streamMediaList,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row may be swiped.
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView,
                                          int[] reverseSortedPositions) {
                        // Positions arrive highest first, so when several rows are eligible, the
                        // highest one is the one flagged.
                        for (int position : reverseSortedPositions) {
                            // The FileUploadingInfo takes the entry's doc name as both name and
                            // path, plus the row position and File.length(), which is 0 when no
                            // such file exists. The contains checks below match it against the
                            // queues through that type's equals.
                            FileUploadingInfo fileInfo = new FileUploadingInfo();
                            fileInfo.setFileNameWithExt(mainObj.youTubeStreamingList
                                    .get(position).getDocName());
                            String strPath = mainObj.youTubeStreamingList
                                    .get(position).getDocName();
                            fileInfo.setFilePath(mainObj.youTubeStreamingList
                                    .get(position).getDocName());
                            File videoFile = new File(strPath);
                            fileInfo.setPosition(position);
                            fileInfo.setFileSize(videoFile.length());

                            StringBuilder builderstr = new StringBuilder();
                            StringBuilder builderstr2 = new StringBuilder();
                            try {
                                // builderstr stays empty when nothing is playing, and the
                                // playing-file test below also requires a playing file. In that
                                // case only the upload-queue check can refuse the swipe.
                                if (mainObj.mediaController.fileCurrentlyPlaying != null) {
                                    String str = null;
                                    String urlStr = null;

                                    str = mainObj.mediaController.fileCurrentlyPlaying
                                            .getAbsoluteFile()
                                            .getCanonicalPath()
                                            .substring(1);

                                    strPath = mainObj.youTubeStreamingList
                                            .get(position).getDocName();

                                    builderstr.append(str);
                                    // insert(6, ...) is applied only when the canonical path, minus
                                    // its leading slash, has at least 6 characters. Example:
                                    // "/abcdefg/x.mp4" becomes "abcdefg/x.mp4", then
                                    // "abcdef/g/x.mp4".
                                    if (builderstr.length() >= 6) {
                                        builderstr.insert(6, '/');
                                    }
                                    // The whole doc name is compared. Marking is refused whenever
                                    // the playing path contains it.
                                    urlStr = strPath;
                                    builderstr2.append(urlStr);

                                }
                            } catch (
                                    IOException e2) {
                                e2.printStackTrace();
                            }

                            // An entry found in any of the three queues (MainClass, OneDrive or
                            // Google Drive) is refused with a toast and not flagged. The size
                            // checks skip contains on empty queues.
                            if ((mainObj.uploadingFileList.size() > 0 && mainObj.uploadingFileList
                                    .contains(fileInfo))
                                    || (oneDriveManager.uploadingFileListForSkyDrive.size() > 0 && oneDriveManager.uploadingFileListForSkyDrive
                                    .contains(fileInfo))
                                    || (mainObj.googleDrive.uploadingFileList.size() > 0 && mainObj.googleDrive.uploadingFileList
                                    .contains(fileInfo))) {
                                CollabUtility
                                        .showToastLong(
                                                getActivity(),
                                                CollabUtility
                                                        .getStringResource(
                                                                mainObj.currentContext
                                                                        .getResources(),
                                                                R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));

                            } else {
                                if (mainObj.mediaController.fileCurrentlyPlaying != null
                                        && builderstr.toString().contains(
                                        builderstr2.toString())) {
                                    CollabUtility
                                            .showToastLong(
                                                    mainObj.currentContext,
                                                    CollabUtility
                                                            .getStringResource(
                                                                    mainObj.currentContext
                                                                            .getResources(),
                                                                    R.string.MULTIMEDIA_FILE_NOT_DELETE));

                                } else

                                {

                                    // The flag is set on the shared entry itself. The adapter
                                    // refresh and setUIChanged make the change visible.
                                    mainObj.youTubeStreamingList.get(position).selected = true;

                                    youTubeAdapter.notifyDataSetChanged();
                                    mainObj.setUIChanged(true);
                                    // Stops after the first item that could be marked
                                    return;

                                }


                            }
                        }
                    }
                });

        youTubeAdapter.setOnSwipeTouchListener(swipeListener);
        youTubeAdapter.setIVideoListItemCheckedListener(videoItemListener);

        // Every transport control shares mediaEventListener. setVolButton below gives
        // mediaController a reference to the volume toggle.
        btnMediaPlay.setOnClickListener(mediaEventListener);
        btnMediaPrevious.setOnClickListener(mediaEventListener);
        btnMediaRewind.setOnClickListener(mediaEventListener);
        btnMediaStop.setOnClickListener(mediaEventListener);
        btnMediaPause.setOnClickListener(mediaEventListener);
        btnMediaForward.setOnClickListener(mediaEventListener);
        btnMediaNext.setOnClickListener(mediaEventListener);
        btnMediaVol.setOnCheckedChangeListener(mediaEventListener);
        seekProgress.setOnSeekBarChangeListener(mediaEventListener);
        seekVolume.setOnSeekBarChangeListener(mediaEventListener);
        mainObj.mediaController.setVolButton(btnMediaVol);
        // Through update, UpdateList resets the media and document list highlights at once, on the
        // thread that sends it.
        mainObj.notifyObserver("UpdateList");
        youTubeAdapter.notifyDataSetChanged();
        mainObj.setUIChanged(true);
        // Runs last, so its label and visibility choices replace those made earlier in this
        // method.
        showYouTubeStreamData();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores the application name from resources on the shared object on every start.
        mainObj.application_name = getActivity().getResources().getString(
                R.string.app_name);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Fetches the shared object again and resets the drive-cancel and delete flags on every
        // resume.
        mainObj = MainClass.getMainObj();
        mainObj.driveCancel = false;
        mainObj.chkDeleteMultimedia = false;
        mainObj.setOrientation(mainObj.currentContext);

        // Full set-up runs only when no NFC login/logout is in progress and the connection object
        // exists and reports connected. When not connected, the login view is shown instead.
        // showMediaCntStatus at the end runs in every case.
        if (mainObj != null && !mainObj.nfcLoginLogoutChk) {
            if (mainObj.lc != null && mainObj.getLcBConnected()) {

                database = new Mydb(getActivity());

                mainObj.chkcurrentActivity = getActivity();

                // prev_fragment changes only when another fragment was current, so resuming this
                // fragment again never records it as its own predecessor.
                if (mainObj.currentFragment != this) {
                    mainObj.prev_fragment = mainObj.currentFragment;
                }
                mainObj.currentFragment = this;

                mainObj.addObserver(this);
                mainObj.setUIChanged(true);

                if (mainObj.getMediaFileType() == MediaFileType.NA
                        || mainObj.getMediaFileType() == MediaFileType.PDF) {
                    mainObj.setMediaFileType(MediaFileType.PDF);
                }

                if (streamListToggleButton.isChecked()) {
                    layoutType.setVisibility(View.GONE);
                    layoutStreamType.setVisibility(View.VISIBLE);
                    llFooterForStreamLayout.setVisibility(View.GONE);
                    youTubeAdapter.notifyDataSetChanged();
                    mainObj.setUIChanged(true);
                }

                // A worker thread queues four messages on messageHandler, which handles them in
                // the order sent on its own looper, not on this worker.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        messageHandler
                                .sendEmptyMessage(CYouTubeFragmentView.MESSAGE_UPDATE_MESSAGE_VISIBLITY);
                        messageHandler
                                .sendEmptyMessage(CYouTubeFragmentView.PROGRESS_REPLACE);
                        messageHandler
                                .sendEmptyMessage(CYouTubeFragmentView.PROGRESS_REPLACE_1);
                        messageHandler.sendEmptyMessage(CYouTubeFragmentView.PROGRESS_REPLACE_6);
                    }
                });
                thread.start();

                mainObj.setUIChanged(true);

                // The volume bar container in the activity is shown exactly when the volume toggle
                // is checked.
                if (btnMediaVol.isChecked()) {
                    ((LinearLayout) ((Activity) mainObj.currentContext)
                            .findViewById(R.id.llseekvol))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) ((Activity) mainObj.currentContext)
                            .findViewById(R.id.llseekvol))
                            .setVisibility(View.GONE);
                }

                // These three notifications come back through update and are carried out by
                // messageHandler: the blocking overlays, the progress bar state and the currently
                // playing text.
                mainObj.notifyObserver("disable_layout");
                mainObj.notifyObserver("MediaProgressDisable");
                mainObj.notifyObserver("CurrentlyPlaying");

                ((CParticipantListActivity2) getActivity()).showHeader();

            } else {
                mainObj.exitPrefLoginView(getActivity());
            }
        }
        showMediaCntStatus();
    }

    @Override
    public void onPause() {

        super.onPause();
        // ftpDialog is true after every pause.
        if (!mainObj.ftpDialog)
            mainObj.ftpDialog = true;

        // Unregisters so that no notifications reach this fragment while it is paused; onResume
        // registers it again.
        mainObj.deleteObserver(this);
        if ((mainObj.getShowDial() != null)
                && (mainObj.getShowDial().isShowing())) {
            // This fragment makes itself currentFragment, so the dialog is hidden only after a
            // CMultiMediaFragment2 has become current.
            if (mainObj.currentFragment instanceof CMultiMediaFragment2) {
                mainObj.hideShowDial();
            }
        }
        mainObj.dismissUploadPopUpWindow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // mediaVideoList is cleared on stop and again on destroy.
        mainObj.mediaVideoList.clear();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must not be null, since toString is called on it. Every notification first queues
        // MESSAGE_UPDATE_MESSAGE_VISIBLITY and then at most one more code, chosen by an exact,
        // case-sensitive string match. An unknown string queues nothing more.
        String notify = data.toString();

        messageHandler.sendEmptyMessage(MESSAGE_UPDATE_MESSAGE_VISIBLITY);

        if (notify.equals("FullScreen")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE);
        } else if (notify.equals("7|Full Screen")) {
            // 7|Full Screen, MEDIAPLAYING and PresentStop share PROGRESS_REPLACE_2; FULL and
            // NOTFULL share FullScreen's code.
            messageHandler
                    .sendEmptyMessage(PROGRESS_REPLACE_2);
        } else if (notify.equals("FULL")
                || notify.equals("NOTFULL")) {
            messageHandler
                    .sendEmptyMessage(CYouTubeFragmentView.PROGRESS_REPLACE);
        } else if (notify.equals("MEDIAPLAYING")) {
            messageHandler
                    .sendEmptyMessage(CYouTubeFragmentView.PROGRESS_REPLACE_2);
        }
        else if (notify.equals("Present")) {
            // Present sets mbDisplayMe at once, on the notifying thread. The rest of its work runs
            // later in messageHandler.
            mainObj.mbDisplayMe = true;
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_4);
        } else if (notify.equals("PresentStop")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_2);
        } else if (notify.equals("ConditionNine")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_5);
        } else if (notify.equals("MULTIMEDIALISTUPDATE")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_6);
        } else if (notify.equals("PRESENTREQUESTCOME")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_8);
        } else if (notify.equals("UpdateList")) {
            // UpdateList is the only string handled here with no message at all, so its reset runs
            // on whatever thread sent the notification.
            mainObj.resetMediaListHighlight();
            mainObj.resetDocListHighlight();
        } else if (notify.equals("CurrentlyPlaying")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_15);
        } else if (notify.equals("MediaProgress")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_16);
        } else if (notify.equals("MediaPlayComplete")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_17);
        } else if (notify.equals("set_vol")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_18);
        } else if (notify.equals("play_media_button_click")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_19);
        } else if (notify.equals("media_list_update")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_20);
        } else if (notify.equals("disable_layout")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_21);
        } else if (notify.equals("enable_layout")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_22);
        } else if (notify.equals("puser_request_display")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_23);
        } else if (notify.equals("ViewVolBar")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_24);
        } else if (notify.equals("MediaProgressDisable")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_25);
        } else if (notify.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // DND events use their own getValue() as the message code. Those values share the same
            // what space as this class's constants.
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (notify.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (notify.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());

        } else if (notify.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        } else if (notify.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        } else if (notify.equals("FileUploadDisable")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_SETFILEUPLOADDISABLE);
        } else if (notify.equals("FileUploadEnable")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_SETFILEUPLOADENABLE);
        } else if (notify.equals("urlNameUpdated")) {
            // PROGRESS_REPLACE_10 has the value 1020, the same as PROGRESS_REPLACE_20, so
            // messageHandler treats this message as a list refresh.
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_10);
        } else if (notify.equals("CLEARURLNAMEPATHOFSTREAM")) {
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_13);
        } else if (notify.equals("DELETEMEDIAFILES")) {
            // This is the route to deleteSelectedYoutubeFile, through messageHandler.
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_14);
        } else if (notify.equals("ITEMCOUNTUPDATE") || notify.equals("showSelectedMediaStopBtn")) {
            // Both strings refresh the now-playing area, the selection count text and the
            // Delete/Rename visibility.
            messageHandler.sendEmptyMessage(PROGRESS_REPLACE_UPDATE_COUNT);
        }

        // setUIChanged runs for every notification, matched or not.
        mainObj.setUIChanged(true);
    }

    /**
     * Set on the adapter. It acts only while streamMediaSelected is true, which
     * showYouTubeStreamData sets. After toggling the row, the first index in the shared selection
     * list decides which entry fills the URL fields.
     */
    IVideoListItemCheckedListener videoItemListener = new IVideoListItemCheckedListener() {

        @Override
        public void onVideoListItemChecked(Integer position, Boolean isChecked) {
            mainObj.setMediaFileType(MediaFileType.YouTube);

            if (mainObj.streamMediaSelected) {

                youTubeAdapter.toggleChecked(position);


                if (mainObj.mediaController.multSelectionListForStreaming.size() > 0) {

                    int getPositionValue = -999;
                    if (mainObj.mediaController.multSelectionListForStreaming
                            .get(0) != null) {
                        getPositionValue = mainObj.mediaController.multSelectionListForStreaming
                                .get(0);
                    }

                    // A null first element leaves -999, which fails the >= 0 test, so the else
                    // branch makes the path field editable. Example: selection [4, 1] fills the
                    // fields from entry 4, sets selectedIndex to 4 and, in edit mode, hides Rename
                    // because two entries are selected.
                    if (getPositionValue != 999 && getPositionValue >= 0) {

                        MediaDocumentInformation mediaDocumentInformation = mainObj.youTubeStreamingList
                                .get(getPositionValue);

                        if (mediaDocumentInformation != null) {

                            docName = mediaDocumentInformation.getDocName();
                            docPath = mediaDocumentInformation.getDocPath();
                            selectedIndex = getPositionValue;

                            // In edit mode, exactly one selection offers both Rename and Delete.
                            // Two or more offer Delete only, because a rename writes back to the
                            // single entry at selectedIndex.
                            if (mainObj.mediaController.multSelectionListForStreaming
                                    .size() == 1) {
                                if (mainObj.chkForMediaEditMode) {
                                    btnEditCheckbox.setVisibility(View.VISIBLE);
                                    btnDeleteFile.setVisibility(View.VISIBLE);
                                    btnEditCheckbox.setText("Rename");
                                }
                            } else {
                                if (mainObj.chkForMediaEditMode) {
                                    btnEditCheckbox.setVisibility(View.GONE);
                                    btnDeleteFile.setVisibility(View.VISIBLE);
                                }
                            }
                            // The fields are cleared and then set: the name field gets the doc
                            // path, the path field gets the doc name, and the path field is
                            // locked.
                            streamMediaUrlName.setText("");
                            streamMediaUrlPath.setText("");
                            streamMediaUrlName.setText(docPath);
                            streamMediaUrlPath.setText(docName);

                            streamMediaUrlPath.setFocusable(false);
                            streamMediaUrlPath.setFocusableInTouchMode(false);
                            streamMediaUrlPath.setClickable(false);
                        }

                    } else {

                        streamMediaUrlPath.setFocusable(true);
                        streamMediaUrlPath.setFocusableInTouchMode(true);
                        streamMediaUrlPath.setClickable(true);
                    }
                }
                youTubeAdapter.notifyDataSetChanged();
            }
            mainObj.setUIChanged(true);
        }
    };

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Every click routed here clears chkDeleteMultimedia first.
        mainObj.chkDeleteMultimedia = false;
        if (id == R.id.btnBackToYoutube) {
            // Back leaves edit mode and clears the selection before opening the YouTube browser
            // activity.
            mainObj.chkForMediaEditMode = false;
            btnEditCheckbox.setVisibility(View.GONE);
            mainObj.mediaController.multSelectionListForStreaming.clear();
            mainObj.showWebBrowserActivity(getActivity(), MainClass.BrowserActivityType.YouTubeBrowser);
        } else if (id == R.id.btnDeleteFile) {
            try {
                // If resolving the playing file's canonical path throws, the catch below skips
                // both AddMediaForDelete and the dialog.
                if (mainObj.mediaController.fileCurrentlyPlaying != null) {
                    mainObj.mediaController.fileCurrentlyPlaying
                            .getAbsoluteFile().getCanonicalPath()
                            .substring(1);
                }

                // AddMediaForDelete only shows toasts and returns nothing, so the dialog below
                // opens after it either way.
                AddMediaForDelete();
                mainObj.openDialogForCommonFunction(CollabUtility.getResourceString(
                        getActivity(),
                        R.string.multimedia_delete_files),
                        "MULTIMEDIADELETE");
            } catch (
                    IOException e2) {
                e2.printStackTrace();
            }
            youTubeAdapter.notifyDataSetChanged();

        } else if (id == R.id.hdrviewGateway) {
            // The gateway view opens only for a Windows gateway. It stays closed while this device
            // presents with writing stopped, or while media plays, and each refusal shows a toast.
            if (mainObj.gatewayOperatingSystem == MainClass.OSType.Windows) {
                if (mainObj.mbDisplayMe
                        && mainObj.isStopWriteData()) {
                    CollabUtility
                            .showToastLong(
                                    getActivity(),
                                    CollabUtility
                                            .getStringResource(
                                            getActivity()
                                                    .getResources(),
                                                    R.string.FEATURE_STOP_DISPLAY));

                } else if (mainObj.mediaController.multIsPlaying) {
                    CollabUtility
                            .showToastLong(
                                    getActivity(),
                                    CollabUtility
                                            .getStringResource(
                                            getActivity()
                                                    .getResources(),
                                                    R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));

                } else {
                    mainObj.pdfOpenSelectedStatus = true;
                    mainObj.setViewMainActivity(getActivity());
                }

            }
        }
    }

    /**
     * Adjusts the hosting activity's layout, which requires the host to be a
     * CParticipantListActivity2.
     */
    private void layoutBelow() {
        getFragmentManager().findFragmentById(
                R.id.container);
        ((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
    }

    /**
     * Returns from the rename footer to the list view. The selection is cleared, the list, seek
     * bar and now-playing area are shown, the footer with Cancel and Done is hidden, and
     * Edit/Delete is shown. UpdateList then resets the list highlights.
     */
    private void showFavouriteListUI() {
        mainObj.mediaController.multSelectionListForStreaming.clear();
        btnEditCheckbox.setVisibility(View.GONE);
        mediaListHolder.setVisibility(View.VISIBLE);
        seekLayout.setVisibility(View.VISIBLE);
        currentlyPlayingLayout.setVisibility(View.VISIBLE);
        llFooterForStreamLayout.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        btnEditDelete.setVisibility(View.VISIBLE);
        mainObj.chkDeleteMultimedia = false;
        mainObj.notifyObserver("UpdateList");
        youTubeAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the stream list container and checks the toggle. It leaves the button labelled Edit,
     * closes the volume toggle and brings the progress bar up to date when media plays. It then
     * posts the notifications that update the overlays, the now-playing text and the progress bar.
     */
    private void hidePdfAndMediaListFeature() {

        mediaListHolder.setVisibility(View.VISIBLE);

        layoutType.setVisibility(View.GONE);
        layoutStreamType.setVisibility(View.VISIBLE);
        streamListToggleButton.setChecked(true);
        btnEditCheckbox.setText("Edit");
        btnCancel.setVisibility(View.GONE);
        mainObj.chkDeleteMultimedia = false;
        mainObj.notifyObserver("disable_layout");
        btnMediaVol.setChecked(false);
        if (mainObj.mediaController.multIsPlaying) {
            mainObj.mediaController.setSeekMultProgressStatus(seekProgress,
                    mainObj.mediaController.mediaProgress);
        }
        mainObj.notifyObserver("CurrentlyPlaying");
        mainObj.notifyObserver("MediaProgressDisable");
        mainObj.chkDeleteMultimedia = false;
    }

    private void hideStreamMediaListFeature() {
        // The Rename text set here is replaced by Edit inside hidePdfAndMediaListFeature, so the
        // label reads Edit when this method returns.
        btnEditCheckbox.setText("Rename");
        hidePdfAndMediaListFeature();
        mainObj.setMediaFileType(MediaFileType.YouTube);

        streamMediaList.setVisibility(View.VISIBLE);
        llFooterForStreamLayout.setVisibility(View.GONE);

        youTubeAdapter.notifyDataSetChanged();
        mainObj.setUIChanged(true);
    }

    private void hideDeleteRenameBtn() {
        // The buttons are hidden only when nothing is selected. With a selection, their visibility
        // stays as videoItemListener left it.
        if (mainObj.mediaController.multSelectionListForStreaming.size() == 0) {
            btnDeleteFile.setVisibility(View.GONE);
            btnEditCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the list, seek bar and now-playing area for the footer that holds the URL fields.
     * Cancel appears only in edit mode; Delete and Edit/Delete are hidden and Done is shown.
     */
    private void showRenameFeatureUI() {
        mediaListHolder.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
        currentlyPlayingLayout.setVisibility(View.GONE);
        llFooterForStreamLayout.setVisibility(View.VISIBLE);
        if (mainObj.chkForMediaEditMode) {
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnDeleteFile.setVisibility(View.GONE);

        btnDone.setVisibility(View.VISIBLE);
        btnEditDelete.setVisibility(View.GONE);
        youTubeAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes each checked entry from the database and from the shared list, walking the entries
     * of the adapter's getBox(). An entry whose doc path appears in the playing file's path is
     * kept, and the loop stops there. Entries after it are then kept too, while earlier checked
     * ones are already gone.
     */
    private void deleteSelectedYoutubeFile() {
        String str = "";
        String urlStr = null;
        boolean chkForCurrentFileIsBeingPlayedOrNot = false;
        for (MediaDocumentInformation mediaDocumentInformation : youTubeAdapter
                .getBox()) {
            if (mediaDocumentInformation.chkboxSelected) {
                if (mainObj.mediaController.fileCurrentlyPlaying != null) {
                    try {
                        str = mainObj.mediaController.fileCurrentlyPlaying
                                .getAbsoluteFile().getCanonicalPath()
                                .substring(1);
                    } catch (
                            IOException e2) {
                        e2.printStackTrace();
                    }

                }
                urlStr = mediaDocumentInformation.getDocPath();

                // str keeps its last value and is empty when nothing plays, and the second test
                // requires a playing file. Example: playing /data/v/a.mp4 gives data/v/a.mp4,
                // which contains the doc path v/a.mp4, so that entry is kept.
                if (str.contains(urlStr)
                        && mainObj.mediaController.fileCurrentlyPlaying != null) {

                    chkForCurrentFileIsBeingPlayedOrNot = true;
                    CollabUtility
                            .showToastLong(
                                    mainObj.currentContext,
                                    CollabUtility
                                            .getStringResource(
                                                    mainObj.currentContext
                                                            .getResources(),
                                                    R.string.MULTIMEDIA_FILE_NOT_DELETE));

                    break;

                } else {

                    database.deleteYouTubeMediaData(urlStr);
                    // toggleChecked is given the entry's current index before remove shifts the
                    // later indices down by one.
                    youTubeAdapter.toggleChecked(mainObj.youTubeStreamingList
                            .indexOf(mediaDocumentInformation));
                    mainObj.youTubeStreamingList
                            .remove(mainObj.youTubeStreamingList
                                    .indexOf(mediaDocumentInformation));
                    mainObj.setUIChanged(true);
                    // The flag is set after a delete as well, so the closing toast appears only
                    // when no checked entry was found.
                    chkForCurrentFileIsBeingPlayedOrNot = true;
                    youTubeAdapter.notifyDataSetChanged();
                    mainObj.mediaController.multSelectionListForStreaming
                            .clear();
                }

            }
        }
        if (!chkForCurrentFileIsBeingPlayedOrNot) {
            CollabUtility
                    .showToastLong(
                            mainObj.currentContext,
                            CollabUtility
                                    .getStringResource(
                                            mainObj.currentContext
                                                    .getResources(),
                                            R.string.MULTIMEDIA_SELECT_FOR_DELETE_FILES));
        }
        youTubeAdapter.notifyDataSetChanged();
        mainObj.setUIChanged(true);
    }

    /**
     * Runs the same playing-file check as deleteSelectedYoutubeFile but deletes nothing. It warns
     * when a checked entry is playing, and asks for a selection when no entry is checked.
     */
    private void AddMediaForDelete() {
        String str = "";
        String urlStr = null;
        boolean isChkBoxSelected = false;
        boolean chkForCurrentFileIsBeingPlayedOrNot = false;
        for (MediaDocumentInformation mediaDocumentInformation : youTubeAdapter
                .getBox()) {

            if (mediaDocumentInformation.chkboxSelected) {
                isChkBoxSelected = true;
                if (mainObj.mediaController.fileCurrentlyPlaying != null) {
                    try {
                        str = mainObj.mediaController.fileCurrentlyPlaying
                                .getAbsoluteFile().getCanonicalPath()
                                .substring(1);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                urlStr = mediaDocumentInformation.getDocPath();
                if (str.contains(urlStr) && mainObj.mediaController.fileCurrentlyPlaying != null) {
                    chkForCurrentFileIsBeingPlayedOrNot = true;
                    CollabUtility
                            .showToastLong(
                                    mainObj.currentContext,
                                    CollabUtility
                                            .getStringResource(
                                                    mainObj.currentContext
                                                            .getResources(),
                                                    R.string.MULTIMEDIA_FILE_NOT_DELETE));
                    break;
                }

            }

        }
        // The two warnings never both show. This one needs no checked entry, and the playing
        // warning can only come from a checked entry.
        if (!chkForCurrentFileIsBeingPlayedOrNot
                && !isChkBoxSelected) {

            CollabUtility
                    .showToastLong(
                            mainObj.currentContext,
                            CollabUtility
                                    .getStringResource(
                                            mainObj.currentContext
                                                    .getResources(),
                                            R.string.MULTIMEDIA_SELECT_FOR_DELETE_FILES));
        }
    }

    /**
     * Sets streamMediaSelected so that videoItemListener acts, then resets the list UI. With a
     * selection, it shows Rename in edit mode; with none, it clears and unlocks the fields. The
     * label always ends as Rename.
     */
    private void showYouTubeStreamData() {
        mainObj.streamMediaSelected = true;
        hideStreamMediaListFeature();
        if (mainObj.mediaController.multSelectionListForStreaming.size() > 0) {
            if (mainObj.chkForMediaEditMode) {
                btnEditCheckbox.setVisibility(View.VISIBLE);
            }
        } else {
            btnEditCheckbox.setVisibility(View.GONE);
            streamMediaUrlName.setText("");
            streamMediaUrlPath.setText("");
            streamMediaUrlPath.setFocusable(true);
            streamMediaUrlPath.setFocusableInTouchMode(true);
            streamMediaUrlPath.setClickable(true);
        }
        btnEditCheckbox.setText("Rename");
    }

    private void showMediaCntStatus() {
        // Shows either the currently playing label and file name, passed through fixEncoding, or
        // the selection count text, never both.
        if (mainObj.mediaController.fileCurrentlyPlaying != null) {
            txtCurrentlyPlaying.setVisibility(View.VISIBLE);
            txtCurrentPlayingLabel.setVisibility(View.VISIBLE);
            txtMediaSelectedInfo.setVisibility(View.GONE);
            String currPlayingFile = CollabUtility
                    .fixEncoding(mainObj.mediaController.fileCurrentlyPlaying
                            .getName());
            mainObj.mediaController.setTxtCurrentlyPlaying(
                    txtCurrentlyPlaying, currPlayingFile);
        } else {
            txtCurrentlyPlaying.setVisibility(View.GONE);
            txtCurrentPlayingLabel.setVisibility(View.GONE);
            txtMediaSelectedInfo.setVisibility(View.VISIBLE);
        }

        youTubeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mainObj.mediaVideoList.clear();
    }

    /**
     * Codes used as Message.what. messageHandler picks its case by value alone, so constants that
     * share a value, as PROGRESS_REPLACE_10 and PROGRESS_REPLACE_20 do, run the same case.
     */
    private final static int MESSAGE_UPDATE_MESSAGE_VISIBLITY = 1000;
    private final static int PROGRESS_REPLACE = 1001;
    private final static int PROGRESS_REPLACE_1 = 1002;
    private final static int PROGRESS_REPLACE_2 = 1003;
    private final static int PROGRESS_REPLACE_4 = 1005;
    private final static int PROGRESS_REPLACE_5 = 1006;
    private final static int PROGRESS_REPLACE_6 = 1007;
    public final static int PROGRESS_REPLACE_8 = 1008;

    private final static int PROGRESS_REPLACE_10 = 1020;
    private final static int PROGRESS_REPLACE_13 = 2021;
    private final static int PROGRESS_REPLACE_14 = 2023;
    private final static int PROGRESS_REPLACE_15 = 1015;
    private final static int PROGRESS_REPLACE_16 = 1016;
    private final static int PROGRESS_REPLACE_17 = 1017;
    private final static int PROGRESS_REPLACE_18 = 1018;
    private final static int PROGRESS_REPLACE_19 = 1019;
    private final static int PROGRESS_REPLACE_20 = 1020;
    private final static int PROGRESS_REPLACE_21 = 1021;
    private final static int PROGRESS_REPLACE_22 = 2022;
    private final static int PROGRESS_REPLACE_23 = 1022;
    private final static int PROGRESS_REPLACE_24 = 1023;
    private final static int PROGRESS_REPLACE_25 = 1024;
    private static final int PROGRESS_REPLACE_SETFILEUPLOADDISABLE = 2019;
    private static final int PROGRESS_REPLACE_SETFILEUPLOADENABLE = 2020;
    private static final int PROGRESS_REPLACE_UPDATE_COUNT = 2024;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. update and the onResume worker post to it. A code with no case
     * reaches only the common tail, which calls setUIChanged.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PROGRESS_REPLACE_5:
                    mainObj.chkDisplayWaitingStatus = true;
                    break;

                case PROGRESS_REPLACE_8:
                    mainObj.updateProcessRequest(getActivity());
                    break;

                // Refreshes the now-playing area, then sets the playing name again or clears it.
                // With nothing playing and nothing selected, it also empties and unlocks the URL
                // fields and hides Rename.
                case PROGRESS_REPLACE_15:
                    showMediaCntStatus();
                    if (mainObj.mediaController.fileCurrentlyPlaying != null) {
                        String currPlayingFile = CollabUtility
                                .fixEncoding(mainObj.mediaController.fileCurrentlyPlaying
                                        .getName());
                        mainObj.mediaController.setTxtCurrentlyPlaying(
                                txtCurrentlyPlaying, currPlayingFile);
                    } else {
                        mainObj.mediaController.setTxtCurrentlyPlaying(
                                txtCurrentlyPlaying, "");
                        // Nothing playing and nothing selected: reset the stream URL fields
                        if (mainObj.mediaController.multSelectionListForStreaming.size() == 0) {
                            streamMediaUrlName.setText("");
                            streamMediaUrlPath.setText("");
                            streamMediaUrlPath.setFocusable(true);
                            streamMediaUrlPath.setFocusableInTouchMode(true);
                            streamMediaUrlPath.setClickable(true);
                            btnEditCheckbox.setVisibility(View.GONE);
                        }
                    }
                    break;

                case PROGRESS_REPLACE_16:
                    mainObj.mediaController.setSeekMultProgressStatus(
                            seekProgress, mainObj.mediaController.mediaProgress);
                    break;

                case PROGRESS_REPLACE_17:
                    // performClick sends the tap through mediaEventListener, so finished playback
                    // takes the same path as a user pressing Stop.
                    btnMediaStop.performClick();
                    break;

                case PROGRESS_REPLACE_18:
                    // The volume bar is set from mediaController's rcvProgVal conversion of
                    // currentVol.
                    mainObj.mediaController.setSeekVolume(seekVolume,
                            mainObj.mediaController.rcvProgVal(mainObj.mediaController.currentVol));
                    break;

                case PROGRESS_REPLACE_19:
                    // As with Stop, the play request from the notification goes through
                    // mediaEventListener as a tap would.
                    btnMediaPlay.performClick();
                    break;
                case PROGRESS_REPLACE_20:
                    youTubeAdapter.notifyDataSetChanged();
                    break;

                case PROGRESS_REPLACE_21: {
                    // The overlays in the activity are shown only when chkMediaPlay is set and
                    // nothing is playing. The else-if covers the other three combinations and
                    // hides them. Example: chkMediaPlay true and multIsPlaying false show the
                    // overlays; both true hide them.
                    LinearLayout lLBlockingViewPlayBar = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlayBar);
                    LinearLayout lLBlockingViewSeek = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewSeek);
                    LinearLayout lLBlockingViewList = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewList);
                    LinearLayout lLBlockingViewPlay = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlay);

                    if ((mainObj.chkMediaPlay && !mainObj.mediaController.multIsPlaying)) {
                        // Code to disable multimedia button

                        lLBlockingViewPlayBar.setVisibility(View.VISIBLE);
                        lLBlockingViewSeek.setVisibility(View.VISIBLE);
                        lLBlockingViewList.setVisibility(View.VISIBLE);
                        lLBlockingViewPlay.setVisibility(View.VISIBLE);
                    } else if ((!mainObj.chkMediaPlay && mainObj.mediaController.multIsPlaying)
                            || (mainObj.chkMediaPlay && mainObj.mediaController.multIsPlaying)
                            || (!mainObj.chkMediaPlay && !mainObj.mediaController.multIsPlaying)) {

                        lLBlockingViewPlayBar.setVisibility(View.GONE);
                        lLBlockingViewSeek.setVisibility(View.GONE);
                        lLBlockingViewList.setVisibility(View.GONE);
                        lLBlockingViewPlay.setVisibility(View.GONE);
                    }
                    break;
                }

                case PROGRESS_REPLACE_23:
                    ((CParticipantListActivity2) getActivity())
                            .displayClick();
                    break;
                case PROGRESS_REPLACE_24:
                    // The volume bar animates open or closed to match the toggle.
                    if (btnMediaVol.isChecked()) {
                        mainObj.mediaController.animateVolOpen(btnMediaVol);
                    } else {
                        mainObj.mediaController.animateVolClose();
                    }
                    break;
                case PROGRESS_REPLACE_25:
                    mainObj.mediaController.setPorgressSeekBarEnableStatus(seekProgress);
                    break;

                case PROGRESS_REPLACE_13:
                    streamMediaUrlName.setText("");
                    streamMediaUrlPath.setText("");
                    streamMediaUrlPath.setFocusable(true);
                    streamMediaUrlPath.setFocusableInTouchMode(true);
                    streamMediaUrlPath.setClickable(true);
                    btnEditCheckbox.setVisibility(View.GONE);
                    break;

                case PROGRESS_REPLACE_22: {
                    // Same overlay rule as disable_layout, followed by clearing the currently
                    // playing text.
                    LinearLayout lLBlockingViewPlayBar = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlayBar);
                    LinearLayout lLBlockingViewSeek = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewSeek);
                    LinearLayout lLBlockingViewList = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewList);
                    LinearLayout lLBlockingViewPlay = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlay);

                    if ((mainObj.chkMediaPlay && !mainObj.mediaController.multIsPlaying)) {
                        lLBlockingViewPlayBar.setVisibility(View.VISIBLE);
                        lLBlockingViewSeek.setVisibility(View.VISIBLE);
                        lLBlockingViewList.setVisibility(View.VISIBLE);
                        lLBlockingViewPlay.setVisibility(View.VISIBLE);
                    } else if ((!mainObj.chkMediaPlay && mainObj.mediaController.multIsPlaying)
                            || (mainObj.chkMediaPlay && mainObj.mediaController.multIsPlaying)
                            || (!mainObj.chkMediaPlay && !mainObj.mediaController.multIsPlaying)) {
                        lLBlockingViewPlayBar.setVisibility(View.GONE);
                        lLBlockingViewSeek.setVisibility(View.GONE);
                        lLBlockingViewList.setVisibility(View.GONE);
                        lLBlockingViewPlay.setVisibility(View.GONE);
                    }
                    mainObj.mediaController.setTxtCurrentlyPlaying(
                            txtCurrentlyPlaying, "");
                    break;
                }

                case PROGRESS_REPLACE_14:
                    // The actual deletion runs here, reached only through the DELETEMEDIAFILES
                    // notification.
                    deleteSelectedYoutubeFile();
                    break;

                case PROGRESS_REPLACE_UPDATE_COUNT: {
                    // showMediaCntStatus picks which text is visible first. The count text then
                    // reads the number followed by the media_selected string, for example 3 and
                    // that string for three selections, or the playlist hint when none are
                    // selected.
                    showMediaCntStatus();
                    hideDeleteRenameBtn();
                    int selectedCnt = mainObj.mediaController.multSelectionListForStreaming
                            .size();
                    if (selectedCnt > 0) {
                        txtMediaSelectedInfo.setText(selectedCnt + " "
                                + CollabUtility.getResourceString(getActivity(),
                                R.string.media_selected));
                    } else {
                        txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
                    }
                    break;
                }

            }
            mainObj.setUIChanged(true);
            super.handleMessage(msg);
        }

    };

    /**
     * Replaces the entry at position with a new one built from docName and the untrimmed name
     * field text, with both flags false, then sets docPath to the trimmed text. position must lie
     * inside youTubeStreamingList, since set throws for an index outside it. Example: field text "
     * clip " gives an entry holding " clip " and docPath "clip".
     */
    private void updateStreamListItemAtPosition(int position) {
        MediaDocumentInformation mediaDocumentInformationNew = new MediaDocumentInformation(
                docName,
                streamMediaUrlName.getText().toString(), false, false);
        mainObj.youTubeStreamingList.set(position,
                mediaDocumentInformationNew);
        docPath = streamMediaUrlName.getText().toString()
                .trim();


        youTubeAdapter.notifyDataSetChanged();
    }
}
