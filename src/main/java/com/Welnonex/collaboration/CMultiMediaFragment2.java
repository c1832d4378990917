/*
 * Runs the multimedia screen. Its three tabs show local media files, saved stream URLs and a
 * YouTube page in a WebView, and the user can select, play, rename, delete and upload items from
 * them. Nearly all state lives on the MainClass singleton: the video and stream lists, the
 * selection index lists and playing file on mediaController, and flags such as chkDeleteMultimedia
 * and urlToLoad. The fragment observes MainClass, and update maps each notification name to a
 * numeric code posted to messageHandler, whose switch changes the views. Stream entries are kept
 * in Mydb tables and reloaded into mediaStreamList, stream rows first and YouTube rows after, so
 * list positions follow that order.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.Adapter.CustomBaseAdapterStreamMedia;
import com.Adapter.VideoAdapter;
import com.Connection.collaboration.LoginConnection;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetMediaStreamData;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.CNotificationDialogForUploadFile;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Acts as View.OnClickListener for the tab and add buttons, as a DialogInterface listener with an
 * empty body, and as the Observer for MainClass notifications. The three roles share the view
 * fields below, which are bound in onCreateView.
 */
public class CMultiMediaFragment2 extends Fragment implements View.OnClickListener,DialogInterface.OnClickListener,Observer
{
    ListView streamMediaListView;
    ListView mediaListView;
    RelativeLayout mediaListHolder;
    CustomBaseAdapterStreamMedia streamMediaAdapter;
    /**
     * Opened anew in onCreateView, and in onResume when a session is connected. It holds the
     * stream and YouTube URL tables that feed mainClass.mediaStreamList and receives every add,
     * rename and delete of a stream entry.
     */
    Mydb database;

    VideoAdapter videoAdapter;


    ImageButton playButton, previousButton, rewindButton, stopButton, pauseButton, forwardButton, nextButton;
    ImageButton addStreamButton;
    Button renameStreamButton;
    TextView featureText;

    SeekBar progressSeekBar;
    LinearLayout mediaPlayerBar;
    LinearLayout footerLayout;
    RelativeLayout holderLayout,featureTitleLayout,rootMediaLayout;

    /**
     * Read by renameStreamMedia as the list position that updateStreamListItemAtPosition
     * overwrites when an existing stream is renamed.
     */
    int selectedStreamPosition;
    private ToggleButton mediaListButton,streamListToggleButton,youtubeListButton;
    private ImageButton streamBottomLine, mediaBottomLine, youtubeBottomLine;
    private TextView txtCurrentlyPlaying, txtCurrentPlayingLabel, txtMediaSelectedInfo;
    private LinearLayout llFooterForStreamLayout;
    private EditText streamMediaUrlName, streamMediaUrlPath;
    private Button tglPlayBtnForGateway;

    /**
     * Swipe handlers built in onCreateView and handed to the adapters. A dismissed row is only
     * marked selected; the handlers never remove it from a list themselves.
     */
    com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener mediaSwipeListener;
    com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener streamSwipeListener;

    Button addFilesButton,editFilesButton,backButton,doneButton, cancelButton,deleteButton;

    /**
     * Singleton fetched in onCreateView. Its uploadingFileListForSkyDrive is one of the three
     * in-flight upload lists checked before a file may be uploaded again, marked by a swipe or
     * deleted.
     */
    Office365_OneDriveManager oneDriveManager;

    /**
     * YouTube video id taken from a docid= parameter by MyWebViewClient. onPageFinished appends it
     * to a bare URL and handler case 2031 builds a watch URL from it. An empty string means no
     * pending id, and the media and stream tab clicks reset it.
     */
    private String strIdForFirstTime = "";

