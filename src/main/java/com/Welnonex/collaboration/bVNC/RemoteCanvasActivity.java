/*
 * Shows the meeting room's remote display and lets the user draw over it. A VNC client session is
 * opened to the gateway, its frames are shown in a VncViewer with pan and zoom, and a DrawingView
 * overlay on top takes pen, highlighter, eraser and note input. In private mode, drawing pauses
 * the H264 stream so the frozen frame stays under the strokes. In public annotation mode the
 * stream stays live, and erase commands go over the annotation socket held by MainClass. Saving
 * merges frame and strokes into a timestamped PDF on a worker thread, and a dialog lists the
 * stored PDFs; shared state lives in the MainClass singleton, whose notifications become Handler
 * messages.
 */
package com.Welnonex.collaboration.bVNC;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.CParticipantFragment2;
import com.Welnonex.collaboration.CParticipantListActivity2;
import com.Welnonex.collaboration.MuPDFFragment;
import com.Welnonex.collaboration.R;
import com.Adapter.PdfListDocumentAdapter;
import com.Connection.collaboration.LoginConnection;
import com.Connection.collaboration.VMDAnnotationClientSocket;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PanAndZoomListener;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Showdial;
import wow.com.projectutilities.AnimUtils;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.nfc.NfcDetectorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Client.ClientSessionManager;
import src.com.VncGateway.Connectors.Client.Listener.VNCClientStatusListener;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.VNC.Ports;
import src.com.VncGateway.Connectors.VNC.ReInitOnCloseListener;
import src.com.VncGateway.Viewer.VncViewer;

import android.util.Size;

public class RemoteCanvasActivity extends Fragment implements Observer {

