package com.CalraDor.collab8;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.CustomUI.ToastDialog;
import com.CalraDor.collab8.Pojo.DataBroadcastType;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collaboration.BarcodeCaptureActivity;
import com.Welnonex.collaboration.BroadcastListeners.ForgroundService;
import com.Welnonex.collaboration.BroadcastListeners.OrientationBroadcastReceiver;
import com.Welnonex.collaboration.BroadcastListeners.WifiReceiver;
import com.Welnonex.collaboration.CChatFragment;
import com.Welnonex.collaboration.CCloudFolderFragment;
import com.Welnonex.collaboration.CCollaborateFragment;
import com.Welnonex.collaboration.CDocumentFragment;
import com.Welnonex.collaboration.CDropboxFragment;
import com.Welnonex.collaboration.CFeatureFragment;
import com.Welnonex.collaboration.CFileTransferFragment;
import com.Welnonex.collaboration.CGalleryImageFragment;
import com.Welnonex.collaboration.CGetRoomNameFragment;
import com.Welnonex.collaboration.CGoogleDriveFragment;
import com.Welnonex.collaboration.Fragment_GoogleSignIn;
import com.Welnonex.collaboration.CInviteFragment;
import com.Welnonex.collaboration.CLoginActivity;
import com.Welnonex.collaboration.CLoginFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CParticipantFragment2;
import com.Welnonex.collaboration.CParticipantListActivity2;
import com.Welnonex.collaboration.CRecordingFragment;
import com.Welnonex.collaboration.CSelectedPhotoAlbumFragment;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.CThirdPartyShortcutFragment;
import com.Welnonex.collaboration.CWebViewFragment;
import com.Welnonex.collaboration.CYouTubeFragmentView;
import com.Welnonex.collaboration.CloudFileListFragment;
import com.Welnonex.collaboration.DecoderActivity;
import com.Welnonex.collaboration.MuPDFFragment;
import com.Welnonex.collaboration.Office365_CSkyDriveFragment;
import com.Welnonex.collaboration.R;
import com.Welnonex.collaboration.WizardFragment;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;
import com.database.Mydb;
import com.garmedor.coachmarks.CoachMarksMgr;
import com.garmedor.nfc.Message;
import com.garmedor.nfc.TextRecord;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import wow.com.nsdhelper.NSDService;
import wow.com.nsdhelper.NsdHelper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.CalraDor.collab8.Pojo.CloudFileListInformation;
import com.CalraDor.collab8.Pojo.Listener.IPlistUpdateListener;
import com.CalraDor.collab8.Pojo.Listener.UIListProgress;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoForCloudFolder;
import com.CalraDor.collab8.Pojo.PojoForDrawingSave;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetMirrioringListDetails;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.Connection.collaboration.LoginConnection;
import com.Connection.collaboration.Media.MediaController;
import com.Connection.collaboration.Projection.ProjectionController;
import com.Connection.collaboration.ScreenClientsocket;
import com.Connection.collaboration.VMDConnection;
import com.Connection.collaboration.XMPPLoginConfig;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.dropbox.CDropBoxAuthentication;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.mouse.socket.client.MouseController;
import com.javainterfaceClasses.PreviewListener;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Stack;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.CalraDor.collab8.CustomUI.CWhiteBoardDialog;
import com.garmedor.CSoundNotificationDlg;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.Connection.collaboration.MediaSocketForStreaming;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import org.apache.commons.io.FilenameUtils;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Window;
import com.CalraDor.collab8.Pojo.EFeature;
import com.garmedor.cloud.PojoGoogleDriveFile;
import com.garmedor.cloud.dropbox.DownloadFileToSdCard;
import com.garmedor.cloud.dropbox.DropboxClient;
import com.garmedor.cloud.googledrive.SaveGoogleFileToSdCard;
import com.garmedor.cloud.office365_onedrive.Office365_COneDriveDownloader;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import java.util.Vector;
import android.graphics.BitmapFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;
/**
 * The app-wide hub: one shared instance that every screen observes (notifyObserver) and calls. It
 * holds the session's state, hands the work on to the connection classes, and is the stanza
 * listener of the XMPP session.
 */
public class MainClass extends Observable implements StanzaListener {

    private static MainClass mainObj;

    public static MainClass getMainObj() {
        if (mainObj == null) {
            mainObj = new MainClass();
        }
        return mainObj;
    }

    // ---------------------------------------------------------------- nested types

    public enum DND_EVENT {
        NonDNDModeratorUpdate(2014), DNDModeratorUpdate(2015), UpdateDNDButton(2016), SetDNDAdmin(2017), UnSetDNDAdmin(2018);

        private final int value;

        DND_EVENT(int value) {
            this.value = value;
        }

        public String getName() {
            return name();
        }

        public int getValue() {
            return value;
        }
    }

    public enum EExam_EVENT {
        ExamStarted(2020), ExamStopped(2021), ExamInvalid(2022);

        private final int value;

        EExam_EVENT(int value) {
            this.value = value;
        }

        public String getName() {
            return name();
        }

        public int getValue() {
            return value;
        }
    }

    public enum POLL_EVENT {
        PollStarted(2120), PollStopped(2121), PollAck(2122);

        private final int value;

        POLL_EVENT(int value) {
            this.value = value;
        }

        public String getName() {
            return name();
        }

        public int getValue() {
            return value;
        }
    }

    public enum EXT_EVENT {
        ExtensionPhp("php"), ExtensionJs("js");

        private final String value;

        EXT_EVENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum OSType {Windows, Linux, Fedora}

    public enum BrowserActivityType {YouTubeBrowser, BrowseHomeUrl, EExam, Poll, AudienceResponse}

    public enum EModeratorButton {
        BecomeModerator("Become Moderator"), LeaveModeration("Leave Moderation"), ModeratorIs("Moderator is"), Null("");

        private final String text;