    /**
     * STATE_HIDDEN keeps the soft keyboard closed when the screen first shows, although the stream
     * URL fields can take focus.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInetasceState) {
        super.onActivityCreated(savedInetasceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    MultiMediaEventListener multiMediaEventListener;
    MainClass mainClass;
    private static String Tag = "CMultiMediaFragment";
    private WebView myWebView;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mainClass is assigned here first because the listeners built in the constructor and the
        // message handler read the field only when they fire, which is after this point.
        mainClass = MainClass.getMainObj();
        mainClass.chkcurrentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Records this fragment as current. onPause compares currentFragment with this class
        // before hiding the loading dialog, and onResume repeats the same bookkeeping.
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;

        // One listener object serves every transport button, the seek bar and the gateway play
        // button; onCreateView attaches it to each of them.
        multiMediaEventListener=new MultiMediaEventListener(getActivity());
        // Registration happens here and again in onCreateView and onResume, and onPause is the
        // only place in this class that removes it.
        mainClass.addObserver(this);
        mainClass.setUIChanged(true);

        layoutBelow();
    }

    private void layoutBelow()
    {
        // The host activity must be CParticipantListActivity2, or the cast on the next line throws
        // ClassCastException.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        ((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();
    }

    IVideoListItemCheckedListener videoItemCheckedListener;
    IVideoListItemCheckedListener streamItemCheckedListener;
    MediaItemLongClicked mediaItemLongClickListener;

    /**
     * The constructor only creates listener objects. They reach mainClass and the adapters when
     * they fire, by which time onCreate and onCreateView have assigned those fields.
     */
    public CMultiMediaFragment2()
    {
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainClass.setMediaFileType(MediaFileType.PDF);
                mainClass.clearNewPDFHighlights();
                String docPath = mainClass.mediaDocumentList.get(position).getDocPath();
                String docName = mainClass.mediaDocumentList.get(position).getDocName();
                new Bundle().putString("BACKBTNVISIBLE", "chkBACKBTNVISIBLE");
                mainClass.setPdfView(getActivity(), docPath, docName, Boolean.FALSE);
            }
        };

        new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mediaItemLongClickListener.onLongPressed(MediaFileType.PDF, position);
                return true;
            }
        };

        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainClass.setMediaFileType(MediaFileType.Video);
                mainClass.mediaController.multSelectionList.clear();
                videoAdapter.notifyDataSetChanged();
                mainClass.setUIChanged(true);
            }
        };

        // Handed to videoAdapter in onCreateView. It switches the file type to Video, empties the
        // shared selection so that toggleChecked starts from nothing, and then redraws the list
        // and flags a UI change.
        videoItemCheckedListener = new IVideoListItemCheckedListener() {
            @Override
            public void onVideoListItemChecked(Integer checkedPosition, Boolean chkDelete) {
                mainClass.setMediaFileType(MediaFileType.Video);
                // Only one media item is selected at a time
                mainClass.mediaController.multSelectionList.clear();
                videoAdapter.toggleChecked(checkedPosition);
                videoAdapter.notifyDataSetChanged();

                mainClass.setUIChanged(true);
            }
        };

        // Unlike the media listener, this one leaves multSelectionListForStreaming as it is. It
        // sets the file type to STREAMMEDIA and relies on the adapter's toggleChecked alone.
        streamItemCheckedListener = new IVideoListItemCheckedListener() {
            @Override
            public void onVideoListItemChecked(Integer checkedPosition, Boolean chkDelete) {
                mainClass.setMediaFileType(MediaFileType.STREAMMEDIA);
                streamMediaAdapter.toggleChecked(checkedPosition);
                streamMediaAdapter.notifyDataSetChanged();
                mainClass.setUIChanged(true);
            }
        };

        // A long press acts only for MediaFileType.Video; any other type falls out of the switch
        // without effect. The flow matches uploadFileToCloud: the file must exist, must not
        // already be uploading, and a cloud feature must be enabled.
        mediaItemLongClickListener = new MediaItemLongClicked() {
            @Override
            public void onLongPressed(MediaFileType mediaFileType, int position) {
                switch (mediaFileType) {
                    case Video:
                        // Without Google Play services the long press is ignored.
                        if (mainClass.isGooglePlayServicesAvailable())
                        {
                            String path = mainClass.mediaVideoList.get(position).getDocPath();
                            File fileX = new File(path);
                            // A path whose file no longer exists is ignored silently, so no upload
                            // dialog opens for it.
                            if (fileX.exists()) {
                                FileUploadingInfo uploadingFileInfo = new FileUploadingInfo();
                                uploadingFileInfo.setFileNameWithExt(mainClass.mediaVideoList.get(position).getDocName());
                                uploadingFileInfo.setFilePath(mainClass.mediaVideoList.get(position).getDocPath());
                                uploadingFileInfo.setPosition(position);


                                // The file length completes the FileUploadingInfo. A file counts
                                // as in progress only when List.contains finds an equal info in
                                // one of the three upload lists, so every field set here takes
                                // part in that equality.
                                long lengthBookInBytes = fileX.length();
                                uploadingFileInfo.setFileSize(lengthBookInBytes);

                                // A file already uploading to any of the three targets
                                // (MainClass's list, OneDrive or Google Drive) gets a toast
                                // instead of a second upload dialog.
                                if ((mainClass.uploadingFileList.size() >0
                                        && mainClass.uploadingFileList.contains(uploadingFileInfo))
                                        ||
                                        (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                                                && oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingFileInfo) )
                                        ||
                                        ((mainClass.googleDrive.uploadingFileList.size() > 0)
                                                && (mainClass.googleDrive.uploadingFileList.contains(uploadingFileInfo)) ))
                                {
                                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                                }
                                else
                                {


                                    PojoFeature featureDrop = new PojoFeature(EFeature.DropBox);
                                    PojoFeature featureGoogleDrive = new PojoFeature(EFeature.GoogleDrive);
                                    PojoFeature featureOneDrive = new PojoFeature(EFeature.OneDrive);

                                    // The upload dialog opens only when DropBox, GoogleDrive or
                                    // OneDrive is in the feature list. With none of them present
                                    // the long press ends silently.
                                    if (mainClass.featureList.contains(featureDrop) || mainClass.featureList.contains(featureGoogleDrive) || mainClass.featureList.contains(featureOneDrive))
                                        new CNotificationDialogForUploadFile(getActivity(), uploadingFileInfo).show();

                                }
                            }

                        }
                        break;
                }
            }
        };
    }

    /**
     * Walks the video adapter's box. Each checked entry that is not being uploaded is removed from
     * mediaVideoList and its file is deleted from disk. chkMultimediaItem is written for every box
     * entry, so after the loop it reflects only the last one: true when that entry was checked,
     * false when it was not.
     */
    private void addMediaForDelete()
    {
        for(MediaDocumentInformation mediaInfo : videoAdapter.getBox())
        {
            if(mediaInfo.chkboxSelected)
            {
                FileUploadingInfo uploadingFileInfo = new FileUploadingInfo();
                // indexOf finds the box entry inside mainClass.mediaVideoList by equals, and the
                // three calls repeat that lookup for the name, the path and the position.
                uploadingFileInfo.setFileNameWithExt(mainClass.mediaVideoList.get(mainClass.mediaVideoList.indexOf(mediaInfo)).getDocName());
                String strPath = mainClass.mediaVideoList.get(mainClass.mediaVideoList.indexOf(mediaInfo)).getDocPath();
                uploadingFileInfo.setFilePath(mainClass.mediaVideoList.get(mainClass.mediaVideoList.indexOf(mediaInfo)).getDocPath());
                File fileX = new File(strPath);
                uploadingFileInfo.setPosition(mainClass.mediaVideoList.indexOf(mediaInfo));

                long lengthBookInBytes = fileX.length();
                uploadingFileInfo.setFileSize(lengthBookInBytes);

                if ((mainClass.uploadingFileList.size() >0
                        && mainClass.uploadingFileList.contains(uploadingFileInfo))
                        ||
                        (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                                && oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingFileInfo) )
                        ||
                        ((mainClass.googleDrive.uploadingFileList.size() > 0)
                                && (mainClass.googleDrive.uploadingFileList.contains(uploadingFileInfo)) ))
                {
                    mainClass.chkMultimediaItem=true;
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                } else {
                    mainClass.chkMultimediaItem=true;
                    String strFilePath = mediaInfo.docPath;
                    File fdelete = new File(strFilePath);
                    // The list entry is removed before the file is deleted. File.delete reports
                    // failure by returning false, not by throwing.
                    mainClass.mediaVideoList.remove(mainClass.mediaVideoList.indexOf(mediaInfo));
                    fdelete.delete();
                    mainClass.setUIChanged(true);
                    videoAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                mainClass.chkMultimediaItem=false;
            }
        }
    }

    private void addStreamMediaData()
    {
        mainClass.streamMediaSelected=true;
        String urlName = streamMediaUrlName.getText().toString();
        String urlPath = streamMediaUrlPath.getText().toString();

        if ( urlPath.startsWith("rtp://") ||
                urlPath.startsWith("rtsp://") ||
                urlPath.startsWith("udp://")
                || urlPath.startsWith("tcp://") ||
                urlPath.contains("m.youtube.com/watch?"))
        {
            if(mainClass.mediaStreamList.size() > 0){

                MediaDocumentInformation docInfo;

                for(MediaDocumentInformation info:mainClass.mediaStreamList) {

                    // A duplicate is an entry whose doc path equals the typed name or whose doc
                    // name equals the typed URL. Elsewhere the fragment shows the doc path in the
                    // name field and the doc name in the URL field. A match opens a notice dialog
                    // and adds nothing.
                    if(info.getDocPath().equals(urlName) || info.getDocName().equals(urlPath)) {

                        mainClass.openDialogForDeleteInMultiMedia(CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_URL_PATH_EXIST));
                        return;
                    }

                }

                // The database row is written before the in-memory entry. The list entry takes
                // urlPath first and urlName second.
                database.addMediaStreamData(new PojoGetMediaStreamData(urlName, urlPath));
                docInfo = new MediaDocumentInformation(urlPath, urlName, false, false);

                mainClass.mediaStreamList.add(docInfo);
                // The fields are cleared before renameStreamMedia runs. When oldYouTubeId is
                // empty, that method calls back into addStreamMediaData, and the nested call then
                // reads an empty URL, fails the scheme test and returns, which ends the recursion.
                streamMediaUrlName.setText("");
                streamMediaUrlPath.setText("");

                renameStreamMedia();
                disableEditModeForStream();
                streamMediaAdapter.notifyDataSetChanged();

            }
            else{

                // With an empty list there is nothing to compare against, so the entry is added
                // without the duplicate check and then follows the same steps as above.
                database.addMediaStreamData(new PojoGetMediaStreamData(urlName, urlPath));

                MediaDocumentInformation docInfo = new MediaDocumentInformation(urlPath, urlName, false, false);
                mainClass.mediaStreamList.add(docInfo);
                streamMediaUrlName.setText("");
                streamMediaUrlPath.setText("");

                renameStreamMedia();
                disableEditModeForStream();
                streamMediaAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Clears every WebView cookie. On API 21 and later, removeAllCookies runs asynchronously and
     * flush persists the result. Older releases need CookieSyncManager.createInstance before the
     * CookieManager calls and use the older removal methods.
     */
    public void ClearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }

    /**
     * Builds or reuses the root view, starts the shared HTTP media server, binds every view and
     * listener, reloads the stream list from the database and opens the tab that matches
     * mainClass.getMediaFileType(). It ends by posting UpdateList, which update turns into message
     * 1010 to redraw the video list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;
        // A view kept from an earlier call is reused instead of inflating a second copy. The
        // bindings below run again in either case.
        if (getView() != null) {
            rootView = getView();
        } else {
            rootView = inflater.inflate(R.layout.fragment_cmulti_media_fragment2, container, false);
        }

        mainClass = MainClass.getMainObj();
        // Clears the drive cancel flag and fetches the Google Drive and OneDrive singletons, whose
        // upload lists the upload and delete checks read.
        mainClass.driveCancel = false;
        database=new Mydb(getActivity());

        mainClass.googleDrive= GoogleDriveController.getObj();
        mainClass.addObserver(this);

        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();


        // ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gains focus, even with an
        // EditText such as the stream URL field on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try
        {
            // One HTTP server is shared through mediaController and started only once. If start()
            // throws, the field is cleared so a later call tries again.
            if (mainClass.mediaController.httpServer == null)
            {
                mainClass.mediaController.httpServer = new HttpMultimediaServer();
                mainClass.mediaController.httpServer.start();
            }


        } catch (Exception e)
        {
            e.printStackTrace();
            mainClass.mediaController.httpServer = null;
        }

        // PDF and NA both collapse to Video. On entry, only STREAMMEDIA and YouTube keep their own
        // tab, and any other type matches none of the tab branches below.
        if(mainClass.getMediaFileType()==MediaFileType.NA || mainClass.getMediaFileType()==MediaFileType.Video || mainClass.getMediaFileType()==MediaFileType.PDF)
            mainClass.setMediaFileType(MediaFileType.Video);


        holderLayout = (RelativeLayout) rootView.findViewById(R.id.rlHolder);
        featureTitleLayout = (RelativeLayout) rootView.findViewById(R.id.featureTitle);
        mediaPlayerBar= (LinearLayout) rootView.findViewById(R.id.llMediaPlayerBar);

        mediaListButton=(ToggleButton)rootView.findViewById(R.id.mediaButton);
        streamListToggleButton=(ToggleButton)rootView.findViewById(R.id.streammediaButton);
        youtubeListButton = (ToggleButton) rootView.findViewById(R.id.btn_Youtube);


        mediaBottomLine = (ImageButton) rootView.findViewById(R.id.media_btn_bottom_line);
        streamBottomLine = (ImageButton) rootView.findViewById(R.id.stream_btn_bottom_line);
        youtubeBottomLine = (ImageButton) rootView.findViewById(R.id.youtube_btn_bottom_line);

        streamMediaListView= (ListView) rootView.findViewById(R.id.stream_mediaList);
        mediaListView = (ListView) rootView.findViewById(R.id.mediaList);
        mediaListHolder=(RelativeLayout)rootView.findViewById(R.id.mediaListHolder);

        rootMediaLayout=(RelativeLayout)rootView.findViewById(R.id.rl_RootMedia);

        footerLayout = (LinearLayout)rootView.findViewById(R.id.llFooter);
        tglPlayBtnForGateway=(Button)rootView.findViewById(R.id.tgl_chk_play_media_gateway);


        llFooterForStreamLayout  = (LinearLayout)rootView.findViewById(R.id.llFooterForStream);

        streamMediaUrlName = (EditText) rootView.findViewById(R.id.streamMediaUrlName);
        streamMediaUrlPath = (EditText) rootView.findViewById(R.id.streamMediaUrlPath);
        TextView txtValid = (TextView) rootView.findViewById(R.id.txtValid);



        playButton = (ImageButton) rootView.findViewById(R.id.btn_media_play);
        previousButton = (ImageButton) rootView.findViewById(R.id.btn_media_previous);
        rewindButton = (ImageButton) rootView.findViewById(R.id.btn_media_rewind);
        stopButton = (ImageButton) rootView.findViewById(R.id.btn_media_stop);
        pauseButton = (ImageButton) rootView.findViewById(R.id.btn_media_pause);
        forwardButton = (ImageButton) rootView.findViewById(R.id.btn_media_forward);
        nextButton = (ImageButton) rootView.findViewById(R.id.btn_media_next);

        addFilesButton = (Button) rootView.findViewById(R.id.btn_add_files);
        editFilesButton = (Button) rootView.findViewById(R.id.btn_edit_files);
        backButton = (Button) rootView.findViewById(R.id.btn_Back);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        // The Done button starts hidden. The enable-edit-mode methods show it and the
        // disable-edit-mode methods hide it again.
        doneButton.setVisibility(View.GONE);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

        // In the stream tab the edit button first takes the rename label. The stream tab setup
        // further down sets it back to Edit_Text.
        if(mainClass.getMediaFileType()==MediaFileType.STREAMMEDIA){
            editFilesButton.setText(R.string.rename_item);

        }


        deleteButton = (Button) rootView.findViewById(R.id.btnDelete);
        Button deleteButtonNew = (Button) rootView.findViewById(R.id.btnDeleteNew);

        addStreamButton = (ImageButton) rootView.findViewById(R.id.btnAddStream);
        featureText = (TextView) rootView.findViewById(R.id.feature_text);
        renameStreamButton = (Button) rootView.findViewById(R.id.btnRenameForStreaming);

        // JavaScript and DOM storage are on from the start. showYouTubeListFeature adds further
        // settings and installs a fresh MyWebViewClient each time the YouTube tab opens.
        myWebView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(new MyWebViewClient());

        String strPreviousSelectedUrl=mainClass.urlToLoad;

        // When the feature is off, the YouTube tab and its underline become INVISIBLE rather than
        // GONE, so they keep their space in the tab row.
        if (mainClass.YTBFeatureAvailable)
        {
            youtubeListButton.setVisibility(View.VISIBLE);
            youtubeBottomLine.setVisibility(View.VISIBLE);
        }
        else
        {
            youtubeListButton.setVisibility(View.INVISIBLE);
            youtubeBottomLine.setVisibility(View.INVISIBLE);
        }
        // Touches only flag a UI change. The listener returns true, consuming the event, only when
        // the action equals ACTION_SCROLL, so other touches still reach the WebView.
        myWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mainClass.setUIChanged(true);
                return event.getAction() == MotionEvent.ACTION_SCROLL;
            }
        });

        // Each new picture the WebView draws flags a UI change, so page redraws count as screen
        // changes like scrolls do.
        myWebView.setPictureListener(new WebView.PictureListener()
        {
            @Override
            public void onNewPicture(WebView view, Picture picture)
            {
                mainClass.setUIChanged(true);

            }
        });

        renameStreamButton.setVisibility(View.GONE);

        addFilesButton.setOnClickListener(this);
        addStreamButton.setOnClickListener(this);


        // Delete acts only when either tab has a selection, and never while a file plays; a notice
        // is shown then instead. In the stream tab it goes to the MULTIMEDIADELETE confirmation.
        // In the media tab that confirmation opens only when mainClass.isUploaded is false;
        // otherwise a notice says an upload is in progress.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mainClass.mediaController.multSelectionList.size() > 0 || mainClass.mediaController.multSelectionListForStreaming.size() > 0)
                {
                    if (mainClass.mediaController.fileCurrentlyPlaying == null)
                    {
                        if (!mediaListButton.isChecked())
                        {
                            streamMediaAdapter.getBox();

                            for (int index = 0; index < mainClass.mediaStreamList.size(); index++) {
                                if (mainClass.mediaStreamList.get(index).chkboxSelected == true) {

                                    if (mainClass.mediaController.fileCurrentlyPlaying != null )

                                    {
                                        String strPath = mainClass.mediaController.fileCurrentlyPlaying.getPath();
                                        strPath = makeDoubleSlash(strPath);

                                        if(mainClass.mediaController.fileCurrentlyPlaying != null && strPath.equals(mainClass.mediaStreamList.get(index).getDocName()))
                                        {

                                            CollabUtility.showToastLong(mainClass.currentContext,
                                                    CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_NOT_DELETE));
                                            return;
                                        }
                                    }
                                }
                            }

                            // The tag MULTIMEDIADELETE travels with the confirmation text. The
                            // removal itself is done by deleteMediaFiles or deleteStreamFiles when
                            // a DELETEMEDIAFILES notification reaches update and becomes message
                            // 2029.
                            mainClass.openDialogForCommonFunction(CollabUtility.getResourceString(getActivity(), R.string.multimedia_delete_files), "MULTIMEDIADELETE");

                            return;
                        } else {

                            if (!mainClass.isUploaded) {
                                mainClass.openDialogForCommonFunction(CollabUtility.getResourceString(getActivity(), R.string.multimedia_delete_files), "MULTIMEDIADELETE");
                                return;
                            } else {
                                CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                                return;
                            }
                        }

                    }
                    else {
                        CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_FILE_NOT_DELETE));
                    }


                }


            }
        });


        // Back leaves this screen for the feature list, using mainClass.currentContext rather than
        // this fragment's activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mainClass.setFeatureFragmentView(mainClass.currentContext);
            }
        });
        // Restores full opacity. The media-tab add button dims this layout to 0.4, and message
        // 1012 (ListLoadEnd) also restores it.
        rootMediaLayout.setAlpha(1.0f);

        renameStreamButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String btnName = addFilesButton.getText().toString();
                if (btnName.equals(R.string.donemediabutton_multimedia))
                {

                    renameStreamButton.setVisibility(View.GONE);
                    streamMediaListView.setVisibility(View.GONE);
                    streamMediaUrlName.setVisibility(View.VISIBLE);
                    streamMediaUrlPath.setVisibility(View.VISIBLE);
                    mainClass.streamMediaSelected=true;

                    String urlName = streamMediaUrlName.getText().toString();
                    String urlPath = streamMediaUrlPath.getText().toString();

                    if ((urlPath.startsWith("rtp://") ||
                            urlPath.startsWith("rtsp://") ||
                            urlPath.startsWith("udp://")
                            || urlPath.startsWith("tcp://") || urlPath.contains("m.youtube.com/watch?")))
                    {

                        MediaDocumentInformation docInfo;
                        if(mainClass.mediaStreamList.size() > 0){

                                for(MediaDocumentInformation infos:mainClass.mediaStreamList) {

                                    if(infos.getDocPath().equals(urlName) || infos.getDocName().equals(urlPath)) {

                                        mainClass.openDialogForDeleteInMultiMedia(CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_URL_PATH_EXIST));
                                        return;
                                    }

                                }

                                database.addMediaStreamData(new PojoGetMediaStreamData(urlName, urlPath));
                                docInfo = new MediaDocumentInformation(urlPath, urlName, false, false);
                        }
                        else{
                                database.addMediaStreamData(new PojoGetMediaStreamData(urlName, urlPath));
                                docInfo = new MediaDocumentInformation(urlPath, urlName, false, false);
                        }

                        mainClass.mediaStreamList.add(docInfo);
                        streamMediaUrlName.setText("");
                        streamMediaUrlPath.setText("");

                        streamMediaAdapter.notifyDataSetChanged();
                        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));
                        mainClass.notifyObserver("UpdateList");
                        streamMediaAdapter.notifyDataSetChanged();
                        mediaListHolder.setVisibility(View.VISIBLE);
                        streamMediaListView.setVisibility(View.VISIBLE);
                        holderLayout.setVisibility(View.VISIBLE);
                        llFooterForStreamLayout.setVisibility(View.GONE);

                        deleteButton.setText("Cancel");

                    }


                }
                else{

                    // A rename works on one entry: more than one item in the adapter's box stops
                    // it with a notice. For the checked entry, both fields are filled from
                    // mediaStreamList, the URL field is locked so only the name can change, and
                    // the list gives way to the stream footer, where Done calls renameStreamMedia.
                    if(streamMediaAdapter.getBox().size() > 1){

                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.rename_stream_media_file));
                        return;
                    }


                    for (MediaDocumentInformation info : streamMediaAdapter.getBox()) {

                        if (info.chkboxSelected) {
                            // indexOf finds the box entry in mediaStreamList by equals, so the
                            // fields show the list's own copy of the entry.
                            int mediaSelectedIndex = mainClass.mediaStreamList.indexOf(info);

                            MediaDocumentInformation selectedIndexDocument = mainClass.mediaStreamList.get(mediaSelectedIndex);

                            streamMediaUrlName.setText(selectedIndexDocument.getDocPath());
                            streamMediaUrlPath.setText(selectedIndexDocument.getDocName());
                            // Turning off focus and clicks on the URL field freezes it during a
                            // rename. renameStreamMedia and handler case 2021 turn these back on.
                            streamMediaUrlPath.setFocusable(false);
                            streamMediaUrlPath.setFocusableInTouchMode(false);
                            streamMediaUrlPath.setClickable(false);


                            mainClass.setUIChanged(true);
                            streamMediaAdapter.notifyDataSetChanged();
                            editFilesButton.setText(R.string.multi_rename_mode);
                            addFilesButton.setText(R.string.donemediabutton_multimedia);

                            renameStreamButton.setVisibility(View.GONE);
                            streamMediaListView.setVisibility(View.GONE);
                            holderLayout.setVisibility(View.GONE);
                            llFooterForStreamLayout.setVisibility(View.VISIBLE);

                            addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.donemediabutton_multimedia));
                        }

                    }
                }


            }
        });

        // Cancel leaves edit mode for whichever tab is checked. The YouTube tab has no edit mode,
        // so Cancel does nothing there.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mediaListButton.isChecked())
                {
                    disableEditModeForMedia();
                } else if (streamListToggleButton.isChecked())
                {
                    disableEditModeForStream();
                }
            }
        });

        // In the media tab, Done only leaves edit mode. In the stream tab, an open footer with an
        // empty URL field stops with a dialog; otherwise renameStreamMedia saves or adds the entry
        // and edit mode ends.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mediaListButton.isChecked())
                {
                    disableEditModeForMedia();
                } else if (streamListToggleButton.isChecked())
                {

                    if(llFooterForStreamLayout.getVisibility() == View.VISIBLE){

                        String urlName = streamMediaUrlName.getText().toString();
                        String urlPath = streamMediaUrlPath.getText().toString();

                        if(urlPath.equals("")){
                            mainClass.openDialogForDeleteInMultiMedia(CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_SELECT_FOR_STREAM_UPLOAD_FILES));
                            return;
                        }

                    }
                    renameStreamMedia();
                    disableEditModeForStream();
                }
            }
        });
        // The stream toggle is tested before the media toggle. With neither checked, as on the
        // YouTube tab, Edit does nothing.
        editFilesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (streamListToggleButton.isChecked())
                {
                    enabelEditModeFromStream();
                } else if (mediaListButton.isChecked())
                {
                    enableEditModeForMedia();
                }
            }
        });

        progressSeekBar = (SeekBar) rootView.findViewById(R.id.seek_mult_progress);
        // The seek bar runs from 0 to 100. mediaController.setSeekMultProgressStatus writes its
        // position, and multiMediaEventListener receives the user's changes.
        progressSeekBar.setMax(100);
        txtCurrentlyPlaying = (TextView) rootView.findViewById(R.id.txtCurrentPlaying);
        txtCurrentPlayingLabel = (TextView) rootView.findViewById(R.id.lblCurrentPlaying);
        txtMediaSelectedInfo = (TextView) rootView.findViewById(R.id.txtCurrentFileItemCnt);

        streamMediaAdapter = new CustomBaseAdapterStreamMedia(getActivity());

        myWebView.setVisibility(View.GONE);

        streamMediaListView.setAdapter(streamMediaAdapter);

        // The shared stream list is rebuilt from the database on every view creation: stream table
        // rows first, then YouTube rows, each built from (urlName, urlPath). Selection indexes in
        // multSelectionListForStreaming point into this order, so reordering the reads would
        // change which entry an index refers to.
        mainClass.mediaStreamList.clear();
        String urlName;
        String urlPath;
        MediaDocumentInformation docInfo;

        Vector<PojoGetMediaStreamData> vLeavesListForFeatureSummary = database.getStreamMediaDetails();
        PojoGetMediaStreamData objGetLeavesData;
        if(vLeavesListForFeatureSummary.size() > 0 ){

            for (int i = 0; i < vLeavesListForFeatureSummary.size(); i++) {

                objGetLeavesData = vLeavesListForFeatureSummary.get(i);
                urlName = objGetLeavesData.getStrUrlName();
                urlPath =objGetLeavesData.getStrUrlPath();
                docInfo = new MediaDocumentInformation(urlName, urlPath,false,false);
                mainClass.mediaStreamList.add(docInfo);
            }
        }


        Vector<PojoGetMediaStreamData> vLeavesListForYouTubeFeatureSummary = database.getYouTubeMediaDetails();
        if(vLeavesListForYouTubeFeatureSummary.size() > 0 ){

            for (int i = 0; i < vLeavesListForYouTubeFeatureSummary.size(); i++) {

                objGetLeavesData = vLeavesListForYouTubeFeatureSummary.get(i);
                urlName = objGetLeavesData.getStrUrlName();
                urlPath =objGetLeavesData.getStrUrlPath();
                docInfo = new MediaDocumentInformation(urlName, urlPath,false,false);
                mainClass.mediaStreamList.add(docInfo);
            }
        }


        streamMediaAdapter.notifyDataSetChanged();

        // No video entries are loaded here. mainClass.loadMediaFiles is called from
        // showMediListFeature and onResume.
        videoAdapter = new VideoAdapter(getActivity());
        mediaListView.setAdapter(videoAdapter);
        // Scrolling either list only flags a UI change, the same as touches on the WebView.
        mediaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mainClass.setUIChanged(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mainClass.setUIChanged(true);
            }
        });
        streamMediaListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mainClass.setUIChanged(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mainClass.setUIChanged(true);
            }
        });



        mediaListButton.setOnClickListener(this);
        streamListToggleButton.setOnClickListener(this);
        youtubeListButton.setOnClickListener(this);
        if(mainClass.getMediaFileType()==MediaFileType.NA || mainClass.getMediaFileType()==MediaFileType.Video)
            mainClass.setMediaFileType(MediaFileType.Video);

        // Media tab setup: the play bar is hidden, the add button shows the add-file label, and
        // the media list shows and keeps the screen on. The media toggle and its underline turn
        // white and the other two turn dark gray.
        if (mainClass.getMediaFileType() == MediaFileType.Video)
        {
            mediaPlayerBar.setVisibility(View.GONE);
            addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addPdfbutton_multimedia));
            mediaListHolder.setVisibility(View.VISIBLE);
            mediaListView.setVisibility(View.VISIBLE);
            mediaListButton.setChecked(true);

            mediaListButton.setKeepScreenOn(true);

            myWebView.setVisibility(View.GONE);
            streamListToggleButton.setTextColor(getResources().getColor(R.color.newDarkGray));
            mediaListButton.setTextColor(getResources().getColor(R.color.white));
            youtubeListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
            streamBottomLine.setVisibility(View.VISIBLE);
            mediaBottomLine.setVisibility(View.VISIBLE);
            youtubeBottomLine.setVisibility(View.VISIBLE);
            streamBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
            mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
            youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
            streamMediaListView.setVisibility(View.GONE);
            streamListToggleButton.setChecked(false);
            mainClass.setUIChanged(true);
        }

        else if(mainClass.getMediaFileType()==MediaFileType.STREAMMEDIA)
        {

            // Stream tab setup follows the same steps as the stream branch of onClick. The stream
            // list shows, the footer is hidden, and the URL fields are filled from the first
            // selected stream or emptied for a new entry.
            myWebView.setVisibility(View.GONE);
            mainClass.setUIChanged(true);

            mediaPlayerBar.setVisibility(View.GONE);
            addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));
            hidePdfAndMediaListFeature();
            streamListToggleButton.setChecked(true);
            mediaPlayerBar.setVisibility(View.GONE);
            streamListToggleButton.setTextColor(getResources().getColor(R.color.white));
            mediaListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
            youtubeListButton.setTextColor(getResources().getColor(R.color.newDarkGray));

            streamBottomLine.setVisibility(View.VISIBLE);
            mediaBottomLine.setVisibility(View.VISIBLE);
            youtubeBottomLine.setVisibility(View.VISIBLE);

            streamBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
            mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
            youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));

            mainClass.setMediaFileType(MediaFileType.STREAMMEDIA);
            mediaListHolder.setVisibility(View.VISIBLE);
            streamMediaListView.setVisibility(View.VISIBLE);
            holderLayout.setVisibility(View.VISIBLE);
            llFooterForStreamLayout.setVisibility(View.GONE);

            if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){

                // 999 stands for no selection, and it stays when the first stored index is null.
                // The index must also be below the list size: with three streams, index 2 loads
                // the third entry and index 5 is skipped.
                int mediaSelectedIndex =999;
                if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){
                    if(mainClass.mediaController.multSelectionListForStreaming.get(0) !=null){
                        mediaSelectedIndex = mainClass.mediaController.multSelectionListForStreaming.get(0);
                    }
                }
                if(mediaSelectedIndex !=999 && mediaSelectedIndex >= 0 && mainClass.mediaStreamList.size() > mediaSelectedIndex){


                    MediaDocumentInformation selectedIndexDocument = mainClass.mediaStreamList.get(mediaSelectedIndex);

                    streamMediaUrlName.setText(selectedIndexDocument.getDocPath());
                    // Storing the shown name in oldYouTubeId makes the next renameStreamMedia call
                    // take its update path instead of adding a new entry.
                    mainClass.oldYouTubeId =streamMediaUrlName.getText().toString().trim();
                    streamMediaUrlPath.setText(selectedIndexDocument.getDocName());

                    // The URL of a selected stream becomes read-only, while the name field stays
                    // editable.
                    streamMediaUrlPath.setFocusable(false);
                    streamMediaUrlPath.setFocusableInTouchMode(false);
                    streamMediaUrlPath.setClickable(false);

                }

            }
            else{
                // With nothing selected, both fields are emptied and the URL field becomes
                // editable again for a new entry.
                streamMediaUrlName.setText("");
                streamMediaUrlPath.setText("");


                streamMediaUrlPath.setFocusable(true);
                streamMediaUrlPath.setFocusableInTouchMode(true);
                streamMediaUrlPath.setClickable(true);
            }

            editFilesButton.setText(R.string.Edit_Text);
            mainClass.setUIChanged(true);
        }
        else if(mainClass.getMediaFileType()==MediaFileType.YouTube)
        {
            // YouTube tab setup: the browser type and start URL are set here, and
            // showYouTubeListFeature sets them again before it loads the page.
            mainClass.browserActivityType = MainClass.BrowserActivityType.YouTubeBrowser;
            mainClass.urlToLoad = mainClass.currentContext.getResources().getString(R.string.webview_youtube_link);
            youtubeListButton.setChecked(true);
            mediaPlayerBar.setVisibility(View.GONE);
            myWebView.setVisibility(View.VISIBLE);
            streamListToggleButton.setTextColor(getResources().getColor(R.color.newDarkGray));
            mediaListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
            youtubeListButton.setTextColor(getResources().getColor(R.color.white));
            youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
            streamBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
            mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));

            streamBottomLine.setVisibility(View.VISIBLE);
            mediaBottomLine.setVisibility(View.VISIBLE);
            youtubeBottomLine.setVisibility(View.VISIBLE);

            mediaListHolder.setVisibility(View.GONE);
            mediaListView.setVisibility(View.GONE);
            mediaListButton.setChecked(false);
            mediaListButton.setKeepScreenOn(false);
            streamMediaListView.setVisibility(View.GONE);
            streamListToggleButton.setChecked(false);
            showYouTubeListFeature();
            mainClass.setUIChanged(true);
        }

        // Swiping a media row does not delete it. Among the dismissed positions, the first whose
        // file is neither in an upload list nor currently playing gets selected=true and the loop
        // stops, so one swipe marks at most one row. Each file that fails a check before that
        // produces its own notice.
        mediaSwipeListener = new com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener(mediaListView, new com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener.DismissCallbacks()
        {
            @Override
            public boolean canDismiss(int position)
            {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {

                    FileUploadingInfo uploadingFileInfo = new FileUploadingInfo();
                    uploadingFileInfo.setFileNameWithExt(mainClass.mediaVideoList.get(position).getDocName());
                    String strPath = mainClass.mediaVideoList.get(position).getDocPath();
                    String currentVideText="";
                    // The playing file's name has %20 turned back into spaces, so it can be
                    // compared with the list's display name: my%20clip.mp4 becomes my clip.mp4.
                    // With nothing playing the text stays empty.
                    if(mainClass.mediaController.fileCurrentlyPlaying!=null) {
                        currentVideText= mainClass.mediaController.fileCurrentlyPlaying.getName().replaceAll("%20", " ");
                    }

                    uploadingFileInfo.setFilePath(mainClass.mediaVideoList.get(position).getDocPath());
                    File fileX = new File(strPath);
                    uploadingFileInfo.setPosition(position);

                    long lengthBookInBytes = fileX.length();
                    uploadingFileInfo.setFileSize(lengthBookInBytes);

                    if ((mainClass.uploadingFileList.size() >0
                            && mainClass.uploadingFileList.contains(uploadingFileInfo))
                            ||
                            (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                                    && oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingFileInfo) )
                            ||
                            ((mainClass.googleDrive.uploadingFileList.size() > 0)
                                    && (mainClass.googleDrive.uploadingFileList.contains(uploadingFileInfo)) ))
                    {
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                    }else {

                        if(mainClass.mediaController.fileCurrentlyPlaying!=null && currentVideText.equals(mainClass.mediaVideoList.get(position).getDocName())){
                            CollabUtility.showToastLong(mainClass.currentContext,
                                    CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_NOT_DELETE));
                        }
                        else {
                            mainClass.mediaVideoList.get(position).selected=true;
                            break;
                        }

                    }


                }
                // After the loop, new-item highlights are cleared and the adapter redraws to show
                // the marked row.
                mainClass.clearNewMediaHighlights();
                videoAdapter.notifyDataSetChanged();
                mainClass.setUIChanged(true);

            }
        });

        // Stream rows follow the same marking rule, but the method returns on the first marked
        // row, after redrawing the adapter and flagging a UI change.
        streamSwipeListener = new com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener(streamMediaListView, new com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {

                    FileUploadingInfo uploadingFileInfo = new FileUploadingInfo();
                    uploadingFileInfo.setFileNameWithExt(mainClass.mediaStreamList.get(position).getDocName());

                    String strPath = mainClass.mediaStreamList.get(position).getDocName();
                    uploadingFileInfo.setFilePath(mainClass.mediaStreamList.get(position).getDocName());
                    File fileX = new File(strPath);
                    uploadingFileInfo.setPosition(position);

                    long lengthBookInBytes = fileX.length();
                    uploadingFileInfo.setFileSize(lengthBookInBytes);

                    // strPath holds this entry's own doc name, so the comparison always matches
                    // and the test comes down to whether anything is playing. While a file plays,
                    // the swipe ends here with no mark and no notice.
                    if (mainClass.mediaController.fileCurrentlyPlaying != null && strPath.toString().equals(mainClass.mediaStreamList.get(position).getDocName()))
                    {
                        return;
                    }

                    StringBuilder mStringBuilder = new StringBuilder();
                    try {
                        if (mainClass.mediaController.fileCurrentlyPlaying != null) {
                            File mMultimediaPath = mainClass.mediaController.fileCurrentlyPlaying;
                            File mPath1 = mMultimediaPath.getAbsoluteFile();
                            mStringBuilder.append(mPath1.getCanonicalPath().substring(1));
                            mStringBuilder.insert(5, '/');
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (((mainClass.uploadingFileList.size() >0
                            && mainClass.uploadingFileList.contains(uploadingFileInfo))
                            ||
                            (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                                    && oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingFileInfo) )
                            ||
                            ((mainClass.googleDrive.uploadingFileList.size() > 0)
                                    && (mainClass.googleDrive.uploadingFileList.contains(uploadingFileInfo)) )))

                    {
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                    }

                    else if(mainClass.mediaController.fileCurrentlyPlaying != null && mStringBuilder.toString().equals(mainClass.mediaStreamList.get(position).getDocName()))
                    {


                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_NOT_DELETE));
                    }
                    else{

                        mainClass.mediaStreamList.get(position).selected=true;
                        streamMediaAdapter.notifyDataSetChanged();
                        mainClass.setUIChanged(true);
                        return;

                    }

                }
            }
        });

        // Both adapters receive their swipe listener and the check listener built in the
        // constructor. Only the video adapter gets the long-press listener.
        videoAdapter.setOnSwipeTouchListener(mediaSwipeListener);
        streamMediaAdapter.setOnSwipeTouchListener(streamSwipeListener);

        videoAdapter.setIVideoListItemCheckedListener(videoItemCheckedListener);
        videoAdapter.onItemLongClickListener(mediaItemLongClickListener);
        streamMediaAdapter.setIVideoListItemCheckedListener(streamItemCheckedListener);

        // Every transport button, the seek bar and the gateway play button share
        // multiMediaEventListener, so playback handling lives there rather than in this fragment.
        playButton.setOnClickListener(multiMediaEventListener);
        previousButton.setOnClickListener(multiMediaEventListener);
        rewindButton.setOnClickListener(multiMediaEventListener);
        stopButton.setOnClickListener(multiMediaEventListener);
        pauseButton.setOnClickListener(multiMediaEventListener);
        forwardButton.setOnClickListener(multiMediaEventListener);
        nextButton.setOnClickListener(multiMediaEventListener);

        progressSeekBar.setOnSeekBarChangeListener(multiMediaEventListener);
        tglPlayBtnForGateway.setOnClickListener(multiMediaEventListener);

        // This closing UpdateList notification reaches update, which resets the highlights and
        // posts 1010 to redraw the video list.
        mainClass.notifyObserver("UpdateList");
        streamMediaAdapter.notifyDataSetChanged();
        mainClass.setUIChanged(true);
        return rootView;
    }

    /**
     * Shows the delete bar (delete button visible, title text hidden, title bar recolored) only
     * when the checked tab has a selection and nothing is playing; an empty selection restores the
     * title. update calls this directly on its own thread, so the work is posted with
     * runOnUiThread, and mainClass.currentContext must be an Activity for that cast.
     */
    private void chkShowHideFOrDeleteBtn()
    {
        ((Activity) mainClass.currentContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mediaListButton.isChecked())
                {
                    streamListToggleButton.setChecked(false);
                    if (mainClass.mediaController.multSelectionList.size() > 0)
                    {
                        // While a file is playing this returns, leaving the delete button as it
                        // was. No notice: the selection is what plays, not files ticked for deletion
                        // (the row's check box tells when the playing file is ticked).
                        if (mainClass.mediaController.fileCurrentlyPlaying != null)
                        {
                            return;
                        }
                        deleteButton.setVisibility(View.VISIBLE);
                        featureText.setVisibility(View.GONE);
                        featureTitleLayout.setBackgroundColor(getResources().getColor(R.color.newBlack));
                    } else
                    {
                        deleteButton.setVisibility(View.GONE);
                        featureText.setVisibility(View.VISIBLE);
                        featureTitleLayout.setBackgroundColor(getResources().getColor(R.color.black));
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (streamListToggleButton.isChecked())
                {
                    // The stream branch unchecks the media toggle, as the media branch unchecks
                    // the stream toggle, so at most one of the two stays checked.
                    mediaListButton.setChecked(false);
                    if (mainClass.mediaController.multSelectionListForStreaming.size() > 0)
                    {
                        if (mainClass.mediaController.fileCurrentlyPlaying != null)
                        {
                            return;
                        }
                        deleteButton.setVisibility(View.VISIBLE);
                        featureText.setVisibility(View.GONE);
                        featureTitleLayout.setBackgroundColor(getResources().getColor(R.color.newBlack));
                    } else
                    {
                        deleteButton.setVisibility(View.GONE);
                        featureText.setVisibility(View.VISIBLE);
                        featureTitleLayout.setBackgroundColor(getResources().getColor(R.color.black));
                        streamMediaAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    deleteButton.setVisibility(View.GONE);
                    featureText.setVisibility(View.VISIBLE);
                    featureTitleLayout.setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        });

    }

    /**
     * Saves the stream entry being edited and resets the stream tab. A non-empty oldYouTubeId
     * means an existing entry: the database row is updated and the list slot at
     * selectedStreamPosition is replaced. Otherwise the fields are handed to addStreamMediaData as
     * a new entry. Both selections and fields are then cleared, the stream tab is shown again, and
     * mediaStreamList is rebuilt from the database, so the database decides the final contents.
     */
    private void renameStreamMedia(){
        mainClass.chkDeleteMultimedia=true;
        // The URL field is unlocked first, so the field is ready for typing the next entry.
        streamMediaUrlPath.setFocusable(true);
        streamMediaUrlPath.setFocusableInTouchMode(true);
        streamMediaUrlPath.setClickable(true);
        mainClass.chkDeleteStreamMediaFile=false;
        if(mainClass.oldYouTubeId != null && !mainClass.oldYouTubeId.isEmpty())
        {


            // The first argument is the trimmed text of the name field; the second is the stored
            // oldYouTubeId.
            database.updateMediaStreamData(streamMediaUrlName.getText().toString().trim(), mainClass.oldYouTubeId );

            updateStreamListItemAtPosition(selectedStreamPosition);


        }
        else{

            addStreamMediaData();
        }

        // Clearing both selection lists leaves no stream selected after a save, so the count text
        // falls back to its prompt the next time it is refreshed.
        mainClass.mediaController.multSelectionList.clear();
        mainClass.mediaController.multSelectionListForStreaming.clear();
        streamMediaUrlName.setText("");
        streamMediaUrlPath.setText("");
        showStreamMediaListFeature();
        mainClass.setUIChanged(true);
        Vector<PojoGetMediaStreamData> vLeavesListForFeatureSummary;
        String urlName;
        String urlPath;
        MediaDocumentInformation docInfo;
        PojoGetMediaStreamData objGetLeavesData;

        // Same rebuild as in onCreateView: stream rows first, then YouTube rows, each built from
        // (urlName, urlPath).
        vLeavesListForFeatureSummary = database.getStreamMediaDetails();
        mainClass.mediaStreamList.clear();

        if (vLeavesListForFeatureSummary.size() > 0)
        {

            for (int i = 0; i < vLeavesListForFeatureSummary.size(); i++)
            {

                objGetLeavesData = vLeavesListForFeatureSummary.get(i);
                urlName = objGetLeavesData.getStrUrlName();
                urlPath = objGetLeavesData.getStrUrlPath();
                docInfo = new MediaDocumentInformation(urlName, urlPath, false, false);
                mainClass.mediaStreamList.add(docInfo);
            }
        }

        Vector<PojoGetMediaStreamData> vLeavesListForYouTubeFeatureSummary = database.getYouTubeMediaDetails();
        if (vLeavesListForYouTubeFeatureSummary.size() > 0)
        {

            for (int i = 0; i < vLeavesListForYouTubeFeatureSummary.size(); i++)
            {

                objGetLeavesData = vLeavesListForYouTubeFeatureSummary.get(i);
                urlName = objGetLeavesData.getStrUrlName();
                urlPath = objGetLeavesData.getStrUrlPath();
                docInfo = new MediaDocumentInformation(urlName, urlPath, false, false);
                mainClass.mediaStreamList.add(docInfo);
            }
        }

        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));
        mainClass.notifyObserver("UpdateList");
        mediaListHolder.setVisibility(View.VISIBLE);
        streamMediaListView.setVisibility(View.VISIBLE);
        holderLayout.setVisibility(View.VISIBLE);
        llFooterForStreamLayout.setVisibility(View.GONE);
        deleteButton.setText("Cancel");
        deleteButton.setVisibility(View.GONE);
        mediaPlayerBar.setVisibility(View.GONE);
        streamMediaAdapter.notifyDataSetChanged();

    }

    /**
     * Leaves edit mode in both tabs. Every tab switch calls this, so no edit state carries over
     * into the next tab.
     */
    private void resetUI()
    {
        disableEditModeForMedia();
        disableEditModeForStream();
    }

    /**
     * Switches to the media tab. resetUI runs first, then the file type becomes Video, the toggles
     * and underlines are recolored, the gateway play button is hidden and mainClass.loadMediaFiles
     * reloads the list. The notifications disable_layout, CurrentlyPlaying, MediaProgressDisable
     * and UpdateList pass through update and become messages 1021, 1015, 1024 and 1010.
     */
    private void showMediListFeature()
    {
        mainClass.setUIChanged(true);


        resetUI();
        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addPdfbutton_multimedia));
        mainClass.setMediaFileType(MediaFileType.Video);
        mediaPlayerBar.setVisibility(View.GONE);
        youtubeListButton.setChecked(false);
        mediaListHolder.setVisibility(View.VISIBLE);
        mediaListView.setVisibility(View.VISIBLE);
        streamMediaListView.setVisibility(View.GONE);
        mediaListButton.setChecked(true);
        tglPlayBtnForGateway.setVisibility(View.GONE);
        streamListToggleButton.setTextColor(getResources().getColor(R.color.newDarkGray));
        mediaListButton.setTextColor(getResources().getColor(R.color.white));
        youtubeListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
        streamBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
        mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
        youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
        streamBottomLine.setVisibility(View.VISIBLE);
        mediaBottomLine.setVisibility(View.VISIBLE);
        youtubeBottomLine.setVisibility(View.VISIBLE);
        mediaListButton.setKeepScreenOn(true);

        holderLayout.setVisibility(View.VISIBLE);
        llFooterForStreamLayout.setVisibility(View.GONE);

        streamListToggleButton.setChecked(false);
        mainClass.notifyObserver("disable_layout");

        // While media plays, the seek bar is set to the controller's current progress, so it shows
        // the live position after the tab switch.
        if (mainClass.mediaController.multIsPlaying)
        {
            mainClass.mediaController.setSeekMultProgressStatus(progressSeekBar, mainClass.mediaController.mediaProgress);
        }

        mainClass.notifyObserver("CurrentlyPlaying");
        mainClass.notifyObserver("MediaProgressDisable");

        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        deleteButton.setVisibility(View.GONE);
        mainClass.chkDeleteMultimedia = false;

        myWebView.setVisibility(View.GONE);
        addStreamButton.setVisibility(View.VISIBLE);
        youtubeListButton.setKeepScreenOn(false);
        // Media files are reloaded on every switch to this tab, and the delete bar is re-evaluated
        // afterwards against the current selection.
        mainClass.loadMediaFiles();

        chkShowHideFOrDeleteBtn();

        mainClass.notifyObserver("UpdateList");

    }

    /**
     * Playing state: the play icon shows unselected and the stop icon selected.
     * showSelectedMediaStopBtn restores both, and handler cases 2026 and 2027 call the pair.
     */
    private void showSelectedMediaPlayingBtn()
    {
        playButton.setImageResource(R.drawable.media_play_unselected);
        stopButton.setImageResource(R.drawable.media_stop_selected);
    }

    private void showSelectedMediaStopBtn()
    {
        playButton.setImageResource(R.drawable.media_play);
        stopButton.setImageResource(R.drawable.media_stop);
    }

    /**
     * Switches to the stream tab. Edit mode is left, hidePdfAndMediaListFeature checks the stream
     * toggle, the file type becomes STREAMMEDIA, and the stream list replaces the footer. The
     * YouTube toggle is unchecked and loses its keep-screen-on flag, and the delete bar is
     * re-evaluated.
     */
    private void showStreamMediaListFeature()
    {
        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        resetUI();
        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));
        hidePdfAndMediaListFeature();
        mainClass.setMediaFileType(MediaFileType.STREAMMEDIA);
        llFooterForStreamLayout.setVisibility(View.GONE);
        streamMediaListView.setVisibility(View.VISIBLE);
        holderLayout.setVisibility(View.VISIBLE);

        mediaPlayerBar.setVisibility(View.GONE);
        streamMediaAdapter.notifyDataSetChanged();
        tglPlayBtnForGateway.setVisibility(View.GONE);
        streamListToggleButton.setTextColor(getResources().getColor(R.color.white));
        mediaListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
        youtubeListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
        streamBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
        mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
        youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
        mediaBottomLine.setVisibility(View.VISIBLE);
        myWebView.setVisibility(View.GONE);
        streamBottomLine.setVisibility(View.VISIBLE);
        youtubeBottomLine.setVisibility(View.VISIBLE);

        youtubeListButton.setChecked(false);
        addStreamButton.setVisibility(View.VISIBLE);
        youtubeListButton.setKeepScreenOn(false);

        chkShowHideFOrDeleteBtn();
        mainClass.setUIChanged(true);
    }

    /**
     * Posts UpdateList, which becomes message 1010 in update, and redraws the stream adapter
     * directly.
     */
    private void clickDoneBtn()
    {
        mainClass.notifyObserver("UpdateList");
        streamMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the media list but keeps mediaListHolder visible, as every stream-tab path does. It
     * checks the stream toggle, resets the edit button and clears chkDeleteMultimedia, and then
     * sends the same notifications as the media tab switch.
     */
    private void hidePdfAndMediaListFeature()
    {
        mediaListHolder.setVisibility(View.VISIBLE);
        mediaListView.setVisibility(View.GONE);
        mediaListButton.setChecked(false);
        mediaListButton.setKeepScreenOn(false);
        streamListToggleButton.setChecked(true);
        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        deleteButton.setVisibility(View.GONE);
        mainClass.chkDeleteMultimedia = false;


        mainClass.notifyObserver("disable_layout");

        if (mainClass.mediaController.multIsPlaying)
        {
            // While media plays, the seek bar takes the controller's current progress, the same as
            // in showMediListFeature.
            mainClass.mediaController.setSeekMultProgressStatus(progressSeekBar, mainClass.mediaController.mediaProgress);
        }

        mainClass.notifyObserver("CurrentlyPlaying");
        mainClass.notifyObserver("MediaProgressDisable");
        mainClass.chkDeleteMultimedia = false;

    }

    /**
     * Media edit mode: the edit button shows the edit-mode label and stops taking clicks, Add and
     * Back give way to Done and Cancel, and chkDeleteMultimedia becomes true until
     * disableEditModeForMedia or a tab switch clears it.
     */
    private void enableEditModeForMedia()
    {
        editFilesButton.setText(R.string.multi_edit_mode);
        editFilesButton.setTextColor(getResources().getColor(R.color.txt_color_black));
        editFilesButton.setClickable(false);
        deleteButton.setText(R.string.multi_delete);
        doneButton.setVisibility(View.VISIBLE);
        addFilesButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        mainClass.chkDeleteMultimedia = true;

        videoAdapter.notifyDataSetChanged();


    }

    /**
     * Reverses enableEditModeForMedia. It also posts UpdateList and redraws the stream adapter.
     */
    private void disableEditModeForMedia()
    {
        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        editFilesButton.setClickable(true);
        deleteButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        addFilesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        mainClass.chkDeleteMultimedia = false;
        mainClass.notifyObserver("UpdateList");
        streamMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Stream edit mode matches the media version but also sets chkDeleteStreamMediaFile.
     * disableEditModeForStream, renameStreamMedia and the stream tab click clear that flag.
     */
    private void enabelEditModeFromStream()
    {
        editFilesButton.setText(R.string.multi_edit_mode);
        editFilesButton.setTextColor(getResources().getColor(R.color.txt_color_black));
        editFilesButton.setClickable(false);
        deleteButton.setText(R.string.multi_delete);
        doneButton.setVisibility(View.VISIBLE);
        addFilesButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

        mainClass.chkDeleteStreamMediaFile = true;

        streamMediaAdapter.notifyDataSetChanged();
        mainClass.chkDeleteMultimedia = true;


    }

    /**
     * Besides restoring the buttons, this hides the rename button and the URL footer and shows the
     * stream list again, so it also ends a rename that was started from the rename button.
     */
    private void disableEditModeForStream()
    {
        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        editFilesButton.setClickable(true);
        deleteButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        addFilesButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        mainClass.chkDeleteStreamMediaFile = false;
        mainClass.chkDeleteMultimedia = false;
        renameStreamButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        mainClass.notifyObserver("UpdateList");
        llFooterForStreamLayout.setVisibility(View.GONE);
        mediaListHolder.setVisibility(View.VISIBLE);
        streamMediaListView.setVisibility(View.VISIBLE);
        holderLayout.setVisibility(View.VISIBLE);
        streamMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Shows either the currently playing line or the selection-count line. The playing name is
     * decoded by CollabUtility.fixEncoding and written here only while the media tab is checked;
     * handler case 1015 writes the stream name. Both adapters are redrawn in either case.
     */
    private void showMediaCntStatus()
    {
        if (mainClass.mediaController.fileCurrentlyPlaying != null)
        {
            txtCurrentlyPlaying.setVisibility(View.VISIBLE);
            txtCurrentPlayingLabel.setVisibility(View.VISIBLE);
            txtMediaSelectedInfo.setVisibility(View.GONE);
            String strPlayingFile = mainClass.mediaController.fileCurrentlyPlaying.getName();
            strPlayingFile = CollabUtility.fixEncoding(strPlayingFile);

            if (mediaListButton.isChecked())
            {
                mainClass.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying, strPlayingFile);
            }

        } else
        {


            txtCurrentlyPlaying.setVisibility(View.GONE);
            txtCurrentPlayingLabel.setVisibility(View.GONE);
            txtMediaSelectedInfo.setVisibility(View.VISIBLE);
        }
        videoAdapter.notifyDataSetChanged();
        streamMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the YouTube tab. The lists and the add button are hidden and the file type becomes
     * YouTube. The WebView then gets a new MyWebViewClient, a cleared cache and history, script,
     * zoom and wide-viewport settings and a WebChromeClient before the start URL loads.
     */
    private void showYouTubeListFeature()
    {
        myWebView.setVisibility(View.VISIBLE);
        mediaListHolder.setVisibility(View.GONE);
        mediaListView.setVisibility(View.GONE);
        addStreamButton.setVisibility(View.GONE);
        youtubeListButton.setKeepScreenOn(true);
        mediaListButton.setChecked(false);
        mediaListButton.setKeepScreenOn(false);
        streamListToggleButton.setChecked(false);
        youtubeListButton.setChecked(true);
        // resetUI runs after the toggles are set; it only resets edit-mode buttons and flags, so
        // the checked tab stays as set.
        resetUI();
        mainClass.setMediaFileType(MediaFileType.YouTube);
        llFooterForStreamLayout.setVisibility(View.GONE);
        mediaPlayerBar.setVisibility(View.GONE);
        youtubeListButton.setTextColor(getResources().getColor(R.color.white));
        mediaListButton.setTextColor(getResources().getColor(R.color.newDarkGray));
        streamListToggleButton.setTextColor(getResources().getColor(R.color.newDarkGray));

        youtubeBottomLine.setBackgroundColor(getResources().getColor(R.color.white));
        mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));
        streamBottomLine.setBackgroundColor(getResources().getColor(R.color.newDarkGray));

        mediaBottomLine.setVisibility(View.VISIBLE);
        youtubeBottomLine.setVisibility(View.VISIBLE);
        streamBottomLine.setVisibility(View.VISIBLE);


        //youtube tab feature
        mainClass.browserActivityType = MainClass.BrowserActivityType.YouTubeBrowser;
        mainClass.urlToLoad = mainClass.currentContext.getResources().getString(R.string.webview_youtube_link);
        mainClass.streamMediaSelected=false;


        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.clearHistory();
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setBuiltInZoomControls(true);

        myWebView.setWebChromeClient(new WebChromeClient());

        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        myWebView.loadUrl(mainClass.urlToLoad);
        mainClass.setUIChanged(true);
    }

    /**
     * Loads a bundled asset URL that MyWebViewClient.onPageFinished recognises. When that page
     * finishes with no pending id, urlToLoad becomes an empty string and chkPlayButtonVisibility
     * hides the gateway play button.
     */
    public void loadDefaultUrl(){



        myWebView.loadUrl("file:///android_asset/nonexistent.html");

    }

    public static String makeDoubleSlash(String sourceString) {
        StringBuffer buf = new StringBuffer();
        int len = sourceString.length();
        char[] chars = new char[len];
        sourceString.getChars(0, sourceString.length(), chars, 0);
        for (int i = 0; i < len; i++) {
            if (chars[i] == '/')
                buf.append("//");
            else
                buf.append(chars[i]);
        }
        return (buf.toString());
    }

    /**
     * Performs the same steps as the stream branch of onClick, followed by message 2030 to refresh
     * the count text. The first stored selection index fills the URL fields, and 999 means nothing
     * is selected.
     */
    private void streamMediaBtnCLicked()
    {
        showMediaCntStatus();

        if (streamListToggleButton.isChecked())
        {
            txtMediaSelectedInfo.setText(R.string.media_select_your_stream);
        } else
            {
                txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
            }


        renameStreamButton.setVisibility(View.GONE);
        mainClass.chkDeleteStreamMediaFile=false;

        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));

        mainClass.streamMediaSelected=true;
        showStreamMediaListFeature();
        if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){

            int mediaSelectedIndex =999;
            if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){
                if(mainClass.mediaController.multSelectionListForStreaming.get(0) !=null){
                    mediaSelectedIndex = mainClass.mediaController.multSelectionListForStreaming.get(0);
                }
            }
            if(mediaSelectedIndex !=999 && mediaSelectedIndex >= 0){


                MediaDocumentInformation selectedIndexDocument = mainClass.mediaStreamList.get(mediaSelectedIndex);

                streamMediaUrlName.setText(selectedIndexDocument.getDocPath());
                streamMediaUrlPath.setText(selectedIndexDocument.getDocName());

                streamMediaUrlPath.setFocusable(false);
                streamMediaUrlPath.setFocusableInTouchMode(false);
                streamMediaUrlPath.setClickable(false);

            }

        }
        else{
            streamMediaUrlName.setText("");
            streamMediaUrlPath.setText("");


            streamMediaUrlPath.setFocusable(true);
            streamMediaUrlPath.setFocusableInTouchMode(true);
            streamMediaUrlPath.setClickable(true);
        }

        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        messageHandler.sendEmptyMessage(2030);

    }

    /**
     * Deletes the first selected stream. It requires a non-empty multSelectionListForStreaming,
     * because get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private void deleteStreamFiles()
    {
        int position = mainClass.mediaController.multSelectionListForStreaming.get(0);

        MediaDocumentInformation selectedDoc = mainClass.mediaStreamList.get(position);

        String docNameFile = selectedDoc.getDocName();
        String docPathFile = selectedDoc.getDocPath();

        // The doc path is tried as a file in turn: a plain delete, deleteOnExit, the canonical
        // file, and finally deleteFile in the app's private storage under the bare name. Each
        // delete call returns false rather than throwing when nothing is there.
        File fdelete = new File(docPathFile);


        fdelete.delete();
        fdelete.deleteOnExit();
        if (fdelete.exists()) {
            try {
                fdelete.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fdelete.exists())
                getActivity().getApplicationContext().deleteFile(fdelete.getName());
        }
        // The list entry is removed by equals, not by position, after the file attempts.
        mainClass.mediaStreamList.remove(selectedDoc);

        // A YouTube entry, recognised by m.youtube.com in its doc name, is also removed from the
        // YouTube table. The stream table delete then runs once with the doc name and again with
        // the doc path.
        if (docNameFile.contains("m.youtube.com")) {
            database.deleteYouTubeMediaData(docNameFile);
        }

        database.deleteStreamMediaData(docNameFile);
        database.deleteStreamMediaData(docPathFile);


        // Clearing the selection afterwards returns the count text and the delete bar to their
        // empty state on their next refresh.
        mainClass.mediaController.multSelectionListForStreaming.clear();
        mainClass.setUIChanged(true);
        streamMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the first selected media file from disk and from mediaVideoList, with the same
     * fallbacks as deleteStreamFiles. multSelectionList must be non-empty, and its first index
     * must be valid for mediaVideoList.
     */
    private void deleteMediaFiles()
    {
        int position = mainClass.mediaController.multSelectionList.get(0);

        String strFileName = mainClass.mediaVideoList.get(position).getDocName();
        MediaDocumentInformation selectedDoc = mainClass.mediaVideoList.get(position);
        String path_multivideo_delete = selectedDoc.getDocPath();
        File fdelete = new File(path_multivideo_delete);

        fdelete.delete();
        fdelete.deleteOnExit();

        if (fdelete.exists()) {
            try {
                fdelete.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fdelete.exists())
                getActivity().getApplicationContext().deleteFile(fdelete.getName());
        }
        mainClass.mediaVideoList.remove(selectedDoc);
        mainClass.mediaController.multSelectionList.clear();
        mainClass.setUIChanged(true);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * WebView client for the YouTube tab. It pulls a video id out of loaded resource URLs, keeps
     * mainClass.urlToLoad in step with the page, and shows a loading dialog while a page loads.
     * Through chkPlayButtonVisibility it decides whether the gateway play button shows. As an
     * inner class it writes the fragment's strIdForFirstTime and posts to the fragment's
     * messageHandler.
     */
    public class MyWebViewClient extends WebViewClient
    {
        /**
         * Separate reference to the singleton, fetched when the client is created; it shadows the
         * fragment's own mainClass field inside this class.
         */
        MainClass mainClass=MainClass.getMainObj();
        @Override
        public void onLoadResource(final WebView view, String url)
        {
            super.onLoadResource(view, url);

            // While the YouTube tab is active, every resource request is scanned for a docid=
            // parameter, not only page loads.
            if (mainClass.getMediaFileType() == MediaFileType.YouTube)
            {
                getYouTubeViedoIdFromDocID(url);
            }

        }

        @Override
        public void onPageFinished(final WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The loading dialog shown in onPageStarted is dismissed here if it is still on
            // screen.
            if (mainClass.getShowDial() != null)
            {
                if (mainClass.getShowDial().isShowing())
                {
                    MainClass.getMainObj().getShowDial().dismiss();
                }
            }
            if(url.contains("=")){
                mainClass.urlToLoad=url;
                chkPlayButtonVisibility(url);
                return;
            }else {
                if(!strIdForFirstTime.equals("")){
                    url=url+"watch?v="+strIdForFirstTime;
                    mainClass.urlToLoad=url;
                    strIdForFirstTime="";
                }else{
                    // The placeholder asset page blanks urlToLoad. Any other page URL is stored
                    // and scanned for a docid= parameter.
                    if(!url.equals("file:///android_asset/nonexistent.html"))
                        mainClass.urlToLoad = url;
                    else
                        mainClass.urlToLoad = "";
                    getYouTubeViedoIdFromDocID(mainClass.urlToLoad);
                }

            }
            chkPlayButtonVisibility(mainClass.urlToLoad);


        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Every page start dismisses any loading dialog still shown, then creates and shows a
            // new one and stores it in MainClass.
            // onPageFinished dismisses whichever dialog is stored there.
            if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing())
            {
                mainClass.getShowDial().dismiss();
            }
            Showdial showdial = new Showdial(mainClass.currentContext, 0);
            MainClass.getMainObj().setShowDial(showdial);
            {
                MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(mainClass.currentContext, R.string.LOADING_PLEASE_WAIT));
                MainClass.getMainObj().getShowDial().show();
                mainClass.setUIChanged(true);
            }
        }

        private String getYouTubeViedoIdFromDocID(String docUrl)
        {
            String strYouTubeId = "";
            if (mainClass.getMediaFileType() == MediaFileType.YouTube)
            {
                if (docUrl != null && docUrl.trim().length() > 0)
                {
                    if (docUrl.startsWith("http") && docUrl.contains("docid="))
                    {

                        strYouTubeId = docUrl.split("docid=")[1].split("&")[0];
                        if (strYouTubeId.length() > 0)
                        {
                            strIdForFirstTime="";

                            strIdForFirstTime=strYouTubeId;
                            messageHandler.sendEmptyMessage(2031);
                        }
                    }
                }

            }
            return strYouTubeId;
        }

        /**
         * Loads every link in this same WebView and returns true, so the load is not handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

        /**
         * Returns the default response. WebViewClient's default is null, which lets the WebView
         * fetch the request itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            return response;
        }

        /**
         * Asks the user about each certificate error. The message starts as a general text, is
         * replaced by a specific one for untrusted, expired, host-mismatch and not-yet-valid
         * errors, and always ends with the question. OK calls proceed on the handler and Cancel
         * calls cancel.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog ad = builder.create();
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError())
            {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            ad.setTitle("SSL Certificate Error");
            ad.setMessage(message);
            ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.proceed();
                }
            });

            ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            ad.show();

        }
    }

    /**
     * Maps each MainClass notification name to a handler message code, so the view work happens in
     * messageHandler. data must be non-null, because the first statement dereferences it. Every
     * notification also posts 1000, which no case handles. The names are tested in one if-else
     * chain, so only the first match counts; MEDIAISNOTPLAYING is tested outside the chain and
     * posts 1016.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        data.toString();

        if (data.equals("MEDIAISNOTPLAYING"))
        {
            messageHandler.sendEmptyMessage(1016);
        }

        messageHandler.sendEmptyMessage(1000);

        if (data.equals("FullScreen"))
        {
            messageHandler.sendEmptyMessage(1001);
        }
        else if (data.equals("7|Full Screen"))
        {
            messageHandler.sendEmptyMessage(1003);
        }
        else if (data.equals("FULL") || data.equals("NOTFULL"))
        {
            messageHandler.sendEmptyMessage(1001);
        }
        else if (data.equals("MEDIAPLAYING"))
        {
            messageHandler.sendEmptyMessage(1003);
        }

        else if (data.equals("IMAGELIST"))
        {

        }
        else if (data.equals("Present"))
        {
            mainClass.mbDisplayMe = true;
            messageHandler.sendEmptyMessage(1005);
        }
        else if (data.equals("PresentStop"))
        {
            messageHandler.sendEmptyMessage(1003);
        }
        else if (data.equals("ConditionNine"))
        {
            messageHandler.sendEmptyMessage(1006);
        }

        else if (data.equals("MULTIMEDIALISTUPDATE"))
        {
            messageHandler.sendEmptyMessage(1007);
        }

        else if (data.equals("PRESENTREQUESTCOME"))
        {
            messageHandler.sendEmptyMessage(1008);
        }
        else if (data.equals("UPLOADINGFILE") || data.equals("UpdateList"))
        {
            // Highlights in both lists are reset before the redraw message is posted, so the
            // adapter redraws without them.
            mainClass.resetMediaListHighlight();
            mainClass.resetDocListHighlight();
            messageHandler.sendEmptyMessage(1010);
        }
        else if (data.equals("ListLoadStart"))
        {
            messageHandler.sendEmptyMessage(1011);
        }
        else if (data.equals("ListLoadEnd"))
        {
            // mainClass.getExternalStorages(false) runs here inside update, before message 1012
            // hides the loading footer.
            mainClass.getExternalStorages(false);
            messageHandler.sendEmptyMessage(1012);
        }
        else if (data.equals("CurrentlyPlaying"))
        {
            messageHandler.sendEmptyMessage(1015);
        }
        else if (data.equals("MediaProgress"))
        {
            messageHandler.sendEmptyMessage(1016);
        }
        else if (data.equals("MediaPlayComplete"))
        {
            messageHandler.sendEmptyMessage(1017);
        }
        else if (data.equals("set_vol"))
        {
            // Volume notifications are forwarded only after the volume dialog was clicked. Their
            // codes, 1018 and 1023, have no case in the switch and only flag a UI change.
            if (mainClass.volDialogClicked)
            {
                messageHandler.sendEmptyMessage(1018);
            }
        }
        else if (data.equals("play_media_button_click"))
        {
            messageHandler.sendEmptyMessage(1019);
        }
        else if (data.equals("media_list_update"))
        {
            messageHandler.sendEmptyMessage(1020);
        }
        else if (data.equals("disable_layout"))
        {
            messageHandler.sendEmptyMessage(1021);
        }
        else if (data.equals("enable_layout"))
        {
            messageHandler.sendEmptyMessage(2022);
        }
        else if (data.equals("puser_request_display"))
        {
            messageHandler.sendEmptyMessage(1022);
        }

        else if (data.equals("ViewVolBar"))
        {
            if (mainClass.volDialogClicked)
            {
                messageHandler.sendEmptyMessage(1023);
            }
        }
        else if (data.equals("MediaProgressDisable"))
        {
            messageHandler.sendEmptyMessage(1024);
        }
        else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName()))
        {
            // The DND events take their message codes from the MainClass.DND_EVENT values, not
            // from literals in this class.
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        }
        else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        }
        else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        }
        else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }
        else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        else if (data.equals("FileUploadDisable"))
        {
            messageHandler.sendEmptyMessage(2019);
        }

        else if (data.equals("FileUploadEnable"))
        {
            messageHandler.sendEmptyMessage(2020);
        }
        else if (data.equals("urlNameUpdated"))
        {
            messageHandler.sendEmptyMessage(1020);
        }
        else if (data.equals("CLEARURLNAMEPATHOFSTREAM"))
        {
            messageHandler.sendEmptyMessage(2021);
        }

        else if (data.toString().contains("FILENAMETOHIGHLIGHT"))
        {
            mainClass.resetMediaListHighlight();
            mainClass.resetDocListHighlight();

            // A FILENAMETOHIGHLIGHT notification carries the file name after the prefix.
            // FILENAMETOHIGHLIGHTclip.mp4 posts 1010 with obj clip.mp4, while the bare prefix
            // posts 1010 with no obj, which redraws the whole list.
            Message newMsg = new Message();
            newMsg.what = 1010;

            String parts = data.toString();

            String strFileName = parts.substring("FILENAMETOHIGHLIGHT".length());

            if(strFileName.length() >0)
            {
                newMsg.obj = strFileName;
            }

            messageHandler.sendMessage(newMsg);
        }
        else if (data.equals("HIDEDIALOGFORMULTIMEDIA"))
        {
            messageHandler.sendEmptyMessage(2023);
        }
        else if (data.equals("RenameButtonVisible"))
        {
            messageHandler.sendEmptyMessage(2024);
        }
        else if (data.equals("RenameButtonGone"))
        {
            messageHandler.sendEmptyMessage(2025);
        }
        else if (data.equals("showSelectedMediaPlayingBtn"))
        {
            messageHandler.sendEmptyMessage(2026);
        }
        else if (data.equals("showSelectedMediaStopBtn"))
        {
            messageHandler.sendEmptyMessage(2027);
            messageHandler.sendEmptyMessage(2030);
        }
        else if (data.equals("ENABLE_EDIT_MODE"))
        {
            messageHandler.sendEmptyMessage(2028);
        }
        else if (data.equals("DELETEMEDIAFILES"))
        {
            messageHandler.sendEmptyMessage(2029);
        }
        else if (data.equals("ITEMCOUNTUPDATE"))
        {
            messageHandler.sendEmptyMessage(2030);
        }
        else if (data.equals("DELETEBTNVISIBLE"))
        {
            messageHandler.sendEmptyMessage(2031);
        }
        else if (data.equals("DELETEBTNINVISIBLE"))
        {
            messageHandler.sendEmptyMessage(2032);
        }
        else if (data.equals("CHKVISIBILITYFORDELETE"))
        {
            // Called directly rather than through the handler; the method posts its own work to
            // the UI thread.
            chkShowHideFOrDeleteBtn();
        }
        else if (data.equals("PLAYFROMMULTIMEDIA"))
        {
            messageHandler.sendEmptyMessage(2059);
        }

        // After every notification the gateway play button takes clicks again unless
        // mainClass.chkMediaPlay is set. Case 2059 and case 1021 are the places that turn it off.
        if(!mainClass.chkMediaPlay)
            tglPlayBtnForGateway.setClickable(true);

        mainClass.setUIChanged(true);
    }

    /**
     * Stops observation, so this fragment receives no notifications while paused until onResume
     * registers it again. The loading dialog is hidden only if this class is still the current
     * fragment, and the upload popup is dismissed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // ftpDialog is true after this statement whatever its earlier value.
        if(!mainClass.ftpDialog)
            mainClass.ftpDialog = true;

        mainClass.deleteObserver(this);
        if(mainClass.getShowDial() != null) {
            if(mainClass.getShowDial().isShowing()){
                if(mainClass.currentFragment instanceof CMultiMediaFragment2){
                    mainClass.hideShowDial();
                }
            }
        }

        mainClass.dismissUploadPopUpWindow();

    }

    /**
     * Reattaches the fragment when the session is still connected. It opens the database, records
     * this fragment and activity in MainClass, registers as an observer and replays the saved
     * selections. A lost connection sends the user to the login view instead. The item count and
     * delete bar are refreshed in every case.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        mainClass=MainClass.getMainObj();
        mainClass.driveCancel = false;
        mainClass.chkDeleteMultimedia=false;
        // With nfcLoginLogoutChk set, the whole block is skipped, including re-registration and
        // enabling the add button.
        if(mainClass!=null && !mainClass.nfcLoginLogoutChk)
        {
            if (mainClass.lc != null && mainClass.getLcBConnected())
            {
                database=new Mydb(getActivity());

                mainClass.chkcurrentActivity=getActivity();
                mainClass.prev_fragment = mainClass.currentFragment;
                mainClass.currentFragment = this;

                mainClass.addObserver(this);
                mainClass.setUIChanged(true);

                if(mainClass.getMediaFileType()==MediaFileType.NA || mainClass.getMediaFileType() == MediaFileType.Video || mainClass.getMediaFileType()==MediaFileType.PDF)
                    mainClass.setMediaFileType(MediaFileType.Video);

                // A Handler built with no looper is bound to the thread that created the fragment,
                // so these sends from a worker thread are still handled there. None of the four
                // codes has a case in the switch, so each only flags a UI change.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        messageHandler.sendEmptyMessage(1000);

                        messageHandler.sendEmptyMessage(1001);

                        messageHandler.sendEmptyMessage(1002);

                        messageHandler.sendEmptyMessage(1007);
                    }
                }).start();

                mainClass.setUIChanged(true);

                // Each remembered index is replayed as a click on a freshly built row view, so the
                // list listeners see the earlier selection again. Each index must be valid for its
                // adapter.
                for(int i: mainClass.mediaController.multSelectionList)
                {
                    mediaListView.performItemClick(mediaListView.getAdapter().getView(i,null,null), i, 0);
                }

                for(int i: mainClass.mediaController.multSelectionListForStreaming)
                {
                    streamMediaListView.performItemClick(streamMediaListView.getAdapter().getView(i,null,null), i, 0);
                }
                mainClass.notifyObserver("disable_layout");
                // The media list is reloaded after the layout notification, and the progress and
                // now-playing notifications follow so the text matches the loaded list.
                mainClass.loadMediaFiles();
                mainClass.notifyObserver("MediaProgressDisable");
                mainClass.notifyObserver("CurrentlyPlaying");

                ((CParticipantListActivity2)getActivity()).showHeader();
            }
            else
            {
                mainClass.exitPrefLoginView(getActivity());
            }

            addFilesButton.setEnabled(true);

        }

        showMediaCntStatus();
        chkShowHideFOrDeleteBtn();
    }

    /**
     * onStop and onDestroy both empty the shared video list, and loadMediaFiles refills it when
     * the media tab opens or onResume runs. The WebView is destroyed and the field nulled, so
     * later code must not use it.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mainClass.mediaVideoList.clear();

        if(myWebView != null)
        {
            myWebView.destroy();
            myWebView = null;
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sets MainClass's application name from resources on every start.
        mainClass.application_name = getActivity().getResources().getString(R.string.app_name);



    }

    @Override
    public void onStop() {
        super.onStop();
        mainClass.mediaVideoList.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is recomputed against mainClass.currentContext, not against this
        // fragment's activity.
        mainClass.setOrientation(mainClass.currentContext);
        mainClass.setUIChanged(true);
    }

    /**
     * Handles the tab toggles, the add button and the gateway header. Only the media and stream
     * tab clicks reach the end of the method, which resets the edit button, refreshes the count
     * text through 2030 and loads the placeholder page. The YouTube, Back, add and any other ids
     * return early.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Any click handled here clears MainClass's delete-mode flag first.
        mainClass.chkDeleteMultimedia=false;
        if (id == R.id.mediaButton)
        {
            strIdForFirstTime="";
            // Pointing urlToLoad at the placeholder page and clearing strIdForFirstTime drops any
            // YouTube state when a list tab is chosen.
            mainClass.urlToLoad = "file:///android_asset/nonexistent.html";
            showMediaCntStatus();

            if (streamListToggleButton.isChecked())
            {
                // While the stream toggle is still checked, this branch sets a literal prompt; the
                // stream tab branch uses the resource string instead.
                txtMediaSelectedInfo.setText("Select your stream");
            }
            else
            {
                txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
            }


            renameStreamButton.setVisibility(View.GONE);

            mainClass.streamMediaSelected=false;
            showMediListFeature();
        }

        else if (id == R.id.streammediaButton)
        {
            strIdForFirstTime="";
            mainClass.urlToLoad = "file:///android_asset/nonexistent.html";
            showMediaCntStatus();

            if (streamListToggleButton.isChecked())
            {
                txtMediaSelectedInfo.setText(R.string.media_select_your_stream);
            }
            else
            {
                txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
            }


            renameStreamButton.setVisibility(View.GONE);
            mainClass.chkDeleteStreamMediaFile=false;

            addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addmediabutton_multimedia));

            mainClass.streamMediaSelected=true;
            showStreamMediaListFeature();
            if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){

                // As in onCreateView, 999 means no stored index was found, and a valid first index
                // fills the URL fields.
                int mediaSelectedIndex =999;
                if(mainClass.mediaController.multSelectionListForStreaming.size() > 0){
                    if(mainClass.mediaController.multSelectionListForStreaming.get(0) !=null){
                        mediaSelectedIndex = mainClass.mediaController.multSelectionListForStreaming.get(0);
                    }
                }
                if(mediaSelectedIndex !=999 && mediaSelectedIndex >= 0){


                    MediaDocumentInformation selectedIndexDocument = mainClass.mediaStreamList.get(mediaSelectedIndex);

                    streamMediaUrlName.setText(selectedIndexDocument.getDocPath());
                    streamMediaUrlPath.setText(selectedIndexDocument.getDocName());

                    streamMediaUrlPath.setFocusable(false);
                    streamMediaUrlPath.setFocusableInTouchMode(false);
                    streamMediaUrlPath.setClickable(false);

                }

            }
            else{
                streamMediaUrlName.setText("");
                streamMediaUrlPath.setText("");


                streamMediaUrlPath.setFocusable(true);
                streamMediaUrlPath.setFocusableInTouchMode(true);
                streamMediaUrlPath.setClickable(true);
            }

        }
        else if (id == R.id.btn_Youtube)
        {
            mainClass.browserActivityType = MainClass.BrowserActivityType.YouTubeBrowser;
            mainClass.urlToLoad = mainClass.currentContext.getResources().getString(R.string.webview_youtube_link);
            mainClass.streamMediaSelected=false;

            renameStreamButton.setVisibility(View.GONE);
            showYouTubeListFeature();
            return;
        }
        else if (id == R.id.btn_Back)
        {
            mainClass.setFeatureFragmentView(mainClass.currentContext);
            return;
        }
        else if (id == R.id.btnAddStream)
        {

            {
                // In the stream tab, Add opens MainClass's add-stream UI and then immediately runs
                // addStreamMediaData with the current field text.
                if (streamListToggleButton.isChecked())
                {
                    mainClass.showAddMediaStreamListUI(mainClass.currentContext);
                    addStreamMediaData();
                    return;
                } else
                {


                    // In the media tab, Add dims the screen to 0.4 alpha, turns on upload, calls
                    // startStopFtpServer, loads the gallery files and opens the upload popup.
                    // Message 1012 (ListLoadEnd) restores full opacity.
                    rootMediaLayout.setAlpha(0.4f);

                    mainClass.uploadEnabled = true;
                    mainClass.startStopFtpServer(getActivity());
                    mainClass.ftpDialog = true;
                    mainClass.loadAllFilesFromGallery(getActivity());
                    mainClass.showUploadPopUpWindow(getActivity());
                    mainClass.listOfAllFiles.clear();


                    editFilesButton.setText(R.string.Edit_Text);
                    editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    deleteButton.setVisibility(View.GONE);
                    mainClass.chkDeleteMultimedia = false;

                    return;
                }
            }
        }

        else
        {
            // The gateway header acts only for a Windows gateway. It refuses while mbDisplayMe is
            // set and writing is stopped; otherwise it opens the main view unless media is
            // playing.
            if (id == R.id.hdrviewGateway)
            {
                if (mainClass.gatewayOperatingSystem == MainClass.OSType.Windows)
                {
                    if (mainClass.mbDisplayMe && mainClass.isStopWriteData())
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FEATURE_STOP_DISPLAY));
                    else
                    {
                        if (!mainClass.mediaController.multIsPlaying)
                        {
                            mainClass.pdfOpenSelectedStatus = true;
                            mainClass.setViewMainActivity(getActivity());
                        }
                        else
                        {
                            CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                        }
                    }
                }
            }
            return;
        }

        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        messageHandler.sendEmptyMessage(2030);
        loadDefaultUrl();
    }

    /**
     * Handles the codes posted by update, onResume and other methods, on the thread that created
     * the fragment. Each case changes views. Codes without a case, such as 1000, fall through to
     * the closing setUIChanged.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A message posted just before the screen was replaced (a YouTube play reopens the
            // Multimedia screen) finds it detached.
            if (!isAdded()) {
                return;
            }
            int selCnt = 0;
            switch (msg.what)
            {
                case 1006: // ConditionNine
                {
                    // ConditionNine only sets chkDisplayWaitingStatus on MainClass; no view
                    // changes here.
                    mainClass.chkDisplayWaitingStatus=true;
                }
                break;

                case 1008: // PRESENTREQUESTCOME
                {
                    // Processing of the incoming request is handed to MainClass together with the
                    // host activity.
                    mainClass.updateProcessRequest(getActivity());
                }
                break;

                case 1022:
                {
                    // The host must be CParticipantListActivity2 for this cast to succeed.
                    CParticipantListActivity2 participantListActivity= (CParticipantListActivity2) getActivity();
                    participantListActivity.displayClick();
                }
                break;

                case 1010:
                {
                    // obj is set only for FILENAMETOHIGHLIGHT. The list redraws when
                    // resetHighlightedItem returns 2, and always when no name was sent.
                    Object obj = msg.obj;
                    if(obj != null) {
                        int res = mainClass.resetHighlightedItem((String) obj);
                        if(res == 2){
                            videoAdapter.notifyDataSetChanged();
                        }

                    } else {

                        videoAdapter.notifyDataSetChanged();

                    }

                    // A list near the top, with its first visible row at 4 or less, scrolls back
                    // to row 0. A list scrolled to row 10 stays where it is.
                    if(mediaListView.getFirstVisiblePosition()<= 4)
                        mediaListView.smoothScrollToPosition(0);

                }
                break;

                case 1024: // MediaProgressDisable
                {
                    // The count comes from multSelectionList in both tabs. Three selected items
                    // show 3 followed by the media_selected string; with none, the prompt of the
                    // checked tab is shown.
                    mainClass.mediaController.setPorgressSeekBarEnableStatus(progressSeekBar);

                    int selectedCount = mainClass.mediaController.multSelectionList.size();

                    if (selectedCount > 0)
                        txtMediaSelectedInfo.setText("" + selectedCount + " " + CollabUtility.getResourceString(getActivity(), R.string.media_selected));
                    else if (mediaListButton.isChecked())
                    {
                        txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
                    }
                    else if (streamListToggleButton.isChecked())
                    {
                        txtMediaSelectedInfo.setText(R.string.media_select_your_stream);
                    }

                }
                break;

                case 1016: // MEDIAISNOTPLAYING / MediaProgress
                case 1020: // media_list_update / urlNameUpdated
                {
                    videoAdapter.notifyDataSetChanged();
                    streamMediaAdapter.notifyDataSetChanged();
                }
                break;

                case 1017: // MediaPlayComplete
                {
                    // The stop is simulated with performClick, so multiMediaEventListener runs the
                    // same code path as a stop pressed by the user.
                    mainClass.mediaController.chkForMediaPlayingFragment = false;
                    stopButton.performClick();
                }
                break;

                case 1015: // CurrentlyPlaying
                {
                    showMediaCntStatus();

                    if (mainClass.mediaController.fileCurrentlyPlaying != null)
                    {
                        String strPlayingFile = "";
                        // The media tab shows the file name. The stream tab shows the controller's
                        // stream name, or the File path when that name is empty.
                        if (mediaListButton.isChecked())
                        {
                            strPlayingFile = mainClass.mediaController.fileCurrentlyPlaying.getName();
                        }
                        else if (streamListToggleButton.isChecked())
                        {
                            String strFilePlayingNameForStream=mainClass.mediaController.strFilePlayingNameForStream;
                            if(strFilePlayingNameForStream.equals(""))
                            {
                                strPlayingFile=mainClass.mediaController.fileCurrentlyPlaying.getPath();
                            }
                            else
                            {
                                strPlayingFile=strFilePlayingNameForStream;
                            }
                        }
                        strPlayingFile = CollabUtility.fixEncoding(strPlayingFile);
                        mainClass.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying, " " + strPlayingFile);
                    }
                    else
                    {
                        mainClass.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying, "");
                        // With nothing playing in the stream tab and no stream selected, the URL
                        // fields are emptied and unlocked for new input.
                        if(mainClass.getMediaFileType() == MediaFileType.STREAMMEDIA && mainClass.mediaController.multSelectionListForStreaming.size() == 0)
                        {
                            streamMediaUrlName.setText("");
                            streamMediaUrlPath.setText("");
                            streamMediaUrlPath.setFocusable(true);
                            streamMediaUrlPath.setFocusableInTouchMode(true);
                            streamMediaUrlPath.setClickable(true);
                        }
                    }

                }
                break;

                case 2030: // item count update
                {

                    showMediaCntStatus();

                    // The media tab counts multSelectionList and the stream tab counts
                    // multSelectionListForStreaming. Two selected streams show 2 plus
                    // media_selected, and zero shows the stream prompt.
                    if (mediaListButton.isChecked()) {
                        selCnt = mainClass.mediaController.multSelectionList.size();
                        if (selCnt > 0) {
                            txtMediaSelectedInfo.setText("" + selCnt + " " + CollabUtility.getResourceString(getActivity(), R.string.media_selected));
                        } else {
                            txtMediaSelectedInfo.setText(R.string.media_select_to_create_your_playlist);
                        }
                    } else if (streamListToggleButton.isChecked()) {
                        selCnt = mainClass.mediaController.multSelectionListForStreaming.size();
                        if (selCnt > 0) {
                            txtMediaSelectedInfo.setText("" + selCnt + " " + CollabUtility.getResourceString(getActivity(), R.string.media_selected));
                        } else {
                            txtMediaSelectedInfo.setText(R.string.media_select_your_stream);
                        }
                    }
                }
                break;

                case 2031: // YouTube video id found, check play button visibility
                {
                    if (!strIdForFirstTime.startsWith("0.0"))
                    {
                        if(!mainClass.urlToLoad.contains("watch?v")) {
                            if(mainClass.urlToLoad.equals("https://m.youtube.com/") || mainClass.urlToLoad.equals("file:///android_asset/nonexistent.html"))
                            {
                                mainClass.urlToLoad="";
                                chkPlayButtonVisibility(mainClass.urlToLoad);
                                break;
                            }
                            mainClass.urlToLoad = "https://m.youtube.com/watch?v=" + strIdForFirstTime;
                        }

                        chkPlayButtonVisibility(mainClass.urlToLoad);
                    }
                }
                break;

                case 2059: // PLAYFROMMULTIMEDIA
                {
                    // Blocks the gateway play button; update makes it clickable again once
                    // chkMediaPlay is false.
                    tglPlayBtnForGateway.setClickable(false);
                }
                break;

                case 2029: // DELETEMEDIAFILES
                {
                    // Deletion follows the checked tab; with the YouTube tab open nothing is
                    // deleted.
                    if (mediaListButton.isChecked())
                    {
                        deleteMediaFiles();
                    } else if (streamListToggleButton.isChecked())
                    {
                       deleteStreamFiles();
                    }
                }
                break;

                case 2024:
                {
                    // RenameButtonVisible and RenameButtonGone show and hide the button that
                    // starts a stream rename.
                    renameStreamButton.setVisibility(View.VISIBLE);

                }
                break;

                case 2025:
                {
                    renameStreamButton.setVisibility(View.GONE);
                }
                break;

                case 2026:{

                    showSelectedMediaPlayingBtn();

                }
                break;

                case 2027:{

                    showSelectedMediaStopBtn();

                }
                break;

                case 2021: // CLEARURLNAMEPATHOFSTREAM
                {
                    streamMediaUrlName.setText("");
                    streamMediaUrlPath.setText("");
                    streamMediaUrlPath.setFocusable(true);
                    streamMediaUrlPath.setFocusableInTouchMode(true);
                    streamMediaUrlPath.setClickable(true);
                }
                break;

                case 2019:
                {
                    // FileUploadDisable and FileUploadEnable switch the add button off and on;
                    // onResume also enables it again.
                    addFilesButton.setEnabled(false);
                }
                break;
                case 2020:
                {
                    addFilesButton.setEnabled(true);
                }
                break;

                case 2022: // enable_layout
                {
                    // The blocking overlays belong to the activity's layout, so they are looked up
                    // through getActivity. They show when chkMediaPlay is set and multIsPlaying is
                    // not, and hide otherwise. In both cases the holder, both lists and the
                    // gateway button are enabled again and the playing text is cleared.
                    LinearLayout llBlockingViewPlayBar = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlayBar);
                    LinearLayout llBlockingViewSeek = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewSeek);
                    LinearLayout llBlockingViewList = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewList);
                    LinearLayout llBlockingViewPlay = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlay);

                    if (mainClass.chkMediaPlay && !mainClass.mediaController.multIsPlaying)
                    {
                        llBlockingViewPlayBar.setVisibility(View.VISIBLE);
                        llBlockingViewSeek.setVisibility(View.VISIBLE);
                        llBlockingViewList.setVisibility(View.VISIBLE);
                        llBlockingViewPlay.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llBlockingViewPlayBar.setVisibility(View.GONE);
                        llBlockingViewSeek.setVisibility(View.GONE);
                        llBlockingViewList.setVisibility(View.GONE);
                        llBlockingViewPlay.setVisibility(View.GONE);
                    }

                    holderLayout.setAlpha(1.0f);
                    holderLayout.setClickable(true);
                    mediaListView.setClickable(true);
                    streamMediaListView.setClickable(true);
                    tglPlayBtnForGateway.setClickable(true);

                    holderLayout.setEnabled(true);

                    mainClass.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying, "");
                }
                break;

                case 1011:	// ListLoadStart
                {
                    // The footer shows while a list loads; ListLoadEnd hides it and also restores
                    // the dim set by the add button.
                    footerLayout.setVisibility(View.VISIBLE);
                }
                break;

                case 1012:	// ListLoadEnd
                {
                    rootMediaLayout.setAlpha(1.0f);
                    footerLayout.setVisibility(View.GONE);
                }
                break;

                case 1019:
                {
                    // play_media_button_click is replayed as a click on the play button, so it
                    // goes through multiMediaEventListener.
                    playButton.performClick();
                }
                break;

                case 1021: // disable_layout
                {

                    LinearLayout llBlockingViewPlayBar = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlayBar);
                    LinearLayout llBlockingViewSeek = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewSeek);
                    LinearLayout llBlockingViewList = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewList);
                    LinearLayout llBlockingViewPlay = (LinearLayout) getActivity().findViewById(R.id.llBlockingViewPlay);

                    // The screen locks when chkMediaPlay is set without multIsPlaying, or when
                    // tpaOnOffStatus is on and tpaSelfCLickedStatus is off. Overlays then cover
                    // the play bar, seek bar and play button, and the holder dims to 0.4 and stops
                    // taking clicks. Otherwise the overlays hide, and the gateway button stays
                    // blocked while multIsPlaying and chkMediaPlay are both set.
                    if ((mainClass.chkMediaPlay && !mainClass.mediaController.multIsPlaying)  || (mainClass.tpaOnOffStatus && !mainClass.tpaSelfCLickedStatus))
                    {
                        llBlockingViewPlayBar.setVisibility(View.VISIBLE);
                        llBlockingViewSeek.setVisibility(View.VISIBLE);
                        llBlockingViewList.setVisibility(View.GONE);

                        holderLayout.setAlpha(0.4f);
                        holderLayout.setClickable(false);
                        mediaListView.setClickable(false);
                        streamMediaListView.setClickable(false);
                        holderLayout.setEnabled(false);
                        tglPlayBtnForGateway.setClickable(false);

                        llBlockingViewPlay.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llBlockingViewPlayBar.setVisibility(View.GONE);
                        llBlockingViewSeek.setVisibility(View.GONE);
                        llBlockingViewList.setVisibility(View.GONE);
                        if (mainClass.chkMediaPlay && mainClass.mediaController.multIsPlaying)
                        {
                            tglPlayBtnForGateway.setClickable(false);
                        }
                        llBlockingViewPlay.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // Every message, including codes without a case, ends by flagging a UI change.
            mainClass.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    private void chkPlayButtonVisibility(String s1)
    {
        boolean chkStatus=false;
        chkStatus=s1.contains("youtube.com");
        if(chkStatus)
        {
            int s3=s1.lastIndexOf('=');
            if(s3!=-1)
            {
                String urlToLoad="";
                urlToLoad =mainClass.urlToLoad;
                if(!strIdForFirstTime.equals("") && strIdForFirstTime.length()>0)
                {


                    LoginConnection lc = mainClass.lc;
                    // Integer.parseInt runs before the browser type is tested, so
                    // srvrServerAppVersion must hold an integer whenever this point is reached.
                    // BrowseHomeUrl can pass the outer test but not the inner one, so only
                    // YouTubeBrowser shows the button.
                    if ((Integer.parseInt(LoginConnection.srvrServerAppVersion) > 21 && mainClass.browserActivityType == MainClass.BrowserActivityType.BrowseHomeUrl) || (mainClass.browserActivityType == MainClass.BrowserActivityType.YouTubeBrowser))
                    {
                        if (mainClass.browserActivityType == MainClass.BrowserActivityType.YouTubeBrowser)
                        {
                            tglPlayBtnForGateway.setVisibility(View.VISIBLE);
                            return;
                        }

                    }


                }

            }
        }

        tglPlayBtnForGateway.setVisibility(View.GONE);

    }

    /**
     * Sets up a PDF view: both lists hidden, every tab colored gray and the file type PDF. It then
     * reloads the media files and posts UpdateList.
     */
    private void showPdfListFeature()
    {
        mainClass.setUIChanged(true);
        resetUI();
        addFilesButton.setText(CollabUtility.getResourceString(getActivity(), R.string.addPdfbutton_multimedia));
        holderLayout.setVisibility(View.VISIBLE);
        mainClass.setMediaFileType(MediaFileType.PDF);
        mediaPlayerBar.setVisibility(View.GONE);
        mediaListHolder.setVisibility(View.GONE);
        mediaListView.setVisibility(View.GONE);
        streamListToggleButton.setTextColor(getResources().getColor(R.color.button_color_grey));
        mediaListButton.setTextColor(getResources().getColor(R.color.button_color_grey));
        myWebView.setVisibility(View.GONE);
        streamBottomLine.setBackgroundColor(getResources().getColor(R.color.button_color_grey));
        mediaBottomLine.setBackgroundColor(getResources().getColor(R.color.button_color_grey));
        streamBottomLine.setVisibility(View.VISIBLE);
        mediaBottomLine.setVisibility(View.VISIBLE);
        streamMediaListView.setVisibility(View.GONE);
        streamListToggleButton.setChecked(false);
        llFooterForStreamLayout.setVisibility(View.GONE);
        mediaListButton.setChecked(false);
        mediaListButton.setKeepScreenOn(false);

        editFilesButton.setText(R.string.Edit_Text);
        editFilesButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        deleteButton.setVisibility(View.GONE);
        mainClass.chkDeleteMultimedia = false;

        mainClass.loadMediaFiles();
        mainClass.notifyObserver("UpdateList");
    }

    /**
     * Replaces the entry at position with mainClass.youTubePath as the first constructor value and
     * the name field's text as the second. It then stores that name as oldYouTubeId, which the
     * next renameStreamMedia call passes as the second argument of updateMediaStreamData. position
     * must lie inside the list, or set throws.
     */
    private void updateStreamListItemAtPosition(int position)
    {
        MediaDocumentInformation docInfo = new MediaDocumentInformation(mainClass.youTubePath, streamMediaUrlName.getText().toString(), false, false);

        mainClass.mediaStreamList.set(position,docInfo);
        mainClass.oldYouTubeId =streamMediaUrlName.getText().toString().trim();

        streamMediaAdapter.notifyDataSetChanged();
    }






    /**
     * Same upload flow as the long-press handler: an existing file that is not already in an
     * upload list opens the upload dialog, provided a cloud feature is enabled. The position
     * indexes mainClass.mediaVideoList.
     */
    private void uploadFileToCloud(ArrayList<MediaDocumentInformation> list, int position)
    {
        String strPath = mainClass.mediaVideoList.get(position).getDocPath();
        File fdelete = new File(strPath);
        if (fdelete.exists())
        {
            FileUploadingInfo uploadingFileInfo = new FileUploadingInfo();
            uploadingFileInfo.setFileNameWithExt(mainClass.mediaVideoList.get(position).getDocName());
            uploadingFileInfo.setFilePath(mainClass.mediaVideoList.get(position).getDocPath());
            uploadingFileInfo.setPosition(position);


            long lengthBookInBytes = fdelete.length();
            uploadingFileInfo.setFileSize(lengthBookInBytes);

            if ((mainClass.uploadingFileList.size() >0
                    && mainClass.uploadingFileList.contains(uploadingFileInfo))
                    ||
                    (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                            && oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingFileInfo) )
                    ||
                    ((mainClass.googleDrive.uploadingFileList.size() > 0)
                            && (mainClass.googleDrive.uploadingFileList.contains(uploadingFileInfo)) ))
            {
                CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
            }
            else
            {


                PojoFeature featureDrop = new PojoFeature(EFeature.DropBox);
                PojoFeature featureGoogleDrive = new PojoFeature(EFeature.GoogleDrive);
                PojoFeature featureOneDrive = new PojoFeature(EFeature.OneDrive);

                if(mainClass.featureList.contains(featureDrop) || mainClass.featureList.contains(featureGoogleDrive) || mainClass.featureList.contains(featureOneDrive))
                    new CNotificationDialogForUploadFile(getActivity(), uploadingFileInfo).show();

            }
        }

    }



    /**
     * Callback for a long press on a media row, passing the file type and the row position; the
     * implementation built in the constructor handles only Video.
     */
    public interface MediaItemLongClicked
    {
        void onLongPressed(MediaFileType mediaFileType, int clickedPosition);
    }

}
