/*
 * Runs the collaboration screen: a header bar with presenting, full screen, pause, gateway and DND
 * controls, and below it a touch pad and a hidden text field that drive a remote pointer and
 * keyboard. Touches, key ups, typed characters and four modifier toggles become TCPMessages sent
 * through the MouseController held by the shared MainClass singleton, usually only after
 * isClientConnected returns true. MainClass is also an Observable: update maps its string events
 * to numbered messages on hRefresh, and the handler redraws the header from MainClass flags such
 * as mbDisplayMe, chkDisplayWaitingStatus and stopWriteDataPause. onCreate and onRestart log the
 * TCP client in when the MainClass connection is connected and secured. onStop, onDestroy, Back
 * and the participant, feature and close clicks stop it. The observer is added in onCreate and
 * onResume and removed in onPause and onDestroy.
 */
package com.Welnonex.collab8;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.mouse.socket.client.CCollaborateCustomView;
import com.garsato.mouse.socket.client.MouseController;
import com.garsato.mouse.socket.client.TCPMessages;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the click listener for the eight header ImageButtons registered in onCreate, and as an
 * Observer so MainClass can push presentation and DND events into it.
 */
public class CCollaborateActivity extends BaseActivity implements
        View.OnClickListener, Observer {
    /**
     * Log tag used by the onGlobalLayout, onConfigurationChanged and pointer-move logging.
     */
    protected static final String Tag = "CCollaborateActivity";
    /**
     * Shared MainClass instance from getMainObj(); display flags, DND state and the
     * MouseController live there and outlast this activity, so every refresh reads them from here.
     */
    MainClass main;
    InputMethodManager imm;
    GestureDetector mouseDetector;

    // ON Collaborate Activoty
    private ImageButton participantActivity, feature, displayME, fullScreen,
            pauseScreen, closePic, helpPic, viewGateway;
    /**
     * These views are handed to MainClass status methods, which set their text and visibility for
     * the current DND role.
     */
    private TextView tv_gateway_text, tvDNDModerator;
    TextView tv_Display_Status;

    /**
     * Its checked-change listener reacts only to presses, so hRefresh cases 2017 and 2018 fake a
     * press around performClick to make a remotely requested toggle reach enableDnd or disableDND.
     */
    private ToggleButton toggleDnd;

    // switcher
    private LinearLayout switcherLeft, switcherCenter, switcherRight;

    /**
     * The detector is fed by rlMousePadContainer's touch listener, and its result is what that
     * listener returns; UIGestureDetector returns true from onDown, which keeps the container
     * receiving the rest of each gesture.
     */
    UIGestureDetector gestureListener = new UIGestureDetector();
    GestureDetector gestureDetector = new GestureDetector(gestureListener);
    /**
     * lastX and lastY hold the previous counted touch point for move deltas; firstX and firstY
     * keep the ACTION_DOWN point so ACTION_UP can tell whether the finger stayed still.
     */
    private float lastX = 0, lastY = 0, firstX = 0, firstY = 0;
    /**
     * Open interval (-5, 5) in pixels: on ACTION_UP an offset strictly between tolerance[1] and
     * tolerance[0] on both axes counts as no movement, so an offset of 4.9 counts and 5.0 does
     * not.
     */
    final int[]  tolerance = new int[] {5, -5};
    /**
     * Time of the latest ACTION_DOWN on the pad; handleFingerMoves subtracts it from the ACTION_UP
     * time to detect a press held one second or longer.
     */
    private Date  clickDown;

    Boolean isMultiTouch = false;

    /**
     * Its checked state tracks whether the soft keyboard was asked to show; resetForLogout and the
     * secured-connect path in onCreate uncheck it.
     */
    ToggleButton keyboard;
    /**
     * Sticky modifier toggles: checking sends a key-down for the toggle's fixed code and
     * unchecking sends the matching key-up, so the remote key stays held between the two taps.
     */
    ToggleButton btnAlt,btnCtrl,btnTab,btnEsc;
    /**
     * While this button is held, isCtrlDragging is true and single taps from the pad are not sent.
     */
    Button btnDragCtrl;
    /**
     * Target of the soft keyboard; afterTextChanged sends each new character and then empties the
     * field, so it never keeps typed text.
     */
    private CCollaborateCustomView editText;
    LinearLayout llMousepadLayout, ll_Control_Buttons;

    /**
     * Key value shared by the key and text paths. parseCode, sendKeySpace and sendPlainChars read
     * this field instead of taking a parameter, so it must be set just before each of those calls;
     * -999 is only its starting value.
     */
    int lastKeyInput = -999;

    /**
     * hideHeader slides this bar out in landscape and while the keyboard is on, and showHeader
     * brings it back.
     */
    View headerControlBar;
    RelativeLayout rlMousePadContainer;

    /**
     * isCtrlDragging is written by btnDragCtrl's touch listener; isOrientationPortrait and
     * setSensor steer the orientation branch in globalLayoutListener.
     */
    Boolean isOrientationPortrait = false, setSensor = false,isCtrlDragging=false;

    /**
     * Created when the activity is constructed, so it is bound to that thread's Looper, the main
     * thread. update posts here so every view change runs on the UI thread, whatever thread
     * MainClass notifies from.
     */
    Handler hRefresh = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes 1004 to 1011 come from the literal numbers in update and onClick. Cases 2014
            // to 2018 run only when the DND_EVENT values that update forwards equal these numbers;
            // any other code reaches only setUIChanged.
            switch (msg.what) {
                case 1000:
                    updateDisplayMe();
                    break;
                case 1003:
                    updateDisplayMe();
                    break;
                case 1004:
                    fullDisplayButton();
                    break;
                // Stops sharing: disconnects, draws the Display Me button and status text as
                // stopped, and hides the full screen and pause buttons, which apply only while
                // presenting.
                case 1005:
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status,
                            CCollaborateActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                // Presenting has started: the waiting flag is cleared before the button is drawn
                // as on, and the pause button is reset to its pause icon and shown.
                case 1006:
                    main.chkDisplayWaitingStatus = false;
                    main.setDisplayMeOn(displayME, tv_Display_Status,
                            CCollaborateActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                // The display is waiting: the flag set here is what updateDisplayMe,
                // waitingImageStatus and the Display Me click later test to pick the waiting
                // state.
                case 1007:
                    main.chkDisplayWaitingStatus = true;
                    main.setPresentWaiting(displayME, tv_Display_Status,
                            CCollaborateActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1008:
                    stopWriteData();
                    break;
                case 1010:
                    waitingImageStatus();
                    break;
                case 1011:
                    main.updateProcessRequest(CCollaborateActivity.this);
                    break;
                // Loss of the moderator role stops any running display first and then redraws the
                // header as a non-moderator. The two MainClass status methods take the switcher
                // layouts in different orders, as written here and in onResume.
                case 2014:
                    main.stopDisplayNonDNDModerator(displayME,tv_Display_Status,fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                    switcherLeft, switcherCenter, switcherRight,displayME);
                    break;
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator,
                            tv_Display_Status, tv_gateway_text,
                            switcherCenter, switcherRight, switcherLeft);

                    break;

                // Lets MainClass set toggleDnd and the right switcher to match the current DND
                // state.
                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;

                // setPressed(true) makes toggleDnd.isPressed() true during performClick, which
                // flips the checked state and fires the checked-change listener synchronously. The
                // isPressed guard is therefore met, enableDnd or disableDND runs for the new
                // state, and the press is then cleared.
                case 2017:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
                case 2018:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
            }
            // Every message, known or not, marks the UI as changed, as the rest of the class does
            // after each visible change.
            main.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Runs in this order: registers with MainClass as current context and observer and starts its
     * packet listener, binds views and listeners, and draws the header from MainClass flags. It
     * then connects the TCP mouse client only if the MainClass connection is connected and
     * secured; otherwise it moves straight to the feature view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is showing, so the remote pad does not time out
        // mid-session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_collaborate);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        // setDetecting is called again in onResume along with the observer registration.
        setDetecting(true);
        main.addObserver(this);
        main.registerPacketListener();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // ON Collabrate Activity

        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        feature = (ImageButton) findViewById(R.id.featurepic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);

        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);

        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);

        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);
        viewGateway.setOnClickListener(this);

        // Acts only when the DND feature is enabled and the change comes from a press;
        // programmatic setChecked calls leave isPressed false and send nothing.
        toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
                    if (isChecked) {
                        main.enableDnd();
                    } else {
                        main.disableDND();
                    }
                }

            }
        });

        editText = (CCollaborateCustomView) findViewById(R.id.editText);
        llMousepadLayout = (LinearLayout) findViewById(R.id.llMousepad);
        rlMousePadContainer = (RelativeLayout) findViewById(R.id.rl_mousepad);
        // Touches on the outer pad container go to gestureDetector; pointer movement itself is
        // handled by llMousepadLayout's listener.
        rlMousePadContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        btnDragCtrl = (Button)findViewById(R.id.btnControl);
        keyboard = (ToggleButton) findViewById(R.id.keyboard);
        ll_Control_Buttons = (LinearLayout) findViewById(R.id.ll_control_buttons);
        btnAlt = (ToggleButton) findViewById(R.id.tglAlt);
        btnCtrl = (ToggleButton) findViewById(R.id.tglCtrl);
        btnTab = (ToggleButton) findViewById(R.id.tglTab);
        btnEsc = (ToggleButton) findViewById(R.id.tglEsc);
        headerControlBar = findViewById(R.id.headerControlBar);

        // Lifts the StrictMode thread checks for the calling main thread on API levels above 9,
        // the level where StrictMode first exists.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Draws the display controls from MainClass state before any event arrives; onResume
        // repeats the same four calls.
        updateDisplayMe();
        fullDisplayButton();
        stopWriteData();
        waitingImageStatus();
        // Starts with an empty field so the first afterTextChanged sees only new input.
        editText.setText("");

        // Checked: focuses the hidden field, forces the soft keyboard and, in landscape, hides the
        // header to make room. Unchecked: possibly clears fixedOrientation, restores sensor
        // orientation unless it stays fixed, hides the keyboard and shows the header.
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();

                if (on) {
                    editText.requestFocus();
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


                        hideHeader();
                    }
                } else {

                    // The Dimension here uses MouseController's no-argument constructor; a y above
                    // 200 releases the fixed orientation before the sensor check below.
                    if(fixedOrientation) {
                        MouseController.Dimension newDimension = main.mouseController.new Dimension();
                        if(newDimension.y > 200) {
                            fixedOrientation = false;
                        }
                    }
                    if(!fixedOrientation) {
                        setOrientationSensor();
                    }

                    editText.requestFocus();
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    showHeader();

                }
                main.setUIChanged(true);
            }
        });

        // Only ACTION_UP is handled and consumed. Key-downs return false and go to the view's own
        // handling, so typed characters still land in the field and reach afterTextChanged.
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean retval = false;

                if (event.getAction() == KeyEvent.ACTION_UP) {

                    keyUpEvent(keyCode, event);
                    retval = true;
                }
                return retval;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // Takes only the first char of the new text as the key value, for example typing 'a'
            // sets lastKeyInput to 97. parseCode sends it if KEY_MAP has it, otherwise
            // sendPlainChars sends it, and then the field is cleared.
            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field re-enters this method with empty text; this check makes that
                // call do nothing.
                if (s.length() > 0) {

                    lastKeyInput = s.toString().toCharArray()[0];
                    if (!parseCode())
                        sendPlainChars();
                    resetTextBoxFocus();
                }

            }
        });

        // Configured with long press on and mouseDoubleTapListener as its double tap listener.
        mouseDetector = new GestureDetector(this, mouseGestureListener);
        mouseDetector.setIsLongpressEnabled(true);
        mouseDetector.setOnDoubleTapListener(mouseDoubleTapListener);
        // The pad view is registered here and again on every global layout, so MouseController
        // sees the current view.
        main.mouseController.setMousePadView(llMousepadLayout);

        // Each of the four toggles below follows the same pattern with its own code (-1006, -1005,
        // -1000, -1013): key-down on check, key-up on uncheck, each sent only while the client is
        // connected. A toggle still changes state when disconnected.
        btnAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1006)));
                } else {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1006)));
                }
                main.setUIChanged(true);
            }
        });

        btnCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages()
                                .sendKeyPressDown(Integer.toString(-1005)));
                } else {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages()
                                .sendKeyPressUp(Integer.toString(-1005)));
                }
                main.setUIChanged(true);
            }
        });

        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1000)));
                } else {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1000)));
                }
                main.setUIChanged(true);
            }
        });

        btnEsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1013)));
                } else {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1013)));
                }
                main.setUIChanged(true);
            }
        });

        // Press tints the button with a translucent grey (alpha 77 of 255) and sends
        // sendCTRLMouseDown; release clears the tint and sends sendCTRLMouseRelease.
        // isCtrlDragging is true between the two.
        btnDragCtrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        main.setUIChanged(true);
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        isCtrlDragging = false;
                        Log.e("Drag Click", "End");
                        if(main.mouseController.isClientConnected()) main.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseRelease());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        main.setUIChanged(true);
                        v.getBackground().setColorFilter(Color.argb(77, 88, 88, 87), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        Log.e("Drag Click", "Start");
                        isCtrlDragging = true;
                        if(main.mouseController.isClientConnected()) main.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseDown());
                        break;
                }
                main.setUIChanged(true);
                // Returning true consumes every event, so the button's normal click handling does
                // not run.
                return true;
            }
        });

        // One-finger pad events become pointer moves and taps; events with more than one pointer
        // become taps.
        llMousepadLayout.setOnTouchListener(trackOnTouchListener);

        // Posted so it runs after layout, when getHitRect has real bounds. It widens the pad's
        // touch area 100 px right and down and hands it to the parent as a TouchDelegate; a hit
        // rect of (0,0,500,400) becomes (0,0,600,500).
        final View viewParent = (View) llMousepadLayout.getParent();
        viewParent.post(new Runnable() {

            @Override
            public void run() {
                final Rect delegateArea = new Rect();
                llMousepadLayout.getHitRect(delegateArea);
                delegateArea.right += 100;
                delegateArea.bottom += 100;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea,llMousepadLayout);
                // Guards the cast, since setTouchDelegate exists only on View and getParent
                // returns a ViewParent.
                if (View.class.isInstance(llMousepadLayout.getParent())) {
                    ((View) llMousepadLayout.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        // Secured path: logs the TCP client in to mstrLocationIp, keeps the soft keyboard hidden
        // with its toggle unchecked, and installs the layout listener that reports the pad size to
        // the server.
        if (main.lc.isConnected() && main.lc.isSecured()) {

            main.mouseController.loginTCPClient(main.appVariable.mstrLocationIp);
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            keyboard.setChecked(false);
            final View activityRootView = findViewById(R.id.llRoot);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    globalLayoutListener);
            main.setUIChanged(true);
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                hideHeader();
            }

        } else {

            // Without a connected, secured connection the mouse client is not started and the
            // feature view is shown instead.
            main.setFeatureView(CCollaborateActivity.this);
        }
    }

    /**
     * Asks for portrait only when it is not already requested, so repeated calls make no new
     * request.
     */
    private void setOrientationPortrait() {

        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Same guard as setOrientationPortrait, for sensor orientation; used when the keyboard closes
     * and from the global layout listener.
     */
    private void setOrientationSensor() {
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * Runs on every layout pass of llRoot, including those caused by the soft keyboard opening or
     * closing. Beyond the orientation handling, it resends the pad resolution when the pad size
     * changes and sends the username whenever the TCP client is connected.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Log.i(Tag, "onGlobalLayout");

            keyboard.isChecked();
            main.setUIChanged(true);
            // The container's measured size in pixels; its height y is compared against 200 below.
            MouseController.Dimension newDimension = main.mouseController.new Dimension(rlMousePadContainer.getMeasuredWidth(), rlMousePadContainer.getMeasuredHeight());

            // Whenever the requested orientation is not portrait, both branches clear
            // fixedOrientation.
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (newDimension.y < 200 && !keyboard.isChecked()) {
                    fixedOrientation = false;

                } else {


                    fixedOrientation = false;

                }
            }
            if (!fixedOrientation) {
                Log.e("Dimension Changed", newDimension.toString());
                if (newDimension.y < 200 && !isOrientationPortrait) {

                    fixedOrientation = false;



                } else if(newDimension.y > 200 && isOrientationPortrait) {

                } else if(newDimension.y > 200 && !isOrientationPortrait) {

                } else if(newDimension.y < 200 && isOrientationPortrait) {

                }



                // All four keyboard and portrait combinations end with setSensor true, so whenever
                // fixedOrientation is false the block below requests sensor orientation.
                if(keyboard.isChecked() && isOrientationPortrait){

                    setSensor = false;
                    setSensor = true;

                }else if(!keyboard.isChecked() && !isOrientationPortrait){

                    setSensor = true;

                }else if(keyboard.isChecked() && !isOrientationPortrait){

                    setSensor = false;
                    setSensor = true;

                }else if(!keyboard.isChecked() && isOrientationPortrait){

                    setSensor = true;

                }

                // setSensor is left true after the request.
                if(setSensor) {
                    setOrientationSensor();
                    setSensor = false;
                    setSensor = true;
                }

            }

            // Re-registers the pad view, then measures it for the resolution check.
            main.mouseController.setMousePadView(llMousepadLayout);
            MouseController.Dimension dim = main.mouseController.new Dimension(llMousepadLayout.getMeasuredWidth(), llMousepadLayout.getMeasuredHeight());
            // The resolution is resent only when both width and height differ from the stored
            // mousePadDimension. With 600x400 stored, a new 600x300 sends nothing and keeps
            // 600x400; a new 800x300 is stored and sent with the nickname. handleFingerMoves
            // scales moves by this stored size.
            if(main.mouseController.isClientConnected() && dim.x != main.mouseController.mousePadDimension.x && dim.y != main.mouseController.mousePadDimension.y) {
                main.mouseController.mousePadDimension = dim;
                main.mouseController.sendTCPMessage(new TCPMessages().sendMousePadResolution(main.mouseController.new Dimension(main.mouseController.mousePadDimension.x, main.mouseController.mousePadDimension.y), main.appVariable.mstrNickName));
            }

            main.setUIChanged(true);
            // mTcpClient is null-checked before isConnected, so a layout pass before the client
            // exists does nothing here.
            if (main.mouseController.mTcpClient != null) {
                if (main.mouseController.mTcpClient.isConnected()) {
                    main.mouseController.sendUsername();
                }
            }
        }
    };

    /**
     * Read by the keyboard toggle and globalLayoutListener; while true, turning the keyboard off
     * does not restore sensor orientation.
     */
    public Boolean fixedOrientation = false;
    //gestures

     GestureDetector.OnDoubleTapListener mouseDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        // Sends a tap unless btnDragCtrl is held. trackOnTouchListener calls this directly for
        // multi-touch and handleFingerMoves for a still tap, so e may carry any action. Exceptions
        // are printed and swallowed, so a failed send does not break touch handling.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                if(!isCtrlDragging) {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendMouseTap());
                }
            } catch (Exception ex) {ex.printStackTrace();}

            return true;
        }

        // Consumes double taps without sending anything; the double tap message is sent by
        // onDoubleTapEvent, which handleFingerMoves calls for a long still press.
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

        // Sends a double tap when connected; exceptions are printed and swallowed like in
        // onSingleTapConfirmed.
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            try {
                Log.e("Touch", "onDoubleTapEvent");
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendMouseDoubleTap());
            } catch (Exception ex) {ex.printStackTrace();}

            return true;
        }

    };

    /**
     * Every callback here returns without sending anything; this listener only gives mouseDetector
     * its base listener.
     */
    GestureDetector.OnGestureListener mouseGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    /**
     * Always returns true so the pad keeps receiving the whole gesture.
     */
    View.OnTouchListener trackOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any event with two or more pointers, whatever its action, goes to
            // onSingleTapConfirmed, so a two-finger touch sends one tap for each such event, moves
            // included. One-finger events go to handleFingerMoves.
            if(event.getPointerCount() > 1) {
                mouseDoubleTapListener.onSingleTapConfirmed(event);

            } else {

                handleFingerMoves(event);
            }
            main.setUIChanged(true);
            return true;
        }
    };

    // on resume
    @Override
    protected void onResume() {
        // Does nothing while MainClass flags an NFC login or logout. Otherwise it re-registers as
        // context and observer, which onPause removed, and goes to the login view if the MainClass
        // connection is missing or down. It then redraws the display controls and lays out the DND
        // header for the user type and moderator role.
        super.onResume();

        if (main != null && !main.nfcLoginLogoutChk) {

            main.currentContext = this;
            if (main.lc == null || !main.getLcBConnected()) {
                main.exitPrefLoginView(CCollaborateActivity.this);
            }

            main.addObserver(this);
            setDetecting(true);

            updateDisplayMe();
            fullDisplayButton();
            stopWriteData();
            waitingImageStatus();

            main.setUIChanged(true);

            if (main.isDNDFeatureEnabled) {
                // NONPRESENTATION and PRESENTATION_ADMIN users get the moderator layout only when
                // isDNDModerator() is true; PRESENTATION_USER users get the non-moderator layout.
                // Any other type skips the switch but still refreshes the DND button.
                switch (main.appVariable.userType) {
                    case NONPRESENTATION:
                        if (main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator,
                                    tv_Display_Status, tv_gateway_text,
                                    switcherCenter, switcherRight, switcherLeft);
                        } else {
                            main.updateNonDNDModertorStatus(tvDNDModerator,
                                    tv_Display_Status, tv_gateway_text, switcherLeft,
                                    switcherCenter, switcherRight,displayME);
                        }
                        break;
                    case PRESENTATION_ADMIN:
                        if (main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator,
                                    tv_Display_Status, tv_gateway_text,
                                    switcherCenter, switcherRight, switcherLeft);
                        } else {
                            main.updateNonDNDModertorStatus(tvDNDModerator,
                                    tv_Display_Status, tv_gateway_text, switcherLeft,
                                    switcherCenter, switcherRight,displayME);
                        }
                        break;
                    case PRESENTATION_USER:
                        main.updateNonDNDModertorStatus(tvDNDModerator,
                                tv_Display_Status, tv_gateway_text, switcherLeft,
                                switcherCenter, switcherRight,displayME);
                        break;

                }
                main.updateDNDButton(switcherRight, toggleDnd);
            } else {
                // DND feature is not enabled
                main.noDNDFeature(tvDNDModerator, tv_Display_Status,
                        tv_gateway_text, switcherCenter, switcherRight,
                        switcherLeft);
            }

        }

    }

    /**
     * Hides the keyboard, stops observing MainClass and stops the TCP client; a stopClient
     * exception is printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resetForLogout();
        main.deleteObserver(this);
        try {
            main.mouseController.stopClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * super.onBackPressed is not called, so Back does not finish this activity by itself; it hides
     * the keyboard, stops the client and opens the feature view.
     */
    @Override
    public void onBackPressed() {
        resetForLogout();
        try {
            main.mouseController.stopClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        main.setFeatureView(CCollaborateActivity.this);
    }

    /**
     * The mouse client is stopped every time the activity leaves the screen. onCreate starts it
     * with loginTCPClient, and onRestart starts it again when the activity comes back.
     */
    @Override
    protected void onStop() {
        // A stopClient exception is printed and ignored, so leaving the screen never fails here.
        super.onStop();
        try {
           main.mouseController.stopClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reconnects only under the same connected and secured condition as onCreate; lc is
        // null-checked first since this can run after the connection was torn down.
        if (main.lc != null && main.lc.isConnected() && main.lc.isSecured()) {
            main.mouseController.loginTCPClient(main.appVariable.mstrLocationIp);
        }
    }

    /**
     * Starts true, so any event that isSystem() reports is ignored without reaching the switch.
     * Among other keys, only Back, Home, Menu and Power are ignored, and Back first calls
     * onBackPressed.
     */
    boolean ignoreKeyEvent(KeyEvent event) {

        boolean retval = true;

        if (!event.isSystem()) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();

                // intentional fall through
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_POWER:
                retval = true;
                break;
            default:
                retval = false;
                break;
            }
        }

        return retval;
    }

    /**
     * Key ups reaching the activity: Back and Delete are handled first, ignored keys get default
     * handling, and the rest send Space as 32, Enter as -1007, or the KEY_MAP entry for
     * event.getNumber(). A getNumber() of 0, or a number with no KEY_MAP entry, sends nothing.
     * Every key not ignored is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            sendKeyDel();
        } else if (ignoreKeyEvent(event)) {
            return super.onKeyUp(keyCode, event);
        } else {
            // getNumber() overwrites the shared lastKeyInput; the branches below then replace it
            // for Space and Enter before sending.
            lastKeyInput = event.getNumber();
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                lastKeyInput = 32;
                sendKeySpace();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                lastKeyInput = -1007;
                sendKeyEnter();
            } else if (lastKeyInput == 0) {
                // can't parse
            } else
                parseCode();
        }
        return true;
    }

    /**
     * Looks lastKeyInput up in KEY_MAP and returns true only when an entry exists. The result is
     * true even if the client is disconnected and nothing went out, because each send checks the
     * connection separately.
     */
    public Boolean parseCode() {

        Boolean retval = false;
        if (MouseController.KEY_MAP.containsKey(lastKeyInput)) {
            String value = MouseController.KEY_MAP.get(lastKeyInput);
            // An entry containing '|' is a two-key combination pressed as down first, down second,
            // up second, up first, so an entry "A|B" sends down A, down B, up B, up A. An entry
            // without '|' sends one down and one up.
            if (value.contains("|")) {
                String[] comboKey = value.split("\\|");
                {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(comboKey[0]));
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(comboKey[1]));
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(comboKey[1]));
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(comboKey[0]));
                }

            } else {

                {
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(value));
                    if (main.mouseController.isClientConnected())
                        main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(value));
                }

            }
            retval = true;
        }
        return retval;
    }

    /**
     * Enter goes out as code -1007, the same value onKeyUp and keyUpEvent store in lastKeyInput
     * first.
     */
    public void sendKeyEnter() {
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1007)));
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1007)));
    }

    /**
     * Delete goes out as code 8 down then up.
     */
    public void sendKeyDel() {
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(8)));
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(8)));
    }

    /**
     * Sends lastKeyInput, not a fixed code; callers set it to 32 just before.
     */
    public void sendKeySpace() {
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyInput)));
        if (main.mouseController.isClientConnected())
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyInput)));
    }

    /**
     * Splits the character held in lastKeyInput into three cases: letters a to z, letters A to Z,
     * and everything else, digits and punctuation included.
     */
    public void sendPlainChars() {
        char c = (char) lastKeyInput;
        Boolean isuppercase = false, isNonEnglish = false;
        // Anything outside A-Z and a-z is marked non-English.
        if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')) {
            isNonEnglish = true;
        }

        // Non-letters are sent as their char value wrapped in a press of VK_LMENU (0xa4): down
        // VK_LMENU, down char, up char, up VK_LMENU.
        if (isNonEnglish) {
            int VK_LMENU = 0xa4;
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(VK_LMENU)));
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyInput)));
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyInput)));
            main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(VK_LMENU)));
        } else {
            // Upper case letters are wrapped in code -1002, so 'A' sends -1002 down, 65 down, 65
            // up, -1002 up. Lower case letters send their own code, so 'a' sends 97 down then 97
            // up.
            if (c >= 'A' && c <= 'Z')
                isuppercase = true;

            if (isuppercase) {
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown("-1002"));
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyInput)));
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyInput)));
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp("-1002"));
            } else {
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyInput)));
                if (main.mouseController.isClientConnected())
                    main.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyInput)));
            }
        }

    }

    /**
     * Called from MainClass's notifyObservers on the notifying thread. Apart from setting
     * mbDisplayMe for "Present" it touches no state itself and forwards each known string to
     * hRefresh. data.equals throws on null, so MainClass must pass a non-null argument.
     * "FullScreen", "NOTFULL" and "FULL" all redraw the full screen button; "7|Full Screen",
     * "MEDIAPLAYING" and "PresentStop" all stop the display.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (data.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("NOTFULL")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("FULL")) {
            hRefresh.sendEmptyMessage(1004);
        } else if (data.equals("7|Full Screen")) {
            hRefresh.sendEmptyMessage(1005);
        } else if (data.equals("MEDIAPLAYING")) {
            hRefresh.sendEmptyMessage(1005);

        } else if (data.equals("Present")) {
            // Set before posting so that updateDisplayMe and the Display Me click already see
            // presenting when the handler runs.
            main.mbDisplayMe = true;
            hRefresh.sendEmptyMessage(1006);
        } else if (data.equals("PresentStop")) {
            hRefresh.sendEmptyMessage(1005);
        } else if (data.equals("ConditionNine")) {
            hRefresh.sendEmptyMessage(1007);
        } else if (data.equals("WAITINGIMAGEDISPLAY")) {
            hRefresh.sendEmptyMessage(1010);
        } else if (data.equals("PRESENTREQUESTCOME")) {
            hRefresh.sendEmptyMessage(1011);
        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        }else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        }else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        main.setUIChanged(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPause :- ", "CCollaborateActivity is Called ");
        // Events sent while paused are not received; onResume re-registers and redraws from
        // MainClass flags to catch up.
        main.deleteObserver(this);

    }

    /**
     * Draws the waiting state only when the waiting flag is set; otherwise it leaves the button as
     * it is.
     */
    public void waitingImageStatus() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, this);
        }
    }

    /**
     * Priority is waiting, then presenting, then stopped. In the presenting case the full screen
     * button is left to fullDisplayButton.
     */
    public void updateDisplayMe() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        } else if (main.mbDisplayMe) {
            main.setDisplayMeOn(displayME, tv_Display_Status, this);
            pauseScreen.setVisibility(View.VISIBLE);
        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
            main.setStopDisplayUI(displayME, tv_Display_Status, this);
        }
    }

    /**
     * Shows the full screen button only while presenting with fullScreenDisplay set.
     */
    public void fullDisplayButton() {
        if (main.mbDisplayMe) {
            if (main.fullScreenDisplay) {
                fullScreen.setVisibility(View.VISIBLE);
            } else {
                fullScreen.setVisibility(View.INVISIBLE);
            }
        } else {
            fullScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While presenting, picks the pause or resume icon from stopWriteDataPause but leaves
     * visibility alone; when not presenting it hides the pause button.
     */
    public void stopWriteData() {
        if (main.mbDisplayMe) {
            if (!main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
            } else {
                pauseScreen.setImageResource(R.drawable.resumedisp);
            }
        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches on the clicked view's id; all eight header buttons registered in onCreate land
     * here.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Leaving for the participant view hides the keyboard and stops the mouse client first.
        if (id == R.id.headerparticipantpic) {
            resetForLogout();
            main.mouseController.stopClient();
            main.setParticipantView(CCollaborateActivity.this);
        } else if (id == R.id.featurepic) {
            // Nothing happens while MainClass reports the feature view as blocked by DND.
            if (!main.blockedForDND()) {
                resetForLogout();
                main.mouseController.stopClient();
                main.setFeatureView(CCollaborateActivity.this);
            }
        } else if (id == R.id.displaypic) {
            // Display Me has three states: while waiting it restarts the display, while presenting
            // it stops it, and while stopped it starts presenting with the pause state cleared.
            if (main.mbDisplayMe) {
                // Restarts a waiting display: pauses, sets mbDisplayMe again and calls displayME,
                // clearing the pause flag.
                if (main.chkDisplayWaitingStatus) {
                    main.setPresentWaiting(displayME, tv_Display_Status, this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.pauseDisplay();
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;
                } else {
                    // The flag is cleared before disconnecting, so any refresh from here on draws
                    // the stopped state.
                    main.mbDisplayMe = false;
                    main.disconnectDisplayME();
                    // A paused stream queues a full screen redraw (1004) and the stop sequence
                    // (1005). Both run after this click returns, when mbDisplayMe is already
                    // false.
                    if (main.stopWriteDataPause) {
                        hRefresh.sendEmptyMessage(1004);
                        hRefresh.sendEmptyMessage(1005);
                        main.stopWriteDataPause = false;
                        pauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    pauseScreen.setVisibility(View.INVISIBLE);
                    fullScreen.setVisibility(View.INVISIBLE);
                    main.setStopDisplayUI(displayME, tv_Display_Status, this);
                }
            } else {

                // Starting from stopped: presenting is flagged first, then displayME runs, with
                // the pause state cleared.
                main.mbDisplayMe = true;
                main.displayME();
                main.stopWriteDataPause = false;
            }
            main.setUIChanged(true);
        } else if (id == R.id.fullScreenImage) {
            // A paused stream is resumed before the full screen request, so full screen never
            // starts paused.
            if (main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
                main.resumeDisplay();
                main.stopWriteDataPause = false;
            }
            main.fullScreenMessage();
            main.setUIChanged(true);
        } else if (id == R.id.pauseScreenImage) {
            // MainClass toggles pause and updates the pause button's image itself.
            main.pauseDisplayUI(pauseScreen);
            main.setUIChanged(true);
        } else if (id == R.id.closepic) {
            // Order: hide the keyboard, stop the mouse client, log out, finish, record the
            // shut-down exit mode, then open the login view.
            resetForLogout();
            main.mouseController.stopClient();
            main.logout(CCollaborateActivity.this);
            finish();
            main.setExitPrefs(CCollaborateActivity.this,
                    MainClass.ExitModeShutDown);
            main.setLoginView(CCollaborateActivity.this);
        } else if (id == R.id.helppic) {
            main.showHelpActivity();
        } else if (id == R.id.hdrviewGateway) {
            // Viewing the gateway is offered only for a Windows gateway; for any other OS the
            // click does nothing.
            if ((main.gatewayOperatingSystem == MainClass.OSType.Windows)) {
                // A toast explains the refusal when the display is presenting with writing
                // stopped, or when media is playing; otherwise the PDF-open flag is set before
                // switching views.
                if (main.mbDisplayMe && main.isStopWriteData()) {
                    CollabUtility
                            .showToastLong(
                                    CCollaborateActivity.this,
                                    CollabUtility
                                            .getStringResource(
                                                    getResources(),
                                                    R.string.FEATURE_STOP_DISPLAY));
                } else if (main.mediaController.multIsPlaying) {
                    CollabUtility.showToastLong(CCollaborateActivity.this,
                            CollabUtility.getStringResource(getResources(),
                                    R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                } else {
                    main.pdfOpenSelectedStatus = true;
                    main.setViewMainActivity(CCollaborateActivity.this);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard and unchecks its toggle so the two agree; called before every screen
     * change, on Back and in onDestroy.
     */
    public void resetForLogout() {
        editText.requestFocus();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        keyboard.setChecked(false);
    }

    /**
     * Turns one-finger pad motion into remote pointer actions. DOWN records the start point and
     * time. UP checks for a still tap or a long still press. MOVE, once past the system tap
     * timeout, scales each step to server coordinates, keeps the pointer inside the server bounds
     * and sends the position.
     */
    public void handleFingerMoves(MotionEvent event) {

        float deltax, deltay;

        switch (event.getAction()) {
            // Both the last and the first point start at the down point; only lastX and lastY move
            // on later events.
            case MotionEvent.ACTION_DOWN:
                main.setUIChanged(true);
                float x = event.getX();
                float y = event.getY();
                lastX = x;
                lastY = y;

                firstX = x;
                firstY = y;

                clickDown = new Date();
                break;
                case MotionEvent.ACTION_UP:
                    main.setUIChanged(true);
                    x = event.getX();
                    y = event.getY();

                  float   inX = firstX - x;
                  float   inY = firstY - y;
                   Date now = new Date();
                    try {
                        // With down at (100,100) and up at (103,98), inX is -3 and inY is 2, both
                        // inside (-5,5). A hold of 1200 ms sends a double tap and returns; a 300
                        // ms hold goes on to the exact-position check, which fails here, so
                        // nothing is sent.
                        if ( inX < tolerance[0] && inX > tolerance[1] &&
                                inY   < tolerance[0] && inY > tolerance[1]) {
                            if (now.getTime() - clickDown.getTime() >= 1 * 1000) {
                                mouseDoubleTapListener.onDoubleTapEvent(event);
                                return;
                            }

                        }
                        // A single tap needs the lift point to equal the down point exactly; small
                        // moves with a short hold send nothing.
                        if (x == firstX && y == firstY) {
                            mouseDoubleTapListener.onSingleTapConfirmed(event);
                        }
                    } catch (Throwable e) {
                        // clickDown is null if an UP arrives before any DOWN; this catch keeps
                        // that from stopping touch handling.
                        e.printStackTrace();
                    }

                    break;
            case MotionEvent.ACTION_MOVE:
                main.setUIChanged(true);
                // Moves inside the tap timeout are skipped and lastX and lastY are not updated, so
                // the first counted move covers the whole distance since DOWN.
                long eventDuration = event.getEventTime() - event.getDownTime();
                if (eventDuration > ViewConfiguration.getTapTimeout()) {
                    x = event.getX();
                    y = event.getY();
                    deltax = x - lastX;
                    deltay = y - lastY;
                    lastX = x;
                    lastY = y;
                    // scale the movement from the mouse pad size to the server screen bounds
                    try {
                        if (main.mouseController.isClientConnected()) {
                            // Scales the pad step to server units: with a 500 px wide pad and a
                            // server right edge of 1920, a 10 px step becomes 10 * 1920 / 500 =
                            // 38.4.
                            deltax = ((deltax * main.mouseController.serverBounds.getRight()) / main.mouseController.mousePadDimension.x);
                            deltay = ((deltay * main.mouseController.serverBounds.getBottom()) / main.mouseController.mousePadDimension.y);
                            Log.e(Tag, main.mouseController.serverBounds.toString());

                            // With a left edge of 0, x is accepted only strictly inside (left,
                            // right); otherwise the step is undone and x stays put. For right 1920
                            // and x 1900, a step of 38.4 gives 1938.4, so x stays 1900.
                            if (main.mouseController.serverBounds.getLeft() == 0) {
                                float pseudoLeft = main.mouseController.serverPoints.x;
                                pseudoLeft += deltax;
                                if (pseudoLeft < main.mouseController.serverBounds.getRight() && pseudoLeft > main.mouseController.serverBounds.getLeft()) {
                                    main.mouseController.serverPoints.x = pseudoLeft;
                                } else {
                                    pseudoLeft -= deltax;
                                    main.mouseController.serverPoints.x = pseudoLeft;
                                }
                            } else {
                                // With a non-zero left edge the accepted range is (left, right /
                                // 2) instead; for left 100 and right 2000, x must stay between 100
                                // and 1000.
                                float pseudoleft = main.mouseController.serverBounds.getLeft();
                                float pseudoRight = main.mouseController.serverBounds.getRight() / 2;
                                float pseudoServerX = main.mouseController.serverPoints.x;
                                pseudoServerX += deltax;
                                if (pseudoServerX > pseudoleft && pseudoServerX < pseudoRight) {
                                    main.mouseController.serverPoints.x = pseudoServerX;
                                } else {
                                    pseudoServerX -= deltax;
                                    main.mouseController.serverPoints.x = pseudoServerX;
                                }
                            }
                            // The vertical axis follows the same two rules, using top and bottom.
                            if (main.mouseController.serverBounds.getTop() == 0) {
                                float pseudoTop = main.mouseController.serverPoints.y;
                                pseudoTop += deltay;
                                if (pseudoTop > main.mouseController.serverBounds.getTop() && pseudoTop < main.mouseController.serverBounds.getBottom()) {
                                    main.mouseController.serverPoints.y = pseudoTop;
                                } else {
                                    pseudoTop -= deltay;
                                    main.mouseController.serverPoints.y = pseudoTop;
                                }
                            } else {
                                float pseudoTop = main.mouseController.serverBounds.getTop();
                                float pseudoBottom = main.mouseController.serverBounds.getBottom() / 2;
                                float pseudoServerY = main.mouseController.serverPoints.y;
                                pseudoServerY += deltay;
                                if (pseudoServerY > pseudoTop && pseudoServerY < pseudoBottom) {
                                    main.mouseController.serverPoints.y = pseudoServerY;
                                } else {
                                    pseudoServerY -= deltay;
                                    main.mouseController.serverPoints.y = pseudoServerY;
                                }
                            }
                            // Sent through mTcpClient directly after every counted move, even when
                            // both steps were undone and the point did not change.
                            main.mouseController.mTcpClient.sendMessage(new TCPMessages().sendMouseMove(main.mouseController.serverPoints));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        }
    }

    /**
     * Handles key ups from the hidden field. Unlike onKeyUp it has no ignore check and never calls
     * parseCode, so other characters reach the remote only through afterTextChanged; a getNumber()
     * of 0 just clears the field.
     */
    private void keyUpEvent(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            sendKeyDel();
        } else {
            // Overwrites the shared lastKeyInput before the Space and Enter branches set their own
            // codes.
            lastKeyInput = event.getNumber();
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                lastKeyInput = 32;
                sendKeySpace();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                lastKeyInput = -1007;
                sendKeyEnter();
            } else if (lastKeyInput == 0) {
                resetTextBoxFocus();
            }
        }
    }

    /**
     * Setting empty text re-enters afterTextChanged with length 0, which does nothing; the cursor
     * is then placed at the end.
     */
    private void resetTextBoxFocus() {
        editText.setText("");
        editText.setSelection(editText.getText().length());
    }

    /**
     * onPreExecute runs on the UI thread: it builds the wait dialog, shows it and hands it to
     * MouseController with setBsyDialog. doInBackground then logs the TCP client in off the UI
     * thread and returns false.
     */
    public class AsyncLogin extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Showdial showdial = new Showdial(CCollaborateActivity.this, 0);
            main.setShowDial(showdial);
            main.getShowDial()
                    .setMessage(
                            CollabUtility
                                    .getStringResource(
                                            main.currentContext.getResources(),
                                            R.string.CCOLLABORATE_PLEASE_WAIT_WHILE_CONNECT));

            main.getShowDial().show();

            main.mouseController.setBsyDialog(main.getShowDial());
            main.setUIChanged(true);
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            main.mouseController.loginTCPClient(main.appVariable.mstrLocationIp);

            return false;
        }
    }

    /**
     * Shows the header in any orientation other than landscape and hides it in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e(Tag, "onConfigurationChanged");
        main.setUIChanged(true);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                hideHeader();

        } else {

                showHeader();

        }

    }

    /**
     * Slides the header down from one header height above its place over 200 ms, making it visible
     * as the animation starts.
     */
    private void showHeader() {
        Animation anim = new TranslateAnimation(0, 0, -headerControlBar.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerControlBar.setVisibility(View.VISIBLE);
                main.setUIChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        headerControlBar.startAnimation(anim);
    }

    /**
     * Slides the header up by its own height over 200 ms and sets it GONE at the end, so the pad
     * takes the freed space; a header not yet laid out has height 0 and does not move.
     */
    private void hideHeader() {
        Animation anim = new TranslateAnimation(0, 0, 0, -headerControlBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerControlBar.setVisibility(View.GONE);
                main.setUIChanged(true);
            }
        });
        headerControlBar.startAnimation(anim);
    }

    /**
     * Base listener for gestureDetector on the pad container; it sends nothing to the remote.
     */
    class UIGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returns false so flings are not consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        /**
         * Returning true here is what makes GestureDetector keep the rest of each gesture for the
         * container.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        /**
         * Falls back to SimpleOnGestureListener, which returns false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return super.onSingleTapConfirmed(e);
        }
    }
}
