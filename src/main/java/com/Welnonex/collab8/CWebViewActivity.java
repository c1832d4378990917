/*
 * Hosts an in-app web browser that shows a user-entered home URL, an exam page or a poll page,
 * chosen by main.browserActivityType, beneath a header of collaboration controls. Setup reads the
 * shared MainClass singleton for the start URL and the mode, wires the header buttons to onClick
 * and loads the page; onResume registers this activity as an Observer of that singleton and
 * onPause removes it again. Events reach update, which only posts numeric codes to the hRefresh
 * handler, so view changes run on the handler's thread. The click paths and the handler share
 * Display Me state kept in main (mbDisplayMe, chkDisplayWaitingStatus, stopWriteDataPause,
 * fullScreenDisplay), which the helper methods at the end turn into button visibility and icons.
 * WebView cache, history and cookies are wiped during setup, on pause and on back.
 */
package com.Welnonex.collab8;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CalraDor.collab8.CWebView;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;

/**
 * Web browser activity used for home URL browsing, exams and polls.
 */
public class CWebViewActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Shared application singleton, fetched again in onResume; nearly every UI change here ends
     * with main.setUIChanged(true).
     */
    MainClass main;
    /**
     * Browser view from the layout; setupContentView gives it the shared main object after the
     * first load starts.
     */
    CWebView myWebView;
    EditText editUrlAddress;
    WebViewClient myWebViewClient;
    Button goBtn;
    private ImageButton participantActivity,
            feature, displayME, pauseScreen, fullScreen,
            closePic, helpPic,
            viewGateway;
    private RelativeLayout rlWebViewUrlBar;
    private TextView tvDNDModerator,
            tv_Display_Status, tv_gateway_text;
    private LinearLayout switcherLeft,
            switcherCenter, switcherRight, llSwitchHeaderLeft;
    /**
     * Snapshot of the WebView history, copied just before a back or forward step so the target URL
     * can be read from it.
     */
    WebBackForwardList mWebBackForwardList;
    private ToggleButton toggleDnd;

    /**
     * Back, forward and refresh controls of the URL bar; the URL bar itself is shown only in
     * BrowseHomeUrl mode.
     */
    ImageView back, forward, refresh;
    ImageView ivToggleHeader;
    /**
     * Header bar that ivToggleHeader slides in and out.
     */
    View headerControlBar;
    String urlName, urlName1;
    public static String INTENT_URL = "INTENT_URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cweb);
        setDetecting(true);

        // Must run before the listeners below, because it is what assigns myWebView and main.
        setupContentView();

        // Marks the UI as changed on every touch; in home-URL mode a touch also stops a page that
        // is still loading.
        myWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                main.setUIChanged(true);

                if (main.browserActivityType == MainClass.BrowserActivityType.BrowseHomeUrl) {
                    myWebView.stopLoading();
                }

                // consume scroll events only
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Each new picture the WebView renders is reported as a UI change.
        myWebView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                main.setUIChanged(true);
            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        main.setUIChanged(true);
        // Only home-URL browsing reacts to rotation, and only by hiding the header in landscape;
        // rotating back to portrait does not show it again.
        switch (main.browserActivityType) {
            case BrowseHomeUrl:
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideHeader();
                }
                break;
            default:
                break;
        }
        main.setUIChanged(true);

    }


    /**
     * Initialize the contents of the content view
     */

    public void setupContentView() {
        // Registers as observer and current context before anything loads, so events raised during
        // the first page load already reach this activity. java.util.Observable ignores a second
        // addObserver for the same observer, so the repeat call in onResume adds no duplicate.
        main = MainClass.getMainObj();
        main.addObserver(this);
        main.currentContext = this;
        main.chkcurrentActivity = this;
        // Progress dialog that onPageStarted shows and onPageFinished hides; it must be set before
        // loadUrl below.
        Showdial showDial = new Showdial(this, "", 1);
        main.setShowDial(showDial);


        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);

        headerControlBar = this.findViewById(R.id.headerControlBar);
        ivToggleHeader = (ImageView) findViewById(R.id.ivToggleHeader);

        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        feature = (ImageButton) findViewById(R.id.featurepic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);
        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        llSwitchHeaderLeft = (LinearLayout) findViewById(R.id.switchHeaderLeft);

        // Acts only while the DND feature is on and the toggle reports pressed. The pressed check
        // separates a user tap from a check change made in code; handler codes 2017 and 2018 set
        // pressed around performClick so their toggle is treated as a tap.
        toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
                    // performClick flips the checked state first, so isChecked is the new state:
                    // true enables DND, false disables it.
                    if (isChecked)
                        main.enableDnd();
                    else
                        main.disableDND();
                }
            }
        });

        back = (ImageView) findViewById(R.id.imgBackward);
        forward = (ImageView) findViewById(R.id.imgForward);
        refresh = (ImageView) findViewById(R.id.imgRefresh);
        editUrlAddress = (EditText) findViewById(R.id.edittextWeb);
        goBtn = (Button) findViewById(R.id.btnGo);
        myWebView = (CWebView) findViewById(R.id.webView);
        rlWebViewUrlBar = (RelativeLayout) findViewById(R.id.rlWebViewUrlBar);

        // The client is installed before the first loadUrl, so the page-start and page-finish
        // callbacks fire for the initial page too.
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.setWebViewClient(new MyWebViewClient());
        // Each visit starts with empty cache, history and cookies, so nothing from an earlier exam
        // or poll session carries over.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        ClearCookies(this);
        myWebView.clearHistory();
        // Scripts may run and open windows; overview mode with a wide viewport fits the page to
        // the screen width, and built-in zoom allows pinch-zoom.
        myWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setBuiltInZoomControls(true);

        String urlToload = main.urlToLoad;

        // The URL bar with its navigation buttons appears only for home browsing; exam and poll
        // pages hide it so the user cannot leave the given page by typing a URL.
        switch (main.browserActivityType) {
            case BrowseHomeUrl:
                rlWebViewUrlBar.setVisibility(View.VISIBLE);
                break;
            case EExam:
                rlWebViewUrlBar.setVisibility(View.GONE);
                break;
            case Poll:
                rlWebViewUrlBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        viewGateway.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);

        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        refresh.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        // Toggles the header by its current visibility; the slide animation changes visibility
        // only at its start or end.
        ivToggleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerControlBar.getVisibility() == View.VISIBLE) {
                    hideHeader();
                } else {
                    showHeader();
                }
            }
        });

        // Any key in the URL field counts as a UI change; returning false lets the EditText still
        // handle the key.
        editUrlAddress.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                main.setUIChanged(true);
                return false;
            }
        });

        // The start URL from main is shown in the URL field and loaded without the http prefixing
        // that the Go button applies.
        editUrlAddress.setText(urlToload);
        myWebView.loadUrl(urlToload);
        myWebView.setMain(main);
        main.setUIChanged(true);
    }

    /**
     * Slides the header down from one header-height above its place to its place over 200 ms.
     * Visibility is set when the animation starts so the bar is drawn while it moves in.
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
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        headerControlBar.startAnimation(anim);
    }

    /**
     * Slides the header up by its own height over 200 ms and sets it GONE only when the animation
     * ends, so the bar stays drawn during the slide. If the header has not been laid out yet its
     * height is 0, the slide covers no distance and the bar just disappears after 200 ms.
     */
    private void hideHeader() {
        Animation anim = new TranslateAnimation(0, 0, 0, -headerControlBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerControlBar.setVisibility(View.GONE);
                main.setUIChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headerControlBar.startAnimation(anim);
        // Reported once as the slide starts and again from onAnimationEnd when the bar is gone.
        main.setUIChanged(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // main is fetched again because the singleton may have changed while the activity was
        // paused.
        main = MainClass.getMainObj();
        setDetecting(true);

        // Does nothing while main.nfcLoginLogoutChk is set. With a live connection it rebuilds the
        // header; without one it leaves through exitPrefLoginView.
        if ((main != null) && !main.nfcLoginLogoutChk) {
            if ((main.lc != null) && main.getLcBConnected()) {
                if (main.mediaDocumentList != null)
                    main.mediaDocumentList.clear();
                // Registers again because onPause removed the observer; updates raised while
                // paused were not delivered, so the four posted messages rebuild the Display Me
                // panel, the full-screen button, the pause icon and the waiting image.
                main.addObserver(this);
                main.currentContext = this;
                hRefresh.sendEmptyMessage(1000);
                hRefresh.sendEmptyMessage(1001);
                hRefresh.sendEmptyMessage(1002);
                hRefresh.sendEmptyMessage(1007);
                main.setUIChanged(true);
                // Same landscape rule as onConfigurationChanged; the header is hidden again when
                // resuming in landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    hideHeader();

                // NONPRESENTATION and PRESENTATION_ADMIN take the DND-moderator layout when this
                // user is the moderator, or the non-moderator layout otherwise. PRESENTATION_USER
                // always takes the non-moderator layout; other user types change nothing here.
                switch (main.appVariable.userType) {
                    case NONPRESENTATION:
                        if (main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                    switcherCenter, switcherRight, switcherLeft);
                        } else {
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                    switcherLeft, switcherCenter, switcherRight, displayME);
                        }
                        break;
                    case PRESENTATION_ADMIN:
                        if (main.isDNDModerator()) {
                            main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                    switcherCenter, switcherRight, switcherLeft);
                        } else {
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                    switcherLeft, switcherCenter, switcherRight, displayME);
                        }
                        break;
                    case PRESENTATION_USER:
                        main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                                switcherLeft, switcherCenter, switcherRight, displayME);
                        break;
                    default:
                        break;
                }

                // Runs for every user type after the status update, refreshing the DND toggle and
                // the exam-mode header switcher.
                main.updateDNDButton(switcherRight, toggleDnd);
                main.switchToExamMode(llSwitchHeaderLeft);

                main.setUIChanged(true);
            } else {
                main.exitPrefLoginView(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wipes browsing data and stops loading whenever the activity leaves the foreground, then
        // stops observing so no events are handled while paused.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        ClearCookies(this);
        myWebView.stopLoading();
        main.hideShowDial();
        main.deleteObserver(this);
    }

    /**
     * Does not call super, so the system back action never just finishes this activity. Browsing
     * data is wiped, then home browsing returns to the feature view and exam or poll return to the
     * participant view; any other mode only wipes data. Handler codes 2021 and 2121 reuse this
     * exit path.
     */
    @Override
    public void onBackPressed() {

        myWebView.clearCache(true);
        myWebView.clearHistory();
        ClearCookies(this);
        myWebView.stopLoading();
        main.hideShowDial();

        switch (main.browserActivityType) {
            case BrowseHomeUrl:
                main.setFeatureView(this);
                break;
            case EExam:
                main.setParticipantView(this);
                break;
            case Poll:
                main.setParticipantView(this);
                break;
            default:
                break;
        }
    }

    /**
     * From Lollipop on, removeAllCookies runs asynchronously with no callback and flush writes the
     * change to storage. Older platforms need CookieSyncManager.createInstance before
     * CookieManager is used, then remove all cookies and session cookies.
     */
    public void ClearCookies(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
    }

    /**
     * Called by the shared Observable with a string event, possibly off the UI thread, so it only
     * posts handler messages. Message 1000 (Display Me panel refresh) is posted for every event,
     * then at most one event-specific code; unmatched strings get only 1000.
     */
    @Override
    public void update(Observable observable, Object data) {
        Log.v("update method ", " is Called of CWebViewActivity Calss " + data.toString());
        hRefresh.sendEmptyMessage(1000);
        // FullScreen, FULL and NOTFULL all just recompute the full-screen button, since
        // fullDisplayButton reads main.fullScreenDisplay whatever its value.
        if (data.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {
            hRefresh.sendEmptyMessage(1003);
        } else if (data.equals("FULL")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (data.equals("NOTFULL")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (data.equals("MEDIAPLAYING")) {
            hRefresh.sendEmptyMessage(1003);
        } else if (data.equals("Present")) {
            main.mbDisplayMe = true;
            hRefresh.sendEmptyMessage(1005);

        } else if (data.equals("PresentStop")) {
            hRefresh.sendEmptyMessage(1003);

        } else if (data.equals("ConditionNine")) {
            hRefresh.sendEmptyMessage(1006);

        } else if (data.equals("PRESENTREQUESTCOME")) {
            hRefresh.sendEmptyMessage(1008);
        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        } else if (data.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {
            hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
        } else if (data.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {
            hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
        } else if (data.equals(MainClass.EExam_EVENT.ExamInvalid.getName())) {
            hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
        } else if (data.equals(MainClass.POLL_EVENT.PollStopped.getName())) {
            hRefresh.sendEmptyMessage(MainClass.POLL_EVENT.PollStopped.getValue());
        }

        main.setUIChanged(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Three cases. While waiting for display approval, a press pauses and then restarts
            // Display Me. While displaying, a press disconnects it and, if paused, refreshes the
            // panel through messages 1004 and 1000. While not displaying, a press starts it.
            case R.id.displaypic:

                // Choosing the path, for example: mbDisplayMe true with chkDisplayWaitingStatus
                // true takes the waiting branch; mbDisplayMe true with waiting false takes the
                // stop branch; mbDisplayMe false starts Display Me.
                if (main.mbDisplayMe) {
                    if (main.chkDisplayWaitingStatus) {
                        main.setPresentWaiting(displayME, tv_Display_Status, this);
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.pauseDisplay();
                        // The flag is set to true again after pauseDisplay, so displayME runs with
                        // it true whatever pauseDisplay left in it.
                        main.mbDisplayMe = true;
                        main.displayME();
                        main.stopWriteDataPause = false;
                    } else {
                        main.mbDisplayMe = false;
                        main.disconnectDisplayME();
                        // When stopping while paused, 1004 and 1000 are posted, the pause flag is
                        // cleared and the icon is reset to resume; both buttons are hidden in
                        // either case.
                        if (main.stopWriteDataPause) {
                            hRefresh.sendEmptyMessage(1004);
                            hRefresh.sendEmptyMessage(1000);
                            main.stopWriteDataPause = false;
                            pauseScreen.setImageResource(R.drawable.resumedisp);
                        }
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.setStopDisplayUI(displayME, tv_Display_Status, this);
                    }
                } else {
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;
                }
                main.setUIChanged(true);
                break;

            case R.id.headerparticipantpic:
                main.setParticipantView(this);

                break;

            case R.id.featurepic:
                // The feature view opens only when DND is not blocking it.
                if (!main.blockedForDND())
                    main.setFeatureView(this);
                break;

            case R.id.fullScreenImage:
                // If the display is paused it is resumed first and the icon set back to pause, so
                // the full-screen request is sent for a running display.
                if (main.stopWriteDataPause) {
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    main.resumeDisplay();
                    main.stopWriteDataPause = false;
                }
                main.fullScreenMessage();
                main.setUIChanged(true);
                break;

            case R.id.pauseScreenImage:
                main.pauseDisplayUI(pauseScreen);
                main.setUIChanged(true);
                break;

            case R.id.closepic:
                // Logs out and finishes this activity, then stores the shutdown exit mode and
                // opens the login view, in that order.
                main.logout(this);
                finish();
                main.setExitPrefs(this, MainClass.ExitModeShutDown);

                main.setLoginView(this);
                break;

            case R.id.helppic:
                // Help is blocked while an exam is running; the check compares the name of main's
                // current exam event with the string ExamStarted.
                if (!main.eeExam_EVENT_status.getName().equals("ExamStarted")) {
                    main.showHelpActivity();
                    main.setUIChanged(true);
                }
                break;
            case R.id.hdrviewGateway:
                // Only acts when the gateway runs Windows. A long toast refuses the request while
                // Display Me is on with isStopWriteData true, or while media is playing; otherwise
                // pdfOpenSelectedStatus is set and the view-main screen opens.
                if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        CollabUtility.showToastLong(CWebViewActivity.this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
                    } else if (main.mediaController.multIsPlaying) {
                        CollabUtility.showToastLong(CWebViewActivity.this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    } else {
                        main.pdfOpenSelectedStatus = true;
                        main.setViewMainActivity(CWebViewActivity.this);
                    }
                }
                break;
            case R.id.imgBackward:
                if (myWebView.canGoBack()) {
                    // The URL of the entry one before the current index is read from a fresh
                    // history copy before goBack, so the URL bar shows the target straight away.
                    // Example: current index 2 puts entry 1 in the bar.
                    mWebBackForwardList = myWebView.copyBackForwardList();
                    WebHistoryItem item = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
                    String url = item.getUrl();
                    editUrlAddress.setText(url);
                    myWebView.goBack();
                }

                // updating the panel of displayMe
                hRefresh.sendEmptyMessage(1000);
                // While displaying, 1002 refreshes the pause or resume icon; otherwise 1001 runs,
                // which hides the full-screen button because mbDisplayMe is false.
                if (main.mbDisplayMe)
                    hRefresh.sendEmptyMessage(1002);
                else
                    hRefresh.sendEmptyMessage(1001);
                main.setUIChanged(true);

                break;

            case R.id.imgForward:
                if (myWebView.canGoForward()) {
                    mWebBackForwardList = myWebView.copyBackForwardList();
                    // Same as back, but reads the entry at current index plus one before
                    // goForward.
                    WebHistoryItem item = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() + 1);
                    String url = item.getUrl();
                    editUrlAddress.setText(url);
                    myWebView.goForward();
                }

                // updating the panel of displayMe
                hRefresh.sendEmptyMessage(1000);
                if (main.mbDisplayMe)
                    hRefresh.sendEmptyMessage(1002);
                else
                    hRefresh.sendEmptyMessage(1001);
                main.setUIChanged(true);
                break;

            case R.id.btnGo:
                // Recreates the progress dialog if main no longer holds one, because onPageStarted
                // shows it only when one is set.
                if (main.getShowDial() == null) {
                    Showdial showDial = new Showdial(this, "", 1);
                    main.setShowDial(showDial);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editUrlAddress.getWindowToken(), 0);
                if (editUrlAddress.getText().toString().contains("http://")) {
                    String[] url = editUrlAddress.getText().toString().split("//", 2);
                    String newUrl = url[0];
                    String newUrl1 = url[1];
                    myWebView.loadUrl(newUrl + "//" + newUrl1);
                    urlName1 = newUrl1;
                } else if (editUrlAddress.getText().toString().contains("https://")) {
                    myWebView.loadUrl(editUrlAddress.getText().toString());
                    urlName1 = editUrlAddress.getText().toString();
                } else {
                    myWebView.loadUrl("http://" + editUrlAddress.getText().toString());
                }

                // updating the panel of displayMe
                hRefresh.sendEmptyMessage(1000);
                if (main.mbDisplayMe)
                    hRefresh.sendEmptyMessage(1002);
                else
                    hRefresh.sendEmptyMessage(1001);
                main.setUIChanged(true);
                break;

            default:
                break;
        }
    }

    /**
     * Inner client that ties page loading to the shared progress dialog and the URL bar.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is shown and the URL bar updated only when logged in, this activity is
            // main's current context and a dialog is set; redirects also start pages, so the bar
            // follows each redirect.
            if (main.isLoggedIn()) {
                if (main.currentContext instanceof CWebViewActivity) {
                    if (main.getShowDial() != null) {
                        main.getShowDial().show();
                        editUrlAddress.setText(url);

                    }
                }
            }
            main.setUIChanged(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the dialog only if one is set and showing; the UI is marked changed for every
            // finished page.
            if (main.getShowDial() != null) {
                if (main.getShowDial().isShowing()) {
                    main.hideShowDial();
                }
            }
            main.setUIChanged(true);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final String packageName = CWebViewActivity.this.getPackageName();
            final PackageManager pm = CWebViewActivity.this.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            } catch (final PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }

    //Handler to update UI
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1007 redraws only the waiting image, and only while main.chkDisplayWaitingStatus
                // is true.
                case 1007:
                    waitingImageStatus();
                    break;

                case 1000:
                    UpdateDisplayMe();
                    break;

                case 1001:
                    fullDisplayButton();
                    break;

                case 1002:
                    stopWriteData();
                    break;

                // Disconnects Display Me and hides both display buttons; posted for full-screen
                // notices, media playback and presentation stop.
                case 1003:
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status, CWebViewActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;

                // Display approval: the waiting flag is cleared and Display Me shown as on with
                // the pause button visible and its icon set to pause.
                case 1005:
                    main.chkDisplayWaitingStatus = false;
                    main.setDisplayMeOn(displayME, tv_Display_Status, CWebViewActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;

                // Waiting for approval: the waiting flag is set and the pause button hidden until
                // 1005 arrives.
                case 1006:
                    main.chkDisplayWaitingStatus = true;
                    main.setPresentWaiting(displayME, tv_Display_Status, CWebViewActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;

                case 1008:
                    main.updateProcessRequest(CWebViewActivity.this);
                    break;

                // Non-moderator update: Display Me is stopped and the non-moderator header
                // applied; the feature switcher returns only when DND is off.
                case 2014:
                    main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                            switcherLeft, switcherCenter, switcherRight, displayME);
                    if (!main.isDNDEnabled) {
                        main.switchToFeatureMode(llSwitchHeaderLeft);
                    }
                    break;

                // Moderator update: applies the moderator header and, with DND off, returns the
                // feature switcher.
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
                            switcherCenter, switcherRight, switcherLeft);
                    if (!main.isDNDEnabled) {
                        main.switchToFeatureMode(llSwitchHeaderLeft);
                    }
                    break;

                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;

                // Pressed is set around performClick so the toggle's listener treats the flip as a
                // tap and calls enableDnd or disableDND for the new state.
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

                case 2020:
                    main.switchToExamMode(llSwitchHeaderLeft);
                    break;

                // Both codes leave the browser through onBackPressed, which picks the target view
                // from the browser mode.
                case 2021:
                    onBackPressed();
                    break;

                case 2121:
                    onBackPressed();
                    break;

                default:
                    break;
            }
            main.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Redraws the waiting indicator if approval is still pending; otherwise leaves the panel as it
     * is.
     */
    public void waitingImageStatus() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, CWebViewActivity.this);
        }
    }

    /**
     * Maps Display Me state to the panel: waiting shows the waiting state and hides both buttons;
     * displaying shows the on state and the pause button, leaving the full-screen button to
     * fullDisplayButton; not displaying hides both buttons and shows the stopped state.
     */
    public void UpdateDisplayMe() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, CWebViewActivity.this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        } else {
            if (main.mbDisplayMe) {
                main.setDisplayMeOn(displayME, tv_Display_Status, CWebViewActivity.this);
                pauseScreen.setVisibility(View.VISIBLE);
            } else {
                pauseScreen.setVisibility(View.INVISIBLE);
                fullScreen.setVisibility(View.INVISIBLE);
                main.setStopDisplayUI(displayME, tv_Display_Status, CWebViewActivity.this);
            }
        }
    }

    /**
     * The full-screen button is visible only when Display Me is on and main.fullScreenDisplay is
     * true; all other combinations hide it.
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
     * While displaying, the icon shows pause when data is flowing and resume when
     * stopWriteDataPause is set; this method never makes the button visible. When not displaying
     * it hides the button.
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
}