        EModeratorButton(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum ShareTo {FILE_SELECT_CODE_ONETOONE, FILE_SELECT_CODE_TOADMIN, FILE_SELECT_CODE_TOALL}

    public enum MediaCheck {Null, Pending, Done}

    public enum AsyncReloadRosterState {Init, Running, Done}

    public interface OnProjection {
        void onStartProjection();
    }

    public interface IUpdateUI {
        void onEnd();

        void updateTextOnTick(int count);
    }

    public interface INotifyBlockUI {
        void startBlockingTimer();
    }

    public interface UpdateProgressBarFromTask {
        void downloadProgress(int progress);
    }

    /**
     * Who moderates the room, and what the moderator button offers this user.
     */
    public static class ModeratorInfo {
        private String currentModerator = "";
        private boolean isModerator;

        public String getCurrentModerator() {
            return currentModerator;
        }

        public void setCurrentModerator(String currentModerator) {
            this.currentModerator = currentModerator == null ? "" : currentModerator;
        }

        public boolean getIsModerator() {
            return isModerator;
        }

        public void setIsModerator(boolean isModerator) {
            this.isModerator = isModerator;
        }

        public EModeratorButton getModeratorButton() {
            if (isModerator) {
                return EModeratorButton.LeaveModeration;
            }
            if (currentModerator.isEmpty()) {
                return EModeratorButton.BecomeModerator;
            }
            return EModeratorButton.ModeratorIs;
        }
    }

    // ---------------------------------------------------------------- constants

    public static final String ExitNone = "ExitNone";
    public static final String ExitModeLogout = "ExitModeLogout";
    public static final String ExitModeShutDown = "ExitModeShutDown";
    public static final String ExitModeWizard = "ExitModeWizard";
    public static final String Presence_Status_Not_Presenting = "NotPresenting";
    public static final String PREFS_KEY_OneDrive_Stack = "OneDriveStack";
    public static final String PREFS_KEY_FIRSTTIME_LOGIN_CSkyDriveActivity = "FirstTimeLoginSkyDrive";
    public static final int FILE_SHARE_SELECTION_INTENT_REQUEST_CODE = 1200;

    // ---------------------------------------------------------------- static state

    public static String ScreenNumberNew = "";
    public static String strStatusForWifi = "";
    public static String dumpDisplaySize = "1";
    public static Size galleryDisplaySize;
    public static int randNum;
    public static String Login_Room_Name = "";
    public static boolean running;
    public static int progressStatus;
    public static boolean chkForCloudListFolder;
    public static boolean chkForDownloadCloudFileList;
    public static Stack<String> folderStackForCloud = new Stack<>();
    public static Stack<String> subFolderStack = new Stack<>();
    public static ProgressDialog mProgress;
    public static CDropBoxAuthentication dropBoxAuthentication = new CDropBoxAuthentication();

    // ---------------------------------------------------------------- screens and helpers

    public Context currentContext;
    public Activity chkcurrentActivity;
    public Fragment currentFragment;
    public Fragment prev_fragment;
    public String fragTag = "";
    public boolean isOutOfContext;

    public AppVariables appVariable = new AppVariables();
    public LoginConnection lc;
    public XMPPLoginConfig login;
    public MediaController mediaController = MediaController.getInstance(this);
    public MouseController mouseController = MouseController.getInstance(this);
    public ScreenClientsocket mcScreenSend;
    public ProjectionController projectionController;
    public VMDConnection vmdConnection;
    public GoogleDriveController googleDrive;
    public AsyncTaskCloudFileDownload asyncTaskCloudFileDownload;
    public UpdateProgressBarFromTask UpdateProgressBarFromTask;
    public PreviewListener previewListener;
    public Dialog dlgCommonInfoDialog;
    public ModeratorInfo moderatorInfo = new ModeratorInfo();

    // ---------------------------------------------------------------- login

    public boolean aesEncryptCheck;
    public boolean appKillTag;
    public boolean autoLoginFromExtractedIp;
    public boolean autoLoginFromScannerIp;
    public String bypassRoomCodeString = "";
    public boolean cancelledVerify;
    public boolean chkJoinBtnClicked;
    public boolean chkRoomCode;
    public String ipValue = "";
    public int isRoomcoded;
    public boolean isPasswordVisible;
    public boolean isRoomCodeVisible;
    public boolean isUserNameVisible;
    public String jabberID = "";
    public boolean joinClickStatus;
    public boolean loginConnectStatus;
    public boolean LoginStatus;
    public int loginType = -1;
    public boolean mbNameChk;
    public boolean nfcLoginLogoutChk;
    public boolean nfcLoginTagEnable;
    public boolean nick_Room_Code;
    public String p3FinalStatus = "";
    public int p2Status;
    public String roomCode = "";
    public boolean showFailToConnect;
    public String strNfcIP = "";
    public String strP5Val = "";
    public String strProductModelNum = "";
    public String deviceIPForViewMainDisplay = "";
    public OSType gatewayOperatingSystem = OSType.Windows;
    public boolean chkForOSType;
    public String bleSelectedIP = "";
    public boolean openBleDialog;
    public boolean isWIFIon;
    public boolean strCheckNetworkAvailable;
    public String emptyResponse = "";
    public AsyncReloadRosterState asyncReloadRosterState = AsyncReloadRosterState.Init;

    // ---------------------------------------------------------------- room list

    public LinkedHashMap<String, RoomNameListInformation> allRoomManagerList = new LinkedHashMap<>();
    public LinkedHashMap<String, RoomNameListInformation> offLineRoomManagerList = new LinkedHashMap<>();
    public HashMap<String, String> bleRoomInfo = new HashMap<>();
    public ArrayList<String> roomList = new ArrayList<>();
    public HashMap<String, String> roomListPopulate = new HashMap<>();
    public HashMap<String, RoomNameListInformation> roomNameList = new HashMap<>();
    public RoomNameListInformation roomNameListInformation;
    public int roomSelectedPosition = -1;
    public int cnt;
    public int setAutoJoinSetting;
    public int setDeafultRLMSetting;
    public boolean chkSearchIsInProgress;
    public boolean chkForDocBtnClicked;
    public boolean chkForFavouriteList;
    public boolean searchItemFromDB;
    public int showWizardTemp;

    // ---------------------------------------------------------------- gateway state

    public boolean isDNDFeatureEnabled;
    public boolean isChatEnabledFeatureAvailable;
    public boolean isModeratorButtonAvailable;
    public boolean isFeatureAvailable;
    public boolean featureListCommandCalled;
    public ArrayList<PojoFeature> featureList = new ArrayList<>();
    public ArrayList<PojoFeature> featureItems = new ArrayList<>();
    public ArrayList<PojoFeature> featureListForTop = new ArrayList<>();
    public ArrayList<PojoFeature> thirdPartyFeatureList = new ArrayList<>();
    public boolean isDNDEnabled;
    public boolean showDND;
    public String strDndText = "";
    public boolean isChatEnabled;
    public boolean chatStatus;
    public boolean tpaOnOffStatus;
    public boolean tpaSelfCLickedStatus;
    public ArrayList<Integer> tpaItemSelectedPosition = new ArrayList<>();
    public String strTpaName = "";
    public String strTpaAppLaunchName = "";
    public boolean isThirdPartyAppCall;
    public boolean meetingStartedStatus;
    public boolean isRecordingRunning;
    public boolean isRecordStreaming;
    public boolean startStreaming;
    public boolean recordingStartAndStop;
    public boolean recordingDownloading;
    public String recordID = "";
    public String strRecordTime = "";
    public String strEditFileName = "";
    public String strEditSession = "";
    public String strEditVal = "";
    public boolean bSave;
    public boolean zoomFeatureStatus;
    public boolean zoomChangeStatus;
    public boolean blueJeansStatus;
    public boolean msTFeatureStatus;
    public boolean wifiStatusServer;
    public boolean wifiStatusClient;
    public boolean wifiStatusHold;
    public boolean hdmi1StatusOnOFF;
    public boolean hdmi2StatusOnOFF;
    public boolean pipStatus;
    public boolean pipStatusOnOFF;
    public boolean wbOpenStatus;
    public EExam_EVENT eeExam_EVENT_status = EExam_EVENT.ExamStopped;
    public POLL_EVENT poll_Event_Status;
    public boolean moderatorValidationFail;
    /** False from the moderator PIN's request until its answer (or a failed send). */
    public boolean moderatorPinAnswered;
    public boolean becomeModeratorText;
    public boolean YTBFeatureAvailable;
    public boolean chkFileTransferFeature;
    public boolean uploadEnabled;
    public boolean uploadBsy;
    public boolean isUploaded;
    public String application_name = "";

    // ---------------------------------------------------------------- participants and chat

    public HashMap<String, PojoGetParticipantListUser> ListOfParticipants = new HashMap<>();
    public HashMap<String, String> ListOfParticipantsChatCnt = new HashMap<>();
    public ArrayList<String> listOfChatUser = new ArrayList<>();
    public ArrayList<Integer> listOfTotalChtCnt = new ArrayList<>();
    public ArrayList<PojoGetChatData> senderMessage = new ArrayList<>();
    public ArrayList<PojoGetMirrioringListDetails> listOfMirrioring = new ArrayList<>();
    public boolean chkMirroringItemsAvailable;
    public boolean chkMirroringListVisibility;
    public String chatSelectedUser = "";
    public String chatSelectedDisplayUser = "";
    public int chatSelectedPosition;
    public boolean selectedUserChat;
    public String fileSenderName = "";
    public String strJabberIDForDismissDialog = "";
    public IPlistUpdateListener plistUpdateListener;

    // ---------------------------------------------------------------- display me

    public boolean mbDisplayMe;
    public boolean chkDisplayWaitingStatus;
    public boolean stopWriteDataPause;
    public boolean DataPause;
    public boolean fullScreenDisplay;
    public int displayCount;
    public String dummyDisplayHost = "";
    public MediaCheck mediaCheck = MediaCheck.Null;
    public boolean isShareScreenPending;
    public boolean chkBusyStatus;
    public boolean encoderSetting;
    public Bitmap galleryBitmap;

    // ---------------------------------------------------------------- screens' state

    public boolean isBackOn;
    public boolean headerVisibility = true;
    public boolean headerVisibilityForVMD;
    public boolean galleryHeaderVisibility;
    public int headerHeight;
    public int defaultHeaderHeight;
    public int defaultParentHeight;
    public int defaultParentWidth;
    public String urlToLoad = "";
    public BrowserActivityType browserActivityType = BrowserActivityType.BrowseHomeUrl;
    public boolean mSlideState;
    public boolean minimizeVisit;
    public int expandedPos = -1;
    public boolean volDialogClicked;
    public boolean ftpDialog;
    public boolean isGatewayViewOn;

    // ---------------------------------------------------------------- remote display and annotation

    public boolean chkForAnnotationMode;
    public boolean chkForDualDisplay;
    public String strColorForCommand = "";
    public String strPreviousColor = "";
    public ArrayList<PojoForDrawingSave> drawUniqueID = new ArrayList<>();
    public int currentViewXPosition;
    public int currentViewYPosition;
    public int currentViewWidth;
    public int currentViewHeight;
    public boolean vmdStartFromScreenShare;
    public boolean backBTNVMD;
    public boolean fileTransferVMD;
    public boolean webViewVMD;
    public boolean vmdColorVisibility;
    public boolean vmdEraserVisibility;
    public boolean boolEraseOnID;
    public boolean boolHighlightOnGateway;
    public String p2StatusForErase = "";

    // ---------------------------------------------------------------- media

    public ArrayList<MediaDocumentInformation> mediaVideoList = new ArrayList<>();
    public ArrayList<MediaDocumentInformation> mediaStreamList = new ArrayList<>();
    public ArrayList<MediaDocumentInformation> youTubeStreamingList = new ArrayList<>();
    public ArrayList<MediaDocumentInformation> mediaDocumentList = new ArrayList<>();
    public ArrayList<MediaImageInformation> mediaImageList = new ArrayList<>();
    public ArrayList<MediaImageInformation> mediaImageListForGridView = new ArrayList<>();
    public ArrayList<MediaImageInformation> mediaImageListForSelection = new ArrayList<>();
    public ArrayList<MediaImageInformation> mediaImageTempListGridView = new ArrayList<>();
    public ArrayList<MediaImageInformation> folderContainingImageList = new ArrayList<>();
    public ArrayList<CGetAllTypesFile> listOfAllFiles = new ArrayList<>();
    public ArrayList<String> folderNameList = new ArrayList<>();
    public HashMap<String, Integer> photoAlbumCntMap = new HashMap<>();
    public ArrayList<String> mediaListToHighlight = new ArrayList<>();
    public ArrayList<String> docListToHighlight = new ArrayList<>();
    public String albumRootFolderPath = "";
    public boolean chkMediaPlay;
    public boolean chkDeleteMultimedia;
    public boolean chkDeleteStreamMediaFile;
    public boolean chkFileForDelete;
    public boolean chkForImageLoaded;
    public boolean chkForMediaEditMode;
    public boolean chkFragmentForMedia;
    public boolean chkMultimedia_pdf;
    public boolean chkMultimediaItem;
    public boolean chkVideoAlbumDisplay;
    public boolean chkBoxStatusForFtp;
    public boolean chkDir;
    public boolean streamMediaSelected;
    public boolean isPhotoAlbumListDeselectAll;
    public boolean photoAlbumListSelectAll;
    public boolean pdfDialogSelectedStaus;
    public boolean pdfOpenSelectedStatus;
    public int selectedImagePosition;
    public String oldYouTubeId = "";
    public String youTubePath = "";
    public HashMap<Integer, String> fileUploadPosition = new HashMap<>();

    // ---------------------------------------------------------------- cloud

    public ArrayList<PojoCloudFile> listOfCloudFile = new ArrayList<>();
    public ArrayList<FileDownloadingInfo> downloadingFileList = new ArrayList<>();
    public ArrayList<FileUploadingInfo> uploadingFileList = new ArrayList<>();
    public ArrayList<FileUploadingInfo> uploadingFileListForVideo = new ArrayList<>();
    public ArrayList<Integer> singleSelectionListForDrives = new ArrayList<>();
    public ArrayList<Integer> singleSelectionListForCloud = new ArrayList<>();
    public ArrayList<CloudFileListInformation> cloudFileListInformationArrayList = new ArrayList<>();
    public ArrayList<CloudFileListInformation> tempCloudFileListInformationArrayList = new ArrayList<>();
    public ArrayList<CloudFileListInformation> cloudFileListDownloadArrayList = new ArrayList<>();
    public ArrayList<PojoForCloudFolder> cloudFolderList = new ArrayList<>();
    public ArrayList<String> listForCloudMimeType = new ArrayList<>();
    public FileDownloadingInfo currentFolderInforForDropBox;
    public UIListProgress uiListProgress;
    public boolean chkForCloudFileList;
    public boolean chkListForCloudFiles;
    public boolean cloudFilesVisibilityCheck;
    public boolean cloudListDeselectAll;
    public boolean cloudListSelectAll;
    public boolean fileComingFromCloud;
    public boolean chkSaveFileToSdCard;
    public boolean driveCancel;
    public boolean blockSkyDriveLogin;
    public boolean rDownload;
    public int downloadCloudFileIncrement;
    public ShareTo shareToPrefs = ShareTo.FILE_SELECT_CODE_ONETOONE;

    private MainClass() {
    }

    // ---------------------------------------------------------------- observers

    /**
     * Marks the state as changed and tells every observer; runs on the caller's thread.
     */
    public void notifyObserver(Object code) {
        setChanged();
        notifyObservers(code);
    }

    public void setUIChanged(boolean changed) {
        if (changed) {
            setChanged();
        } else {
            clearChanged();
        }
    }

    public void setUIChanged(boolean changed, boolean notify) {
        setUIChanged(changed);
    }


    // ---------------------------------------------------------------- plain state

    private boolean loggedIn;
    private boolean isDisplayBusy;
    private DataBroadcastType dataBroadcastType;
    private MediaFileType mediaFileType = MediaFileType.NA;
    private Showdial showDial;
    private ShowProgressDialog showProgressDialog;
    private IProgressBarUIUpdate progressBarUIUpdate;
    private OnProjection onProjection;
    private NsdHelper nsdHelper;
    private final HashMap<String, NSDService> nsdServiceList = new HashMap<>();
    private Timer nsdServiceTimer;
    private CXmppFileTransferManager xmppTransferManager;
    private CParticipantFragment2.uiUpdatePList userListUpdate;
    private OrientationBroadcastReceiver orientationBroadcastReceiver;
    private WifiReceiver wifiReceiver;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedin(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean getLcBConnected() {
        return lc != null && lc.getbConnected();
    }

    public void setLcBConnected(boolean connected) {
        if (lc != null) {
            lc.setbConnected(connected);
        }
    }

    public boolean getIsDisplayBusy() {
        return isDisplayBusy;
    }

    public void setIsDisplayBusy(Boolean busy) {
        isDisplayBusy = busy;
    }

    public DataBroadcastType getDataBroadcastType() {
        if (dataBroadcastType == null && currentContext != null) {
            String selected = PreferenceManager.getDefaultSharedPreferences(currentContext).getString(PREF_BLE_SELECT, "");
            if (selected.equals("BLESelected")) {
                dataBroadcastType = DataBroadcastType.BLE;
            } else if (selected.equals("BonjourSelected")) {
                dataBroadcastType = DataBroadcastType.Bonjour;
            }
        }
        return dataBroadcastType == null ? DataBroadcastType.NA : dataBroadcastType;
    }

    public void setDataBroadcastType(DataBroadcastType type) {
        dataBroadcastType = type;
    }

    public MediaFileType getMediaFileType() {
        return mediaFileType;
    }

    public void setMediaFileType(MediaFileType type) {
        mediaFileType = type;
    }

    public ProjectionController getProjectionController() {
        if (projectionController == null) {
            projectionController = ProjectionController.getInstance(this);
        }
        return projectionController;
    }

    public CXmppFileTransferManager getXMPPTransferManager() {
        if (xmppTransferManager == null) {
            xmppTransferManager = new CXmppFileTransferManager();
        }
        return xmppTransferManager;
    }

    public void setOnProjectionListener(OnProjection listener) {
        onProjection = listener;
    }

    public void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    public void setProgressBarUIUPdate(IProgressBarUIUpdate update) {
        progressBarUIUpdate = update;
    }

    public void registerPlistUpdateListener(IPlistUpdateListener listener) {
        plistUpdateListener = listener;
    }

    public void registerUIListProgressListener(UIListProgress listener) {
        uiListProgress = listener;
    }

    public UIListProgress getUiListProgressListener() {
        return uiListProgress;
    }

    public void setUserlist(CParticipantFragment2.uiUpdatePList userList) {
        userListUpdate = userList;
    }

    public CParticipantFragment2.uiUpdatePList getUserListUpdate() {
        return userListUpdate;
    }

    public void setOrientationBroadcastReceiver(OrientationBroadcastReceiver receiver) {
        orientationBroadcastReceiver = receiver;
    }

    public void setWifiBroadcastReceiver(WifiReceiver receiver) {
        wifiReceiver = receiver;
    }

    /** The user's own name as the screens show it: P5 carries it Base64-encoded (the resource's part). */
    public String getStrP5Val() {
        return decryptBase64ForUser(strP5Val);
    }

    public HashMap<String, String> getBleRoomInfo() {
        return bleRoomInfo;
    }

    /**
     * Debug logging of the screens is on when the tag "Collab8" is loggable at DEBUG.
     */
    public Boolean isLogVisible() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public Showdial getShowDial() {
        return showDial;
    }

    public void setShowDial(Showdial dial) {
        showDial = dial;
    }

    public void hideShowDial() {
        final Showdial dial = showDial;
        if (dial != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (dial.isShowing()) {
                        dial.dismiss();
                    }
                }
            });
        }
    }

    public ShowProgressDialog getShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(ShowProgressDialog dialog) {
        showProgressDialog = dialog;
    }