    private static final int[] inputModeIds = {
            R.id.itemInputTouchpad,
            R.id.itemInputTouchPanZoomMouse,
            R.id.itemInputDragPanZoomMouse,
            R.id.itemInputSingleHanded};
    /**
     * Labels for the display toggle. onCreateView gives Display 2 when main.chkForDualDisplay is
     * set and Display 1 otherwise. Message 1007 and updateUIModeInfo use the reverse mapping, so
     * the label depends on which path ran last.
     */
    private String txtDisplay1 = "Display 1";
    private String txtDisplay2 = "Display 2";
    /**
     * Pan and zoom handler for the frame. addViewer replaces it with a new instance each time a
     * viewer is attached. resetZoomUI skips the reset while it is still null, which is the case
     * before the first viewer arrives.
     */
    private PanAndZoomListener panAndZoomListener;
    /**
     * Repeating timer that hides the footer. startInactiveTimer cancels it and swaps in a new one.
     * cancelInactiveTimer cancels it and sets it to null, so any other use must check for null
     * first.
     */
    private Timer timerHideFooter = new Timer();
    /**
     * Set to true by cancelInactiveTimer and never cleared in this class. While it is true, each
     * timer tick cancels its own timer after running once.
     */
    private Boolean isTimerCancel = false;
    /**
     * Flipped by each timer tick. A tick that finds it true clears it and posts message 1010; a
     * tick that finds it false sets it again. showFooterAnimate sets it true on expand, and
     * hideFooterAnimate sets it false on collapse.
     */
    private Boolean isInactive = true;
    /**
     * Both dialogs are rebuilt each time they open. onPause dismisses whichever one exists, so
     * neither stays on screen after the screen loses the foreground.
     */
    Dialog noteDialog, pdfDialog;
    private VncViewer vncViewer;
    private FrameLayout frameLayoutView;
    private String TAG = "RemoteCanvasActivity";
    private Button penBtn;
    private Button resumeBtn;
    private Button eraseBtn, eraseAllBtn, eraserBtn;
    private Button saveBtn;
    private Button addNote;
    private Button docBtn;
    private Button highlighter;
    private ClientSessionManager clientSessionManager;
    private LinearLayout weightSumLayout;
    private ImageButton feature;
    private ImageButton participantActivity;
    private ImageButton displayME;
    private ImageButton ibSoundBtn;
    private ToggleButton tglChkDisplayMode;
    private ImageButton fullScreen;
    private ImageButton viewGateway;
    private ImageButton ibLogoutBtn;
    private ImageButton btnHdrEExam;
    private TextView tv_feature_text;
    private TextView tv_particiapant_text;
    private TextView tv_sound_text;
    private TextView tv_logout_text;
    private LinearLayout drawViewParent;
    private DrawingView drawView;
    private ToggleButton tglVMDDrawer;
    private LinearLayout llFooterholder, llFooterPaint;
    private LinearLayout eraserLayout;
    private ImageButton currPaint, imgredPaint, imgyellowPaint, imgbluePaint, imgGreenPaint, imgBlackPaint;
    private EditText editText;
    private LinearLayout paintLayout;
    private ToggleButton tglAnnotationMode;
    private LinearLayout tglAnnotationLayout, highLighterLayout;
    private TextView tglAnnotationText;
    private RelativeLayout llFooter;
    private ListView document_List;
    private PdfListDocumentAdapter documentAdapter;
    /**
     * Last note text typed in the note dialog. It is saved when that dialog closes and passed to
     * createPdf, where a non-empty value adds a second page holding the text.
     */
    private String editTextValue;
    private boolean dualDisplayPortForReinitialize = false;
    private MainClass main;
    /**
     * True once a drawing tool has prepared the overlay. displayDrawView captures a fresh
     * background only while this is false. insertPdfToList and setDatawithCloseConnection clear
     * it, so the first capture after a save or a display switch takes the current frame again.
     */
    private boolean chkCanvasDrawStatus = false;
    private RelativeLayout layoutCancel;
    private ImageButton imgBtnCancel;
    /**
     * Set by the note button only when no drawing was active. While it is true, the pen and
     * highlighter keep the current brush color instead of choosing one. Cleared by paintClicked
     * and createPdfAndSave, and by the document button when drawing is active.
     */
    private boolean addNoteClicked = false;
    /**
     * Overlay parent size, measured once in the first layout pass after the first resume.
     * createMergedBitmap crops the merged frame with it, so a save that runs before that pass sees
     * zero for both values.
     */
    private int nOrignalDrawViewWidth;
    private int nOrignalDrawViewHeight;
    private boolean chkDocItem = false;
    /**
     * True only for a save started by the save button. AsyncPDFSave.onPostExecute reads it to
     * decide how far the canvas is restored afterwards.
     */
    private boolean saveBtnClick = false;
    /**
     * True until the first onResume has run its setup. Later resumes take the other branch and
     * move to the participant view.
     */
    private boolean firstVisit;
    private int nPrevBottomOffset = 0;
    private boolean docListClicked = false;
    /**
     * Backing list for the PDF dialog's adapter. getAllPdf clears it, and the loader refills it
     * one file at a time from onProgressUpdate on the main thread.
     */
    private ArrayList<MediaDocumentInformation> listOfDocument = new ArrayList<>();
    private boolean chkWBClose = false;
    /**
     * Written by createPdf on the worker thread and read by onPostExecute on the main thread;
     * volatile makes the worker's write visible there. doInBackground resets it before each save,
     * so a failure does not carry over to the next save.
     */
    private volatile boolean pdfSaveFailed = false;
    /************************** message handler to handle different massages **********************************/
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1000 to 1010 come from update() string notifications and from the inactivity
            // timer. After any code, including one no case handles, setUIChanged(true) runs below
            // the switch.
            switch (msg.what) {
                case 1000:
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.GENERAL_STOP_GATEWAY_FOR_DISPLAY));
                    break;
                case 1001:

                    // Hides only the color palette; the footer and the overlay stay as they are.
                    paintLayout.setVisibility(View.GONE);
                    break;
                case 1002:
                    eraserLayoutVisibility();
                    break;
                case 1003:
                    setToggleButtonVisible();
                    break;
                case 1004:
                    // Follows the pan and zoom position stored in MainClass. The overlay parent
                    // gets the current view size and offset, then setupCanvasBitmap rebuilds the
                    // drawing bitmap for that size so strokes line up with the zoomed frame.
                    // update() posts this code only when the server app version is above 20.
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.height = main.currentViewHeight;
                    layoutParams.width = main.currentViewWidth;
                    drawViewParent.setLayoutParams(layoutParams);
                    drawViewParent.setX(main.currentViewXPosition);
                    drawViewParent.setY(main.currentViewYPosition);
                    drawView.setupCanvasBitmap();
                    break;
                case 1005:
                    setEraseAllStatus();
                    break;
                case 1006:
                    setEraseFromSelectedArea();
                    break;
                case 1007:
                    // Display mode 2 shows the toggle, labelled Display 1 when chkForDualDisplay
                    // is set and Display 2 otherwise. Any other mode hides the toggle.
                    if (clientSessionManager.getDisplayMode() == 2) {

                        tglChkDisplayMode.setVisibility(View.VISIBLE);
                        if (main.chkForDualDisplay) {
                            tglChkDisplayMode.setTextOff(txtDisplay1);
                            tglChkDisplayMode.setTextOn(txtDisplay1);
                            tglChkDisplayMode.setText(txtDisplay1);
                        } else {
                            tglChkDisplayMode.setTextOff(txtDisplay2);
                            tglChkDisplayMode.setTextOn(txtDisplay2);
                            tglChkDisplayMode.setText(txtDisplay2);
                        }
                    } else {
                        tglChkDisplayMode.setVisibility(View.GONE);
                    }
                    break;
                case 1008:
                    // A whiteboard close ends public annotation. The asynchronous save starts
                    // first. The mode flag, the remote strokes for this user's nickname and the
                    // local strokes are cleared next, and the screen buttons are refreshed. The
                    // code does nothing when annotation mode is already off.
                    if (main.chkForAnnotationMode) {
                        chkWBClose = true;
                        createPdfAndSave();
                        exitAnnotationMode();
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_PUBLIC_ANNOTATION_STOPPED));
                        main.vmdConnection.eraseAll(main.appVariable.user_Nick_Name);
                        setEraseAllStatus();
                        main.notifyObserver("SCREENBUTTONVISIBLE");
                        paintLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1009:
                // 1009 comes from an ONSINGLETAP notification and 1010 from the inactivity timer.
                // Both toggle the header and footer the same way.
                case 1010:
                    showHideOnSingleTap();
                    break;

                case 2014:
                    // Acts only while DND is on and annotation mode is active. It leaves
                    // annotation mode before starting the save, which is the reverse of the order
                    // used for message 1008.
                    if (main.isDNDEnabled && main.chkForAnnotationMode) {
                        exitAnnotationMode();
                        createPdfAndSave();
                    }
                    break;
                case 2015:
                    // Closes both the annotation socket and the VNC client. update() sends this
                    // code for both CLOSEVMDCONNECTION notifications, and code 2021 does the same
                    // close.
                    closeVMDConnection();
                    break;
                case 2021:
                    closeVMDConnection();
                    break;

                case 2017:
                    main.showSoundNotificationDialog();
                    break;
                default:
                    break;
            }
            // Runs after every code, including ones the switch does not handle.
            main.setUIChanged(true);

            super.handleMessage(msg);
        }
    };

    /**
     * Locks the host's drawer only while this fragment occupies R.id.container. The cast assumes
     * the host activity is a CParticipantListActivity2.
     */
    private void closeDrawer() {
        if (getFragmentManager().findFragmentById(R.id.container) instanceof RemoteCanvasActivity) {
            ((CParticipantListActivity2) getActivity()).lockDrawer();
        }
    }

    /********** VMDClientStatusListener interface implementation ********************/
    VNCClientStatusListener clientStatusListener = new VNCClientStatusListener() {
        // Runs on the UI thread through main.currentContext, which must be an Activity. The viewer
        // fills the frame, is centered, is told the server version and is bound to the client's
        // texture by the session manager.
        @Override
        public void addViewer(Client client) {
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A VncViewer already in the frame under R.id.vnc_canvas is detached and added
                    // again, so the same view is reused across reconnects. A new viewer is built
                    // only when none is found.
                    vncViewer = (VncViewer) frameLayoutView.findViewById(R.id.vnc_canvas);
                    if (vncViewer != null) {
                        frameLayoutView.removeView(vncViewer);
                    } else
                        vncViewer = new VncViewer(getActivity());

                    FrameLayout.LayoutParams layout_description = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);

                    frameLayoutView.addView(vncViewer, layout_description);
                    vncViewer.setServerVersion(LoginConnection.srvrServerAppVersion);
                    clientSessionManager.setupTextureView(vncViewer, client);

                    // The fade_out animation runs for 3000 ms on the newly attached viewer.
                    Animation animation = AnimationUtils.loadAnimation(main.currentContext, R.anim.fade_out);
                    animation.setDuration(3000);
                    vncViewer.startAnimation(animation);
                    // A fresh PanAndZoomListener replaces the frame's previous touch listener, so
                    // pan and zoom always act on the viewer just attached.
                    panAndZoomListener = new PanAndZoomListener(frameLayoutView, vncViewer, 0);
                    frameLayoutView.setOnTouchListener(panAndZoomListener);
                }
            });
        }

        @Override
        public void onClientConnectionFailure(Client client, Exception ex) {
        }

        // A connected socket goes straight to addViewer, which makes its own hop to the UI thread.
        @Override
        public void onClientSocketConnected(Client client) {
            addViewer(client);
        }

        /**
         * The room display refused the viewer or hung up (not a stop of the app's own): the user is
         * told and taken back to the session.
         */
        @Override
        public void onClose(Client client) {
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The isResumed check keeps the dialog and the fragment switch from running
                    // after this screen has left the foreground, for example when the close
                    // arrives after onPause.
                    if (isResumed()) {
                        MainClass.showToastDialog(main.currentContext, getString(R.string.REMOTE_CANVAS_CONNECTION_CLOSED));
                        main.setFeatureFragmentView(main.currentContext);
                    }
                }
            });
        }

        // Detaches the surface texture listener before removing the view, so the removed viewer no
        // longer reports texture events through it. A null texture, or a texture with no viewer,
        // is ignored.
        @Override
        public void removeViewer(final ClientTexture clientTexture) {
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (clientTexture != null && clientTexture.getVncViewer() != null) {
                        clientTexture.getVncViewer().setSurfaceTextureListener(null);
                        frameLayoutView.removeView(clientTexture.getVncViewer());
                    }
                }
            });
        }

        // The mode is stored on the calling thread before the UI work is posted, so getDisplayMode
        // already returns it before the toggle changes. Mode 2 on a non-Linux gateway with dual
        // display set leaves the toggle visible, labelled Display 1. Mode 2 on a Linux gateway, or
        // any other mode, ends with the toggle hidden.
        @Override
        public void updateUIModeInfo(final int mode) {
            clientSessionManager.setDisplayMode(mode);
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This visible state survives only when the early return below is taken. Every
                    // other path reaches the setVisibility(GONE) at the end.
                    tglChkDisplayMode.setVisibility(View.VISIBLE);

                    if (mode == 2) {
                        tglChkDisplayMode.setVisibility(View.VISIBLE);
                        String text = "Display 2";
                        if (main.chkForDualDisplay) {
                            text = "Display 1";
                        }
                        tglChkDisplayMode.setTextOff(text);
                        tglChkDisplayMode.setTextOn(text);
                        tglChkDisplayMode.setText(text);
                        // the display toggle stays only for non-Linux gateways
                        if (!main.chkForOSType) {
                            return;
                        }
                    }
                    tglChkDisplayMode.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Deletes files depth first, then the directory itself, and returns the result of that last
     * delete. A missing directory skips the loop and returns false, because delete() fails on a
     * path that does not exist. A subdirectory that could not be emptied leaves its parent
     * non-empty, so the parent's delete fails too.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (directory.delete());
    }

    /**
     * @param savedInstanceState sets up the window for the vnc and vmd connection
     *                           and initialises the main object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the host window is shown. No code in this class clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Two orientation requests run in a row, and the second one, fixed landscape, stays in
        // effect.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Registers this fragment as MainClass's current fragment and stores the value it replaced
        // in prev_fragment. onCreateView repeats the same assignments.
        main = MainClass.getMainObj();
        main.currentContext = getActivity();
        main.prev_fragment = main.currentFragment;
        main.currentFragment = RemoteCanvasActivity.this;

    }

    /***
     *
     * @param inflater is layout for remote fragment
     * @param container
     * @param savedInstanceState
     * @return
     * this method holds initialisation for all view and objects
     * on this screen
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View parentLayoutView = inflater.inflate(R.layout.canvasnew, container, false);

        // Requests hardware acceleration and pan-on-keyboard input on API 11 and above. Any
        // failure here is swallowed so that view setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } catch (Exception e) {
        }
        main = MainClass.getMainObj();
        // Subscribes to MainClass notifications, which update() turns into handler messages.
        // onStop and onDestroy both unsubscribe.
        main.addObserver(this);


        // A new session manager is made for each created view, so a client from an earlier view is
        // not reused.
        clientSessionManager = new ClientSessionManager();

        main.currentContext = getActivity();
        main.prev_fragment = main.currentFragment;
        main.currentFragment = RemoteCanvasActivity.this;
        layoutAbove();
        docListClicked = false;
        firstVisit = true;
        main.vmdStartFromScreenShare = false;
        main.currentViewXPosition = 0;
        main.currentViewYPosition = 0;
        // Server app versions above 20 use the annotation socket. srvrServerAppVersion must hold a
        // decimal integer, or this and every later parseInt check throws NumberFormatException.
        // The TLS connect runs on its own thread to keep network work off the main thread, and is
        // skipped when MainClass already holds a connected socket.
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {//Connect with VMD
            main.vmdSocketConnection(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!main.vmdConnection.isConnected()) {
                        main.vmdConnection.connectSSLClient(main.appVariable.mstrLocationIpForParticipant, VMDAnnotationClientSocket.SSLMode.TLSv1);
                    }
                }
            }).start();
        }
        main.mbDisplayMe = false;
        main.pauseDisplay();
        ibLogoutBtn = (ImageButton) parentLayoutView.findViewById(R.id.iblogout);
        ibSoundBtn = (ImageButton) parentLayoutView.findViewById(R.id.ibSoundBtn);
        feature = (ImageButton) parentLayoutView.findViewById(R.id.featurepic);
        displayME = (ImageButton) parentLayoutView.findViewById(R.id.displaypic);
        fullScreen = (ImageButton) parentLayoutView.findViewById(R.id.fullScreenImage);
        fullScreen.setVisibility(View.GONE);
        participantActivity = (ImageButton) parentLayoutView.findViewById(R.id.headerparticipantpic);
        btnHdrEExam = (ImageButton) parentLayoutView.findViewById(R.id.hdreexam);

        viewGateway = (ImageButton) parentLayoutView.findViewById(R.id.hdrviewGateway);

        tv_feature_text = (TextView) parentLayoutView.findViewById(R.id.tv_feature_text);
        tv_particiapant_text = (TextView) parentLayoutView.findViewById(R.id.tv_participant_text);
        tv_sound_text = (TextView) parentLayoutView.findViewById(R.id.tv_feature_sound);
        tv_logout_text = (TextView) parentLayoutView.findViewById(R.id.tv_logout_text);
        drawView = (DrawingView) parentLayoutView.findViewById(R.id.drawing);
        llFooterholder = (LinearLayout) parentLayoutView.findViewById(R.id.color_layout);
        drawViewParent = (LinearLayout) parentLayoutView.findViewById(R.id.drawingparent);
        layoutCancel = (RelativeLayout) parentLayoutView.findViewById(R.id.lLCancelVMD);
        // Raised above the canvas so the cancel button stays tappable over the remote frame. That
        // button sends the user back to the feature view.
        if (layoutCancel != null) {
            layoutCancel.bringToFront();
        }

        imgBtnCancel = (ImageButton) parentLayoutView.findViewById(R.id.imgBtnCancel);
        imgBtnCancel.setEnabled(true);
        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.setFeatureFragmentView(main.currentContext);
            }
        });

        weightSumLayout = (LinearLayout) parentLayoutView.findViewById(R.id.weightlayout);

        tglAnnotationText = (TextView) parentLayoutView.findViewById(R.id.txtToggleannotation);
        llFooter = (RelativeLayout) parentLayoutView.findViewById(R.id.llFooter);
        /*add all img button for show different color*/
        imgredPaint = (ImageButton) parentLayoutView.findViewById(R.id.red_drop);
        imgyellowPaint = (ImageButton) parentLayoutView.findViewById(R.id.yellow_drop);
        imgbluePaint = (ImageButton) parentLayoutView.findViewById(R.id.blue_drop);
        imgGreenPaint = (ImageButton) parentLayoutView.findViewById(R.id.green_drop);
        imgBlackPaint = (ImageButton) parentLayoutView.findViewById(R.id.black_drop);
        // The black color drop is offered only for server app versions above 24; the highlighter
        // below uses the same check.
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24) {
            imgBlackPaint.setVisibility(View.VISIBLE);
        } else {
            imgBlackPaint.setVisibility(View.GONE);
        }
        tglAnnotationLayout = (LinearLayout) parentLayoutView.findViewById(R.id.tglAnnotation);
        highLighterLayout = (LinearLayout) parentLayoutView.findViewById(R.id.highlighterlayout);
        tglAnnotationMode = (ToggleButton) parentLayoutView.findViewById(R.id.tglAnnotationMode);

        tglChkDisplayMode = (ToggleButton) parentLayoutView.findViewById(R.id.tglchkDisplayMode);
        tglChkDisplayMode.bringToFront();
        tglAnnotationLayout.setVisibility(View.GONE);
        tglAnnotationMode.setVisibility(View.GONE);
        tglChkDisplayMode.setVisibility(View.GONE);
        paintLayout = (LinearLayout) parentLayoutView.findViewById(R.id.paint_colors);
        llFooterPaint = (LinearLayout) parentLayoutView.findViewById(R.id.color_layout);
        tglVMDDrawer = (ToggleButton) parentLayoutView.findViewById(R.id.tgl_vmd_drawer);
        llFooterholder.setVisibility(View.VISIBLE);
        tglVMDDrawer.setVisibility(View.VISIBLE);

        // Above version 20 the overlay starts hidden until a tool is chosen. The annotation status
        // from the login connection sets the footer: 2, or any value other than 0 and 1, shows the
        // annotation toggle; 1 hides the toggle; 0 hides the whole color footer.
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {

            drawView.setVisibility(View.INVISIBLE);
            drawViewParent.setVisibility(View.INVISIBLE);
            if (main.lc.getAnnotationStatus() == 2) {
                tglAnnotationModeVisible();
            } else if (main.lc.getAnnotationStatus() == 1) {
                tglAnnotationModeGone();
            } else if (main.lc.getAnnotationStatus() == 0) {
                llFooterholder.setVisibility(View.GONE);
            } else {
                tglAnnotationModeVisible();
            }

            weightSumLayout.setWeightSum(7.0f);
            // Initial toggle label, set before any mode update arrives from the client.
            if (main.chkForDualDisplay) {
                tglChkDisplayMode.setTextOff(txtDisplay2);
                tglChkDisplayMode.setTextOn(txtDisplay2);
                tglChkDisplayMode.setText(txtDisplay2);
            } else {
                tglChkDisplayMode.setTextOff(txtDisplay1);
                tglChkDisplayMode.setTextOn(txtDisplay1);
                tglChkDisplayMode.setText(txtDisplay1);
            }
        } else {
            // Older servers get the six-slot header, without the annotation label.
            weightSumLayout.setWeightSum(6.0f);
            tglAnnotationText.setVisibility(View.GONE);
        }
        main.setUIChanged(true);
        // HDMI-to-VMD status 1 hides the feature, participant and sound controls and changes the
        // display icon.
        if (main.lc.getHdmiToVMDStatus() == 1) {
            setHdmiToVMDStatus();
        }

        // Ignored while the feature list is empty or DND blocks it. Stream, broadcast,
        // conferencing and other statuses are refreshed before the feature view opens. The two
        // notifications are sent only while the slide menu is closed.
        feature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.featureList.size() > 0 && !main.blockedForDND()) {
                    main.getStatusOfStreamAndRecording();
                    main.getStatusOfWIFIBroadCast();
                    main.getStatusOfBlueJeans();
                    main.getStatusOfZoom();
                    main.getStatusOfMT();
                    main.setFeatureFragmentView(getActivity());
                    if (!main.mSlideState) {
                        main.notifyObserver("ONSINGLETAPFROMPARTICIPANT");
                        main.notifyObserver("RESETBUTTONADDED");
                    }
                }
            }
        });
        // Tears down both connections before leaving. closeVMDConnection already stops the client;
        // the second stop runs only if the client still reports that it is active.
        participantActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.featureList.size() > 0) {
                    if (main.isBackOn) {
                        main.isBackOn = false;
                    }
                    setDndModeVisibility();
                    closeVMDConnection();
                    if (clientSessionManager != null && clientSessionManager.isClientActive()) {
                        clientSessionManager.stop(null);
                    }
                    main.setParticipantFragmentView(getActivity());
                }
            }
        });
        // Tells listeners to hide the multimedia dialog, then marks the sound tab selected in the
        // header.
        ibSoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.notifyObserver("HIDEDIALOGFORMULTIMEDIA");
                selectedSoundBtn();
            }
        });
        // Logout is refused with a toast while any cloud-storage transfer is running. The logout
        // tab is highlighted in both cases.
        ibLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!main.logoutIsGoogleDriveActive() && !main.logoutIsDropboxActive() && !main.logoutIsSkydriveActive()) {
                    main.setLogOutView(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.logout_Text), null);
                } else {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getResources(), R.string.FILE_DOWNLOADING_UPLOADING));
                }
                selectedLogoutBtn();
            }
        });
        // Opens the exam browser only when features are loaded; isBackOn is cleared first.
        btnHdrEExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.featureList.size() > 0) {
                    if (main.isBackOn) {
                        main.isBackOn = false;
                    }
                    main.showWebBrowserActivity(getActivity(), MainClass.BrowserActivityType.EExam);
                }
            }
        });
        // Blocked while this device presents with data still being written, or while media is
        // playing. Otherwise it switches between the main-display view and the participant view,
        // depending on which fragment MainClass holds as current, and swaps the icon to match.
        viewGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.featureList.size() > 0) {
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        CollabUtility.showToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                    } else if (main.mediaController.multIsPlaying) {
                        CollabUtility.showToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    } else {
                        main.pdfOpenSelectedStatus = true;
                        if (main.currentFragment instanceof CParticipantFragment2) {
                            main.setViewMainActivity(getActivity());
                            viewGateway.setImageResource(R.drawable.viewmaindisplaynew);
                        } else {
                            main.setParticipantFragmentView(getActivity());
                            viewGateway.setImageResource(R.drawable.presentoff);
                        }
                    }
                }
            }
        });
        // With DND on, this returns to the participant view. Otherwise, unless HDMI-to-VMD status
        // is 1, the user is told to stop the gateway first.
        displayME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.isDNDEnabled) {
                    main.setParticipantFragmentView(main.currentContext);
                } else if (main.lc.getHdmiToVMDStatus() != 1) {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.GENERAL_STOP_GATEWAY_FOR_DISPLAY));
                }
            }
        });
        // All five color drops run the same sequence: toggle the footer, apply the tapped drop's
        // tag color through paintClicked, then set vmdColorVisibility.
        imgredPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFooterAnimate();
                paintClicked(view);
                main.vmdColorVisibility = true;
            }
        });
        imgyellowPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFooterAnimate();
                paintClicked(view);
                main.vmdColorVisibility = true;
            }
        });
        imgbluePaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFooterAnimate();
                paintClicked(view);
                main.vmdColorVisibility = true;
            }
        });
        imgGreenPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFooterAnimate();
                paintClicked(view);
                main.vmdColorVisibility = true;
            }
        });
        imgBlackPaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFooterAnimate();
                paintClicked(view);
                main.vmdColorVisibility = true;
            }
        });

        // Flips chkForDualDisplay on every change, whatever isChecked says. The overlay is
        // cleared, the stream unpaused and zoom reset before setDatawithCloseConnection stops the
        // client, whose close callback reconnects on the port chosen by the new flag. For example,
        // starting from a single display, one toggle sets the flag to true and the reconnect uses
        // VNCClientPortForDualDisplay.
        tglChkDisplayMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (main.chkForDualDisplay)
                    main.chkForDualDisplay = false;
                else
                    main.chkForDualDisplay = true;
                displayCanvas();
                clientSessionManager.setPauseH264Data(false);
                saveBtnClick = false;
                resetZoomUI();
                if (main.chkForDualDisplay && main.chkForAnnotationMode) {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
                }
                setDatawithCloseConnection(false);
            }
        });
        // Needs write-storage permission; without it, the handler requests the permission and does
        // nothing else. isPressed filters out changes made from code. Entering annotation mode is
        // allowed only while a single display is shown, but leaving is always allowed. Both paths
        // start a PDF save of the current overlay.
        tglAnnotationMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ContextCompat.checkSelfPermission(main.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!tglAnnotationMode.isPressed()) return;
                    if (main.isDNDEnabled) {
                        CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.PUBLIC_PRIVATE_MODE_NOT_ALLOWED_WHILE_DND));
                    } else {
                        setAnnotationBtnUI();
                        if (!main.chkForDualDisplay || main.chkForAnnotationMode) {
                            if (main.chkForAnnotationMode) {
                                exitAnnotationMode();
                                createPdfAndSave();
                            } else {
                                enterAnnotationMode();
                                main.showWhiteBoardCommand();
                                Integer.parseInt(LoginConnection.srvrServerAppVersion);
                                createPdfAndSave();
                                main.notifyObserver("SCREENBUTTONVISIBLE");
                            }
                            main.setUIChanged(true);
                        } else {
                            CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
                        }
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                }
            }
        });

        highlighter = (Button) parentLayoutView.findViewById(R.id.highlighter);
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24) {
            highlighter.setVisibility(View.VISIBLE);
            highLighterLayout.setVisibility(View.VISIBLE);
        } else {
            highlighter.setVisibility(View.GONE);
            highLighterLayout.setVisibility(View.GONE);
        }
        resumeBtn = (Button) parentLayoutView.findViewById(R.id.draw_btn);
        eraserLayout = (LinearLayout) parentLayoutView.findViewById(R.id.eraser_Layout);
        eraseBtn = (Button) parentLayoutView.findViewById(R.id.erase_btn);
        eraseAllBtn = (Button) parentLayoutView.findViewById(R.id.eraserALL_btn);
        eraserBtn = (Button) parentLayoutView.findViewById(R.id.eraser_btn);
        addNote = (Button) parentLayoutView.findViewById(R.id.addNotes);
        saveBtn = (Button) parentLayoutView.findViewById(R.id.save_btn);
        docBtn = (Button) parentLayoutView.findViewById(R.id.listofdocuments);
        penBtn = (Button) parentLayoutView.findViewById(R.id.pen_btn);
        // Only user presses toggle the header and footer. setChecked calls made by
        // showFooterAnimate and hideFooterAnimate are not presses, so those methods do not trigger
        // this handler.
        tglVMDDrawer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    showHideOnSingleTap();
                }
            }
        });
        addNote.setTag(parentLayoutView);
        // The inactivity timer starts together with the view, before any footer interaction.
        startInactiveTimer();
        // Must be assigned before startConnecting runs, because the client callbacks add the
        // viewer to this frame.
        frameLayoutView = (FrameLayout) parentLayoutView.findViewById(R.id.vnc_canvas_parent);

        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                penBtnCLicked(view);
            }
        });
        // With dual display in annotation mode, a warning is shown and nothing else happens. In
        // private mode the stream is paused first so the frame stays still under the highlight.
        highlighter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.chkForDualDisplay && main.chkForAnnotationMode) {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
                } else {
                    setHighlighterBtnUI();
                    showFooterAnimate();
                    eraserLayoutVisibility();
                    tglChkDisplayMode.setVisibility(View.GONE);
                    setHighlighterBtnUI();
                    if (!main.chkForAnnotationMode) {
                        clientSessionManager.setPauseH264Data(true);
                    }
                    // Above version 20 the overlay is brought forward at full size, at MainClass's
                    // current offsets, and is fitted to the remote aspect ratio once the remote
                    // size is known. The highlighter color is applied only when the note button
                    // has not claimed the brush. Older versions fall back to displayDrawView.
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                        drawViewParent.setVisibility(View.VISIBLE);
                        drawView.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        drawViewParent.setLayoutParams(layoutParams);
                        drawViewParent.setX(main.currentViewXPosition);
                        drawViewParent.setY(main.currentViewYPosition);
                        drawViewParent.bringToFront();
                        Size remoteSize = clientSessionManager.getRemoteSize();
                        if (remoteSize != null) {
                            drawView.adjustAspectRatio(remoteSize.getWidth(), remoteSize.getHeight(), drawView);
                        }
                        drawView.setBrushType(DrawingView.BrushType.Highlighter);
                        main.boolHighlightOnGateway = true;
                        if (!addNoteClicked) {
                            drawView.setColor(getResources().getString(R.string.highlighter_color_code), false);
                            chkCanvasDrawStatus = true;
                        }
                        chkCanvasDrawStatus = true;
                    } else {
                        displayDrawView(view);
                    }
                }
            }
        });
        // Acts only in private mode; the resume button is dimmed while annotation mode is on. It
        // saves the drawing, and the save's onPostExecute, seeing saveBtnClick false, clears the
        // overlay, resumes the stream and resets zoom. The display toggle comes back for versions
        // above 20 in display mode 2.
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(main.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!main.chkForAnnotationMode) {
                        saveBtnClick = false;
                        chkCanvasDrawStatus = true;
                        createPdfAndSave();
                        setResumeBtnUI();
                        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20 && clientSessionManager.getDisplayMode() == 2) {
                            tglChkDisplayMode.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                }
            }
        });
        // Opens or closes the eraser sub-layout. The brush becomes Erase and the button look
        // changes before the dual-display check, so these take effect even when only the warning
        // is shown.
        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.boolHighlightOnGateway = false;
                setEraserBtnUI();
                drawView.setBrushType(DrawingView.BrushType.Erase);
                if (main.chkForDualDisplay && main.chkForAnnotationMode) {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
                } else {
                    main.boolEraseOnID = false;
                    if (eraserLayout.getVisibility() == View.GONE) {
                        eraserLayout.setVisibility(View.VISIBLE);
                        main.vmdEraserVisibility = true;
                    } else {
                        eraserLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // In annotation mode on versions above 20, the overlay is raised and fitted to the remote
        // size so erasing happens over the live frame.
        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (main.chkForDualDisplay && main.chkForAnnotationMode) {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
                } else {
                    main.boolEraseOnID = false;
                    drawView.setBrushType(DrawingView.BrushType.Erase);
                    drawView.setBrushType(DrawingView.BrushType.Erase);
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20 && main.chkForAnnotationMode) {
                        drawViewParent.setVisibility(View.VISIBLE);
                        drawView.setVisibility(View.VISIBLE);
                        drawViewParent.bringToFront();
                        Size remoteSize = clientSessionManager.getRemoteSize();
                        if (remoteSize != null) {
                            drawView.adjustAspectRatio(remoteSize.getWidth(), remoteSize.getHeight(), drawView);
                        }
                    }
                    eraserLayoutVisibility();
                    showFooterAnimate();
                }
            }
        });
        // In annotation mode on versions above 20, the server is told to erase every stroke of
        // this user's nickname. The local overlay is erased in every case.
        eraseAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.boolEraseOnID = false;
                drawView.setBrushType(DrawingView.BrushType.Erase);
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20 && main.chkForAnnotationMode) {
                    main.vmdConnection.eraseAll(main.appVariable.user_Nick_Name);
                }
                setEraseAllStatus();
                showFooterAnimate();
            }
        });
        // addNoteClicked stays true only when no drawing was active before the press.
        // chkCanvasDrawStatus is set to true before displayDrawView runs, so that call only sets
        // the Paint brush and captures no new background. The note dialog opens last.
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tglChkDisplayMode.setVisibility(View.GONE);
                setAddNoteBtnUI();
                if (!main.chkForAnnotationMode) {
                    clientSessionManager.setPauseH264Data(true);
                }
                addNoteClicked = true;
                if (chkCanvasDrawStatus) {
                    addNoteClicked = false;
                }
                eraserLayoutVisibility();
                drawView.setBrushType(DrawingView.BrushType.Paint);
                chkCanvasDrawStatus = true;
                displayDrawView(view);
                openNoteDialog();
            }
        });
        // Uses the same background task as createPdfAndSave but leaves the palette and brush
        // unchanged. saveBtnClick makes onPostExecute restore the canvas only when annotation mode
        // is on.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(main.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveBtnClick = true;
                    new AsyncPDFSave().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    setSaveBtnUI();
                } else {
                    PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                }
            }
        });
        // Clears the note claim on the brush if drawing is active, closes the eraser layout and
        // opens the document list.
        docBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkCanvasDrawStatus) {
                    addNoteClicked = false;
                }
                setDocBtnUI();
                eraserLayoutVisibility();
                openPdfDialog();
            }
        });
        // annotation toggle is enabled only when the feature is available
        if (main.featureListForTop.contains(new PojoFeature(EFeature.fromString("B8")))
                && main.featureListForTop.contains(new PojoFeature(EFeature.fromString("B8")))) {
            // The disabled state is shown by dimming the toggle to alpha 0.3.
            tglAnnotationMode.setEnabled(true);
            tglAnnotationMode.setAlpha(1.0f);
        } else {
            tglAnnotationMode.setEnabled(false);
            tglAnnotationMode.setAlpha(0.3f);
        }
        // The VNC connection starts last, after all views and listeners exist.
        startConnecting();

        return parentLayoutView;
    }

    /**
     * @param view sets the current remote screen as background of the draw view
     */
    public void displayDrawView(View view) {
        // Sets the Paint brush every time but captures a background only while chkCanvasDrawStatus
        // is false. Versions above 20 take the bitmap from setBmOverlay, posted to the UI thread
        // below Lollipop. Older versions render the viewer itself into a bitmap.
        drawView.setBrushType(DrawingView.BrushType.Paint);
        if (!chkCanvasDrawStatus) {
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Bitmap bmpOverlay = setBmOverlay();
                    setBmpToDrawView(bmpOverlay);
                } else {
                    ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmpOverlay = setBmOverlay();
                            setBmpToDrawView(bmpOverlay);
                        }
                    });
                }
            } else {
                Drawable res = new BitmapDrawable(createBitmapFromRemoteCanvasForJpeg());
                setBmpToDrawView(res);
            }
        }
    }


    /**
     * @return bitmap of vnc view using capture canvas;
     */
    public Bitmap createBitmapFromRemoteCanvasForJpeg() {

        // Renders the viewer View through draw(Canvas) into a bitmap whose size comes from
        // getViewerDimension, with first as width and second as height. Both must be positive, or
        // createBitmap throws.
        Pair<Integer, Integer> viewerWidthHeigth = clientSessionManager.getViewerDimension();
        Bitmap bitmap = Bitmap.createBitmap(viewerWidthHeigth.first, viewerWidthHeigth.second, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        clientSessionManager.getViewer().draw(canvas);
        return bitmap;
    }

    /**
     * setBmpToDrawView is used to set the sharescreen of vnc to set as background of vmd panel
     *
     * @param bmpScreenShot
     */
    private void setBmpToDrawView(Drawable bmpScreenShot) {
        drawViewParent.setBackground(null);
        drawViewParent.setBackground(bmpScreenShot);
    }

    /**
     * @return
     */
    private Bitmap setBmOverlay() {
        // Needs a current remote frame and a measured overlay parent; a zero measured width or
        // height makes createBitmap throw. The returned bitmap has the overlay parent's measured
        // size.
        Bitmap canvasscreenShot = clientSessionManager.getCurrentBitmap();
        Bitmap bmOverlay = Bitmap.createBitmap(drawViewParent.getMeasuredWidth(), drawViewParent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmp = Bitmap.createBitmap(canvasscreenShot.getWidth(), canvasscreenShot.getHeight(), canvasscreenShot.getConfig());
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(canvasscreenShot, new Matrix(), null);
        canvas.drawBitmap(bmOverlay, 0, 0, null);
        drawViewParent.draw(canvas);
        return bmOverlay;
    }


    /**
     * setBmpToDrawView is used to set the sharescreen of vnc to set as background of vmd panel
     *
     * @param bitmap
     */
    private void setBmpToDrawView(Bitmap bitmap) {
        // Wraps the bitmap as the overlay parent's background, replacing any earlier one.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        drawViewParent.setBackground(new ColorDrawable(Color.TRANSPARENT));
        drawViewParent.setBackground(null);
        drawViewParent.setBackground(bitmapDrawable);
    }


    /**
     * Resets drawing state so that the next tool recaptures the background. The gateway-view flag
     * stays off until reInitializeH264Setting sets it again. The keyboard is hidden before the
     * client is stopped and reconnected.
     */
    private void setDatawithCloseConnection(boolean closeconnection) {
        main.vmdColorVisibility = true;
        chkCanvasDrawStatus = false;
        main.isGatewayViewOn = false;

        hideKeyboard();
        closeForReinitialize();
    }

    /**
     * Returns the absolute path of MainClass's internal store folder. createPdf appends a
     * timestamped file name to it.
     */
    private String createFolderForPdf() {

        String path = main.createInternalPathForStoreFile().getAbsolutePath();

        File filePath = new File(path);
        path = filePath.getAbsolutePath();
        return path;
    }

    /**
     * Resets the pan offsets, then stops the client. The reconnect waits for onCloseWrapUp and
     * runs on the UI thread, so the new connection starts only after the old one has wrapped up.
     */
    private void closeForReinitialize() {
        main.currentViewXPosition = 0;
        main.currentViewYPosition = 0;
        chkWBClose = false;
        clientSessionManager.stop(new ReInitOnCloseListener() {
            @Override
            public void onCloseWrapUp() {
                ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reInitializeH264Setting(false);
                    }
                });
            }
        });
    }

    /**
     * Undoes pan and zoom on both layers. The frame's listener is reset when one exists, the
     * overlay goes back to full size at offset 0,0, and the drawing bitmap is rebuilt for that
     * size.
     */
    private void resetZoomUI() {
        if (panAndZoomListener != null) {
            panAndZoomListener.resetZoom();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        drawViewParent.setLayoutParams(layoutParams);
        main.currentViewXPosition = 0;
        main.currentViewYPosition = 0;
        drawViewParent.setX(main.currentViewXPosition);
        drawViewParent.setY(main.currentViewYPosition);
        drawView.setupCanvasBitmap();
    }

    /**
     * closes the vnc connection and the vmd annotation connection
     */
    private void closeVMDConnection() {
        // Clearing strColorForCommand makes the next pen press take its color from the button's
        // tag. The annotation socket closes on a separate thread to keep network I/O off the
        // caller's thread, while the VNC client stop runs at once. Exceptions are logged and
        // swallowed.
        try {
            main.isBackOn = false;
            main.currentViewXPosition = 0;
            main.currentViewYPosition = 0;
            chkWBClose = false;
            main.strColorForCommand = "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(main.vmdConnection != null) {
                        main.vmdConnection.closeConnection();
                    }
                }
            }).start();
            clientSessionManager.stop(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the VNC client without touching the annotation socket, then asks for a garbage
     * collection.
     */
    public void closeConnection() {
        clientSessionManager.stop(null);
        System.gc();
    }

    /**
     * @return : full path to extract file path
     */
    public String createFolderForPdf1() {
        // Same folder path as createFolderForPdf, returned directly.
        String path = main.createInternalPathForStoreFile().getAbsolutePath();
        return path;
    }

    /**
     * clear all the view and bring the vnc open to set content of video on it.
     */
    public void displayCanvas() {
        // Clears the strokes and hides the overlay, then brings the viewer forward if one has been
        // attached.
        drawView.clearView();
        drawView.setVisibility(View.INVISIBLE);
        drawViewParent.setVisibility(View.INVISIBLE);
        if (vncViewer != null) {
            frameLayoutView.bringChildToFront(vncViewer);
            vncViewer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a pdf of the annotated remote screen, with the note text on a
     * second page, in the internal storage folder.
     * @param noteText
     */
    private void createPdf(String noteText) {

        // Runs on the AsyncPDFSave worker thread. The file name is the timestamp from
        // getCurrentDateAndTime, so two saves in the same second produce the same name; when the
        // file already exists, the whole save is skipped.
        final PdfDocument document = new PdfDocument();
        String currentTimeandDateStamp = getCurrentDateAndTime();
        String pdfName = createFolderForPdf() + "/" + currentTimeandDateStamp + ".pdf";
        final File filePdf = new File(pdfName);
        if (!filePdf.exists()) {
            try {
                filePdf.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Versions above 20 merge frame and overlay through createMergedBitmap, posted to the
            // UI thread below Lollipop. Older versions capture only the drawing layer. A null
            // bitmap adds no page, but the file is still listed.
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Bitmap bmp = createMergedBitmap();
                    if (bmp != null) {
                        addImageToDocument(document, noteText, bmp);
                    }
                    insertPdfToList(filePdf);
                } else {
                    ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = createMergedBitmap();
                            if (bmp != null) {
                                addImageToDocument(document, noteText, bmp);
                            }
                            insertPdfToList(filePdf);
                        }
                    });
                }
            } else {
                //creat bmp for remote+overlay
                Bitmap bmp = createOverlayBitmapForJPEG();
                if (bmp != null) {
                    addImageToDocument(document, noteText, bmp);
                }
                insertPdfToList(filePdf);
            }
            // The path is registered with MainClass before the document is written. On a write
            // failure, the flag is set for onPostExecute, the file is deleted and the list entry
            // equal to it is removed.
            main.addPathForHighlight(filePdf.getAbsolutePath());
            try (FileOutputStream out = new FileOutputStream(filePdf)) {
                document.writeTo(out);
            } catch (IOException e) {
                new StringBuilder().append("error ").append(e.toString());
                pdfSaveFailed = true;
                filePdf.delete();
                main.mediaDocumentList.remove(new MediaDocumentInformation(filePdf.getName(), filePdf.getAbsolutePath(), false, false));
            }
            document.close();
        }
    }


    private void addImageToDocument(PdfDocument document, String noteText, Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.toByteArray();
        // Page size comes from the viewer dimension. While zoomChangeStatus is set, the first page
        // is half size and the flag is cleared. For example, a 1920 by 1080 viewer gives a 960 by
        // 540 page.
        Pair<Integer, Integer> dimension = clientSessionManager.getViewerDimension();
        int pageWidth = dimension.first;
        int pageHeight = dimension.second;
        PdfDocument.PageInfo.Builder pageInfoBuilder = null;
        if (main.zoomChangeStatus) {
            pageInfoBuilder = new PdfDocument.PageInfo.Builder(pageWidth / 2, pageHeight / 2, 1);
            main.zoomChangeStatus = false;
        } else {
            pageInfoBuilder = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1);
        }
        PdfDocument.PageInfo pageInfo = pageInfoBuilder.create();
        PdfDocument.Page page = document.startPage(pageInfo);

        // The bitmap is drawn at the page origin without scaling, so any part beyond the page size
        // is cut off.
        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bmp, 0, 0, null);
        document.finishPage(page);

        // A non-empty note adds a full-size second page. The text is drawn on one line at text
        // size 70, with its baseline at 70,70.
        if (noteText != null && !noteText.isEmpty()) {
            PdfDocument.PageInfo pageInfo3 = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 2).create();
            PdfDocument.Page page3 = document.startPage(pageInfo3);
            Paint paint3 = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint3.setTextSize(70);
            int start = 70;
            page3.getCanvas().drawText(noteText, start, start, paint3);
            document.finishPage(page3);
        }

        File filePdf = null;
        if (noteText == null) {
            filePdf = new File("");
        } else {
            filePdf = new File(noteText);
        }
        try {
            document.writeTo(new FileOutputStream(filePdf));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the note flag, the brush and the palette look (red drop marked, the others grey)
     * before the background save starts.
     */
    private void createPdfAndSave() {
        addNoteClicked = false;
        drawView.setBrushType(DrawingView.BrushType.Paint);
        imgredPaint.setBackground(getResources().getDrawable(R.drawable.moderatorbtntext));
        imgyellowPaint.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        imgbluePaint.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        imgGreenPaint.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        imgBlackPaint.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        new AsyncPDFSave().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
    }


    /**
     * Shows a wait dialog, writes the PDF in the background, then restores the canvas on the main
     * thread.
     */
    public class AsyncPDFSave extends AsyncTask<Void, File, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared here so a failure from an earlier save does not hide this save's success
            // toast.
            pdfSaveFailed = false;
            createPdf(editTextValue);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String str = CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ACTIVITY_PDF_SAVED_AS);
            // The success toast appears only when the write did not fail; the wait dialog closes
            // in both cases.
            if (!pdfSaveFailed) {
                MainClass.showToastDialog(main.currentContext, str);
            }
            if (main.getShowDial() != null && main.getShowDial().isShowing()) {
                main.hideShowDial();
            }
            // A save from the save button restores the canvas only in annotation mode. Every other
            // save clears the overlay, resumes the stream and resets zoom.
            if (saveBtnClick) {
                if (main.chkForAnnotationMode) {
                    displayCanvas();
                    clientSessionManager.setPauseH264Data(false);
                    saveBtnClick = false;
                    paintLayout.setVisibility(View.GONE);
                    if (clientSessionManager.getDisplayMode() == 2) {
                        tglChkDisplayMode.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                displayCanvas();
                clientSessionManager.setPauseH264Data(false);
                saveBtnClick = false;
                paintLayout.setVisibility(View.GONE);
                resetZoomUI();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is stored in MainClass so that onPostExecute can find and hide it.
            Showdial showdial = new Showdial(getActivity(), 0, 1);
            MainClass.getMainObj().setShowDial(showdial);
            MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(getActivity(), R.string.SHOWDIAL_PLEASE_WAIT_MESSAGE));
            MainClass.getMainObj().getShowDial().show();
        }
    }


    /**
     * Merges the remote frame with the drawing layer and crops the result
     * to the visible drawing area.
     *
     * @return merged bitmap
     */
    private Bitmap createMergedBitmap() {
        Bitmap textureViewbmp = clientSessionManager.getCurrentBitmap();
        int drawviewParentW = drawViewParent.getMeasuredWidth();
        int drawViewParentH = drawViewParent.getMeasuredHeight();
        int textureViewW = textureViewbmp.getWidth();
        int textureViewH = textureViewbmp.getHeight();
        new StringBuilder().append("texttureViewWidth  ").append(textureViewW).append("textureViewHeight  ").append(textureViewH);
        new StringBuilder().append("drawviewParentW ").append(drawviewParentW).append("drawViewParentH").append(drawViewParentH);
        Bitmap bmOverlay = null;
        // A zero-sized overlay parent skips the blank layer instead of making createBitmap throw.
        if (drawviewParentW > 0 && drawViewParentH > 0) {
            bmOverlay = Bitmap.createBitmap(drawviewParentW, drawViewParentH, Bitmap.Config.ARGB_8888);
        }
        // The composite has the viewer's size. The frame is drawn at its own scale, and the
        // overlay parent with its strokes is drawn over it.
        Bitmap bmp = Bitmap.createBitmap(clientSessionManager.getViewer().getWidth(), clientSessionManager.getViewer().getHeight(), textureViewbmp.getConfig());
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(textureViewbmp, new Matrix(), null);
        if (bmOverlay != null) {
            canvas.drawBitmap(bmOverlay, new Matrix(), null);
        }
        drawViewParent.draw(canvas);
        // The crop removes the pan offset. For a 1920 by 1080 frame and viewer, an original
        // overlay of 1600 by 900, and offsets of -100 and -50: x1=100, y1=50,
        // w1=abs(1920-1700)=220, h1=abs(1080-950)=130. That gives a crop of 1920-320=1600 by
        // 1080-180=900, starting at 100,50.
        int x = main.currentViewXPosition;
        int y = main.currentViewYPosition;
        int x1 = Math.abs(x);
        int y1 = Math.abs(y);
        int w1 = Math.abs(textureViewW - (nOrignalDrawViewWidth + x1));
        int h1 = Math.abs(textureViewH - (nOrignalDrawViewHeight + y1));
        // Needs nOrignalDrawViewWidth and nOrignalDrawViewHeight to be measured. With both at 0
        // and no offset, the width works out to the viewer width minus the frame width, which is 0
        // when the two match, and createBitmap rejects a zero size.
        return Bitmap.createBitmap(bmp, x1, y1, (bmp.getWidth() - (w1 + x1)), (bmp.getHeight() - (h1 + y1)), new Matrix(), true);
    }

    private Bitmap createOverlayBitmapForJPEG() {
        // Produces a viewer-sized bitmap holding the DrawingView output. The two blank bitmaps
        // drawn first leave it transparent wherever there are no strokes.
        Pair<Integer, Integer> dimension = clientSessionManager.getViewerDimension();
        int pageWidth = dimension.first;
        int pageHeight = dimension.second;
        Bitmap drawviewbmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        Bitmap bmOverlay = Bitmap.createBitmap(drawView.getMeasuredWidth(), drawView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(drawviewbmp, new Matrix(), null);
        canvas.drawBitmap(bmOverlay, 0, 0, null);
        drawView.draw(canvas);
        return bmp;
    }

    /**
     * open the dialog on click of add note button
     * and on cancel of the dialog save the edittext value to editTextValue
     */
    public void openNoteDialog() {
        // The dialog is anchored at the bottom with no dimming, so the canvas stays visible. The
        // field starts with the last saved note, which is the text the next PDF uses.
        noteDialog = new Dialog(getActivity());
        noteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setContentView(R.layout.activity_cnote_dialog);
        noteDialog.setCanceledOnTouchOutside(true);
        Window window = noteDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        editText = (EditText) noteDialog.findViewById(R.id.addnoteText);
        editText.setText(editTextValue);
        //Handler clear editText and set the value
        noteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editTextValue = editText.getText().toString();// set value to string on dismiss of dialog
            }
        });
        Button closeButton = (Button) noteDialog.findViewById(R.id.closeBtn);
        Button clearButton = (Button) noteDialog.findViewById(R.id.clear_all);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves before cancel(); the cancel listener then saves the same text again.
                editTextValue = editText.getText().toString();//save last entered text in on close button
                noteDialog.cancel();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear only empties the field. editTextValue changes when the dialog is closed or
                // cancelled.
                editText.setText("");
            }
        });
        noteDialog.show();
    }

    /**
     * open the pdf document dialog
     */
    public void openPdfDialog() {
        // pdfDialogSelectedStaus is MainClass's shared selection-mode flag. It is cleared on open
        // and flipped by the edit button, and the adapter is notified so its items redraw.
        main.pdfDialogSelectedStaus = false;
        pdfDialog = new Dialog(getActivity());
        pdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdfDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pdfDialog.setContentView(R.layout.activity_cpdf_dialog);
        pdfDialog.setCanceledOnTouchOutside(true);
        Window window = pdfDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        document_List = (ListView) pdfDialog.findViewById(R.id.doc_list);
        final Button editBtn = (Button) pdfDialog.findViewById(R.id.edit_pdf);
        final Button deleteBtn = (Button) pdfDialog.findViewById(R.id.delete);
        deleteBtn.setVisibility(View.GONE);
        // AsyncTask.execute runs onPreExecute on the calling thread, so documentAdapter exists
        // before this method returns and before any button here is pressed.
        getAllPdf();
        document_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                docListClicked = true;
                chkWBClose = false;
                String path = listOfDocument.get(i).getDocPath();
                String fileName = listOfDocument.get(i).getDocName();
                File file = new File(path);
                // A missing file or a file of zero length is reported as corrupt. A valid file
                // opens in the PDF view with the pan offsets reset.
                if (file.exists() && file.length() > 0) {
                    pdfDialog.dismiss();
                    main.currentViewXPosition = 0;
                    main.currentViewYPosition = 0;
                    main.pdfOpenSelectedStatus = true;
                    main.setMediaFileType(MediaFileType.PDF);
                    main.setPdfView(main.currentContext, path, fileName, true);
                } else {
                    main.toastLong(CollabUtility.getResourceString(getActivity(), R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
                }
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteBtn.getVisibility() == View.VISIBLE) {
                    deleteBtn.setVisibility(View.GONE);
                    main.pdfDialogSelectedStaus = false;

                } else {
                    deleteBtn.setVisibility(View.VISIBLE);
                    main.pdfDialogSelectedStaus = true;
                }
                documentAdapter.notifyDataSetChanged();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showResult deletes the selected files and sets chkDocItem. When nothing was
                // selected, a prompt is shown instead. The list is then reloaded from disk.
                showResult(view);
                if (!chkDocItem) {
                    main.openDialogForDeleteInMultiMedia(CollabUtility.getResourceString(getActivity(), R.string.MULTIMEDIA_SELECT_FOR_DELETE_FILES));
                }
                listOfDocument.clear();
                getAllPdf();
                documentAdapter.notifyDataSetChanged();
            }
        });
        pdfDialog.show();
    }

    /**
     * Clears the list first, so the loader fills it from scratch.
     */
    private void getAllPdf() {
        listOfDocument.clear();
        new AsyncPDFFileListLoading().execute();
    }

    private Point getDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Walks the adapter's items, deleting each selected file from disk and removing the matching
     * entry from MainClass's shared document list. chkDocItem ends true if at least one item was
     * selected.
     */
    public void showResult(View view) {
        chkDocItem = false;
        for (MediaDocumentInformation pdfBox : documentAdapter.getBox()) {
            if (pdfBox.selected) {
                String path = pdfBox.docPath;
                File file = new File(path);
                chkDocItem = true;
                if (main.mediaDocumentList.contains(pdfBox)) {
                    main.mediaDocumentList.remove(main.mediaDocumentList.indexOf(pdfBox));
                }
                file.delete();
            }
        }
    }

    /**
     * Clearing chkCanvasDrawStatus makes the next drawing tool recapture the frame. The document
     * is added only when the shared list holds no equal entry.
     */
    private void insertPdfToList(File file) {
        chkCanvasDrawStatus = false;
        MediaDocumentInformation documentCurrentLocation = new MediaDocumentInformation(file.getName(), file.getAbsolutePath(), false, false);
        if (!main.mediaDocumentList.contains(documentCurrentLocation)) {
            main.mediaDocumentList.add(documentCurrentLocation);
        }
    }

    /**
     * Walks the internal store folder on a worker thread and hands each PDF found to the main
     * thread.
     */
    public class AsyncPDFFileListLoading extends AsyncTask<Void, File, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            File root = main.createInternalPathForStoreFile();
            try {
                // Exceptions during the walk are logged. Files published before the failure stay
                // in the list.
                walkdir(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            documentAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            documentAdapter = new PdfListDocumentAdapter(getActivity(), listOfDocument);
            document_List.setAdapter(documentAdapter);
        }

        public void walkdir(File dir) {
            // listFiles returns null for a folder that cannot be read, and such a folder is
            // skipped.
            File[] listFile = dir.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        walkdir(listFile[i]);
                    } else if (FilenameUtils.getExtension(listFile[i].getName()).equalsIgnoreCase("pdf")) {
                        publishProgress(listFile[i]);
                        System.gc();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(File... values) {
            super.onProgressUpdate(values);
            if (!listOfDocument.contains(values)) {
                // Runs on the main thread. Each PDF found is appended and the adapter refreshed at
                // once, so the list grows while the walk continues.
                listOfDocument.add(new MediaDocumentInformation(values[0].getName(), values[0].getAbsolutePath(), false, false));
                documentAdapter.notifyDataSetChanged();
            }
        }

    }

    private void penBtnCLicked(View view) {
        // Coming back from the highlighter, the last pen color stored by paintClicked replaces the
        // command color.
        if (main.boolHighlightOnGateway) {
            main.strColorForCommand = main.strPreviousColor;
        }
        penBtnUI();
        main.boolHighlightOnGateway = false;
        if (main.chkForDualDisplay && main.chkForAnnotationMode) {
            CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(main.currentContext.getResources(), R.string.REMOTE_CANVAS_ANNOTATION_NOT_ALLOWED));
        } else {
            // Pressing pen toggles the palette, so a second press hides it.
            colorLayoutVisibility();
            eraserLayoutVisibility();
            tglChkDisplayMode.setVisibility(View.GONE);

            main.vmdColorVisibility = true;

            // Private mode freezes the stream under the drawing, while annotation mode keeps it
            // live.
            if (!main.chkForAnnotationMode) {
                clientSessionManager.setPauseH264Data(true);
            }
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                drawViewParent.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                drawViewParent.bringToFront();
                Size remoteSize = clientSessionManager.getRemoteSize();
                if (remoteSize != null) {
                    drawView.adjustAspectRatio(remoteSize.getWidth(), remoteSize.getHeight(), drawView);
                }
                drawView.setBrushType(DrawingView.BrushType.Paint);
                // With no command color set, the pen button's own tag supplies the color. The drop
                // icons then follow strColorForCommand, and a value that matches none of the five
                // leaves the icons unchanged.
                if (!addNoteClicked) {

                    if (main.strColorForCommand.equals("")) {
                        String color = view.getTag().toString();
                        drawView.setColor(color,true);
                        chkCanvasDrawStatus = true;
                    } else {
                        drawView.setColor(main.strColorForCommand,true);

                    }

                    if (main.strColorForCommand.equals("#FF0000")) { //red
                        imgredPaint.setImageResource(R.drawable.reddrop_selected);
                        this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
                        this.imgbluePaint.setImageResource(R.drawable.bluedrop);
                        this.imgGreenPaint.setImageResource(R.drawable.greendrop);
                        this.imgBlackPaint.setImageResource(R.drawable.blackdrop);

                    } else if (main.strColorForCommand.equals("#FFFF00")) { //yellow
                        imgredPaint.setImageResource(R.drawable.reddrop);
                        this.imgyellowPaint.setImageResource(R.drawable.yellowdrop_selected);
                        this.imgbluePaint.setImageResource(R.drawable.bluedrop);
                        this.imgGreenPaint.setImageResource(R.drawable.greendrop);
                        this.imgBlackPaint.setImageResource(R.drawable.blackdrop);

                    } else if (main.strColorForCommand.equals("#0000FF")) { //blue
                        imgredPaint.setImageResource(R.drawable.reddrop);
                        this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
                        this.imgbluePaint.setImageResource(R.drawable.bluedrop_selected);
                        this.imgGreenPaint.setImageResource(R.drawable.greendrop);
                        this.imgBlackPaint.setImageResource(R.drawable.blackdrop);


                    } else if (main.strColorForCommand.equals("#00FF00")) { //green
                        imgredPaint.setImageResource(R.drawable.reddrop);
                        this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
                        this.imgbluePaint.setImageResource(R.drawable.bluedrop);
                        this.imgGreenPaint.setImageResource(R.drawable.greendrop_selected);
                        this.imgBlackPaint.setImageResource(R.drawable.blackdrop);


                    } else if (main.strColorForCommand.equals("#000000")) { //black
                        imgredPaint.setImageResource(R.drawable.reddrop);
                        this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
                        this.imgbluePaint.setImageResource(R.drawable.bluedrop);
                        this.imgGreenPaint.setImageResource(R.drawable.greendrop);
                        this.imgBlackPaint.setImageResource(R.drawable.blackdrop_selected);

                    }
                }
                chkCanvasDrawStatus = true;
            } else {
                displayDrawView(view);
            }

        }
    }

    /**
     * Marks pen as selected; every other tool button, including the annotation toggle, goes grey.
     */
    private void penBtnUI() {
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }


    /**
     * close pdf and note dialog on activity pause and
     * also close vmd connection
     */
    @Override
    public void onPause() {
        super.onPause();
        // Skipped entirely in HDMI-to-VMD status 1, so the session stays open. Otherwise both
        // connections close, the keyboard is hidden and both dialogs are dismissed.
        if (main.lc.getHdmiToVMDStatus() != 1) {
            try {
                closeVMDConnection();
                if (clientSessionManager != null && clientSessionManager.isClientActive()) {
                    clientSessionManager.stop(null);
                }
                main.mSlideState = false;
                hideKeyboard();
                if (pdfDialog != null) {
                    pdfDialog.dismiss();
                }
                if (noteDialog != null) {
                    noteDialog.dismiss();
                }
                showHeader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideHeader();
        setDndModeVisibility();
        // After the first resume, returning to this screen moves on to the participant view,
        // unless HDMI-to-VMD status is 1.
        if (!firstVisit) {
            if (main.lc.getHdmiToVMDStatus() != 1) {
                main.setParticipantFragmentView(getActivity());
            }
        } else {
            firstVisit = false;
            // Setup runs only while the login connection exists and reports connected; otherwise
            // the app returns to the login preference view.
            if (main.lc != null && main.getLcBConnected()) {
                try {
                    main.currentContext = getActivity();
                    main.addObserver(this);
                    if (main.isDNDEnabled) {
                        showVMDOnIcon();
                    } else {
                        showVMDOffIcon();
                    }
                    closeDrawer();
                    // Captures the overlay parent's size once, after its first layout. The
                    // listener removes itself, so later layouts keep the original size that save
                    // cropping relies on.
                    drawViewParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            drawViewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            nOrignalDrawViewWidth = drawViewParent.getMeasuredWidth();
                            nOrignalDrawViewHeight = drawViewParent.getMeasuredHeight();
                        }
                    });
                    // Annotation mode is restored only when prev_fragment is the PDF viewer and
                    // the mode flag is still set. In every other case it is cleared.
                    if (main != null && !main.nfcLoginLogoutChk) {
                        main.isGatewayViewOn = true;
                        if (main.prev_fragment instanceof MuPDFFragment && main.chkForAnnotationMode) {
                            enterAnnotationMode();
                        } else {
                            exitAnnotationMode();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                main.exitPrefLoginView(getActivity());
            }
            selectedFeatureBtn();
        }
    }


    @Override
    public void onDestroy() {
        // Stops the footer timer first, so no tick posts a message after the view is gone.
        cancelInactiveTimer();
        if (main != null) {
            main.sendMessage(12);
        }

        main.isGatewayViewOn = false;
        super.onDestroy();
        ((Activity) main.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (main.dlgCommonInfoDialog != null) {
                        if (main.dlgCommonInfoDialog.isShowing()) {
                            main.dlgCommonInfoDialog.dismiss();
                        }
                        main.dlgCommonInfoDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        main.deleteObserver(this);
        System.gc();
    }

    public void savePdfFromBitmap(String noteText) {

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Marks the app as in the foreground, so inactivity ticks may post 1010 again.
            NfcDetectorActivity.isAppWentToBg = false;
         new StringBuilder().append(" onStart isAppWentToBg ").append(NfcDetectorActivity.isAppWentToBg);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribes here as well as in onDestroy, so no notifications arrive while the fragment
        // is stopped.
        main.sendMessage(12);
        main.deleteObserver(this);
    }

    public void showPanningState(boolean isShown) {
    }

    /**
     * hides the soft keyboard
     */
    public void hideKeyboard() {
        // Needs the frame for a window token. Before onCreateView assigns the frame, the call does
        // nothing.
        if (frameLayoutView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(frameLayoutView.getWindowToken(), 0);
        }
    }

    /**
     * setToggleButtonVisible() for toggle visibility
     */
    private void setToggleButtonVisible() {
        this.tglChkDisplayMode.setVisibility(View.VISIBLE);
    }

    private void setToggleButtonGone() {
        this.tglChkDisplayMode.setVisibility(View.GONE);
    }

    /**
     * switches to public annotation mode
     */
    void enterAnnotationMode() {
        // The resume button is dimmed because its handler ignores presses in annotation mode. The
        // toggle shows the share icon while the mode is on.
        resumeBtn.setAlpha((float) 0.5);
        main.chkForAnnotationMode = true;
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_annotationshare_1, 0, 0);
    }

    void exitAnnotationMode() {
        // Restores the resume button and shows the private-mode icon on the toggle.
        main.chkForAnnotationMode = false;
        resumeBtn.setAlpha((float) 1);
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        tglAnnotationMode.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_annotationprivatemode_1, 0, 0);
    }

    /**
     * @param view this method is used to apply paint to draw on canvas
     */
    public void paintClicked(View view) {
        // chkCanvasDrawStatus is set before displayDrawView runs, so in private mode that call
        // only sets the brush after pausing the stream. The chosen color is stored in
        // strPreviousColor so the pen button can restore it after highlighting. Tags are compared
        // as exact strings, so an unmatched tag still sets the brush but leaves the drop icons as
        // they were.
        addNoteClicked = false;
        chkCanvasDrawStatus = true;
        if (!main.chkForAnnotationMode) {
            clientSessionManager.setPauseH264Data(true);
            displayDrawView(view);
        }
        drawView.setBrushType(DrawingView.BrushType.Paint);
        ImageButton currPaintLocal = (ImageButton) view;
        String color = view.getTag().toString();

        main.strPreviousColor = color;
        drawView.setColor(color,true);
        if (color.equals("#FF0000")) {
            imgredPaint.setImageResource(R.drawable.reddrop_selected);
            this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
            this.imgbluePaint.setImageResource(R.drawable.bluedrop);
            this.imgGreenPaint.setImageResource(R.drawable.greendrop);
            this.imgBlackPaint.setImageResource(R.drawable.blackdrop);

        } else if (color.equals("#FFFF00")) { //yellow
            imgredPaint.setImageResource(R.drawable.reddrop);
            this.imgyellowPaint.setImageResource(R.drawable.yellowdrop_selected);
            this.imgbluePaint.setImageResource(R.drawable.bluedrop);
            this.imgGreenPaint.setImageResource(R.drawable.greendrop);
            this.imgBlackPaint.setImageResource(R.drawable.blackdrop);

        } else if (color.equals("#0000FF")) { //blue
            imgredPaint.setImageResource(R.drawable.reddrop);
            this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
            this.imgbluePaint.setImageResource(R.drawable.bluedrop_selected);
            this.imgGreenPaint.setImageResource(R.drawable.greendrop);
            this.imgBlackPaint.setImageResource(R.drawable.blackdrop);


        } else if (color.equals("#00FF00")) { //green
            imgredPaint.setImageResource(R.drawable.reddrop);
            this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
            this.imgbluePaint.setImageResource(R.drawable.bluedrop);
            this.imgGreenPaint.setImageResource(R.drawable.greendrop_selected);
            this.imgBlackPaint.setImageResource(R.drawable.blackdrop);


        } else if (color.equals("#000000")) { //black
            imgredPaint.setImageResource(R.drawable.reddrop);
            this.imgyellowPaint.setImageResource(R.drawable.yellowdrop);
            this.imgbluePaint.setImageResource(R.drawable.bluedrop);
            this.imgGreenPaint.setImageResource(R.drawable.greendrop);
            this.imgBlackPaint.setImageResource(R.drawable.blackdrop_selected);


        }
        currPaint = (ImageButton) view;
    }

    /**
     * show a hide functional view on single tap on gesture listener
     */
    public void showHideOnSingleTap() {

        // The palettes always close. While the stream is live, a visible header means both header
        // and footer are hidden. Otherwise, and always while the stream is paused,
        // showFooterAnimate runs, and it toggles the footer itself.
        paintLayout.setVisibility(View.GONE);
        eraserLayout.setVisibility(View.GONE);
        if (!clientSessionManager.isPauseH264Data()) {
            if (main.headerVisibilityForVMD) {
                hideFooterAnimate();
                hideHeader();
            } else {
                showFooterAnimate();
            }
        } else {
            showFooterAnimate();
        }
    }

    /**
     * Acts only while this fragment is MainClass's current one; the cast assumes the host is a
     * CParticipantListActivity2.
     */
    private void hideHeader() {
        if (main.currentFragment instanceof RemoteCanvasActivity) {
            ((CParticipantListActivity2) getActivity()).hideHeaderForVMD();
        }
    }

    private void showHeader() {
    }

    /**
     * Same guard and cast as hideHeader; used on the first resume when DND is on.
     */
    private void showVMDOnIcon() {
        if (main.currentFragment instanceof RemoteCanvasActivity) {
            ((CParticipantListActivity2) getActivity()).showVMDOnIcon();

        }
    }

    /**
     * Same guard and cast as hideHeader; used on the first resume when DND is off.
     */
    private void showVMDOffIcon() {
        if (main.currentFragment instanceof RemoteCanvasActivity) {
            ((CParticipantListActivity2) getActivity()).showVMDOffIcon();
        }
    }

    /**
     * shows the annotation mode toggle
     */
    private void tglAnnotationModeVisible() {
        tglAnnotationMode.setVisibility(View.VISIBLE);
        tglAnnotationLayout.setVisibility(View.VISIBLE);
        tglAnnotationText.setVisibility(View.VISIBLE);
    }

    /**
     * hides the annotation mode toggle
     */
    private void tglAnnotationModeGone() {
        tglAnnotationMode.setVisibility(View.GONE);
        tglAnnotationLayout.setVisibility(View.GONE);
        tglAnnotationText.setVisibility(View.GONE);
    }

    /**
     * clears the local drawing while in public annotation mode
     */
    public void setEraseFromSelectedArea() {
        // Acts only in annotation mode. It waits one second on the handler's thread, then closes
        // the palettes and clears the local strokes.
        if (main.chkForAnnotationMode) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            eraserLayoutVisibility();
            paintLayout.setVisibility(View.GONE);
            drawView.clearView();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called on whichever thread MainClass notifies from. Most cases only post a code to
        // messageHandler, so the views change on its looper. The ExamStarted case switches the
        // view directly from the calling thread.
        if (data.equals("GATEWAYVIEWING")) {
            messageHandler.sendEmptyMessage(1000);
        } else if (data.equals("COLORLAYOUTINVISIBLE")) {
            messageHandler.sendEmptyMessage(1001);
        } else if (data.equals("ERASERLAYOUTINVISIBLE")) {
            messageHandler.sendEmptyMessage(1002);
        } else if (data.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {
            main.setParticipantView(this.getActivity());
        } else if (data.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {
            messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
        } else if (data.equals(MainClass.EExam_EVENT.ExamInvalid.getName())) {
            messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
        } else if (data.equals("TOGGLELAYOUTVISIBLE")) {
            messageHandler.sendEmptyMessage(1003);
        } else if (data.equals("currentViewSetPoint")) {
            // The overlay follows pan and zoom only above version 20, but the drawer is locked in
            // every case.
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                messageHandler.sendEmptyMessage(1004);
            }
            closeDrawer();
        } else if (data.equals("ERASEALL")) {
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                messageHandler.sendEmptyMessage(1005);
            }
        } else if (data.equals("ERASELOCALINPUBLICMODE")) {
            messageHandler.sendEmptyMessage(1006);
        } else if (data.equals("SCREENBUTTONVISIBLE")) {
            messageHandler.sendEmptyMessage(1007);
        } else if (data.equals("WHITEBOARDCLOSE")) {
            messageHandler.sendEmptyMessage(1008);
        } else if (data.equals("ONSINGLETAP")) {
            messageHandler.sendEmptyMessage(1009);
            closeDrawer();
        } else if (data.equals("TOUCHCALLED")) {
            closeDrawer();
        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
            // setDndModeVisibility posts its own work to the UI thread, so it is safe to call from
            // here.
            setDndModeVisibility();
        } else if (data.equals("CLOSEVMDCONNECTION")) {
            messageHandler.sendEmptyMessage(2015);
        } else if (data.equals("CLOSEVMDCONNECTIONSHARESCREEN")) {
            // Clears the share-screen flag and also switches to the participant view, on top of
            // the close posted for CLOSEVMDCONNECTION.
            main.vmdStartFromScreenShare = false;
            messageHandler.sendEmptyMessage(2015);
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.setParticipantFragmentView(main.currentContext);
                }
            });

        } else if (data.equals("HIDEDIALOGFORMULTIMEDIA")) {
            messageHandler.sendEmptyMessage(2017);
        }
    }

    /**
     * hides the eraser and color layouts and erases the whole drawing
     */
    private void setEraseAllStatus() {
        // Closes the eraser and color layouts, then erases every local stroke.
        eraserLayoutVisibility();
        paintLayout.setVisibility(View.GONE);
        drawView.eraseAllView();
    }

    /**
     * hides the eraser layout if it is shown
     */
    private void eraserLayoutVisibility() {
        // Only hides the layout; showing it is left to the erase button.
        if (eraserLayout.getVisibility() == View.VISIBLE) {
            eraserLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the other margins and sets the bottom margin to 56 raw pixels, since setMargins takes
     * pixels. The frame's layout params must be RelativeLayout params, or the cast throws.
     */
    public void readjustFrameViewOnShow() {
        if (frameLayoutView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayoutView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 56);
            frameLayoutView.setLayoutParams(layoutParams);
            main.setUIChanged(true);
        }
    }

    /**
     * toggles the visibility of the color palette
     */
    private void colorLayoutVisibility() {
        // Toggles the palette: visible becomes GONE and any other state becomes VISIBLE.
        if (paintLayout.getVisibility() == View.VISIBLE) {
            paintLayout.setVisibility(View.GONE);
        } else {
            paintLayout.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrentDateAndTime() {
        // The time part uses hyphens, so the string has no colons and serves as a file name in
        // createPdf; the format has one-second resolution.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sdf.format(cal.getTime());
    }

    /**
     * Each set...BtnUI method marks one tool selected and greys the rest, including the annotation
     * toggle.
     */
    private void setEraserBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }

    private void setHighlighterBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }

    private void setSaveBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }

    /**
     * Leaves the annotation toggle's background alone, because enterAnnotationMode and
     * exitAnnotationMode set it right after this call.
     */
    private void setAnnotationBtnUI() {
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }


    private void setAddNoteBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }

    private void setResumeBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }

    private void setDocBtnUI() {
        resumeBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        penBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        eraseBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        addNote.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        saveBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        docBtn.setBackground(getResources().getDrawable(R.drawable.vmd_greycolorforselect));
        highlighter.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
        tglAnnotationMode.setBackground(getResources().getDrawable(R.drawable.vmd_greycolor));
    }


    /**
     * expands the footer when it is hidden, otherwise hides it
     */
    public void showFooterAnimate() {
        // Does nothing when the annotation status is 0, so the footer then stays hidden. Otherwise
        // it toggles: a hidden footer expands, is marked active, restarts the timer and unchecks
        // the drawer toggle, while a visible footer goes through hideFooterAnimate.
        int status = main.lc.getAnnotationStatus();
        if (status != 0) {
                if (llFooterholder.getVisibility() != View.VISIBLE) {
                    AnimUtils.expand(llFooterholder);
                    isInactive = true;
                    startInactiveTimer();
                    if (tglVMDDrawer.isChecked()) {
                        tglVMDDrawer.setChecked(false);
                    }
                } else {
                    hideFooterAnimate();
                }
        }
    }

    /**
     * Collapsing also stops the timer and checks the drawer toggle. Clearing
     * headerVisibilityForVMD and hiding the palette happen even when the footer was already
     * hidden.
     */
    private void hideFooterAnimate() {
        main.lc.getAnnotationStatus();
        if (llFooterholder.getVisibility() == View.VISIBLE) {
            AnimUtils.collapse(llFooterholder);
            isInactive = false;
            cancelInactiveTimer();
            if (!tglVMDDrawer.isChecked()) {
                tglVMDDrawer.setChecked(true);
            }
        }
        main.headerVisibilityForVMD = false;
        if (paintLayout.getVisibility() == View.VISIBLE) {
            paintLayout.setVisibility(View.GONE);
        }
    }


    /**
     * schedule timer for hiding the feature view for 10 second if no interaction
     */
    private void startInactiveTimer() {
        // Sleeps 10 ms on the calling thread, then replaces any running timer. Ticks come every 10
        // s after a first delay of 10 s. A tick that finds isInactive true posts 1010 unless the
        // app is in the background, and the next tick sets the flag again, so without interaction
        // 1010 is posted every 20 s.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (timerHideFooter != null)
                timerHideFooter.cancel();
            final Timer timer = new Timer();
            timerHideFooter = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isInactive) {
                        isInactive = false;
                        String str = "Inactive isAppWentToBg ";
                        str += NfcDetectorActivity.isAppWentToBg;
                        if (!NfcDetectorActivity.isAppWentToBg) {
                            messageHandler.sendEmptyMessage(1010);
                        }
                    } else {
                        isInactive = true;
                    }

                    // Once isTimerCancel is true it stays true, so each timer started afterwards
                    // runs one tick and then cancels itself. The field is cleared only if it still
                    // points to this timer.
                    if (isTimerCancel) {
                        cancel();
                        timer.cancel();
                        if (timerHideFooter == timer) {
                            timerHideFooter = null;
                        }
                    }
                }
            }, 10000, 10000);
        } catch (Exception e) {

        }
    }

    private void cancelInactiveTimer() {
        // Sets the flag before cancelling, so a tick already running also stops its own timer.
        isTimerCancel = true;
        if (timerHideFooter != null) {
            timerHideFooter.cancel();
            timerHideFooter = null;
        }
    }

    /**
     * Asks the host to lay out for this screen, only while this fragment occupies R.id.container.
     */
    private void layoutAbove() {
        if (getFragmentManager().findFragmentById(R.id.container) instanceof RemoteCanvasActivity) {
            ((CParticipantListActivity2) getActivity()).setLayoutUpForVMD();
        }
    }

    private void setHdmiToVMDStatus() {
        // INVISIBLE rather than GONE keeps the controls' space in the header layout.
        feature.setVisibility(View.INVISIBLE);
        tv_feature_text.setVisibility(View.INVISIBLE);
        participantActivity.setVisibility(View.INVISIBLE);
        tv_particiapant_text.setVisibility(View.INVISIBLE);
        ibSoundBtn.setVisibility(View.INVISIBLE);
        tv_sound_text.setVisibility(View.INVISIBLE);
        displayME.setImageResource(R.drawable.viewmaindisplaynew);
    }

    /**
     * Posted to the UI thread because update() calls it from the thread that sent the
     * notification. The icon shows the main-display image when DND is on or HDMI-to-VMD status is
     * 1.
     */
    private void setDndModeVisibility() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (main.isDNDEnabled || main.lc.getHdmiToVMDStatus() == 1) {
                    displayME.setImageResource(R.drawable.viewmaindisplaynew);
                } else {
                    displayME.setImageResource(R.drawable.presentoff);
                }
            }
        });
    }

    /**
     * Marks the feature tab selected in both icon and text color, and resets the other three tabs.
     */
    private void selectedFeatureBtn() {
        feature.setImageResource(R.drawable.featureselected);
        participantActivity.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.featuresound);
        ibLogoutBtn.setImageResource(R.drawable.logoutunselected);
        tv_sound_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_bottom_text_selected_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
    }

    /**
     * Marks the sound tab selected and resets the other three tabs.
     */
    private void selectedSoundBtn() {
        feature.setImageResource(R.drawable.features);
        participantActivity.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.featuresoundselected);
        ibLogoutBtn.setImageResource(R.drawable.logoutunselected);
        tv_sound_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_bottom_text_selected_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
    }

    /**
     * Marks the logout tab selected and resets the other three tabs.
     */
    private void selectedLogoutBtn() {
        feature.setImageResource(R.drawable.features);
        participantActivity.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.featuresound);
        ibLogoutBtn.setImageResource(R.drawable.logoutselected);
        tv_sound_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_bottom_text_selected_color));
    }

    private void startConnecting() {
        // Sends message 9 with deviceIPForViewMainDisplay, then picks the VNC port from the
        // dual-display flag. Versions above 20 also send message 11.
        main.sendMessage(9, main.deviceIPForViewMainDisplay);
        if (main.chkForDualDisplay) {
            clientSessionManager.connectTo(main.appVariable.mstrLocationIp, Ports.VNCClientPortForDualDisplay, Integer.parseInt(LoginConnection.srvrServerAppVersion));
        } else {
            clientSessionManager.connectTo(main.appVariable.mstrLocationIp, Ports.VNCClientPortSingleDisplay, Integer.parseInt(LoginConnection.srvrServerAppVersion));

        }
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
            main.sendMessage(11);
        }
        // The Linux flag set here also decides, in updateUIModeInfo, whether the display toggle
        // stays visible in mode 2.
        main.chkForOSType = (main.gatewayOperatingSystem == MainClass.OSType.Linux);
        clientSessionManager.isRenderingLinux(main.chkForOSType);
        clientSessionManager.setChkDualDisplay(main.chkForDualDisplay);
        // Starting with clientStatusListener makes the session's callbacks attach and remove
        // viewers in this fragment's frame.
        clientSessionManager.start(clientStatusListener);
    }

    private void reInitializeH264Setting(boolean isDualDisplay) {
        System.gc();
        // The only caller passes false, so the port follows main.chkForDualDisplay, as in
        // startConnecting.
        if (main.chkForDualDisplay && !isDualDisplay) {
            clientSessionManager.connectTo(main.appVariable.mstrLocationIp, Ports.VNCClientPortForDualDisplay, Integer.parseInt(LoginConnection.srvrServerAppVersion));
        } else {
            clientSessionManager.connectTo(main.appVariable.mstrLocationIp, Ports.VNCClientPortSingleDisplay, Integer.parseInt(LoginConnection.srvrServerAppVersion));
        }
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
            main.sendMessage(11);
        }
        // Sets the gateway-view flag again, after setDatawithCloseConnection cleared it before the
        // stop.
        main.isGatewayViewOn = true;
        dualDisplayPortForReinitialize = true;
        main.chkForOSType = (main.gatewayOperatingSystem == MainClass.OSType.Linux);
        clientSessionManager.isRenderingLinux(main.chkForOSType);
        clientSessionManager.start(clientStatusListener);
    }

}