    public void hideShowProgressDialog() {
        final ShowProgressDialog dialog = showProgressDialog;
        if (dialog != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void showDialForCloud() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideShowDial();
                showDial = new Showdial(currentContext, CollabUtility.getResourceString(currentContext, R.string.LOADING));
                showDial.show();
            }
        });
    }

    public void toastLong(final String text) {
        showToastDialog(currentContext, text);
    }

    public static void showToastDialog(final Context context, final String text) {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    new ToastDialog(context, text).show();
                }
            }
        });
    }

    public void openDialogForCommonFunction(final String text, final String tag) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                dlgCommonInfoDialog = new CommonDialogClass(currentContext, text, tag);
                dlgCommonInfoDialog.show();
            }
        });
    }

    /**
     * Runs the task on the current screen's thread, or at once when there is no screen.
     */
    private void runOnUi(Runnable task) {
        if (currentContext instanceof Activity) {
            ((Activity) currentContext).runOnUiThread(task);
        } else {
            task.run();
        }
    }

    // ---------------------------------------------------------------- preferences

    private static final String LOG_TAG = "Collab8";
    private static final String PREF_USER_NAME = "LoginUserName";
    private static final String PREF_AUTO_LOGIN = "AutoLogin";
    private static final String PREF_AUTO_CHK = "AutoChk";
    private static final String PREF_AUTO_CONNECT = "AutoConnectSelect";
    private static final String PREF_BLE_SELECT = "BLESelect";
    private static final String PREF_WIZARD = "WizardSetting";
    private static final String PREF_TEMP_WIZARD = "TempWizardSetting";

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getLoginUserName(Context context) {
        return prefs(context).getString(PREF_USER_NAME, "");
    }

    public void setLoginUserName(Context context, String name) {
        prefs(context).edit().putString(PREF_USER_NAME, name).commit();
    }

    public String getAutoLoginPref(Context context) {
        return prefs(context).getString(PREF_AUTO_LOGIN, "AUTOLOGINDISABLE");
    }

    public void setAutoLoginPref(Context context, String value) {
        prefs(context).edit().putString(PREF_AUTO_LOGIN, value).commit();
    }

    public String getAutoChkPref(Context context) {
        return prefs(context).getString(PREF_AUTO_CHK, "AUTOUNCHECKED");
    }

    public void setAutoChkPref(Context context, String value) {
        prefs(context).edit().putString(PREF_AUTO_CHK, value).commit();
    }

    public String getAutoConnectSelectPref(Context context) {
        return prefs(context).getString(PREF_AUTO_CONNECT, "AutoConnect");
    }

    public void setAutoConnectSelectPref(Context context, String value) {
        prefs(context).edit().putString(PREF_AUTO_CONNECT, value).commit();
    }

    public void setBLESelectPref(Context context, String value) {
        prefs(context).edit().putString(PREF_BLE_SELECT, value).commit();
    }

    public void addWizardSeting(boolean show) {
        prefs(currentContext).edit().putBoolean(PREF_WIZARD, show).commit();
    }

    public void removeWizardSetting() {
        prefs(currentContext).edit().remove(PREF_WIZARD).commit();
    }

    public void addTempWizardSeting(boolean shown) {
        prefs(currentContext).edit().putBoolean(PREF_TEMP_WIZARD, shown).commit();
    }

    public void clearTempWizardSetting(boolean shown) {
        if (currentContext != null) {
            prefs(currentContext).edit().remove(PREF_TEMP_WIZARD).commit();
        }
    }

    /**
     * Stores how the session ended under "EXIT"; CLoginActivity reads it to decide whether a new
     * launch continues a running task.
     */
    public void setExitPrefs(Context context, String exitMode) {
        prefs(context).edit().putString("EXIT", exitMode).commit();
    }

    public void exitPrefLoginView(Context context) {
        setExitPrefs(context, ExitModeLogout);
        logout(context);
        setLoginView(context);
    }

    public Date setCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    public String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    public String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public void setOrientation(Context context) {
        if (context instanceof Activity) {
            boolean tablet = CollabUtility.isTablet(context);
            ((Activity) context).setRequestedOrientation(tablet ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // ---------------------------------------------------------------- room discovery

    public boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on when it is off; the rooms' BLE broadcasts need it.
     */
    public void bluetoothEnableStatus(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            openBleDialog = true;
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
        }
    }

    /**
     * Starts DNS-SD discovery of the rooms. Each room found is moved from the offline list to the
     * room list, and observers are told with NSDDATAUPDATE.
     */
    public void startNSDServiceDiscovery(Context context) {
        if (context == null) {
            return;
        }
        if (nsdHelper == null) {
            nsdHelper = new NsdHelper(context.getApplicationContext());
        }
        nsdHelper.discoverServices(new NsdHelper.NSDStatusListener() {
            @Override
            public void onDiscoveryFailed() {
            }

            @Override
            public void onDiscoveryStopped() {
            }

            @Override
            public void onResolveFailed() {
            }

            @Override
            public void onServiceLost() {
            }

            @Override
            public void onStartDiscoveryFailed() {
            }

            @Override
            public void updateList(ArrayList<NSDService> services) {
                addNsdRooms(services);
            }
        });
    }

    private void addNsdRooms(ArrayList<NSDService> services) {
        synchronized (nsdServiceList) {
            for (NSDService service : new ArrayList<>(services)) {
                String ip = service.getIp();
                if (ip == null || ip.equals("")) {
                    continue;
                }
                nsdServiceList.put(ip, service);
                String name = service.getCustomisedName();
                if (name == null || name.equals("")) {
                    name = ip;
                }
                roomListPopulate.put(ip, name);
                RoomNameListInformation room = offLineRoomManagerList.remove(ip);
                if (room == null) {
                    room = allRoomManagerList.get(ip);
                }
                if (room == null) {
                    room = new RoomNameListInformation(ip, name, true, false, 0, setCurrentDateTime(), 0, 0, false, false);
                }
                if (!allRoomManagerList.containsKey(ip)) {
                    allRoomManagerList.put(ip, room);
                    roomList.add(ip);
                }
            }
        }
        notifyObserver("NSDDATAUPDATE");
    }

    public void stopNSDServiceDiscovery() {
        if (nsdHelper != null) {
            nsdHelper.stopDiscovery();
        }
    }

    /**
     * Refreshes the DNS-SD results every 30 s while the room list is open.
     */
    public void startNsdServiceTimer() {
        killTimer();
        nsdServiceTimer = new Timer();
        nsdServiceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (currentFragment instanceof CGetRoomNameFragment && getDataBroadcastType() == DataBroadcastType.Bonjour) {
                    startNSDServiceDiscovery(currentContext);
                } else {
                    cancel();
                }
            }
        }, 30000, 30000);
    }

    public void killTimer() {
        if (nsdServiceTimer != null) {
            nsdServiceTimer.cancel();
            nsdServiceTimer = null;
        }
    }

    public HashMap<String, NSDService> getNsdServicelist() {
        synchronized (nsdServiceList) {
            return new HashMap<>(nsdServiceList);
        }
    }

    public boolean checkRoomNameExistsInDb(String roomName) {
        return new Mydb(currentContext).checkIfRoomNameExistsInDb(roomName);
    }

    public void addUsage(RoomNameListInformation room) {
        new Mydb(currentContext).addUpdateRoomForLoginCount(room);
    }

    public void updateRoomInfo(RoomNameListInformation room) {
        new Mydb(currentContext).updateRoom(room.getRoomName(), room.getRoomIp(), room.timeSlotToString(),
                room.getChkForFavourites(), setCurrentDateTime(), room.getCount(), room.getLastLogin());
        allRoomManagerList.put(room.getRoomIp(), room);
        notifyObserver("VSMROOMLISTUPDATE");
    }

    public void deleteChatRecord() {
        new Mydb(currentContext).deleteChatHistory();
        senderMessage.clear();
        ListOfParticipantsChatCnt.clear();
        listOfTotalChtCnt.clear();
    }

    public void loadCGetRoomNameFragment() {
        if (currentContext instanceof CLoginActivity) {
            ((CLoginActivity) currentContext).loadCGetRoomNameFragment();
        }
    }

    /**
     * Hands an NFC tag on to the login screen that is showing: the login dialog, the wizard, or
     * the room list, which opens the login dialog on the tagged address.
     */
    public void readNdefMess(Message message) {
        if (!(currentContext instanceof CLoginActivity)) {
            return;
        }
        Activity activity = (Activity) currentContext;
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("fragment_dialog");
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        if (dialog instanceof CLoginFragment) {
            ((CLoginFragment) dialog).readNdefMess(message);
        } else if (shown instanceof WizardFragment) {
            ((WizardFragment) shown).readNdefMess(message);
        } else {
            for (int i = 0; i < message.size(); i++) {
                if (message.get(i) instanceof TextRecord && ((TextRecord) message.get(i)).hasText()) {
                    strNfcIP = ((TextRecord) message.get(i)).getText().toString();
                    ((CLoginActivity) currentContext).loadLoginFragment(null);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- QR code

    public boolean isGooglePlayServicesAvailable() {
        if (currentContext == null) {
            return false;
        }
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentContext) == ConnectionResult.SUCCESS;
    }

    public void openBarcodeCaptureActivity(int requestCode) {
        Intent intent = new Intent(currentContext, BarcodeCaptureActivity.class);
        ((Activity) currentContext).startActivityForResult(intent, requestCode);
    }

    public void invokeZxingScannerActivity(Context context) {
        context.startActivity(new Intent(context, DecoderActivity.class));
    }

    /**
     * The fallback reading of a QR payload, as DecoderActivity's: Base64, reversed, Base64,
     * reversed, Base64.
     */
    public String decryptBase64(String text) {
        String value = text;
        for (int i = 0; i < 2; i++) {
            value = new StringBuilder(new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8)).reverse().toString();
        }
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * A participant's nickname travels Base64-encoded in the third part of its XMPP resource.
     */
    public String decryptBase64ForUser(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static String convertStringToHex(String text) {
        return XMPPLoginConfig.convertStringToHex(text);
    }

    // ---------------------------------------------------------------- login

    /**
     * Resolves what the user typed (an address, a host name or a discovered room's name) to an
     * IP address; "" when it can't be resolved. Runs off the UI thread.
     */
    public String getIPAddress(String roomNameOrIp, Context context) {
        ipValue = "";
        if (roomNameOrIp == null || roomNameOrIp.trim().equals("")) {
            return ipValue;
        }
        String name = roomNameOrIp.trim();
        for (Map.Entry<String, String> entry : roomListPopulate.entrySet()) {
            if (entry.getValue().equals(name)) {
                ipValue = entry.getKey();
                return ipValue;
            }
        }
        try {
            ipValue = InetAddress.getByName(name).getHostAddress();
        } catch (Exception e) {
            ipValue = "";
        }
        return ipValue;
    }

    public void logConnection(Context context) {
        if (lc == null) {
            lc = new LoginConnection(context);
        }
    }

    /**
     * The XMPP login to the room (port 5222), with the room's address as the service name.
     */
    public boolean checkLoginSuccess(String ip, String nick) {
        appVariable.mstrLocationIp = ip;
        appVariable.mstrLocationIpForFeature = ip;
        login = new XMPPLoginConfig();
        boolean loggedInToRoom = login.isXMPPLogin(ip, ip, nick, this);
        if (loggedInToRoom) {
            jabberID = login.connection.getUser();
        }
        return loggedInToRoom;
    }

    /**
     * Every stanza of the session reaches processPacket.
     */
    public void registerPacketListener() {
        if (login != null && login.connection != null) {
            login.connection.removeAsyncStanzaListener(this);
            login.connection.addAsyncStanzaListener(this, null);
        }
    }

    public void preloadRosterEntries() {
        if (login != null && login.connection != null && login.connection.isConnected()) {
            login.getRosterEntries();
        }
    }

    /**
     * Loads the roster once after login, off the UI thread.
     */
    public class AsyncPreloadRoster extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            asyncReloadRosterState = AsyncReloadRosterState.Running;
        }

        @Override
        protected Void doInBackground(Void... params) {
            preloadRosterEntries();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            asyncReloadRosterState = AsyncReloadRosterState.Done;
        }
    }

    /**
     * Starts what the session screen needs besides XMPP: the control socket's heartbeat answers
     * and the file transfer service.
     */
    public void initSessionServices() {
        getXMPPTransferManager();
        mediaCheck = MediaCheck.Pending;
    }

    /**
     * The full address (with resource) of the gateway's admin contact; "" while it is not online.
     */
    public String getAdminJabberID() {
        String admin = appVariable.getAdminName(true);
        PojoGetParticipantListUser user = admin == null ? null : ListOfParticipants.get(admin);
        return user == null ? "" : user.getJabberID();
    }

    /**
     * Ends the session: the XMPP connection, the control socket and every running share.
     */
    public void logout(Context context) {
        setLoggedin(false);
        featureListCommandCalled = false;
        asyncReloadRosterState = AsyncReloadRosterState.Init;
        if (mbDisplayMe) {
            disconnectDisplayME();
        }
        xmppDisconnect();
        if (lc != null) {
            lc.closeConnection();
            lc = null;
        }
        ListOfParticipants.clear();
        featureList.clear();
        featureItems.clear();
        featureListForTop.clear();
        thirdPartyFeatureList.clear();
        moderatorInfo = new ModeratorInfo();
        LoginStatus = false;
        loginType = -1;
        chkJoinBtnClicked = false;
    }

    public void xmppDisconnect() {
        if (login != null && login.connection != null) {
            try {
                login.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        login = null;
    }

    /**
     * Back to the room list.
     */
    public void setLoginView(Context context) {
        Intent intent = new Intent(context, CLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity && !(context instanceof CLoginActivity)) {
            ((Activity) context).finish();
        }
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Puts the fragment into the session screen's container under the tag that screen switches on.
     * From any other screen the session screen is opened on that tag.
     */
    private void showInContainer(Context context, Fragment fragment, String tag) {
        if (!(context instanceof CParticipantListActivity2)) {
            Intent intent = new Intent(context, CParticipantListActivity2.class);
            intent.putExtra("notification_fragment", tag);
            context.startActivity(intent);
            return;
        }
        fragTag = tag;
        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Opens the session screen; inside it, shows the participants.
     */
    public void setParticipantView(Context context) {
        if (context instanceof CParticipantListActivity2 && webViewVMD) {
            // The poll dialog's OK: the session screen's start opens the poll (webViewVMD), and it
            // is already in front.
            webViewVMD = false;
            poll_Event_Status = POLL_EVENT.PollAck;
            showWebBrowserActivity(context, BrowserActivityType.Poll);
        } else if (context instanceof CParticipantListActivity2) {
            setParticipantFragmentView(context);
        } else {
            context.startActivity(new Intent(context, CParticipantListActivity2.class));
        }
    }

    public void setParticipantFragmentView(Context context) {
        showInContainer(context, new CParticipantFragment2(), "participant");
    }

    public void setFeatureFragmentView(Context context) {
        showInContainer(context, new CFeatureFragment(), "feature");
    }

    public void setChatView(Context context) {
        showInContainer(context, new CChatFragment(), "chat");
    }

    public void setMultimediaView(Context context) {
        showInContainer(context, new CMultiMediaFragment2(), "multimedia");
    }

    public void setDocumentView(Context context) {
        showInContainer(context, new CDocumentFragment(), "document");
    }

    public void setRecordingView(Context context) {
        showInContainer(context, new CRecordingFragment(), "recording");
    }

    public void setYouTubeFragmentView(Context context) {
        showInContainer(context, new CYouTubeFragmentView(), "youTube");
    }

    public void setViewMainActivity(Context context) {
        showInContainer(context, new RemoteCanvasActivity(), "cRemoteFragment");
    }

    public void setCollaborateView(Context context, CoachMarksMgr.ECoachActivity coachActivity) {
        showInContainer(context, new CCollaborateFragment(), "CCollaborateFragment");
        if (context instanceof Activity) {
            CoachMarksMgr.getCoachMarksMgr().new CoachMakerTask(((Activity) context).getFragmentManager(), null).execute(coachActivity);
        }
    }

    /** The document last opened by setPdfView; the "MUPdfView" screen shows it again. */
    private Bundle pdfLoadInfo;

    public void setMUPdfView(Context context) {
        MuPDFFragment fragment = new MuPDFFragment();
        fragment.setArguments(pdfLoadInfo);
        showInContainer(context, fragment, "MUPdfView");
    }

    public void setGalleryImageControlView(Context context) {
        showInContainer(context, new CGalleryImageFragment(), "galleryImgView");
    }

    /**
     * The transfers' dialog over the current screen, in place of the one shown before; the code
     * finds it by its tag to dismiss it, and it dismisses itself when it opens on an empty list.
     */
    public void showCFileTransferActivity(final Context context) {
        if (!(context instanceof CParticipantListActivity2)) {
            showInContainer(context, new CFileTransferFragment(), "fileTransfer");
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                android.app.FragmentManager manager = ((Activity) context).getFragmentManager();
                manager.executePendingTransactions();
                android.app.FragmentTransaction transaction = manager.beginTransaction();
                Fragment shown = manager.findFragmentByTag("fileTransfer");
                if (shown != null) {
                    transaction.remove(shown);
                }
                transaction.add(new CFileTransferFragment(), "fileTransfer").commitAllowingStateLoss();
            }
        });
    }

    public void showCloudActivity(Context context) {
        showInContainer(context, new CDropboxFragment(), "dropBox");
    }

    public void setDropBoxView(Context context) {
        showCloudActivity(context);
    }

    public void showGoogleDriveActivity(Context context) {
        showInContainer(context, new CGoogleDriveFragment(), "googleDrive");
    }

    public void setGoogleDriveView(Context context) {
        showGoogleDriveActivity(context);
    }

    public void showSkyDriveActivity(Context context) {
        showInContainer(context, new Office365_CSkyDriveFragment(), "skyDrive");
    }

    public void setSkyDriveView(Context context) {
        showSkyDriveActivity(context);
    }

    public void showCloudFileListActivity(Context context) {
        showInContainer(context, new CloudFileListFragment(), "cloudFileList");
    }

    public void showCloudRootFolderActivity(Context context) {
        showInContainer(context, new CCloudFolderFragment(), "cloudFolderFrag");
    }

    public void showPhotoAlbumActivity(Context context) {
        showInContainer(context, new CSelectedVideoFragment(), "photoAlbum");
    }

    public void showSelectedAlbumImageActivity(Context context, String albumPath) {
        albumRootFolderPath = albumPath;
        showSelectedAlbumImageActivityFromNotification(context);
    }

    public void showSelectedAlbumImageActivityFromNotification(Context context) {
        showInContainer(context, new CSelectedPhotoAlbumFragment(), "showAlbumActivity");
    }

    public void showThirdPartyShortcutActivity(Context context) {
        showInContainer(context, new CThirdPartyShortcutFragment(), "thirdParty");
    }

    public void showWebBrowserActivity(Context context, BrowserActivityType type) {
        browserActivityType = type;
        showWebBrowserActivityFromNotification(context);
    }

    public void showWebBrowserActivityFromNotification(Context context) {
        showInContainer(context, new CWebViewFragment(), "webView");
    }

    public void showGoogleDrive(Context context) {
        showInContainer(context, new Fragment_GoogleSignIn(), "googleSignIn");
    }

    public void setInviteDialog(Context context) {
        new CInviteFragment().show(((Activity) context).getFragmentManager(), "invite");
    }

    // ---------------------------------------------------------------- what the gateway handler (processPacket) records

    /** The display request that PRESENTREQUESTCOME announces: who asks, and what. */
    public String displayRequestJid = "";
    public String displayRequestName = "";
    public CNotificationDialog.DisplayRequestType displayRequestType;

    // ---------------------------------------------------------------- display me
    //
    // Presenting the screen: displayME asks the current screen (BaseActivity, the OnProjection
    // listener) for the capture consent; its result starts the encoder and the screen socket
    // (startEncoderBeforeSocketConnection), or, for gateways without the projection API, the
    // JPEG path (startDisplayProcess + setupMediaProjectionImageListener, frames through
    // sendMyScreen). Connecting the screen socket is the display request: the gateway answers on
    // it (ScreenClientsocket: 9|..., a|..., 7|Full Screen) and, where a moderator has to approve,
    // over XMPP (Present / PresentWaiting).

    /** JPEG quality of the frames of the JPEG path. */
    private static final int SCREEN_JPEG_QUALITY = 60;
    /** Seconds a mirroring sender's display request is counted down in CNotificationDialog. */
    private static final int DISPLAY_REQUEST_COUNTDOWN_SECONDS = 30;
    private static final String STATUS_WAITING = "Waiting...";
    private static final String SHARE_SCREEN_TEXT = "The room display is being shared with you. Stop your presentation and view it?";
    private static final String POLL_STARTED_TEXT = "A poll has started. Do you want to open it?";

    /** Keeps the frame writes of the JPEG path and the full screen command apart on the socket. */
    private final Object screenWriteLock = new Object();
    private Timer displayBusyTimer;
    private CountDownTimer requestCountDown;
    private CNotificationDialog notificationDialog;
    private String notificationDialogJid = "";
    private CommonDialogClass pollDialog;
    private CSoundNotificationDlg soundDialog;
    /** Set while this user holds the room's do-not-disturb (enabled it while presenting). */
    private boolean dndSetBySelf;

    /**
     * Starts presenting. A plain screen share (mbDisplayMe set by the caller) goes through the
     * capture consent; a third-party app or media share only needs the screen socket. A request
     * that is already connected (pressed again while waiting) stays as it is.
     */
    public void displayME() {
        if (mcScreenSend != null && mcScreenSend.bConnected) {
            return;
        }
        if (mbDisplayMe && strTpaName.equals("") && CollabUtility.isProjectionAPIAvailable() && onProjection != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onProjection.onStartProjection();
                }
            });
        } else {
            resumeDisplay();
            startDisplayProcess(false);
        }
    }

    public void disconnectDisplayME() {
        disconnectDisplayME(null);
    }

    /**
     * Stops presenting: the encoder or the capture, the screen socket (closed off the calling
     * thread), the presence, the foreground service and a do-not-disturb this user holds.
     * blockUI, when given, starts the screen's busy period at once.
     */
    public void disconnectDisplayME(INotifyBlockUI blockUI) {
        final ScreenClientsocket screenSocket = mcScreenSend;
        boolean wasActive = mbDisplayMe || chkDisplayWaitingStatus || (screenSocket != null && screenSocket.bConnected);
        mbDisplayMe = false;
        chkDisplayWaitingStatus = false;
        fullScreenDisplay = false;
        showDND = false;

        ProjectionController projection = getProjectionController();
        if (projection.getmEncoderAsyncTask() != null) {
            projection.stopEncoder();
        } else if (projection.getMediaProjection() != null) {
            if (projection.getVirtualDisplay() != null) {
                projection.getVirtualDisplay().release();
                projection.setVirtualDisplay(null);
            }
            if (projection.getImageReader() != null) {
                projection.getImageReader().setOnImageAvailableListener(null, null);
                projection.getImageReader().close();
                projection.setImageReader(null);
            }
            projection.stopMediaProjection();
        }
        projection.setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStopped);

        if (screenSocket != null) {
            screenSocket.bConnected = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    screenSocket.CloseConnection();
                }
            }).start();
        }
        if (wasActive) {
            setPresenceNotPresenting();
        }
        if (currentContext != null) {
            // The capture has ended: so does the foreground service that held it, and its notification.
            currentContext.stopService(new Intent(currentContext, ForgroundService.class));
        }
        if (dndSetBySelf && isDNDEnabled) {
            disableDND();
        }
        dndSetBySelf = false;
        if (blockUI != null) {
            blockUI.startBlockingTimer();
        }
    }

    /** Frames are written only while this is true. */
    public boolean isStopWriteData() {
        return !DataPause;
    }

    /** Pauses this user's presentation, when one runs (the room display view calls it either way). */
    public void pauseDisplay() {
        if (mbDisplayMe) {
            DataPause = true;
        }
    }

    public void resumeDisplay() {
        DataPause = false;
    }

    /**
     * The header's pause button: pauses or resumes this user's frames and shows the state on the
     * button (as CParticipantListActivity2.stopWriteData does).
     */
    public void pauseDisplayUI(ImageButton pauseScreen) {
        if (!mbDisplayMe || chkDisplayWaitingStatus) {
            return;
        }
        if (stopWriteDataPause) {
            stopWriteDataPause = false;
            resumeDisplay();
            pauseScreen.setImageResource(R.drawable.resumedisp);
        } else {
            stopWriteDataPause = true;
            pauseDisplay();
            pauseScreen.setImageResource(R.drawable.ic_new_resumedisp);
        }
    }

    /**
     * Connects the screen socket off the calling thread (the JPEG path, and shares without a
     * capture). A connection that fails ends the display.
     */
    public void startDisplayProcess(final boolean encoderRequested) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectScreenSocket(encoderRequested);
            }
        }).start();
    }

    /**
     * The H.264 path, after the capture consent (runs off the UI thread): the encoder is started,
     * then the screen socket is connected, and its output thread sends the encoded chunks.
     */
    public void startEncoderBeforeSocketConnection(boolean encoderRequested) {
        mcScreenSend = ScreenClientsocket.getInstance(this);
        mcScreenSend.startEncoder(encoderRequested);
        mcScreenSend.Connect(appVariable.mstrLocationIpForParticipant, encoderRequested);
        if (mcScreenSend.bConnected) {
            getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStarted);
        } else {
            disconnectDisplayME();
            notifyObserver("PresentStop");
        }
    }

    private void connectScreenSocket(boolean encoderRequested) {
        ScreenClientsocket screenSocket = ScreenClientsocket.getInstance(this);
        mcScreenSend = screenSocket;
        screenSocket.Connect(appVariable.mstrLocationIpForParticipant, encoderRequested);
        if (!screenSocket.bConnected) {
            disconnectDisplayME();
            notifyObserver("PresentStop");
        }
    }

    /**
     * The JPEG path's capture: an ImageReader at the display size behind a virtual display of
     * the granted projection; its frames reach sendMyScreen.
     */
    public void setupMediaProjectionImageListener(int resultCode, Intent data) {
        ProjectionController projection = getProjectionController();
        Activity activity = (Activity) projection.getContext();
        projection.setMediaProjection(projection.getMediaProjectionManager().getMediaProjection(resultCode, data));
        if (projection.getMediaProjection() != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;
            int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            projection.setScreenWidth(size.x);
            projection.setScreenHeight(size.y);
            projection.setImageReader(ImageReader.newInstance(projection.getScreenWidth(), projection.getScreenHeight(), PixelFormat.RGBA_8888, 2));
            ProjectionController.ImageAvailableListener imageAvailableListener = projection.new ImageAvailableListener();
            projection.setImageAvailableListener(imageAvailableListener);
            projection.getImageReader().setOnImageAvailableListener(imageAvailableListener, projection.projectionHandler);
            VirtualDisplay virtualDisplay = projection.getMediaProjection().createVirtualDisplay("ScreenCapture", projection.getScreenWidth(), projection.getScreenHeight(), density, flags, projection.getImageReader().getSurface(), null, projection.projectionHandler);
            projection.setVirtualDisplay(virtualDisplay);
            if (projection.getProjectionStatus() != ProjectionController.EProjectionStatus.ProjectionStarted) {
                projection.setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStarted);
            }
        }
    }

    /**
     * One frame of the JPEG path: "IMGS-<length>" and the JPEG bytes. The bitmap is used up
     * before this returns (the caller recycles it).
     */
    public void sendMyScreen(Bitmap bitmap) {
        ScreenClientsocket screenSocket = mcScreenSend;
        if (bitmap == null || bitmap.isRecycled() || screenSocket == null || !screenSocket.socketConnected()) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, SCREEN_JPEG_QUALITY, jpeg);
        byte[] data = jpeg.toByteArray();
        synchronized (screenWriteLock) {
            screenSocket.writeImgLengthToServer(data.length);
            screenSocket.writeImgToServer(data);
        }
    }

    /**
     * Blocks the display button for delay ms (a second tap while the display starts or stops is
     * ignored).
     */
    public void startDisplayBusyTimer(long delay) {
        cancelDisplayBusyTimer();
        setIsDisplayBusy(true);
        final Timer timer = new Timer();
        displayBusyTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setIsDisplayBusy(false);
                timer.cancel();
                setUIChanged(true);
            }
        }, delay);
    }

    public void cancelDisplayBusyTimer() {
        if (displayBusyTimer != null) {
            displayBusyTimer.cancel();
            displayBusyTimer = null;
        }
    }

    /**
     * The picture or PDF page shown, drawn at galleryDisplaySize: what the share sends while the
     * gallery or the PDF viewer is open.
     */
    public void createViewBitmapForGallery(FitImage fitImage) {
        if (fitImage.getWidth() <= 0 || fitImage.getHeight() <= 0) {
            return;
        }
        int width = fitImage.getWidth();
        int height = fitImage.getHeight();
        if (galleryDisplaySize != null && galleryDisplaySize.getWidth() > 0 && galleryDisplaySize.getHeight() > 0) {
            width = galleryDisplaySize.getWidth();
            height = galleryDisplaySize.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / fitImage.getWidth(), (float) height / fitImage.getHeight());
        fitImage.draw(canvas);
        galleryBitmap = bitmap;
    }

    /**
     * The encoder test setting: H.264 (port 9994) or JPEG (port 9987) for the next share.
     */
    public void setEncoderConfiguration(Context context) {
        String[] encoders = {"H.264", "JPEG"};
        new AlertDialog.Builder(context)
                .setTitle(CollabUtility.getResourceString(context, R.string.MODULE_NAME_SETTING_SHORTCUT))
                .setSingleChoiceItems(encoders, encoderSetting ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        encoderSetting = which == 1;
                        dialog.dismiss();
                        notifyObserver("ENCODERSETTING");
                    }
                })
                .show();
    }

    /**
     * The screen socket's answer: "FULL" (the display is shared, so full screen can be asked for)
     * or "NOTFULL"; the screens hear it as it is.
     */
    public void setValue(String value) {
        fullScreenDisplay = value.equals("FULL");
        notifyObserver(value);
    }

    /** Full screen on gateways before version 26: the "IMGC-0004" command. */
    public void fullScreenMessage() {
        final ScreenClientsocket screenSocket = mcScreenSend;
        if (screenSocket == null || !screenSocket.socketConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (screenWriteLock) {
                    screenSocket.writeImgCommandToServer("");
                }
            }
        }).start();
    }

    /**
     * Full screen from version 26: the <cmd>4</cmd> header. The socket's output thread writes
     * the frames, so they are held back while the command goes out.
     */
    public void sendFullScreenMessage() {
        final ScreenClientsocket screenSocket = mcScreenSend;
        if (screenSocket == null || !screenSocket.socketConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean writing = isStopWriteData();
                pauseDisplay();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                screenSocket.writeH264FullScreenCmd();
                if (writing) {
                    resumeDisplay();
                }
            }
        }).start();
    }

    /**
     * The pending screen share offer: accepting stops this user's presentation and opens the
     * room display (CommonDialogClass "SCREENSHAREDIALOG").
     */
    public void shareScreenMessage() {
        openDialogForCommonFunction(SHARE_SCREEN_TEXT, "SCREENSHAREDIALOG");
    }

    // ---------------------------------------------------------------- header: display button

    /** Remembers a status label's own text and colour before a state replaces them. */
    private void rememberLabel(TextView status) {
        if (status.getTag() == null) {
            status.setTag(new Object[]{status.getText(), status.getTextColors()});
        }
    }

    public void setDisplayMeOn(ImageButton displayME, TextView status, Context context) {
        rememberLabel(status);
        displayME.setImageResource(R.drawable.ic_display_presenting);
        status.setText(R.string.CParticipant_display_on_status);
        status.setTextColor(ContextCompat.getColor(context, R.color.newGreen));
    }

    public void setPresentWaiting(ImageButton displayME, TextView status, Context context) {
        rememberLabel(status);
        displayME.setImageResource(R.drawable.presentoff);
        status.setText(STATUS_WAITING);
        status.setTextColor(Color.parseColor("#FA6D1E"));
    }

    /** The display has ended: the state is cleared and the button shows it. */
    public void setStopDisplay(ImageButton displayME, TextView status, Context context) {
        mbDisplayMe = false;
        chkDisplayWaitingStatus = false;
        setStopDisplayUI(displayME, status, context);
    }

    public void setStopDisplayUI(ImageButton displayME, TextView status, Context context) {
        rememberLabel(status);
        displayME.setImageResource(R.drawable.presentoff);
        Object[] label = (Object[]) status.getTag();
        status.setText((CharSequence) label[0]);
        status.setTextColor((android.content.res.ColorStateList) label[1]);
    }

    /**
     * Someone else has turned do-not-disturb on: this user's presentation or request ends.
     */
    public void stopDisplayNonDNDModerator(ImageButton displayME, TextView status, ImageButton fullScreen, ImageButton pauseScreen) {
        if (!blockedForDND() || !(mbDisplayMe || chkDisplayWaitingStatus)) {
            return;
        }
        disconnectDisplayME();
        stopWriteDataPause = false;
        setStopDisplayUI(displayME, status, currentContext);
        fullScreen.setEnabled(false);
        fullScreen.setImageResource(R.drawable.ic_full_screen_new);
        pauseScreen.setEnabled(false);
        pauseScreen.setImageResource(R.drawable.pausedisp);
    }

    // ---------------------------------------------------------------- do not disturb

    /**
     * The holder of do-not-disturb while it is on; otherwise whoever may turn it on (the
     * moderator, and the user types that present without approval).
     */
    public boolean isDNDModerator() {
        if (isDNDEnabled) {
            return dndSetBySelf;
        }
        return moderatorInfo.getIsModerator()
                || appVariable.userType == AppVariables.UserType.NONPRESENTATION
                || appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN;
    }

    /** The feature screens are closed to everyone but the holder while do-not-disturb is on. */
    public boolean blockedForDND() {
        return isDNDFeatureEnabled && isDNDEnabled && !isDNDModerator();
    }

    /** The participant list's chat and file actions, under the same rule. */
    public boolean blockedForDNDForPlist() {
        return isDNDEnabled && !isDNDModerator();
    }

    /** A moderator other than this user is in the room (display requests go through them). */
    public boolean isModeratorAvailable() {
        return !moderatorInfo.getCurrentModerator().equals("") && !moderatorInfo.getIsModerator();
    }

    public void enableDnd() {
        dndSetBySelf = true;
        isDNDEnabled = true;
        showDND = true;
        sendRequest("DND", "1", "", appVariable.user_Nick_Name);
        notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
    }

    public void disableDND() {
        dndSetBySelf = false;
        isDNDEnabled = false;
        sendRequest("DND", "0", "", appVariable.user_Nick_Name);
        notifyObserver(DND_EVENT.DNDModeratorUpdate.getName());
    }

    /** The toggle is offered to whoever may hold do-not-disturb, while it is on or offered. */
    private boolean dndButtonVisible() {
        return isDNDFeatureEnabled && isDNDModerator() && (isDNDEnabled || showDND);
    }

    /**
     * The do-not-disturb toggle (in switcherRight): shown as dndButtonVisible says, usable by its
     * holder, or while presenting; selected while on.
     */
    public void updateDNDButton(LinearLayout switcherRight, ImageButton toggleDnd) {
        switcherRight.setVisibility(dndButtonVisible() ? View.VISIBLE : View.GONE);
        boolean usable = isDNDEnabled ? dndSetBySelf : mbDisplayMe;
        toggleDnd.setEnabled(usable);
        toggleDnd.setClickable(usable);
        toggleDnd.setImageResource(R.drawable.ic_do_not_disturb);
        toggleDnd.setSelected(isDNDEnabled);
    }

    /** The header of the user who holds (or may hold) do-not-disturb: everything open. */
    public void updateDNDModertorStatus(TextView tvDNDModerator, TextView tvDisplayStatus, TextView tvGatewayText,
                                        LinearLayout switcherCenter, LinearLayout switcherRight, LinearLayout switcherLeft) {
        tvDNDModerator.setVisibility(View.GONE);
        tvDisplayStatus.setEnabled(true);
        tvGatewayText.setVisibility(View.VISIBLE);
        switcherLeft.setVisibility(View.VISIBLE);
        switcherCenter.setVisibility(View.VISIBLE);
        switcherRight.setVisibility(dndButtonVisible() ? View.VISIBLE : View.GONE);
        // The display button (in switcherCenter) that someone else's do-not-disturb closed.
        View displayME = switcherCenter.findViewById(R.id.displaypic);
        if (displayME != null) {
            displayME.setEnabled(true);
            displayME.setClickable(true);
            displayME.setAlpha(1.0f);
        }
    }

    /**
     * Everyone else's header: no toggle; while do-not-disturb is on, the holder's notice and a
     * closed display button (the room display can still be viewed).
     */
    public void updateNonDNDModertorStatus(TextView tvDNDModerator, TextView tvDisplayStatus, TextView tvGatewayText,
                                           LinearLayout switcherLeft, LinearLayout switcherCenter, LinearLayout switcherRight,
                                           ImageButton displayME) {
        switcherRight.setVisibility(View.GONE);
        switcherLeft.setVisibility(View.VISIBLE);
        switcherCenter.setVisibility(View.VISIBLE);
        tvGatewayText.setVisibility(View.VISIBLE);
        if (isDNDEnabled) {
            tvDNDModerator.setText(strDndText);
            tvDNDModerator.setVisibility(View.VISIBLE);
            tvDisplayStatus.setEnabled(false);
            displayME.setEnabled(false);
            displayME.setClickable(false);
            displayME.setAlpha(0.40f);
        } else {
            tvDNDModerator.setVisibility(View.GONE);
            tvDisplayStatus.setEnabled(true);
            displayME.setEnabled(true);
            displayME.setClickable(true);
            displayME.setAlpha(1.0f);
        }
    }

    /** The header's left part shows the exam button instead of the features while an exam runs. */
    private void setHeaderLeftMode(LinearLayout llSwitchHeaderLeft, boolean exam) {
        View root = llSwitchHeaderLeft.getRootView();
        View feature = root.findViewById(R.id.ll_header_feature);
        View examButton = root.findViewById(R.id.hdreexam);
        if (feature != null) {
            feature.setVisibility(exam ? View.GONE : View.VISIBLE);
        }
        if (examButton != null) {
            examButton.setVisibility(exam ? View.VISIBLE : View.GONE);
        }
        llSwitchHeaderLeft.setVisibility(View.VISIBLE);
    }

    public void switchToExamMode(LinearLayout llSwitchHeaderLeft) {
        setHeaderLeftMode(llSwitchHeaderLeft, eeExam_EVENT_status == EExam_EVENT.ExamStarted);
    }

    public void switchToFeatureMode(LinearLayout llSwitchHeaderLeft) {
        setHeaderLeftMode(llSwitchHeaderLeft, eeExam_EVENT_status == EExam_EVENT.ExamStarted);
    }

    // ---------------------------------------------------------------- display requests

    /**
     * Shows the display request the gateway announced (PRESENTREQUESTCOME); several screens
     * answer the same notice, so one dialog per request.
     */
    public void updateProcessRequest(Context context) {
        if (displayRequestJid == null || displayRequestJid.equals("") || !(context instanceof Activity)
                || ((Activity) context).isFinishing()) {
            return;
        }
        if (notificationDialog != null && notificationDialog.isShowing()) {
            if (notificationDialogJid.equals(displayRequestJid)) {
                return;
            }
            notificationDialog.dismiss();
        }
        CNotificationDialog.DisplayRequestType type = displayRequestType == null
                ? CNotificationDialog.DisplayRequestType.GDARequestShare : displayRequestType;
        notificationDialog = new CNotificationDialog(context, displayRequestJid, displayRequestName, type);
        notificationDialogJid = displayRequestJid;
        strJabberIDForDismissDialog = displayRequestJid;
        notificationDialog.setOnDismissListener(notificationDialog);
        notificationDialog.show();
    }

    /** Counts a request down once a second; the listener shows the seconds and hears the end. */
    public void initCountDown(final IUpdateUI listener) {
        cancelCountDown();
        requestCountDown = new CountDownTimer(DISPLAY_REQUEST_COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.updateTextOnTick((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                requestCountDown = null;
                listener.onEnd();
                // The request has timed out: its dialog closes unanswered.
                if (notificationDialog != null && notificationDialog.isShowing()) {
                    notificationDialog.dismiss();
                }
            }
        }.start();
    }

    public void cancelCountDown() {
        if (requestCountDown != null) {
            requestCountDown.cancel();
            requestCountDown = null;
        }
    }

    // ---------------------------------------------------------------- presence

    /** The presence status is "<state>|<4 moderator rights, 9 none>|<display count>". */
    private String presenceField(int index) {
        if (login == null || login.presence == null || login.presence.getStatus() == null) {
            return null;
        }
        String[] parts = login.presence.getStatus().split("\\|");
        return parts.length > index ? parts[index] : null;
    }

    private String presenceType() {
        String type = presenceField(1);
        if (type != null) {
            return type;
        }
        return appVariable.userType == AppVariables.UserType.PRESENTATION_USER ? "9" : "4";
    }

    private void sendPresenceStatus(String state, String type, String count) {
        if (login == null || login.connection == null || !login.connection.isConnected()) {
            return;
        }
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        presence.setStatus(state + "|" + type + "|" + count);
        try {
            login.connection.sendStanza(presence);
            login.presence = presence;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    public void setPresencePresenting(int count) {
        sendPresenceStatus("Presenting", presenceType(), String.valueOf(count));
    }

    public void setPresenceNotPresenting() {
        sendPresenceStatus(Presence_Status_Not_Presenting, presenceType(), "0");
    }

    /** Takes (4) or gives up (9) the moderator's rights; the display state stays as it is. */
    public void updateXMPPTypePresence(int userType) {
        String state = presenceField(0);
        String count = presenceField(2);
        sendPresenceStatus(state == null ? Presence_Status_Not_Presenting : state, String.valueOf(userType),
                count == null ? "0" : count);
    }

    // ---------------------------------------------------------------- moderator PIN

    /** The PIN prompt; its OK is ModeratorClickListener (PIN on the control channel). */
    public void showModeratorPassField(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(activity).inflate(R.layout.moderator_popup, null);
                EditText pinInput = (EditText) view.findViewById(R.id.etModeratorPin);
                TextView errorText = (TextView) view.findViewById(R.id.txtModeratorError);
                Button okButton = (Button) view.findViewById(R.id.btnModeratorOk);
                Button cancelButton = (Button) view.findViewById(R.id.btnModeratorCancel);
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
                final PopupWindow popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                okButton.setOnClickListener(new ModeratorClickListener(MainClass.this, pinInput, errorText, popup));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    /** "basicpassword|<pin>" on the control channel; a failed send counts as a wrong PIN. */
    public void sendCommandForModerator(String pin) {
        try {
            if (lc == null) {
                throw new IOException("No control connection");
            }
            lc.getModeratorCommand(pin);
        } catch (IOException e) {
            e.printStackTrace();
            moderatorValidationFail = true;
            moderatorPinAnswered = true;
        }
    }

    // ---------------------------------------------------------------- dialogs

    /** Offers a running poll that has not been answered yet (CommonDialogClass "POLL"). */
    public void showNewPollStartedNotification() {
        if (poll_Event_Status != POLL_EVENT.PollStarted || !(currentContext instanceof Activity)
                || currentFragment instanceof CWebViewFragment) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if ((pollDialog != null && pollDialog.isShowing()) || ((Activity) currentContext).isFinishing()) {
                    return;
                }
                pollDialog = new CommonDialogClass(currentContext, POLL_STARTED_TEXT, "POLL");
                pollDialog.show();
            }
        });
    }

    public void dismissNewPollNotification() {
        if (pollDialog != null && pollDialog.isShowing()) {
            pollDialog.dismiss();
        }
        pollDialog = null;
    }

    /** The volume dialog, once per tap on the sound button. */
    public void showSoundNotificationDialog() {
        if (!(currentContext instanceof Activity)) {
            return;
        }
        volDialogClicked = false;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (soundDialog != null && soundDialog.isShowing()) {
                    return;
                }
                soundDialog = new CSoundNotificationDlg(currentContext);
                soundDialog.show();
            }
        });
    }

    public void showWhiteBoardDialg() {
        if (!(currentContext instanceof Activity)) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new CWhiteBoardDialog(currentContext).show();
            }
        });
    }

    public void cancelNotification(Context context, int notificationId) {
        if (context == null) {
            return;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** The logout confirmation (CommonDialogClass "LOGOUT"); pageId is not used. */
    public void setLogOutView(Context context, String text, String pageId) {
        openDialogForCommonFunction(text, "LOGOUT");
    }

    /** The annotation channel of the room display view (port 9998), made once. */
    public void vmdSocketConnection(Context context) {
        if (vmdConnection == null) {
            vmdConnection = new VMDConnection(context);
        }
    }

    // ---------------------------------------------------------------- media, documents, photos, local files, upload

    /** The folder under the app's files directory that holds received, downloaded and uploaded files. */
    private static final String STORE_FOLDER = "ReceivedFiles";

    /** The phone's HTTPS file server (HttpMultimediaServer) listens on this port. */
    private static final int HTTP_MULTIMEDIA_PORT = 12345;

    private AsyncAllMediaFileLoading allMediaFileLoading;
    private final HashSet<String> scannedStorages = new HashSet<>();
    private PopupWindow uploadPopupWindow;
    private MediaSocketForStreaming mediaSocketForStreaming;
    private FileLoader fileLoader;

    /**
     * The app's own folder for files it receives (file transfer, cloud downloads, browser uploads,
     * recordings); created when missing. The HTTPS server serves only this folder.
     */
    public File createInternalPathForStoreFile() {
        File folder = new File(currentContext.getFilesDir(), STORE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Rescans the store folder into the image, document and video lists (AsyncMediaListLoading);
     * its end (ListLoadEnd) makes the media screens call getExternalStorages, which scans the
     * removable storages once per load.
     */
    public void loadMediaFiles() {
        loadMediaFiles(createInternalPathForStoreFile());
    }

    /**
     * The same for a folder the caller names (the HTTPS server after an upload, from its own
     * thread): the task is started on the UI thread.
     */
    public void loadMediaFiles(final File folder) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                scannedStorages.clear();
                new AsyncMediaListLoading().execute(folder);
            }
        });
    }

    /**
     * Roots of the external storages (the primary one only when asked). Each removable storage not
     * yet scanned since the last loadMediaFiles has its videos added by
     * AsyncMediaListLoadingFromSdCard.
     */
    public ArrayList<File> getExternalStorages(boolean includePrimary) {
        ArrayList<File> storages = new ArrayList<>();
        File[] appFolders = currentContext.getExternalFilesDirs(null);
        for (int i = 0; i < appFolders.length; i++) {
            if (appFolders[i] == null || (i == 0 && !includePrimary)) {
                continue;
            }
            // <storage root>/Android/data/<package>/files
            String path = appFolders[i].getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            File root = end > 0 ? new File(path.substring(0, end)) : appFolders[i];
            storages.add(root);
            if (!scannedStorages.contains(root.getAbsolutePath())
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root))) {
                scannedStorages.add(root.getAbsolutePath());
                new AsyncMediaListLoadingFromSdCard().execute(root);
            }
        }
        return storages;
    }

    /**
     * Album grid: the images and videos under the album folder (AsyncAlbumListLoading); above API
     * 29 it goes on with the external storage (loadMediaFilesForPhotoAlbumFromExt).
     */
    public void loadMediaFilesForPhotoAlbum(String albumPath) {
        albumRootFolderPath = albumPath;
        new AsyncAlbumListLoading().execute();
    }

    /**
     * The external storage's images and videos for the album grid (AsyncAlbumListLoadingForExt
     * walks the external storage directory, which is the path its caller passes).
     */
    public void loadMediaFilesForPhotoAlbumFromExt(String path) {
        new AsyncAlbumListLoadingForExt().execute();
    }

    /**
     * The same for AsyncAlbumPhotoListLoading's second step (AsyncAlbumPhotoExt).
     */
    public void loadMediaFilesForPhotoExt(String path) {
        new AsyncAlbumPhotoExt().execute();
    }

    /**
     * All-files grid: walks the external storage (AsyncAllMediaFileLoading) into listOfAllFiles.
     */
    public void loadAllFilesFromGallery(Context context) {
        allMediaFileLoading = new AsyncAllMediaFileLoading(context);
        allMediaFileLoading.execute(Environment.getExternalStorageDirectory());
    }

    /**
     * Empties the photo album's folder lists before they are rebuilt.
     */
    public void clearAllPhotoAlbumArrayList() {
        folderNameList.clear();
        folderContainingImageList.clear();
    }

    /**
     * Adds a file that arrived outside a scan to the list of its type (image, PDF or video).
     */
    public void addPathToMediaFiles(File file) {
        String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        if (CollabUtility.supportedImageFileTypes.contains(extension)) {
            mediaImageList.add(new MediaImageInformation(file.getName(), file.getAbsolutePath()));
        } else if (CollabUtility.supportedPdfFile.contains(extension)) {
            mediaDocumentList.add(new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false, false));
        } else if (CollabUtility.supportedVideoFileTypes.contains(extension)) {
            mediaVideoList.add(new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false, false));
        }
    }

    public boolean mediaListContainsFile(File file) {
        String path = file.getAbsolutePath();
        return mediaImageList.contains(new MediaImageInformation(file.getName(), path))
                || mediaDocumentList.contains(new MediaDocumentInformation(file.getName(), path, false, false))
                || mediaVideoList.contains(new MediaDocumentInformation(file.getName(), path, false, false));
    }

    public int getMediaDocFileListPosition(File file) {
        return mediaDocumentList.indexOf(new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false, false));
    }

    public int getMediaImageFileListPosition(File file) {
        return mediaImageList.indexOf(new MediaImageInformation(file.getName(), file.getAbsolutePath()));
    }

    // ---------------------------------------------------------------- new-file highlights

    /**
     * Marks a newly arrived file for the lists' highlight (PDFs in the document list, the rest in
     * the media list), keeps it in the database, and tells the media screen with
     * FILENAMETOHIGHLIGHT<file name>.
     */
    public void addPathForHighlight(String path) {
        Mydb db = new Mydb(currentContext);
        String extension = FilenameUtils.getExtension(path).toLowerCase();
        if (CollabUtility.supportedPdfFile.contains(extension)) {
            if (!docListToHighlight.contains(path)) {
                db.addDocHighlightData(path);
                docListToHighlight.add(path);
            }
        } else {
            if (!mediaListToHighlight.contains(path)) {
                db.addMediaHighlightData(path);
                mediaListToHighlight.add(path);
            }
        }
        notifyObserver("FILENAMETOHIGHLIGHT" + new File(path).getName());
    }

    /**
     * Reloads the highlighted documents from the database.
     */
    public void resetDocListHighlight() {
        docListToHighlight = new Mydb(currentContext).getDocHighlightData();
    }

    /**
     * Reloads the highlighted media files from the database.
     */
    public void resetMediaListHighlight() {
        mediaListToHighlight = new Mydb(currentContext).getMediaHighlightData();
    }

    /**
     * Highlights the named file again in the list that holds it: 2 when it is in the media (video)
     * list, 1 in the document list, 0 when no list holds it.
     */
    public int resetHighlightedItem(String fileName) {
        for (MediaDocumentInformation info : mediaVideoList) {
            if (fileName.equals(info.getDocName()) || fileName.equals(info.getDocPath())) {
                if (!mediaListToHighlight.contains(info.getDocPath())) {
                    mediaListToHighlight.add(info.getDocPath());
                }
                return 2;
            }
        }
        for (MediaDocumentInformation info : mediaDocumentList) {
            if (fileName.equals(info.getDocName()) || fileName.equals(info.getDocPath())) {
                if (!docListToHighlight.contains(info.getDocPath())) {
                    docListToHighlight.add(info.getDocPath());
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * The user has looked at the media list: its new-file highlights end.
     */
    public void clearNewMediaHighlights() {
        new Mydb(currentContext).clearMediaHighlightData();
        mediaListToHighlight.clear();
    }

    /**
     * The user has opened a document: the document list's new-file highlights end.
     */
    public void clearNewPDFHighlights() {
        new Mydb(currentContext).clearDocHighlightData();
        docListToHighlight.clear();
    }

    // ---------------------------------------------------------------- playing on the gateway

    /**
     * Plays the selection on the gateway, as the transport bar's play does: resumes a paused
     * file; otherwise pauses this phone's display (resumes it on screen "2"), sends the play
     * command for the selected streams, camera videos or media files, and marks the media as
     * playing. From the web browser the YouTube page shown is queued as the stream to play.
     */
    public void playMediaFromMultimedia() {
        if (mediaController.multIsPlaying) {
            if (mediaController.multIsPaused) {
                mediaController.pausePlayVideoCommand();
                mediaController.multIsPaused = false;
                notifyObserver("MEDIAPAUSED");
            }
            return;
        }
        if (currentFragment instanceof CWebViewFragment && urlToLoad.contains("youtube")) {
            MediaDocumentInformation stream = new MediaDocumentInformation(urlToLoad, urlToLoad, false, false);
            setMediaFileType(MediaFileType.STREAMMEDIA);
            if (!mediaStreamList.contains(stream)) {
                mediaStreamList.add(stream);
            }
            mediaController.multSelectionListForStreaming.clear();
            mediaController.multSelectionListForStreaming.add(mediaStreamList.indexOf(stream));
            streamMediaSelected = true;
        }
        if (ScreenNumberNew.equalsIgnoreCase("2")) {
            resumeDisplay();
            setUIChanged(true);
        } else {
            pauseDisplay();
        }
        if (streamMediaSelected && (currentFragment instanceof CMultiMediaFragment2 || currentFragment instanceof CWebViewFragment)) {
            mediaController.streamMediaCommandForPlay();
        } else if (currentFragment instanceof CSelectedVideoFragment) {
            mediaController.playCameraRecordingVideoCommand();
        } else {
            mediaController.playVideoCommand();
        }
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
            sendMessage(15);
        }
        mediaController.multIsPlaying = true;
        mediaController.multIsPaused = false;
        notifyObserver("MediaProgressDisable");
    }

    /**
     * Stops the media playing on the gateway, as the transport bar's stop does.
     */
    public void stopMedia() {
        chkFragmentForMedia = false;
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
            sendMessage(16);
        }
        mediaController.stopMultimedia();
    }

    /**
     * Closes the gateway's pull socket for a media file (port 9955), when one is open.
     */
    public void stopMediaSocketForMultimedia() {
        if (mediaSocketForStreaming != null) {
            mediaSocketForStreaming.close();
            mediaSocketForStreaming = null;
        }
    }

    // ---------------------------------------------------------------- upload from a browser

    /**
     * Turns the browser upload on or off as uploadEnabled says. On: the HTTPS server is started
     * if it is not running, and the screens disable their upload button (FileUploadDisable). Off:
     * the server keeps serving played files but refuses uploads, and the button comes back
     * (FileUploadEnable).
     */
    public void startStopFtpServer(Context context) {
        if (uploadEnabled) {
            try {
                if (mediaController.httpServer == null) {
                    mediaController.httpServer = new HttpMultimediaServer();
                }
                if (!mediaController.httpServer.isAlive()) {
                    mediaController.httpServer.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            notifyObserver("FileUploadDisable");
        } else {
            notifyObserver("FileUploadEnable");
        }
    }

    /**
     * Shows the address to open in a browser to upload files to the phone. Closing the pop-up
     * (a touch outside it, back, or dismissUploadPopUpWindow) ends the upload.
     */
    public void showUploadPopUpWindow(final Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.upload_popup, null);
        TextView address = (TextView) content.findViewById(R.id.txtUploadUrl);
        address.setText("https://" + appVariable.getLocalIP(context) + ":" + HTTP_MULTIMEDIA_PORT + "/");
        uploadPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        uploadPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadPopupWindow.setOutsideTouchable(true);
        uploadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                uploadPopupWindow = null;
                uploadEnabled = false;
                startStopFtpServer(context);
            }
        });
        uploadPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismissUploadPopUpWindow() {
        if (uploadPopupWindow != null && uploadPopupWindow.isShowing()) {
            uploadPopupWindow.dismiss();
        }
        uploadPopupWindow = null;
    }

    /**
     * Leaving the local files: ends the browser upload and stops the file walk still running.
     */
    public void cancelFileHttpFtpProcess(Context context) {
        uploadEnabled = false;
        dismissUploadPopUpWindow();
        if (allMediaFileLoading != null && allMediaFileLoading.isBusy) {
            allMediaFileLoading.cancel(true);
            hideShowDial();
        }
        allMediaFileLoading = null;
    }

    /**
     * Keeps the loader that the all-files grid's adapter names (FileLoader has no members).
     */
    public void setFileLoader() {
        if (fileLoader == null) {
            fileLoader = new FileLoader();
        }
    }

    // ---------------------------------------------------------------- dialogs, views, sharing

    /**
     * A notice of the media screens' edit mode (nothing selected, URL already listed, URL missing).
     */
    public void openDialogForDeleteInMultiMedia(String text) {
        showToastDialog(currentContext, text);
    }

    /**
     * Opens the stream tab's name and URL fields for a new stream; Done stores it.
     */
    public void showAddMediaStreamListUI(Context context) {
        Activity activity = (Activity) context;
        oldYouTubeId = "";
        EditText urlName = (EditText) activity.findViewById(R.id.streamMediaUrlName);
        EditText urlPath = (EditText) activity.findViewById(R.id.streamMediaUrlPath);
        urlPath.setFocusable(true);
        urlPath.setFocusableInTouchMode(true);
        urlPath.setClickable(true);
        urlName.setVisibility(View.VISIBLE);
        urlPath.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rlHolder).setVisibility(View.GONE);
        activity.findViewById(R.id.llFooterForStream).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        urlName.requestFocus();
    }

    /**
     * Opens a PDF in MuPDFFragment ("MUPdfView"), which reads its "LoadInfo" arguments: Filename,
     * Filepath and IsBackOn (true when opened from the main display, so back returns there).
     */
    public void setPdfView(Context context, String path, String name, boolean backOn) {
        isBackOn = backOn;
        Bundle loadInfo = new Bundle();
        loadInfo.putString("Filename", name);
        loadInfo.putString("Filepath", path);
        loadInfo.putBoolean("IsBackOn", backOn);
        pdfLoadInfo = loadInfo;
        if (!(context instanceof CParticipantListActivity2)) {
            Intent intent = new Intent(context, CParticipantListActivity2.class);
            intent.putExtra("fragTag", "MUPdfView");
            intent.putExtra("LoadInfo", loadInfo);
            context.startActivity(intent);
            return;
        }
        MuPDFFragment fragment = new MuPDFFragment();
        fragment.setArguments(loadInfo);
        showInContainer(context, fragment, "MUPdfView");
    }

    /**
     * The screen shown before the current one (where the full-screen image goes back to).
     */
    public Fragment getLastActivity() {
        return prev_fragment;
    }

    /**
     * Shares a local file with another app through the app's FileProvider ("<package>.provider").
     */
    public static void shareAllFiles(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * Copies a picked document into the store folder under its display name; the copy's path, or
     * null when it can't be read.
     */
    public String copyFileToInternalStorage(Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = null;
        Cursor cursor = currentContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = new File(uri.getPath()).getName();
        }
        File target = new File(createInternalPathForStoreFile(), name);
        try {
            InputStream in = currentContext.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target.getAbsolutePath();
    }

    // ---------------------------------------------------------------- cloud drives: transfer lists
    //
    // MainClass keeps the Dropbox transfers: downloadingFileList, and uploadingFileList (or
    // uploadingFileListForVideo while the video screen is in front). OneDrive downloads are kept by
    // its manager; Google Drive keeps its own lists in GoogleDriveController.

    public void addFileDownloadingList(FileDownloadingInfo info, PojoCloudFile.DriveType driveType) {
        switch (driveType) {
            case DropBox:
                if (!downloadingFileList.contains(info)) {
                    downloadingFileList.add(info);
                }
                break;
            case SkyDrive:
                Office365_OneDriveManager.getOneDriveManager().addFileDownloadingList(info, driveType);
                break;
        }
    }

    public void removeFileDownloadingList(FileDownloadingInfo info, PojoCloudFile.DriveType driveType) {
        switch (driveType) {
            case DropBox:
                downloadingFileList.remove(info);
                break;
            case SkyDrive:
                Office365_OneDriveManager.getOneDriveManager().removeFileDownloadingList(info, driveType);
                break;
        }
    }

    /**
     * Stores the entry's new progress in place; a finished download (100) leaves the list.
     */
    public void updateFileDownloadingList(FileDownloadingInfo info, PojoCloudFile.DriveType driveType) {
        switch (driveType) {
            case DropBox:
                int index = downloadingFileList.indexOf(info);
                if (index >= 0) {
                    if (info.getDownloadStatus() != 100) {
                        downloadingFileList.set(index, info);
                    } else {
                        downloadingFileList.remove(index);
                    }
                }
                break;
            case SkyDrive:
                Office365_OneDriveManager.getOneDriveManager().updateFileDownloadingList(info, driveType);
                break;
        }
    }

    private ArrayList<FileUploadingInfo> currentUploadingList() {
        return currentFragment instanceof CSelectedVideoFragment ? uploadingFileListForVideo : uploadingFileList;
    }

    public void addFileUploadingList(FileUploadingInfo info) {
        ArrayList<FileUploadingInfo> list = currentUploadingList();
        if (!list.contains(info)) {
            list.add(info);
        }
    }

    /**
     * Moves the entry to the end of its list, or drops it once its upload is complete.
     */
    public void updateFileUploadingList(FileUploadingInfo info) {
        ArrayList<FileUploadingInfo> list = currentUploadingList();
        int index = list.indexOf(info);
        if (index >= 0) {
            list.remove(index);
            if (!info.isUploadComplete()) {
                list.add(info);
            }
        }
    }

    public void removeFileUploadingList(FileUploadingInfo info) {
        currentUploadingList().remove(info);
    }

    /**
     * Logout waits while a drive still moves files.
     */
    public boolean logoutIsDropboxActive() {
        return downloadingFileList.size() > 0 || uploadingFileList.size() > 0 || uploadingFileListForVideo.size() > 0;
    }

    public boolean logoutIsGoogleDriveActive() {
        GoogleDriveController controller = GoogleDriveController.getObj();
        return controller.downloadingFileList.size() > 0 || controller.uploadingFileList.size() > 0
                || controller.uploadingFileListForVideo.size() > 0;
    }

    public boolean logoutIsSkydriveActive() {
        Office365_OneDriveManager manager = Office365_OneDriveManager.getOneDriveManager();
        return manager.downloadingFileListForSkyDrive.size() > 0 || manager.uploadingFileListForSkyDrive.size() > 0
                || manager.uploadingFileListForSkyDriveForVideo.size() > 0;
    }

    // ---------------------------------------------------------------- cloud drives: local copies

    /**
     * Where a drive's download lands: the app's internal folder, or for OneDrive below Android 11
     * its folder on external storage (as Office365_COneDriveDownloader writes it).
     */
    private File localDriveFile(String fileNameWithExt, PojoCloudFile.DriveType driveType) {
        File folder;
        if (driveType == PojoCloudFile.DriveType.SkyDrive && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + CollabUtility.getResourceString(currentContext, R.string.SKY_DRIVE_SDCARD_PATH));
        } else {
            folder = createInternalPathForStoreFile();
        }
        return new File(folder, fileNameWithExt);
    }

    public boolean checkFileExists(String fileNameWithExt, PojoCloudFile.DriveType driveType) {
        return localDriveFile(fileNameWithExt, driveType).exists();
    }

    /**
     * Asks whether a file already downloaded from a drive is to be downloaded again; OK deletes the
     * local copy and starts the drive's download (Google Drive reads googleDriveFile, the others
     * fileInfo).
     */
    public void alertDialogBoxForAllDriveSaveFile(final PojoCloudFile.DriveType driveType, final FileDownloadingInfo fileInfo,
                                                  final PojoGoogleDriveFile googleDriveFile) {
        final Context context = currentContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.file_overwrite_download, null);
        builder.setView(view);
        Button buttonOk = (Button) view.findViewById(R.id.btn_ok);
        Button buttonReject = (Button) view.findViewById(R.id.btn_reject);
        ImageButton imgBtnCancel = (ImageButton) view.findViewById(R.id.imgBtnCancel);
        final AlertDialog dialog = builder.create();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (driveType) {
                    case DropBox:
                        localDriveFile(fileInfo.getFileNameWithExt(), driveType).delete();
                        String accessToken = dropBoxAuthentication.retrieveAccessToken(context);
                        new DownloadFileToSdCard(context, fileInfo, DropboxClient.getClient(accessToken, context), new DownloadFileToSdCard.Callback() {
                            @Override
                            public void onDownloadComplete(String message) {
                                CollabUtility.showToastLong(context, CollabUtility.getResourceString(context, R.string.DROPBOX_DOWNLOADED_SUCCESSFULLY));
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        }).executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                        break;
                    case GoogleDrive:
                        localDriveFile(googleDriveFile.getFileNameWithExt(), driveType).delete();
                        new SaveGoogleFileToSdCard(context, googleDriveFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case SkyDrive:
                        localDriveFile(fileInfo.getFileNameWithExt(), driveType).delete();
                        new Office365_COneDriveDownloader(context, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
                dialog.dismiss();
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        buttonReject.setOnClickListener(close);
        imgBtnCancel.setOnClickListener(close);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    // ---------------------------------------------------------------- sharing

    /**
     * Mails a drive's share link; without a link the user is told the file's path was not found.
     */
    public static void emailfileShareLink(Context context, String link) {
        if (link == null || link.equals("")) {
            showToastDialog(context, CollabUtility.getResourceString(context, R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, CollabUtility.getResourceString(context, R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Mails the room's invite URL (invite[0]) to the address typed on the invite screen (invite[1]).
     */
    public static void shareInviteURL(Context context, String[] invite) {
        String address = invite[1].trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, CollabUtility.getResourceString(context, R.string.Invite_Text_Copy));
        intent.putExtra(Intent.EXTRA_TEXT, invite[0]);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Lets the user pick files from the current screen; the session screen's onActivityResult
     * sends them the way shareToPrefs says.
     */
    public void showFileChooser(ShareTo shareTo) {
        shareToPrefs = shareTo;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        ((Activity) currentContext).startActivityForResult(intent, FILE_SHARE_SELECTION_INTENT_REQUEST_CODE);
    }

    private Dialog cloudShareDialog;

    /**
     * The choices for sending to the room: show a file on the room display (to the gateway only),
     * share it with everyone (needs the Cloud feature), and, when cloudFilesVisible, open the
     * gateway's cloud files.
     */
    public void showCloudOptionDialog(final Context context, final boolean cloudFilesVisible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (cloudShareDialog != null && cloudShareDialog.isShowing()) {
                    cloudShareDialog.dismiss();
                }
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.cloudchat_cloud_option_dialog);
                Button shareDisplay = (Button) dialog.findViewById(R.id.cloudchat_share_display);
                Button shareAll = (Button) dialog.findViewById(R.id.cloudchat_share_all);
                Button cloudFiles = (Button) dialog.findViewById(R.id.cloudchat_cloud_files);
                ImageButton cancel = (ImageButton) dialog.findViewById(R.id.imgBtnCancel);
                shareAll.setVisibility(featureList.contains(new PojoFeature(EFeature.Cloud)) ? View.VISIBLE : View.GONE);
                cloudFiles.setVisibility(cloudFilesVisible ? View.VISIBLE : View.GONE);

                shareDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        shareFileToRoom(ShareTo.FILE_SELECT_CODE_TOADMIN);
                    }
                });
                shareAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        shareFileToRoom(ShareTo.FILE_SELECT_CODE_TOALL);
                    }
                });
                cloudFiles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sendMessage(26);
                        showCloudFileListActivity(context);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                cloudShareDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * Files for the room go to the gateway's admin contact, at its full JID when it is listed.
     */
    private void shareFileToRoom(ShareTo shareTo) {
        PojoGetParticipantListUser admin = ListOfParticipants.get(appVariable.getAdminName(true));
        getXMPPTransferManager().strNameWithJabberID = admin != null ? admin.getJabberID() : getAdminJabberID();
        showFileChooser(shareTo);
    }

    public void hideCloudShareDialog() {
        final Dialog dialog = cloudShareDialog;
        if (dialog != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            cloudShareDialog = null;
        }
    }

    /**
     * Google Drive sign-out, after the user confirms (CommonDialogClass runs the logout).
     */
    public void setLogOutGoogleDrive(final Context context, final String text, String pageId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                dlgCommonInfoDialog = new CommonDialogClass(context, text, "LOGOUTGOOGLEDRIVE");
                dlgCommonInfoDialog.show();
            }
        });
    }

    // ---------------------------------------------------------------- gateway cloud files

    /**
     * Downloads entry index of cloudFileListDownloadArrayList from the gateway's file store. The
     * task is stored before it runs: SSlCloudManagerForCloud reports its progress to it, and at 100
     * percent it starts the entry at downloadCloudFileIncrement.
     */
    public void downloadSelectedCloudListAsync(int index) {
        if (index < cloudFileListDownloadArrayList.size()) {
            asyncTaskCloudFileDownload = new AsyncTaskCloudFileDownload();
            downloadCloudFileIncrement = index + 1;
            asyncTaskCloudFileDownload.executeOnExecutor(CollabUtility.getThreadPoolExecutor(), index);
        }
    }

    // ---------------------------------------------------------------- chat

    /**
     * The kind of client behind an XMPP resource: its first "_" part without a trailing number, so
     * "chrome1" gives "chrome", "touchpad" stays "touchpad" and "Tablet_1_<nick>" gives "Tablet".
     */
    public String getStrResVal(String resource) {
        return resource.split("_")[0].replaceAll("[0-9]+$", "");
    }

    public void addSelectedUserForChat(String user) {
        if (!listOfChatUser.contains(user)) {
            listOfChatUser.add(user);
        }
    }

    /**
     * Loads the stored messages into senderMessage for the chat with receiver.
     */
    public void getChatMessage(Context context, String receiver, String sender) {
        new Mydb(context).getUserChatMessageFromParticipant(sender, receiver, getCurrentDate());
    }

    /**
     * Marks the stored messages read and reloads senderMessage; Mydb announces "UpdateMessage".
     */
    public void getChatUpdateMessage(Context context, String receiver, String sender) {
        new Mydb(context).getUpdateUserChatMessage(sender, receiver, getCurrentDate(), getCurrentTime());
    }

    /**
     * Re-reads every participant's unread count from the stored messages.
     */
    public void fetchChatCount() {
        Mydb db = new Mydb(currentContext);
        for (Map.Entry<String, PojoGetParticipantListUser> entry : new HashMap<>(ListOfParticipants).entrySet()) {
            String user = entry.getValue().getJabberID().split("@")[0];
            ListOfParticipantsChatCnt.put(entry.getKey(), String.valueOf(db.getUserOfflineChatCount(user)));
        }
    }

    /**
     * The participant's unread count as text, "0" when none.
     */
    public String fetchChatCount(String user) {
        String count = ListOfParticipantsChatCnt.get(user);
        return count == null ? "0" : count;
    }

    private int totalChatCnt;

    public void clearTotalChatCnt() {
        totalChatCnt = 0;
    }

    /**
     * All participants' unread messages, for the header's chat badge.
     */
    public int fetchTotalChatCount() {
        totalChatCnt = 0;
        for (String count : new ArrayList<>(ListOfParticipantsChatCnt.values())) {
            totalChatCnt += Integer.parseInt(count);
        }
        return totalChatCnt;
    }

    /**
     * Mydb has counted a conversation's unread messages; the screens redraw their chat badges.
     */
    public void chatBoxUpdate(Vector<PojoGetChatData> unreadMessages) {
        notifyObserver("ChatUpdate");
    }

    public void openDialogForChat(final String text, String tag) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new ChatInfoDialog(currentContext, text).show();
            }
        });
    }

    // ---------------------------------------------------------------- the gateway's messages
    //
    // Both ways one envelope travels as the body of an XMPP chat message between the user and the
    // gateway's admin contact: <Request><From/><To/><Mediator/><Subject/><Body/><Type/><Data/></Request>
    // (the form CNotificationDialog builds for GetEnlargedPreview). stubs/gateway/README.md lists
    // the subjects.

    /** The subject of each command code of sendMessage; "" for codes no caller sends. */
    private static final String[] COMMAND_SUBJECTS = {
            "HDMI1", "PIP", "MultimediaStatus", "HDMI2", "", "DisplayAnswer1", "DisplayAnswer2",
            "DisplayAnswer3", "DisplayAnswer4", "ChatOpened", "ChatClosed", "GatewayViewStarted",
            "GatewayViewStopped", "CollaborateResumed", "", "MediaPlay", "MediaStop", "MediaStatus",
            "RecordingStart", "RecordingStop", "RecordingPause", "RecordingResume", "RecordingCancel",
            "RecordingStatus", "RecordingSave", "SessionReset", "CloudFileList", "", "RecordingDownload",
            "", "StreamingStart", "StreamingStop", "ZoomOn", "ZoomOff", "", "BlueJeansOn", "BlueJeansOff",
            "", "MSTOn", "MSTOff"};

    /** The subject of a command that carries an argument, where it differs from the plain one. */
    private static String commandSubject(int code, String arg) {
        switch (code) {
            case 9:
                return "ViewGateway";
            case 10:
                return "TPAStart";
            case 11:
                return "OpenCloudFile";
            case 12:
                return "StopMirroring";
            case 15:
                return "CollaborationStart";
            case 16:
                return "CollaborationStop";
            case 17:
                return "TPAStop";
            default:
                return COMMAND_SUBJECTS[code];
        }
    }

    private CountDownLatch inviteLatch;

    private static String escapeXml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String gatewayJid() {
        String admin = appVariable.getAdminName(false);
        return (admin == null ? AppVariables.AdminString.viaadmin.toString() : admin) + "@" + appVariable.mstrLocationIp;
    }

    /**
     * Sends one envelope to the gateway's admin contact; nothing while there is no session.
     */
    private void sendRequest(String subject, String body, String type, String data) {
        if (login == null || login.connection == null || !login.connection.isConnected()) {
            return;
        }
        String to = gatewayJid();
        String xml = "<Request><From>" + escapeXml(jabberID) + "</From><To>" + escapeXml(to)
                + "</To><Mediator>" + escapeXml(to.split("@")[0]) + "</Mediator><Subject>" + subject
                + "</Subject><Body>" + escapeXml(body) + "</Body><Type>" + escapeXml(type)
                + "</Type><Data>" + escapeXml(data) + "</Data></Request>";
        sendRawRequest(xml);
    }

    private void sendRawRequest(String xml) {
        if (login == null || login.connection == null || !login.connection.isConnected()) {
            return;
        }
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(gatewayJid(),
                org.jivesoftware.smack.packet.Message.Type.chat);
        message.setBody(xml);
        login.sendMessage(message);
    }

    public void sendMessage(int code) {
        if (code == 24) {
            sendMessage(code, strEditFileName);
        } else if (code >= 0 && code < COMMAND_SUBJECTS.length && !COMMAND_SUBJECTS[code].equals("")) {
            sendRequest(COMMAND_SUBJECTS[code], "", String.valueOf(code), "");
        }
    }

    /**
     * Code 14 carries a whole envelope already; 24 (save the recording, CRecordingFragment's Save)
     * the file name, session and description stored before; the others carry their argument in Body.
     */
    public void sendMessage(int code, String arg) {
        if (code == 14) {
            sendRawRequest(arg);
        } else if (code == 24) {
            sendRequest(COMMAND_SUBJECTS[code], strEditFileName, String.valueOf(code), strEditSession + "|" + strEditVal);
        } else if (code >= 0 && code < COMMAND_SUBJECTS.length) {
            sendRequest(commandSubject(code, arg), arg, String.valueOf(code), "");
        }
    }

    /**
     * The answer to a display request (codes 5-8, the dialog's buttons 1-4) about the participant
     * jid.
     */
    public void sendMessage(int code, Context context, String jid) {
        sendRequest(COMMAND_SUBJECTS[code], "", String.valueOf(code), jid);
        notifyObserver("CLOSE");
    }

    public void getFeatureListXMPP() {
        featureListCommandCalled = true;
        sendRequest("GetFeatureList", "", "", "");
    }

    public void getStatusForMultimedia() {
        sendRequest("GetStatus", "", "Multimedia", "");
    }

    public void getStatusOfWIFIBroadCast() {
        sendRequest("GetStatus", "", "Wifi", "");
    }

    public void getStatusOfStreamAndRecording() {
        sendRequest("GetStatus", "", "Recording", "");
        sendRequest("GetStatus", "", "Streaming", "");
    }

    public void getStatusOfBlueJeans() {
        sendRequest("GetStatus", "", "BlueJeans", "");
    }

    public void getStatusOfZoom() {
        sendRequest("GetStatus", "", "Zoom", "");
    }

    public void getStatusOfMT() {
        sendRequest("GetStatus", "", "MST", "");
    }

    public void setStatusOfWIFIBroadCast(String status) {
        sendRequest("Wifi", status, "", "");
    }

    /** The multimedia status that LoginConnection relays while PIP is on. */
    public void sendDataStatus(String status) {
        sendRequest("MultimediaStatus", status, "2", "");
    }

    public void getThirdPartyShortcutList() {
        sendRequest("GetTPAList", "", "", "");
    }

    public void startTPA() {
        tpaSelfCLickedStatus = true;
        chkDisplayWaitingStatus = false;
        sendMessage(10, strTpaName);
        notifyObserver("TPASTART");
    }

    public void stopTPA() {
        tpaSelfCLickedStatus = false;
        tpaItemSelectedPosition.clear();
        sendMessage(17, strTpaName);
        setPresenceNotPresenting();
        strTpaName = "";
        notifyObserver("STOPDISPLAYFROMTPA");
    }

    public void sendCommandForMirriorList() {
        sendRequest("GetMirroringList", "", "", "");
    }

    public void showWhiteBoardCommand() {
        sendRequest("Whiteboard", "Open", "", "");
    }

    public void saveCommandForWhiteBoard() {
        sendRequest("Whiteboard", "Save", "", "");
    }

    public void discardCommandForWhiteBoard() {
        sendRequest("Whiteboard", "Discard", "", "");
    }

    public void enableChat() {
        sendRequest("Chat", "1", "", "");
    }

    public void disableChat() {
        sendRequest("Chat", "0", "", "");
    }

    public void updateChatStatus() {
        sendRequest("GetStatus", "", "Chat", "");
    }

    /**
     * Asks the gateway for the room's invite URL and waits up to 5 s for it; the answer sets
     * emptyResponse to "response" and reaches the invite screen as "INVITEFRAGMENT<url>".
     */
    public void postData() {
        inviteLatch = new CountDownLatch(1);
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest("GetInviteURL", "", "", "");
            }
        });
        request.start();
        try {
            inviteLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void addToFeatureList(PojoFeature feature) {
        if (!featureList.contains(feature)) {
            featureList.add(feature);
        }
    }

    // ---------------------------------------------------------------- what the gateway sends

    @Override
    public void processPacket(Stanza packet) {
        if (!(packet instanceof org.jivesoftware.smack.packet.Message)) {
            return;
        }
        org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
        String body = message.getBody();
        if (body == null || message.getFrom() == null) {
            return;
        }
        if ("FILECANCEL".equals(message.getSubject())) {
            // The sender took back a file it offered (CXmppFileTransferManager's cancel notice):
            // its row goes, as the transfer screen's own cancel takes it.
            getXMPPTransferManager().rejectTranferThread(body);
        } else if (body.trim().startsWith("<Request>")) {
            Element request = getDomElement(body.trim());
            if (request != null && getValue(request, "Subject").equals("TPAList")) {
                // The apps stand as <App> elements in Data: the loader reads them from the envelope.
                new AsyncThirdPartyAppListLoading(currentContext).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), body.trim());
            } else if (request != null) {
                handleGatewayRequest(getValue(request, "Subject"), getValue(request, "Body"),
                        getValue(request, "Type"), getValue(request, "Data"));
            }
        } else {
            receiveChat(message.getFrom(), body);
        }
    }

    /**
     * One participant's chat message: stored unread, counted for its sender, and announced.
     */
    private void receiveChat(String from, String body) {
        String sender = from.split("/")[0];
        String name = login != null ? login.getBareUsername(from) : sender.split("@")[0];
        final PojoGetChatData line = new PojoGetChatData(getCurrentDate(), getCurrentTime(), sender, jabberID, body, "1");
        new Mydb(currentContext).addUserData(line);
        // The conversation the chat screen shows, as its send adds the lines sent.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                senderMessage.add(line);
            }
        });
        String count = ListOfParticipantsChatCnt.get(name);
        ListOfParticipantsChatCnt.put(name, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
        if (!listOfChatUser.contains(name)) {
            listOfChatUser.add(name);
        }
        listOfTotalChtCnt.add(1);
        fileSenderName = name;
        notifyObserver("CHATLISTUPDATE");
        notifyObserver("ChatUpdate");
        notifyObserver("MESSAGECOME");
    }

    private void handleGatewayRequest(String subject, String body, String type, String data) {
        switch (subject) {
            case "FeatureList":
                setFeatures(data);
                break;
            case "Moderator":
                moderatorInfo.setCurrentModerator(body);
                moderatorInfo.setIsModerator(body.equalsIgnoreCase(appVariable.user_Nick_Name));
                becomeModeratorText = false;
                notifyObserver("UpdateModerator");
                notifyObserver(moderatorInfo.getIsModerator() ? DND_EVENT.DNDModeratorUpdate.getName()
                        : DND_EVENT.NonDNDModeratorUpdate.getName());
                break;
            case "ModeratorPin":
                // The answer to basicpassword|<pin>, which LoginConnection's reader takes for a
                // <Register> reply: taken here as its "|success" branch would take it.
                moderatorValidationFail = !body.equals("success");
                moderatorPinAnswered = true;
                if (!moderatorValidationFail) {
                    notifyObserver("LeaveModerator");
                }
                break;
            case "DND":
                // The room's do-not-disturb state, with the banner text.
                isDNDEnabled = body.equals("1");
                strDndText = data;
                showDND = isDNDEnabled;
                notifyObserver(isDNDEnabled ? "DNDENABLE|" + data : "DNDDISABLE|");
                notifyObserver(isDNDModerator() ? DND_EVENT.DNDModeratorUpdate.getName() : DND_EVENT.NonDNDModeratorUpdate.getName());
                break;
            case "DNDToggle":
                // The gateway asks this user to take or give up do-not-disturb: the header taps
                // its DND button.
                notifyObserver(body.equals("1") ? DND_EVENT.SetDNDAdmin.getName() : DND_EVENT.UnSetDNDAdmin.getName());
                break;
            case "Chat":
                isChatEnabled = body.equals("1");
                chatStatus = isChatEnabled;
                notifyObserver("ChatStatus");
                notifyObserver("ChatStatusButton");
                break;
            case "DisplayRequest":
                displayRequestJid = data;
                displayRequestName = body;
                try {
                    displayRequestType = CNotificationDialog.DisplayRequestType.valueOf(type);
                } catch (IllegalArgumentException e) {
                    displayRequestType = CNotificationDialog.DisplayRequestType.GDARequestShare;
                }
                strJabberIDForDismissDialog = data;
                notifyObserver("PRESENTREQUESTCOME");
                break;
            case "DisplayRequestClosed":
                notifyObserver("CLOSE");
                break;
            case "Preview":
            case "EnlargedPreview":
                byte[] image = Base64.decode(data, Base64.DEFAULT);
                Bitmap preview = BitmapFactory.decodeByteArray(image, 0, image.length);
                if (preview != null && previewListener != null) {
                    if (subject.equals("Preview")) {
                        previewListener.onReceived(preview, "SetPreview");
                    } else {
                        runOnUi(new EnlargedPreviewRunnable(this, preview));
                    }
                }
                break;
            case "Present":
                mbDisplayMe = true;
                chkDisplayWaitingStatus = false;
                if (!stopWriteDataPause) {
                    resumeDisplay();
                }
                notifyObserver("Present");
                break;
            case "PresentWaiting":
                chkDisplayWaitingStatus = true;
                pauseDisplay();
                notifyObserver("ConditionNine");
                break;
            case "PresentStop":
                if (mbDisplayMe) {
                    disconnectDisplayME();
                }
                notifyObserver("PresentStop");
                break;
            case "Exam":
                eeExam_EVENT_status = EExam_EVENT.valueOf(body);
                urlToLoad = data;
                notifyObserver(body);
                if (eeExam_EVENT_status != EExam_EVENT.ExamStarted) {
                    // No screen handles the end of an exam (2021): the header goes back to the
                    // features through the moderator update (switchToFeatureMode).
                    notifyObserver(isDNDModerator() ? DND_EVENT.DNDModeratorUpdate.getName()
                            : DND_EVENT.NonDNDModeratorUpdate.getName());
                }
                break;
            case "Poll":
                poll_Event_Status = POLL_EVENT.valueOf(body);
                urlToLoad = data;
                notifyObserver(body);
                if (poll_Event_Status == POLL_EVENT.PollStarted) {
                    showNewPollStartedNotification();
                } else {
                    dismissNewPollNotification();
                }
                break;
            case "Status":
                if (type.equals("Recording") && !data.isEmpty()) {
                    strRecordTime = data;
                }
                setStatus(type, body);
                break;
            case "Volume":
                // The answer to getVol|/setVol|, which LoginConnection's reader takes for a
                // <Register> reply: taken here as its volume branch would take it.
                String[] sound = body.split("\\|");
                mediaController.chkSoundMuteVal = sound[1].equals("1") ? 1 : 0;
                mediaController.chkSoundStatusMute = sound[1].equals("1");
                mediaController.currentVol = "" + mediaController.rcvProgValversion27(sound[0]);
                notifyObserver("set_vol");
                break;
            case "RecordingConversion":
                // The stopped recording is converted into its file (Body: how far, in percent);
                // then it is offered for saving under the name the gateway gives it (Data).
                notifyObserver(body.equals("0") ? "SetBusyConversion" : "SetBusyConversion|x|" + body);
                if (body.equals("100")) {
                    strEditFileName = data;
                    notifyObserver("RECORDINGSTOPBUTTON");
                }
                break;
            case "RecordingSaved":
                // Saved: the recording screen asks for the file when its download box is ticked,
                // then leaves.
                recordID = body;
                notifyObserver("RECORDINGDOWNLOADINGFILE");
                notifyObserver("SetNotRecord");
                break;
            case "MirroringList":
                // An empty list keeps the last one: the participant list takes its devices off
                // (MIRRIORINGCLOSED) and then clears it.
                if (!data.isEmpty()) {
                    listOfMirrioring.clear();
                }
                for (String entry : data.split("\\|")) {
                    if (!entry.equals("")) {
                        String[] parts = entry.split(",", 2);
                        listOfMirrioring.add(new PojoGetMirrioringListDetails(parts.length > 1 ? parts[1] : "", parts[0]));
                    }
                }
                chkMirroringItemsAvailable = !data.isEmpty();
                notifyObserver(chkMirroringItemsAvailable ? "MIRRIORINGOPEN" : "MIRRIORINGCLOSED");
                break;
            case "InviteURL":
                emptyResponse = "response";
                if (inviteLatch != null) {
                    inviteLatch.countDown();
                }
                notifyObserver("INVITEFRAGMENT" + body);
                break;
            case "RecordingFile":
            case "CloudFile":
                // The saved recording the app asked for (28), or a file of the gateway's cloud store that
                // it offers; Body: its name. SSlCloudManager asks the cloud port its size (a recording's
                // as recadmin's, a pushed file's as the admin's), and its bytes once the user saves it.
                new SSlCloudManager(subject.equals("RecordingFile") ? "recadmin" : appVariable.getAdminName(true), body, "",
                        client -> getXMPPTransferManager().startSslCloudTask(client));
                showCFileTransferActivity(currentContext);
                break;
            case "CloudFolders":
                cloudFolderList.clear();
                for (String entry : data.split("\\|")) {
                    if (!entry.equals("")) {
                        String[] parts = entry.split(",", 2);
                        cloudFolderList.add(new PojoForCloudFolder(parts[0], parts.length > 1 ? parts[1] : parts[0]));
                    }
                }
                notifyObserver("CLOUDFOLDERLIST");
                // The Cloud tile opened the file list as it asked (it may not show yet): the grid offers them.
                // Checked on the main thread, after the tap that asked has put the file list in place.
                runOnUi(() -> {
                    if ("cloudFileList".equals(fragTag)) {
                        hideShowDial();
                        showCloudRootFolderActivity(currentContext);
                    }
                });
                break;
            default:
                break;
        }
        setUIChanged(true);
    }

    /**
     * The feature codes the room offers ("B2,B7,..."): every one goes to featureListForTop, which
     * the screens test; those with a tile go to featureList.
     */
    private void setFeatures(String codes) {
        featureList.clear();
        featureItems.clear();
        featureListForTop.clear();
        for (String code : codes.split(",")) {
            EFeature feature = EFeature.fromString(code.trim());
            if (feature == null) {
                continue;
            }
            featureListForTop.add(new PojoFeature(feature));
            int[] tile = featureTile(feature);
            if (tile != null) {
                (TOP_ROW.contains(feature) ? featureItems : featureList).add(new PojoFeature(feature, tile[0], tile[1], R.drawable.redrightarrow));
            }
            // Chat is a tile of the top row too: the chat screen's send button and the participant
            // rows look for it there.
            if (feature == EFeature.Chat) {
                featureItems.add(new PojoFeature(feature, tile[0], tile[1], R.drawable.redrightarrow));
            }
        }
        isChatEnabledFeatureAvailable = featureListForTop.contains(new PojoFeature(EFeature.Chat));
        YTBFeatureAvailable = featureListForTop.contains(new PojoFeature(EFeature.YouTube));
        isModeratorButtonAvailable = featureListForTop.contains(new PojoFeature(EFeature.Moderator));
        isFeatureAvailable = true;
        notifyObserver("FEATUREAVAILABLE");
    }

    /** The tiles whose tap the top row (RecyclerViewFeature) handles; the grid's handler has no case for them. */
    private static final java.util.EnumSet<EFeature> TOP_ROW = java.util.EnumSet.of(EFeature.WhiteBoard,
            EFeature.ViewGateway, EFeature.ViewGatewayNew, EFeature.Participant, EFeature.Moderator);

    /** The icon and name of a feature's tile, or null for features shown elsewhere. */
    private static int[] featureTile(EFeature feature) {
        switch (feature) {
            case Chat:
                return new int[]{R.drawable.ic_img_chat, R.string.MODULE_NAME_CHAT};
            case Cloud:
                return new int[]{R.drawable.cloud, R.string.MODULE_NAME_CLOUD};
            case Participant:
                return new int[]{R.drawable.participants, R.string.MODULE_NAME_PARTICIPANTS};
            case Moderator:
                return new int[]{R.drawable.ic_new_moderator_btn, R.string.MODERATOR_BTN_TEXT};
            case Collaboration:
                return new int[]{R.drawable.ic_img_collaboration, R.string.MODULE_NAME_START_COLLOBORATION};
            case FileTransfer:
                return new int[]{R.drawable.filetransfer, R.string.MODULE_NAME_FILE_TRANSFER};
            case Multimedia:
                return new int[]{R.drawable.ic_img_multimedia, R.string.MODULE_NAME_MULTIMEDIA};
            case WhiteBoard:
                return new int[]{R.drawable.ic_img_whiteboard, R.string.MODULE_NAME_WHITEBOARD};
            case ViewGateway:
            case ViewGatewayNew:
                return new int[]{R.drawable.ic_img_main_display, R.string.MODULE_NAME_VIEW_GATEWAY};
            case HDMI1:
                return new int[]{R.drawable.ic_img_hdmi, R.string.MODULE_NAME_HDMI_INPUT1};
            case HDMI2:
                return new int[]{R.drawable.ic_img_hdmi, R.string.MODULE_NAME_HDMI_INPUT2};
            case PIP:
                return new int[]{R.drawable.picturesinpictures, R.string.MODULE_NAME_PIP};
            case WebBrowser:
                return new int[]{R.drawable.ic_img_web_browser, R.string.MODULE_NAME_WEB_BROWSER};
            case GoogleDrive:
                return new int[]{R.drawable.ic_img_google_drive, R.string.MODULE_NAME_GOOGLE_DRIVE};
            case DropBox:
                return new int[]{R.drawable.ic_img_dropbox, R.string.MODULE_NAME_DROPBOX};
            case OneDrive:
                return new int[]{R.drawable.skydrive, R.string.MODULE_NAME_SKY_DRIVE};
            case PhotoAlbum:
                return new int[]{R.drawable.ic_img_photo_album, R.string.MODULE_NAME_PHOTO_ALBUM};
            case Documents:
                return new int[]{R.drawable.img_documents, R.string.LAYOUT_CANVAS_DOCUMENTS_BUTTON};
            case ThirdPartyApps:
            case ThirdPartyAppsNew:
                return new int[]{R.drawable.thirdpartyapps, R.string.MODULE_NAME_THIRD_PARTY_SHORTCUT};
            case Poll:
                return new int[]{R.drawable.e_poll, R.string.MODULE_NAME_EPOLL_SHORTCUT};
            case SessionReset:
                return new int[]{R.drawable.session_reset, R.string.LAYOUT_PARTICIPANT_SESSION_RESET};
            case YouTube:
                return new int[]{R.drawable.ic_img_youtube, R.string.MODULE_NAME_YOUTUBE_MODERATOR_SHORTCUT};
            case AUDIENCERESPONSE:
                return new int[]{R.drawable.e_poll, R.string.MODULE_NAME_AUDIENCE_RESPONSE};
            case WIFIBROADCASTING:
                return new int[]{R.drawable.wifiiconoff, R.string.MODULE_NAME_WIFI_BROADCASTING};
            case Zoom:
                return new int[]{R.drawable.zoom, R.string.MODULE_NAME_ZOOM};
            case BlueJeans:
                return new int[]{R.drawable.bj, R.string.MODULE_NAME_BLUEJEANS};
            case MSTFeature:
                return new int[]{R.drawable.msteam, R.string.MODULE_NAME_TEAMS};
            default:
                return null;
        }
    }

    /** A room control's state as the gateway reports it ("1"/"0", or a word for recording). */
    private void setStatus(String what, String value) {
        boolean on = value.equals("1");
        switch (what) {
            case "Recording":
                isRecordingRunning = value.equals("Record") || value.equals("Pause");
                meetingStartedStatus = isRecordingRunning;
                notifyObserver(value.equals("Record") ? "SetRecord" : value.equals("Pause") ? "SetPause" : "SetNotRecord");
                notifyObserver(value.equals("Record") ? "RECORDRUNNING" : value.equals("Pause") ? "RECORDPAUSED" : "RECORDNOTRUNNING");
                break;
            case "Streaming":
                isRecordStreaming = value.equals("Start");
                startStreaming = isRecordStreaming;
                notifyObserver(value.equals("Start") ? "STREAMINGSTART" : value.equals("Failed") ? "STREAMINGFAILED" : "STREAMINGSTOP");
                break;
            case "Wifi":
                wifiStatusServer = on;
                wifiStatusClient = on;
                wifiStatusHold = false;
                notifyObserver("WIFIBROADCASTINGSTATUS");
                break;
            case "HDMI1":
                hdmi1StatusOnOFF = on;
                notifyObserver("HDMISTATUSUPDATE");
                break;
            case "HDMI2":
                hdmi2StatusOnOFF = on;
                notifyObserver("HDMISTATUSUPDATE");
                break;
            case "PIP":
                pipStatus = on;
                pipStatusOnOFF = on;
                notifyObserver("PIPSTATUSUPDATE");
                break;
            case "Zoom":
                zoomFeatureStatus = on;
                notifyObserver("ZOOMSTATUSUPDATE");
                break;
            case "BlueJeans":
                blueJeansStatus = on;
                notifyObserver("ZOOMSTATUSUPDATE");
                break;
            case "MST":
                msTFeatureStatus = on;
                notifyObserver("ZOOMSTATUSUPDATE");
                break;
            case "TPA":
                // The third-party app the room shares, "" none.
                tpaOnOffStatus = !value.isEmpty();
                strTpaAppLaunchName = value;
                notifyObserver("DisplayButtonStatus");
                break;
            case "Whiteboard":
                wbOpenStatus = on;
                notifyObserver("WHITEBOARDSTATUS");
                if (!on) {
                    notifyObserver("WHITEBOARDCLOSE");
                }
                break;
            case "Chat":
                isChatEnabled = on;
                notifyObserver("ChatStatus");
                break;
            case "Multimedia":
                // As LoginConnection's multimedia status: media playing (1) or paused (3) in the
                // room holds this phone's play back.
                if (!value.equals("0")) {
                    chkMediaPlay = true;
                }
                mediaCheck = MediaCheck.Done;
                notifyObserver("DisplayButtonStatus");
                break;
            default:
                break;
        }
    }

    /**
     * A roster presence: the participant list follows it, and the gateway's admin contact coming
     * online completes the login ("AdminFound").
     */
    public void InCommingMsg(Presence presence) {
        String from = presence.getFrom();
        if (from.split("/")[0].equalsIgnoreCase(jabberID.split("/")[0])) {
            return;
        }
        String name = login.getBareUsername(from);
        PojoGetParticipantListUser user = new PojoGetParticipantListUser(name, from, 0, 0, 0, 0, false);
        if (presence.getType() == Presence.Type.unavailable) {
            ListOfParticipants.remove(name);
        } else {
            user.setPresence(presence);
            ListOfParticipants.put(name, user);
            if (AppVariables.AdminString.strContains(name.toLowerCase()) || AppVariables.AdminString.strContains(name)) {
                appVariable.setAdmin(name);
            }
        }
        final CParticipantFragment2.uiUpdatePList listUpdate = userListUpdate;
        if (listUpdate != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    listUpdate.onListUpdate();
                }
            });
        }
        if (plistUpdateListener != null) {
            plistUpdateListener.notifyDataSetChanged(user);
        }
        notifyObserver("LISTUPDATE");
    }

    // ---------------------------------------------------------------- XML of the gateway's replies

    public Element getDomElement(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the element's first child named tag; "" when there is none. */
    public String getValue(Element element, String tag) {
        org.w3c.dom.NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || nodes.item(0).getTextContent() == null) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
