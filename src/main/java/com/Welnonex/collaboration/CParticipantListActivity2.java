/*
 * Drives a screen with a header bar of controls (feature, participant, display, full screen,
 * pause, sound, logout, view-gateway, DND toggle and exam buttons) above a fragment container, and
 * keeps both in step with the shared MainClass object held in mainObj. The activity observes
 * mainObj: update() turns each string event into a numeric message for uiHandler, which runs on
 * the main thread, refreshes the container fragment or header buttons, and then calls
 * setUIChanged. Header taps go through headerClickListener, which reads and changes mainObj flags
 * such as mbDisplayMe, chkDisplayWaitingStatus, stopWriteDataPause and strTpaName before calling
 * into mainObj. onCreate chooses the first fragment from intent extras, one-shot mainObj flags or
 * the previous fragment's tag. onResume re-registers the observer and redraws the header, while
 * onPause and onDestroy unregister it.
 */
package com.Welnonex.collaboration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Welnonex.collaboration.BroadcastListeners.ForgroundService;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoFeature;
import wow.com.projectutilities.AnimUtils;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.garmedor.coachmarks.CoachMarksMgr;
import com.microsoft.identity.client.exception.MsalClientException;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Observer so that mainObj.notifyObserver(...) reaches update(). Registration happens
 * at the end of onCreate and again in onResume. The observer is removed in onPause, in onDestroy,
 * and in onBackPressed when leaving the multimedia fragment, so events raised while the activity
 * is paused never arrive here.
 */
public class CParticipantListActivity2 extends BaseActivity implements Observer {

    final private static String Tag = "PListActivity";
    /**
     * Header bar view bound from R.id.header; hideHeader collapses it, hideHeaderForVMD hides it
     * at once, and showHeader and onBackPressed bring it back. headerView below is bound to the
     * same id and is used only to measure its height.
     */
    public
    View headerControlBar;
    /**
     * Assigned twice during onCreate: first with this activity, then in attachViewResource with
     * mainObj.currentContext. By that point onCreate has already set currentContext to this
     * activity, so both instances get the same context.
     */
    private MultiMediaEventListener multiMediaEventListener;
    /**
     * Holds the most recent CFeatureFragment that handler cases 2020 and 2023 create to replace
     * the container's contents.
     */
    private CFeatureFragment cFeatureFragment;
    private TextView tv_Display_Status, tvDNDModerator;
    private ImageButton  ibLogoutBtn, btnHdrEExam;
    private ImageButton displayME, fullScreen, pauseScreen, viewGateway,
            feature, participant, toggleDnd;
    /**
     * Unread-chat badge. Cases 1001 and 2055 and attachViewResource show the count only when it is
     * above zero; for example, 3 shows "3". Zero hides it with INVISIBLE, which keeps its layout
     * space so the header does not shift.
     */
    TextView tvChatCount;
    /**
     * The switcher layouts and llSwitchHeaderLeft are handed to mainObj's DND, exam and
     * feature-mode helpers, which restyle them; this class only enables them, in
     * enableFeatureitem.
     */
    private LinearLayout iVolLayout, ll_header_feature, ll_header_participant, ll_sound, ll_logout, switcherCenter, switcherRight, switcherLeft, llSwitchHeaderLeft;
    private ImageButton ibSoundBtn;
    private TextView tv_feature_text, tv_gateway_text, tv_particiapant_text, tv_sound_text, tv_logout_text;
    private RelativeLayout relativeLayout1;
    private View headerView;
    private FragmentManager fragmentManager;
    /**
     * Scratch slot that several handler cases overwrite with the fragment currently in
     * R.id.container before checking its type. Only the instanceof checks depend on it.
     */
    private Fragment fragment;
    /**
     * Times the display "waiting" state started by the "ConditionNine" event. update() may replace
     * it on whichever thread calls notifyObserver, and onDestroy cancels it on the main thread,
     * hence volatile.
     */
    volatile Timer waitingTimer = new Timer();
    private String mTitle = "Navigation Drawer";
    // Applies on the main thread the UI updates posted by update() and the click handlers.
    Handler uiHandler = new Handler() {
        // Every message, whether or not a case matches it, ends with setUIChanged(TRUE) and the
        // base handler call after the switch. Codes that update() posts without a case here, such
        // as 1015 or 2044, therefore still trigger a UI refresh and nothing else.
        @Override
        public void handleMessage(Message msg) {
            // Local fragment slot used by cases 2035 to 2055, in place of the shared fragment
            // field.
            android.app.Fragment frg = null;
            switch (msg.what) {
                // Participant list changed: only CParticipantFragment2 has a list to rebuild, so
                // every other fragment type ignores this.
                case 1000:
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CParticipantFragment2) {
                        ((CParticipantFragment2) fragment).updateAdapter();
                    }
                    break;
                // update() posts 1001 before any event-specific code, so every observer event
                // refreshes the chat badge, the participant list and the display button state.
                case 1001:
                    int chtCnt = mainObj.fetchTotalChatCount();
                    if (chtCnt > 0) {
                        tvChatCount.setVisibility(View.VISIBLE);
                        // Concatenating with "" makes the count a String. Passing the int straight
                        // to setText would select the resource-id overload and look up a string
                        // resource instead.
                        tvChatCount.setText("" + chtCnt);
                    } else {
                        tvChatCount.setVisibility(View.INVISIBLE);
                    }
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CParticipantFragment2) {
                        ((CParticipantFragment2) fragment).updateAdapter();
                    }
                    updateDisplayMe();
                    break;
                case 1002:
                    fullDisplayButton();
                    break;
                case 1003:
                    closeDisplayConnection();
                    break;
                case 1004:
                    stopWriteData();
                    break;
                // Runs only while mbDisplayMe is true. update() sets that flag before posting 1006
                // for "Present", so this case marks the display on and turns the pause button into
                // an enabled, visible pause icon.
                case 1006:
                    if (!mainObj.mbDisplayMe) {
                        break;
                    }
                    mainObj.chkDisplayWaitingStatus = false;
                    mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setEnabled(true);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                // Enters the waiting state. chkDisplayWaitingStatus = true is what the 120-second
                // task scheduled in update() checks before it posts 1003 to close the display.
                case 1007:
                    mainObj.chkDisplayWaitingStatus = true;
                    mainObj.setPresentWaiting(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    pauseScreen.setEnabled(false);
                    break;
                // Full screen becomes unavailable: the button is disabled and given the non-active
                // icon.
                case 1008:
                    fullScreen.setEnabled(false);
                    fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                    break;
                case 1009:
                    waitingImageStatus();
                    break;
                case 1010:
                    mainObj.updateProcessRequest(CParticipantListActivity2.this);
                    break;
                case 1011:
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CFeatureFragment) {
                        ((CFeatureFragment) fragment).handleBlankModerator();
                    }
                    break;
                case 1012:
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CParticipantFragment2) {
                        ((CParticipantFragment2) fragment).switchChatStatus();
                    }
                    break;
                case 1013:
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CParticipantFragment2) {
                        ((CParticipantFragment2) fragment).chatEnabledStatus();
                    }
                    break;
                // Re-raises the event as an observer notification. update() maps
                // "HIDEDIALOGFORMULTIMEDIA" to 2054, which calls showSoundNotificationDialog. The
                // full chain for a volume change is "set_vol" (only while volDialogClicked) → 1018
                // → notify → 2054 → dialog.
                case 1018:
                    mainObj.notifyObserver("HIDEDIALOGFORMULTIMEDIA");
                    break;
                // The display is stopped through mainObj, then the DND button and non-moderator
                // status views are redrawn. Feature mode is restored on the header only when DND
                // is off.
                case 2014:
                    mainObj.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    mainObj.updateDNDButton(switcherRight, toggleDnd);
                    mainObj.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                    if (!mainObj.isDNDEnabled) {
                        mainObj.switchToFeatureMode(llSwitchHeaderLeft);
                    }
                    break;
                case 2015:
                    mainObj.updateDNDButton(switcherRight, toggleDnd);
                    mainObj.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                    // The two branches split on "both flags true". For example, feature on with
                    // DND off notifies MDRBTNENABLE, and feature off notifies MDRBTNENABLE
                    // whatever isDNDEnabled holds; only feature on with DND on notifies
                    // MDRBTNDISABLE.
                    if (mainObj.isDNDFeatureEnabled && mainObj.isDNDEnabled)
                        mainObj.notifyObserver("MDRBTNDISABLE");
                    else if ((mainObj.isDNDFeatureEnabled && !mainObj.isDNDEnabled) || !mainObj.isDNDFeatureEnabled) {
                        mainObj.notifyObserver("MDRBTNENABLE");
                    }
                    if (!mainObj.isDNDEnabled) {
                        mainObj.switchToFeatureMode(llSwitchHeaderLeft);
                    }
                    break;
                case 2016:
                    mainObj.updateDNDButton(switcherRight, toggleDnd);
                    break;
                // Both codes simulate a tap on the DND toggle. Its click listener, set in
                // attachViewResource, then disables or enables DND from the current mainObj flags,
                // so the outcome depends on those flags and not on which of the two codes arrived.
                case 2017:
                case 2018:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    break;
                // Exam mode. The container is replaced by a fresh CFeatureFragment unless the
                // current fragment already is one. commitAllowingStateLoss lets the transaction go
                // through even if the message arrives after onSaveInstanceState, where commit()
                // would throw IllegalStateException.
                case 2020:
                    mainObj.switchToExamMode(llSwitchHeaderLeft);
                    if (mainObj.currentFragment != null) {
                        if (!(mainObj.currentFragment instanceof CFeatureFragment)) {
                            cFeatureFragment = new CFeatureFragment();
                            fragmentManager =
                                    CParticipantListActivity2.this.getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.container, cFeatureFragment).commitAllowingStateLoss();
                        }
                    }
                    break;
                // Runs only while a CFeatureFragment fills the container. That fragment's
                // moderator button is relabelled "Leave Moderation" and switched into moderator
                // mode before the rest of the case runs.
                case 2023: {
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (!(fragment instanceof CFeatureFragment)) {
                        break;
                    }
                    String status = "";
                    if (mainObj.login != null) {
                        if (mainObj.login.presence != null) {
                            if (mainObj.login.presence.getStatus() != null) {
                                status = mainObj.login.presence.getStatus();
                            }
                            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20
                                    && !mainObj.p3FinalStatus.equals("4")) {
                                status.contains("4");
                            }
                        }
                    }
                    ((CFeatureFragment) fragment).updateLeaveModeratorButton("Leave Moderation");
                    ((CFeatureFragment) fragment).setModertorCase();
                    if (mainObj.currentFragment == null) {
                        break;
                    }
                    // Unlike case 2020, a new CFeatureFragment replaces the container here when
                    // mainObj.currentFragment already is a CFeatureFragment, so the feature list
                    // is rebuilt from scratch.
                    if (mainObj.currentFragment instanceof CFeatureFragment) {
                        cFeatureFragment = new CFeatureFragment();
                        fragmentManager =
                                CParticipantListActivity2.this.getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.container, cFeatureFragment).commitAllowingStateLoss();
                    }
                    mainObj.setUIChanged(Boolean.TRUE);
                    break;
                }
                case 2024:
                    fragment = getFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof CFeatureFragment) {
                        ((CFeatureFragment) fragment).updateAdapter();
                    }
                    break;
                case 2028:
                    enableFeatureitem();
                    break;
                case 2029:
                    disableFeatureItem();
                    break;
                case 2031:
                    // Flags a UI change only while the participant fragment is in the container;
                    // the handler's closing setUIChanged runs either way.
                    if (getFragmentManager().findFragmentById(R.id.container) instanceof CParticipantFragment2) {
                        mainObj.setUIChanged(Boolean.TRUE);
                    }
                    break;
                case 2032:
                    getFragmentManager().findFragmentById(R.id.container);
                    mainObj.setUIChanged(Boolean.TRUE);
                    break;
                case 2034:
                    setResetButtonVisibility();
                    break;
                // Refreshes the feature list only if all three tests pass: server app version
                // above 20, a gateway that is not Linux, and a top feature list that contains the
                // feature built from code "B32". contains compares entries with PojoFeature.equals
                // against a one-argument instance.
                case 2035:
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20
                            && mainObj.gatewayOperatingSystem != MainClass.OSType.Linux
                            && mainObj.featureListForTop.contains(new PojoFeature(EFeature.fromString("B32")))) {
                        frg = getFragmentManager().findFragmentById(R.id.container);
                        if (frg instanceof CFeatureFragment) {
                            ((CFeatureFragment) frg).updateAdapter();
                        }
                    }
                    break;
                // Same refresh as 2035, but without the feature-list test.
                case 2036:
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20
                            && mainObj.gatewayOperatingSystem != MainClass.OSType.Linux) {
                        frg = getFragmentManager().findFragmentById(R.id.container);
                        if (frg instanceof CFeatureFragment) {
                            ((CFeatureFragment) frg).updateAdapter();
                        }
                    }
                    break;
                // Refreshes the feature list only when the server version is above 20 and the top
                // feature list holds the "B33" feature. The gateway OS is not checked here.
                case 2037:
                case 2038:
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20
                            && mainObj.featureListForTop.contains(new PojoFeature(EFeature.fromString("B33")))) {
                        frg = getFragmentManager().findFragmentById(R.id.container);
                        if (frg instanceof CFeatureFragment) {
                            ((CFeatureFragment) frg).updateAdapter();
                        }
                    }
                    break;
                // Unconditional feature-list refresh. update() posts these codes for HDMI,
                // whiteboard, PIP, Wi-Fi broadcasting and ZOOMSTATUSUPDATE events.
                case 2039:
                case 2041:
                    frg = getFragmentManager().findFragmentById(R.id.container);
                    if (frg instanceof CFeatureFragment) {
                        ((CFeatureFragment) frg).updateAdapter();
                    }
                    break;
                // Streaming and recording status events from update() arrive here and only refresh
                // the feature list adapter.
                case 2040:
                    frg = getFragmentManager().findFragmentById(R.id.container);
                    if (frg instanceof CFeatureFragment) {
                        ((CFeatureFragment) frg).updateAdapter();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                case 2043:
                    mainObj.setViewMainActivity(CParticipantListActivity2.this);
                    break;
                case 2052:
                    mainObj.setFeatureFragmentView(mainObj.currentContext);
                    break;
                case 2054:
                    mainObj.showSoundNotificationDialog();
                    break;
                // The stored chat total is cleared first and then read back for the badge, so
                // after this case the badge shows whatever count fetchTotalChatCount returns
                // following the clear.
                case 2055: {
                    mainObj.clearTotalChatCnt();
                    int chatCount = mainObj.fetchTotalChatCount();
                    if (chatCount > 0) {
                        tvChatCount.setVisibility(View.VISIBLE);
                        tvChatCount.setText("" + chatCount);
                    } else {
                        tvChatCount.setVisibility(View.INVISIBLE);
                    }
                    frg = getFragmentManager().findFragmentById(R.id.container);
                    if (frg instanceof CFeatureFragment) {
                        ((CFeatureFragment) frg).updateAdapter();
                    }
                    break;
                }
                case 2056:
                    sendScreenDisplay();
                    break;
                case 2057:
                    startTPAFromOther();
                    break;
                case 2058:
                    mainObj.setStopDisplay(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    break;
                case 2059:
                    mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    break;
                // Decides whether the display button is usable. When getDualDisplayStatus() is 1
                // or 2 and media, a TPA or a meeting is active, it is enabled. When not
                // displaying, media that is chosen but not playing dims it to 0.40 and disables
                // it. Otherwise, with no TPA (or a self-started one), no meeting and
                // getHdmiToVMDStatus() other than 1, it is enabled. Every remaining case dims it
                // and makes it unclickable but leaves it enabled.
                case 2070:
                    if (mainObj.lc.getDualDisplayStatus() == 1 || mainObj.lc.getDualDisplayStatus() == 2) {
                        if (mainObj.chkMediaPlay || mainObj.tpaOnOffStatus || mainObj.meetingStartedStatus) {
                            displayME.setAlpha(1.0f);
                            displayME.setClickable(true);
                            displayME.setEnabled(true);
                        }
                    } else if (!mainObj.mbDisplayMe) {
                        if (mainObj.chkMediaPlay
                                && !mainObj.mediaController.multIsPlaying) {
                            displayME.setAlpha(0.40f);
                            displayME.setClickable(false);
                            displayME.setEnabled(false);
                        } else {
                            if ((!mainObj.tpaOnOffStatus || mainObj.tpaSelfCLickedStatus) && !mainObj.meetingStartedStatus) {
                                if (mainObj.lc == null)
                                    break;
                                if (mainObj.lc.getHdmiToVMDStatus() != 1) {
                                    displayME.setAlpha(1.0f);
                                    displayME.setClickable(true);
                                    displayME.setEnabled(true);
                                    break;
                                }
                            }
                            CParticipantListActivity2.this.displayME.setAlpha(0.40f);
                            CParticipantListActivity2.this.displayME.setClickable(false);
                        }
                    }
                    break;
            }
            // Shared tail for all message codes, see above.
            mainObj.setUIChanged(Boolean.TRUE);
            super.handleMessage(msg);
        }
    };

    /**
     * Ticks every 10 s once startInactiveTimer schedules it. cancelInactiveTimer sets the field to
     * null so the next start builds a new Timer, because a cancelled Timer cannot schedule again.
     */
    Timer inactiveTimer = new Timer();
    Boolean inactiveCancelled = Boolean.FALSE;
    /**
     * Alternates on each tick, so 2042 is posted on every other tick: at 10 s (pending TRUE →
     * post, becomes false), 20 s (becomes true), 30 s (post). hideHeaderForVMD sets it to false,
     * which turns the next tick into a silent one.
     */
    Boolean inactivityPending = Boolean.TRUE;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Office365_OneDriveManager oneDriveManager;

    /**
     * The flag is set before the cancel, so a task already running on the timer thread also
     * cancels itself and clears the field when it reaches its own inactiveCancelled check.
     */
    private void cancelInactiveTimer() {
        inactiveCancelled = true;
        if (inactiveTimer != null) {
            inactiveTimer.cancel();
            inactiveTimer = null;
        }
    }

    /**
     * Closes the display session. The callback starts a 2000 ms display-busy timer only when the
     * projection API is available. The display button is shown as stopped, the DND toggle is made
     * unusable, the full-screen icon is reset, and ForgroundService is stopped. stopService on a
     * service that is not running simply returns false.
     */
    private void closeDisplayConnection() {
        mainObj.disconnectDisplayME(new MainClass.INotifyBlockUI() {
            @Override
            public void startBlockingTimer() {
                if (CollabUtility.isProjectionAPIAvailable()) {
                    mainObj.startDisplayBusyTimer(2000);
                }
            }
        });
        mainObj.setStopDisplay(displayME, tv_Display_Status, CParticipantListActivity2.this);
        toggleDnd.setClickable(false);
        toggleDnd.setPressed(false);
        toggleDnd.setEnabled(false);
        fullScreen.setImageResource(R.drawable.ic_full_screen_new);
        Intent disableIntent = new Intent(CParticipantListActivity2.this, ForgroundService.class);
        stopService(disableIntent);
    }

    private void disableFeatureItem() {
    }

    /**
     * Re-enables the header controls when features become available (handler 2028, or onResume
     * with isFeatureAvailable). The full-screen icon is switched to its active form. Feature mode
     * is reapplied to llSwitchHeaderLeft only when DND is off.
     */
    private void enableFeatureitem() {
        tv_Display_Status.setEnabled(true);
        feature.setEnabled(true);
        displayME.setEnabled(true);
        fullScreen.setEnabled(true);
        fullScreen.setImageResource(R.drawable.ic_full_screen);
        pauseScreen.setEnabled(true);
        tvDNDModerator.setEnabled(true);
        if (!mainObj.isDNDEnabled)
            mainObj.switchToFeatureMode(llSwitchHeaderLeft);
        viewGateway.setEnabled(true);
        switcherCenter.setEnabled(true);
        switcherRight.setEnabled(true);
        switcherLeft.setEnabled(true);
        llSwitchHeaderLeft.setEnabled(true);
    }

    /**
     * Handles the account picker's result for the two account-picker request codes. On RESULT_OK,
     * a name that resolves to a device Account is authorised for list or upload depending on the
     * request code. An unresolvable name, or RESULT_CANCELED, starts an async logout on the shared
     * thread pool. Any other result code does nothing.
     */
    private void onResultAccountSelection(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Account account = CollabUtility.getAccount(accountName, this);
            if (account != null) {
                switch (requestCode) {
                    case GoogleDriveController.GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_GETLIST:
                        mainObj.googleDrive.setAccountAuth(account, CollabUtility.Google_Auth_Task.GETLIST);
                        break;
                    case GoogleDriveController.GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_UPLOAD:
                        mainObj.googleDrive.setAccountAuth(account, CollabUtility.Google_Auth_Task.UPLOADFILE);
                        break;
                    default:
                        break;
                }
            } else {
                mainObj.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mainObj.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
        }
    }


    private void selectedDisplayBtn() {
    }

    /**
     * Highlights the feature tab: its icon and label get the selected look, and the sound,
     * participant and logout labels get the normal color. selectedLogoutBtn, selectedSoundBtn and
     * selectedParticipantBtn repeat this pattern with their own label highlighted; the sound icon
     * is the same drawable in all four.
     */
    private void selectedFeatureBtn() {
        feature.setImageResource(R.drawable.featureselected);
        participant.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.ic_img_volume);
        tv_sound_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(this, R.color.header_bottom_text_selected_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
    }

    private void selectedLogoutBtn() {
        feature.setImageResource(R.drawable.features);
        participant.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.ic_img_volume);
        tv_sound_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(this, R.color.header_bottom_text_selected_color));
    }

    private void selectedSoundBtn() {
        feature.setImageResource(R.drawable.features);
        participant.setImageResource(R.drawable.participants);
        ibSoundBtn.setImageResource(R.drawable.ic_img_volume);
        tv_sound_text.setTextColor(ContextCompat.getColor(this, R.color.header_bottom_text_selected_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
    }

    /**
     * Starts, stops or restarts the display session. Nothing happens with an empty feature list or
     * while mainObj reports the display busy. Remote canvas, back-on mode and the PDF dialog are
     * refused with a toast. After any change, a 2000 ms busy timer (when the projection API
     * exists) makes a second tap inside that window return at the busy check.
     */
    private void sendScreenDisplay() {
        if (mainObj.featureList.size() > 0) {
            // mainObj.currentFragment must be non-null here. Its arguments may carry "IsBackOn",
            // which overrides mainObj.isBackOn before the checks below.
            Bundle bundleData = mainObj.currentFragment.getArguments();
            if (bundleData != null) {
                mainObj.isBackOn = bundleData.getBoolean("IsBackOn");
            }
            if (mainObj.getIsDisplayBusy()) {
                return;
            }
            if (mainObj.currentFragment instanceof RemoteCanvasActivity ||
                    mainObj.isBackOn) {
                CollabUtility.showToastLong(this, CollabUtility.getResourceString(this,R.string.GENERAL_STOP_GATEWAY_FOR_DISPLAY));
                return;
            }

            if (mainObj.currentFragment instanceof MuPDFFragmentDialog) {
                CollabUtility.showToastLong(this, CollabUtility.getResourceString(this,R.string.GENERAL_STOP_GATEWAY_FOR_DISPLAY));
                mainObj.setUIChanged(Boolean.TRUE);
                return;
            }

            // A user who is leaving moderation while a display request is still waiting is reset
            // to not-displaying, so the branch below starts a new session instead of stopping one.
            if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration && mainObj.chkDisplayWaitingStatus) {
                mainObj.chkDisplayWaitingStatus = false;
                mainObj.mbDisplayMe = false;
            }

            // Not displaying. With a TPA name, displayME alone is called. With multimedia, or a
            // selected video not opened from the album, displayME runs without setting
            // mbDisplayMe. Any other screen sets mbDisplayMe first and clears the paused-write
            // flag. The header display button sets chkVideoAlbumDisplay to true, so from there a
            // video fragment takes the third path.
            if (!mainObj.mbDisplayMe) {
                if (!mainObj.strTpaName.equals("")) {
                    mainObj.displayME();
                } else {
                    if (mainObj.currentFragment instanceof CMultiMediaFragment2
                            || (mainObj.currentFragment instanceof CSelectedVideoFragment && !mainObj.chkVideoAlbumDisplay)) {
                        mainObj.displayME();
                    } else {
                        mainObj.mbDisplayMe = true;
                        mainObj.displayME();
                        mainObj.stopWriteDataPause = false;
                    }
                }
            } else {
                // Displaying and not waiting: stop. If output was paused, 1006 is posted and the
                // pause flag cleared. The pause, DND and full-screen buttons are then disabled and
                // reset to their default icons.
                if (!mainObj.chkDisplayWaitingStatus) {
                    mainObj.mbDisplayMe = false;
                    mainObj.disconnectDisplayME(null);
                    if (mainObj.stopWriteDataPause) {
                        uiHandler.sendEmptyMessage(1006);
                        mainObj.stopWriteDataPause = false;
                        pauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    pauseScreen.setEnabled(false);
                    toggleDnd.setEnabled(false);
                    toggleDnd.setPressed(false);
                    toggleDnd.setClickable(false);
                    toggleDnd.setImageResource(R.drawable.ic_do_not_disturb);
                    fullScreen.setEnabled(false);
                    fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                    mainObj.setStopDisplayUI(displayME, tv_Display_Status, this);
                } else {
                    mainObj.setPresentWaiting(displayME, tv_Display_Status, this);
                    pauseScreen.setEnabled(false);
                    fullScreen.setEnabled(false);
                    fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                    mainObj.pauseDisplay();
                    mainObj.mbDisplayMe = true;
                    mainObj.displayME();
                    mainObj.stopWriteDataPause = false;
                }
            }
            if (CollabUtility.isProjectionAPIAvailable()) {
                mainObj.startDisplayBusyTimer(2000);
            }
            mainObj.setUIChanged(Boolean.TRUE);
        }
    }

    /**
     * Posts to the UI thread because update() can call it from whichever thread raised the event.
     * The view-gateway icon and the DNDENABLE|/DNDDISABLE| notification both follow isDNDEnabled
     * at the moment the runnable runs.
     */
    private void setDndModeVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainObj.isDNDEnabled) {
                    mainObj.notifyObserver("DNDENABLE|");
                    viewGateway.setImageResource(R.drawable.viewmaindisplaynew);

                } else {
                    mainObj.notifyObserver("DNDDISABLE|");
                    viewGateway.setImageResource(R.drawable.presentoff);
                }
            }
        });
    }


    /**
     * Schedules the inactivity task with a first run after 10000 ms and a period of 10000 ms. The
     * task runs on the Timer's own thread, so it posts code 2042 to uiHandler instead of touching
     * views. inactiveCancelled is only ever set to true, so after one cancelInactiveTimer call, a
     * later start cancels itself after its first tick.
     */
    private void startInactiveTimer() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }

        try {
            inactiveTimer = new Timer();
            inactiveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (inactivityPending) {
                        inactivityPending = false;
                        uiHandler.sendEmptyMessage(2042);
                    } else {
                        inactivityPending = true;
                    }
                    if (inactiveCancelled) {
                        this.cancel();
                        // Clears the field from the timer thread so that cancelInactiveTimer and
                        // the next start see no live timer.
                        inactiveTimer = null;
                    }
                }
            }, 10000, 10000);
        } catch (Exception e) {
        }

    }

    /**
     * Toggles a TPA share on tpaSelfCLickedStatus. Turning on sends message 10 with the TPA name,
     * marks presence presenting with displayCount, and shows the display as on. Turning off clears
     * the selected positions, sends 17, marks not presenting, shows the display stopped, empties
     * strTpaName (so later display taps skip the TPA branch) and notifies ENCODERSETTING.
     */
    private void startTPA() {
        if (!mainObj.tpaSelfCLickedStatus) {
            mainObj.tpaSelfCLickedStatus = true;
            mainObj.chkDisplayWaitingStatus = false;
            mainObj.sendMessage(10, mainObj.strTpaName);
            mainObj.setPresencePresenting(mainObj.displayCount);
            mainObj.setDisplayMeOn(displayME, tv_Display_Status, this);
        } else {
            mainObj.tpaItemSelectedPosition.clear();
            mainObj.tpaSelfCLickedStatus = false;
            mainObj.sendMessage(17, mainObj.strTpaName);
            mainObj.setPresenceNotPresenting();
            mainObj.setStopDisplayUI(displayME, tv_Display_Status, CParticipantListActivity2.this);
            mainObj.strTpaName = "";
            mainObj.notifyObserver("ENCODERSETTING");
        }
    }

    /**
     * Used when the share is started from elsewhere, handler 2057 for the "TPASTART" event.
     * Message 10 is sent only when a TPA name is set, but the display button is shown as on in
     * every case.
     */
    private void startTPAFromOther() {
        mainObj.chkDisplayWaitingStatus = false;
        if (!mainObj.strTpaName.equals("") || mainObj.strTpaName == null) {
            mainObj.sendMessage(10, mainObj.strTpaName);
        }
        mainObj.setDisplayMeOn(displayME, tv_Display_Status, this);
    }

    /**
     * Same teardown as the off branch of startTPA without the ENCODERSETTING notification; the
     * display-button handler sends that itself right after calling this.
     */
    private void stopTPA() {
        mainObj.tpaSelfCLickedStatus = false;
        mainObj.tpaItemSelectedPosition.clear();
        mainObj.sendMessage(17, mainObj.strTpaName);
        mainObj.setStopDisplayUI(displayME, tv_Display_Status, this);
        mainObj.setPresenceNotPresenting();
        mainObj.strTpaName = "";
    }

    /**
     * Slides the volume bar R.id.llseekvol right by its own width (x from 0 to 1.0 of itself) over
     * 500 ms with acceleration, then sets it to GONE when the slide ends. The view is found
     * through mainObj.currentContext cast to Activity, so that context must be an Activity whose
     * layout contains llseekvol.
     */
    public void animateVolClose() {
        TranslateAnimation showVolume = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showVolume.setDuration(500);
        showVolume.setZAdjustment(Animation.ZORDER_BOTTOM);
        showVolume.setInterpolator(new AccelerateInterpolator(1.0f));

        showVolume.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).startAnimation(showVolume);
    }


    /**
     * Reverse of animateVolClose: x goes from 1.0 of the view's width to 0 over 500 ms. The bar is
     * set to INVISIBLE when the animation starts and to VISIBLE when it ends. The btn argument is
     * not read.
     */
    public void animateVolOpen(final ToggleButton btn) {
        MainClass mainClass = MainClass.getMainObj();
        TranslateAnimation showVolume = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showVolume.setDuration(500);
        showVolume.setInterpolator(new AccelerateInterpolator(1.0f));
        showVolume.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((LinearLayout) ((Activity) mainClass.currentContext).findViewById(R.id.llseekvol)).startAnimation(showVolume);

    }

    /**
     * Binds the header views after setContentView and wires their listeners, so it must run after
     * the layout is inflated; onCreate calls it right after setContentView. Most controls share
     * headerClickListener, which dispatches on view id. The DND toggle gets its own listener. The
     * chat badge gets its first value here.
     */
    public void attachViewResource() {

        headerControlBar = this.findViewById(R.id.header);
        tv_Display_Status = findViewById(R.id.txt_header_display_status);
        feature = (ImageButton) findViewById(R.id.featurepic);
        ll_header_feature = findViewById(R.id.ll_header_feature);
        ll_header_participant = findViewById(R.id.ll_header_participant);
        ll_sound = findViewById(R.id.ll_sound);
        ll_logout = findViewById(R.id.ll_logout);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        participant = (ImageButton) findViewById(R.id.headerparticipantpic);
        btnHdrEExam = (ImageButton) findViewById(R.id.hdreexam);
        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        ibLogoutBtn = (ImageButton) findViewById(R.id.logout);
        tvChatCount = (TextView) findViewById(R.id.tvchatcnt1);
        int chtCnt = mainObj.fetchTotalChatCount();
        if (chtCnt > 0) {
            tvChatCount.setVisibility(View.VISIBLE);
            tvChatCount.setText("" + chtCnt);
        } else {
            tvChatCount.setVisibility(View.INVISIBLE);
        }
        ibSoundBtn = (ImageButton) findViewById(R.id.ibSoundBtn);
        iVolLayout = (LinearLayout) findViewById(R.id.iVolLayout);
        tv_feature_text = (TextView) findViewById(R.id.tv_feature_text);
        tv_particiapant_text = (TextView) findViewById(R.id.tv_participant_text);
        tv_sound_text = (TextView) findViewById(R.id.tv_feature_sound);
        tv_logout_text = (TextView) findViewById(R.id.tv_logout_text);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relative1);
        headerView = findViewById(R.id.header);
        tvDNDModerator = findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = findViewById(R.id.toggleDnd);
        switcherCenter = findViewById(R.id.switcherCenter);
        switcherRight = findViewById(R.id.switcherRight);
        switcherLeft = findViewById(R.id.switcherLeft);
        llSwitchHeaderLeft = findViewById(R.id.switchHeaderLeft);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);

        // Adopts whatever fragment the container already holds as mainObj.currentFragment only
        // when none is recorded; sendScreenDisplay and the click handler read it without a null
        // check.
        if (mainObj.currentFragment == null) {
            mainObj.currentFragment =
                    getFragmentManager().findFragmentById(R.id.container);
        }
        ll_header_feature.setOnClickListener(headerClickListener);
        displayME.setOnClickListener(headerClickListener);
        ll_logout.setOnClickListener(headerClickListener);
        ibSoundBtn.setOnClickListener(headerClickListener);
        fullScreen.setOnClickListener(headerClickListener);
        pauseScreen.setOnClickListener(headerClickListener);

        multiMediaEventListener = new MultiMediaEventListener(mainObj.currentContext);
        ll_header_participant.setOnClickListener(headerClickListener);
        viewGateway.setOnClickListener(headerClickListener);
        // The DND toggle disables DND when the feature and DND are both on. Otherwise it enables
        // DND, but only while displaying. In the remaining cases, such as DND off and not
        // displaying, the tap does nothing.
        toggleDnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainObj.isDNDFeatureEnabled && mainObj.isDNDEnabled) {
                    mainObj.disableDND();
                } else if (mainObj.mbDisplayMe) {
                    mainObj.enableDnd();
                }
            }
        });
        btnHdrEExam.setOnClickListener(headerClickListener);

        mainObj.setUIChanged(Boolean.TRUE);
    }

    /**
     * Each click first calls unlockDrawer and clears mainObj.mSlideState, then handles only the
     * branch for the tapped view's id; ids with no branch do nothing further.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onClick(final View v) {
            int eventID = v.getId();
            unlockDrawer();
            mainObj.mSlideState = false;
            // The feature tab needs DND off or this user as DND moderator, plus a non-empty
            // feature list. The five status queries and the feature view switch run only when
            // mainObj.blockedForDND() is false, but the tab is highlighted in both cases.
            if (eventID == R.id.ll_header_feature) {
                if (!mainObj.isDNDEnabled || mainObj.isDNDModerator()) {
                    if (mainObj.featureList.size() > 0) {
                        if (!mainObj.blockedForDND()) {
                            mainObj.getStatusOfStreamAndRecording();
                            mainObj.getStatusOfWIFIBroadCast();
                            mainObj.getStatusOfBlueJeans();
                            mainObj.getStatusOfZoom();
                            mainObj.getStatusOfMT();
                            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                            // mSlideState was cleared at the start of this click, so these
                            // notifications go out unless one of the mainObj calls above set it
                            // back to true.
                            if (!mainObj.mSlideState) {
                                mainObj.notifyObserver("ONSINGLETAPFROMPARTICIPANT");
                                mainObj.notifyObserver("RESETBUTTONADDED");
                            }
                        }
                        selectedFeatureBtn();
                    }
                }
            } else if (eventID == R.id.ll_header_participant) {
                // Switches to the participant view only if it is not already showing. Back-on mode
                // is cleared and the DND icon refreshed first; the tab is highlighted either way.
                if (mainObj.featureList.size() > 0) {
                    if (!(mainObj.currentFragment instanceof CParticipantFragment2)) {
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        setDndModeVisibility();
                        mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                    }
                    selectedParticipantBtn();
                }
            } else if (eventID == R.id.displaypic) {
                mainObj.chkVideoAlbumDisplay = true;
                // Multimedia with files chosen and nothing playing. A leaving moderator still
                // waiting is reset and playback starts. A user who can become moderator just plays
                // and returns. Any other moderator state (for example LeaveModeration with no
                // request waiting) falls through to sendScreenDisplay below.
                if (mainObj.currentFragment instanceof CMultiMediaFragment2 && mainObj.mediaController.multSelectionList.size() > 0 && !mainObj.mediaController.multIsPlaying) {
                    if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration && mainObj.chkDisplayWaitingStatus) {
                        mainObj.chkDisplayWaitingStatus = false;
                        mainObj.mbDisplayMe = false;
                        mainObj.playMediaFromMultimedia();
                    }
                    if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                        mainObj.playMediaFromMultimedia();
                        return;
                    }
                } else if (mainObj.currentFragment instanceof CMultiMediaFragment2
                        && mainObj.mediaController.multSelectionListForStreaming.size() > 0 && !mainObj.mediaController.multIsPlaying) {
                    if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration && mainObj.chkDisplayWaitingStatus) {
                        mainObj.chkDisplayWaitingStatus = false;
                        mainObj.mbDisplayMe = false;
                        mainObj.playMediaFromMultimedia();
                    }
                    if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                        mainObj.playMediaFromMultimedia();
                        return;
                    }
                } else {
                    // Guards checked in order, each returning early: multimedia with nothing
                    // chosen shows a toast; playing media with any selection stops it and clears
                    // all three selection lists; the TPA screen with nothing chosen shows a toast.
                    if (mainObj.currentFragment instanceof CMultiMediaFragment2
                            && mainObj.mediaController.multSelectionList.size() == 0 && !mainObj.mediaController.multIsPlaying) {
                        CollabUtility.showThreadFreeToastLong(mainObj.currentContext, CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.Please_Select_Media_To_Share));
                        return;
                    }
                    if ((mainObj.mediaController.multSelectionList.size() > 0 || mainObj.mediaController.multSelectionListForStreaming.size() > 0 || mainObj.mediaController.multSelectionListForCameraVideo.size() > 0)
                            && mainObj.mediaController.multIsPlaying) {
                        mainObj.stopMedia();
                        mainObj.mediaController.multSelectionList.clear();
                        mainObj.mediaController.multSelectionListForStreaming.clear();
                        mainObj.mediaController.multSelectionListForCameraVideo.clear();
                        return;
                    }
                    if (mainObj.currentFragment instanceof CThirdPartyShortcutFragment &&
                            !mainObj.chkMediaPlay && !mainObj.mbDisplayMe && mainObj.tpaItemSelectedPosition.size() == 0) {
                        CollabUtility.showThreadFreeToastLong(mainObj.currentContext, getString(R.string.Please_Select_Third_Party_App_To_Open));
                        return;
                    }
                    // A TPA name is set. For a presentation user with no current moderator (empty
                    // name), the TPA starts directly. If the TPA is not on, PRESENTREQUESTSENT is
                    // notified, which update() maps to 2056 and so to sendScreenDisplay, and the
                    // tap is marked self-clicked. Otherwise the TPA stops.
                    if (!mainObj.strTpaName.equals("")) {
                        if (mainObj.appVariable.userType == AppVariables.UserType.PRESENTATION_USER) {
                            if (mainObj.moderatorInfo.getCurrentModerator().toString().equals("")) {
                                startTPA();
                                return;
                            }
                            if (!mainObj.tpaOnOffStatus) {
                                mainObj.notifyObserver("PRESENTREQUESTSENT");
                                mainObj.tpaSelfCLickedStatus = true;
                                return;
                            }
                            stopTPA();
                            mainObj.notifyObserver("ENCODERSETTING");
                        } else {
                            if (!mainObj.tpaSelfCLickedStatus) {
                                mainObj.tpaSelfCLickedStatus = true;
                                mainObj.sendMessage(10, mainObj.strTpaName);
                                mainObj.setPresencePresenting(mainObj.displayCount);
                                mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                            } else {
                                mainObj.tpaItemSelectedPosition.clear();
                                mainObj.tpaSelfCLickedStatus = false;
                                mainObj.sendMessage(17, mainObj.strTpaName);
                                mainObj.setPresenceNotPresenting();
                                mainObj.setStopDisplayUI(displayME, tv_Display_Status, CParticipantListActivity2.this);
                                mainObj.strTpaName = "";
                                mainObj.notifyObserver("ENCODERSETTING");
                            }
                        }
                        return;
                    }
                    // Idle (no media, no meeting). On API levels above 28, ForgroundService is
                    // started before sharing. On API 22 and up, power-save mode shows the redirect
                    // dialog and returns before sendScreenDisplay runs.
                    if (!mainObj.chkMediaPlay && !mainObj.meetingStartedStatus) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                Intent serviceIntent = new Intent(mainObj.currentContext, ForgroundService.class);
                                startForegroundService(serviceIntent);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                Intent serviceIntent = new Intent(mainObj.currentContext, ForgroundService.class);
                                startForegroundService(serviceIntent);
                            }
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            if (powerManager.isPowerSaveMode()) {
                                showPowerSaveSettingRedirectDlg();
                                return;
                            }
                        }
                    } else {
                        // Media or a meeting is active. Dual-display status 1 or 2 goes through
                        // the same service and power-save checks and then shares. Any other status
                        // stops the media (sending message 16 when the server version is above
                        // 19), notifies DisplayButtonStatus so handler 2070 re-evaluates the
                        // button, and returns.
                        if (mainObj.lc.getDualDisplayStatus() == 1 || mainObj.lc.getDualDisplayStatus() == 2) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    Intent serviceIntent = new Intent(mainObj.currentContext, ForgroundService.class);
                                    startForegroundService(serviceIntent);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    Intent serviceIntent = new Intent(mainObj.currentContext, ForgroundService.class);
                                    startForegroundService(serviceIntent);
                                }
                                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                if (powerManager.isPowerSaveMode()) {
                                    showPowerSaveSettingRedirectDlg();
                                    return;
                                }
                            }
                        } else {
                            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
                                mainObj.sendMessage(16);
                            }
                            mainObj.mediaController.multSelectionList.clear();
                            mainObj.mediaController.chkForMediaPlayingFragment = false;
                            mainObj.mediaController.stopMultimedia();
                            mainObj.notifyObserver("DisplayButtonStatus");
                            mainObj.setStopDisplay(displayME, tv_Display_Status, CParticipantListActivity2.this);
                            return;
                        }
                    }
                }
                sendScreenDisplay();
            } else if (eventID == R.id.fullScreenImage) {
                // A paused display is resumed before going full screen. Servers at version 26 or
                // above get sendFullScreenMessage; older ones get fullScreenMessage.
                if (mainObj.featureList.size() > 0) {
                    if (mainObj.stopWriteDataPause) {
                        pauseScreen.setImageResource(R.drawable.pausedisp);
                        mainObj.resumeDisplay();
                        mainObj.stopWriteDataPause = false;
                    }
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) >= 26) {
                        mainObj.sendFullScreenMessage();
                    } else {
                        mainObj.fullScreenMessage();
                    }
                    mainObj.setUIChanged(Boolean.TRUE, Boolean.TRUE);
                }
            } else if (eventID == R.id.ibSoundBtn) {
                // Non-moderators cannot open the volume control while DND is on. volDialogClicked
                // is what lets the later "set_vol" and "ViewVolBar" events through in update().
                if (mainObj.isDNDEnabled && !mainObj.isDNDModerator()) {
                    return;
                }
                mainObj.volDialogClicked = true;
                mainObj.mediaController.getAudioProgressCommand();
                mainObj.notifyObserver("HIDEDIALOGFORMULTIMEDIA");
            } else if (eventID == R.id.pauseScreenImage) {
                if (mainObj.featureList.size() > 0) {
                    mainObj.pauseDisplayUI(pauseScreen);
                    mainObj.setUIChanged(Boolean.TRUE, Boolean.TRUE);
                }
            } else if (eventID == R.id.ll_logout) {
                // Logout is refused with a toast while any upload or download list on mainObj, its
                // drive controller or oneDriveManager is non-empty. The logout tab is highlighted
                // whether or not the logout view opens.
                if (mainObj.googleDrive.downloadingFileList.size() > 0
                        || mainObj.googleDrive.uploadingFileList.size() > 0
                        || mainObj.googleDrive.uploadingFileListForVideo.size() > 0
                        || mainObj.downloadingFileList.size() > 0
                        || mainObj.uploadingFileList.size() > 0
                        || mainObj.uploadingFileListForVideo.size() > 0
                        || oneDriveManager.downloadingFileListForSkyDrive.size() > 0
                        || oneDriveManager.uploadingFileListForSkyDrive.size() > 0
                        || oneDriveManager.uploadingFileListForSkyDriveForVideo.size() > 0
                        || mainObj.uploadingFileListForVideo.size() > 0) {
                    CollabUtility.showToastLong(mainObj.currentContext, CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.FILE_DOWNLOADING_UPLOADING));
                } else {
                    mainObj.setLogOutView(CParticipantListActivity2.this, CollabUtility.getResourceString(CParticipantListActivity2.this, R.string.logout_Text), null);
                }
                selectedLogoutBtn();
            } else if (eventID == R.id.btnModerator) {
                // For servers above version 19, a BecomeModerator state asks for the moderator
                // password unless an exam has started, and returns. Past that point the presence
                // update needs p3FinalStatus "3": LeaveModeration sends type 9 (and disables DND
                // if this user is its moderator); BecomeModerator falls out of the switch and
                // sends type 4.
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
                    if (mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                        if (!mainObj.eeExam_EVENT_status.equals(MainClass.EExam_EVENT.ExamStarted)) {
                            mainObj.showModeratorPassField(CParticipantListActivity2.this);
                        }
                        return;
                    }
                }
                if (!mainObj.p3FinalStatus.equals("3")) {
                    return;
                }
                MainClass.EModeratorButton moderatorButtonState = mainObj.moderatorInfo.getModeratorButton();
                switch (moderatorButtonState) {
                    case BecomeModerator:
                        break;
                    case LeaveModeration:
                        mainObj.updateXMPPTypePresence(9);
                        if (mainObj.isDNDEnabled && mainObj.isDNDModerator()) {
                            mainObj.disableDND();
                        }
                        return;
                    default:
                        return;
                }
                mainObj.updateXMPPTypePresence(4);
            } else if (eventID == R.id.hdrviewGateway) {
                // A toast explains why the gateway view is blocked while displaying with writes
                // stopped, or while media plays. From the participant screen, the main view opens
                // only when DND is on. From any other screen the feature view opens and the
                // gateway icon is reset.
                if (mainObj.featureList.size() > 0) {
                    if (mainObj.mbDisplayMe && mainObj.isStopWriteData()) {
                        CollabUtility.showToastLong(CParticipantListActivity2.this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
                    } else if (mainObj.mediaController.multIsPlaying) {
                        CollabUtility.showToastLong(CParticipantListActivity2.this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    } else {
                        mainObj.pdfOpenSelectedStatus = true;
                        if (mainObj.currentFragment instanceof CParticipantFragment2) {
                            if (!mainObj.isDNDEnabled) {
                                return;
                            }
                            mainObj.setViewMainActivity(CParticipantListActivity2.this);
                            viewGateway.setImageResource(R.drawable.viewmaindisplaynew);
                            return;
                        }
                        mainObj.setFeatureFragmentView(mainObj.currentContext);
                        viewGateway.setImageResource(R.drawable.viewmaindisplay);
                    }
                }
            } else if (eventID == R.id.hdreexam) {
                // Back-on mode is cleared before opening the browser in exam mode, matching the
                // participant-tab branch.
                if (mainObj.featureList.size() > 0) {
                    if (mainObj.isBackOn) {
                        mainObj.isBackOn = false;
                    }
                    mainObj.showWebBrowserActivity(CParticipantListActivity2.this, MainClass.BrowserActivityType.EExam);
                }
            }
        }
    };

    /**
     * nfcAdapter and foregroundDispatchEnabled come from the base activity. The flag keeps the
     * dispatch from being disabled twice, and it is cleared only after disableForegroundDispatch
     * returns.
     */
    @Override
    public void disableForeground() {
        if (foregroundDispatchEnabled) {
            nfcAdapter.disableForegroundDispatch(this);
            foregroundDispatchEnabled = false;
        }
    }

    /**
     * Goes through the same headerClickListener display branch as a real tap, including all its
     * guards and early returns.
     */
    public void displayClick() {
        displayME.performClick();

    }

    /**
     * Full screen is usable only while displaying with mainObj.fullScreenDisplay set; only that
     * case also makes the button VISIBLE. Every other state disables it with the non-active icon
     * and leaves its visibility unchanged.
     */
    public void fullDisplayButton() {
        if (mainObj.mbDisplayMe) {
            if (mainObj.fullScreenDisplay) {
                fullScreen.setVisibility(View.VISIBLE);
                fullScreen.setImageResource(R.drawable.ic_full_screen);
                fullScreen.setEnabled(true);
            } else {
                fullScreen.setEnabled(false);
                fullScreen.setImageResource(R.drawable.ic_full_screen_new);

            }
        } else {
            fullScreen.setImageResource(R.drawable.ic_full_screen_new);
            fullScreen.setEnabled(false);
        }
        mainObj.setUIChanged(Boolean.TRUE);
    }

    /**
     * Collapses the header over 1000 ms and sets it to GONE in onAnimationEnd. The two visibility
     * flags on mainObj are cleared at once, so during the animation they already read false while
     * the bar is still on screen.
     */
    public void hideHeader() {
        Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerControlBar.setVisibility(View.GONE);
                mainObj.setUIChanged(Boolean.TRUE);
            }
        };
        AnimUtils.collapse(headerControlBar, 1000, collapseListener);
        mainObj.galleryHeaderVisibility = false;
        mainObj.headerVisibility = false;
    }

    /**
     * Hides the header without animation and stops the inactivity timer; inactivityPending is
     * cleared so a tick that is already running does not post 2042 again.
     */
    public void hideHeaderForVMD() {
        headerControlBar.setVisibility(View.GONE);
        mainObj.setUIChanged(Boolean.TRUE);
        inactivityPending = false;
        cancelInactiveTimer();
        mainObj.galleryHeaderVisibility = false;
        mainObj.headerVisibility = false;
        mainObj.headerVisibilityForVMD = false;
    }

    public void lockDrawer() {
    }

    /**
     * On API levels above 28, ForgroundService is started for every result before the request code
     * is checked. A file-share result with data loads the chosen files on the shared thread pool.
     * The two account-picker codes go to onResultAccountSelection. Other codes get nothing more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Intent serviceIntent = new Intent(CParticipantListActivity2.this, ForgroundService.class);
            startForegroundService(serviceIntent);
        }
        if (requestCode == MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE) {
            mainObj.shareToPrefs.ordinal();
            if (data != null) {
                mainObj.getXMPPTransferManager().new AsyncLoadTransferFiles(data).executeOnExecutor(CollabUtility.getThreadPoolExecutor());
            }
        } else if (requestCode == GoogleDriveController.GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_GETLIST || requestCode == GoogleDriveController.GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_UPLOAD) {
            onResultAccountSelection(requestCode, resultCode, data);
        }
        boolean isOffice365Active=mainObj.currentFragment instanceof Office365_CSkyDriveFragment;
    }

    /**
     * Never calls super.onBackPressed, so back never finishes this activity directly. Each screen
     * routes to a parent view, and the feature screen opens the logout view. With
     * getHdmiToVMDStatus() equal to 1, back is ignored unless the PDF dialog is showing. A hidden
     * header is shown again before routing.
     */
    @Override
    public void onBackPressed() {
        mainObj.chkForImageLoaded = false;
        mainObj = MainClass.getMainObj();
        if (mainObj.lc.getHdmiToVMDStatus() == 1) {
            if (!(mainObj.currentFragment instanceof MuPDFFragmentDialog)) {
                return;
            }
            if (!mainObj.blockedForDND()) {
                if (mainObj.prev_fragment instanceof RemoteCanvasActivity) {
                    mainObj.setViewMainActivity(mainObj.currentContext);
                }
            }
        }
        if (headerControlBar.getVisibility() == View.GONE) {
            showHeader();
        }
        // The observer is removed before leaving multimedia; onResume adds it back later.
        if (mainObj.currentFragment instanceof CMultiMediaFragment2) {
            mainObj.deleteObserver(this);
            mainObj.dismissUploadPopUpWindow();
            mainObj.setFeatureFragmentView(mainObj.currentContext);
        } else if (mainObj.currentFragment instanceof MuPDFFragmentDialog) {
            if (mainObj.prev_fragment instanceof RemoteCanvasActivity) {
                mainObj.setViewMainActivity(mainObj.currentContext);
            }
        } else if (mainObj.currentFragment instanceof CSelectedPhotoAlbumFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof MuPDFFragmentDialog) {
            mainObj.setViewMainActivity(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CThirdPartyShortcutFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CChatFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
                mainObj.sendMessage(10);
            }
        } else if (mainObj.currentFragment instanceof CRecordingFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CDropboxFragment) {
            mainObj.setFeatureFragmentView(mainObj.currentContext);
        } else if (mainObj.currentFragment instanceof Office365_CSkyDriveFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CGoogleDriveFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);

        } else if (mainObj.currentFragment instanceof Fragment_GoogleSignIn) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CCollaborateFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CWebViewFragment) {
            mainObj.notifyObserver("WEBVIEWBACK");
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CFileTransferFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof RemoteCanvasActivity) {
            if (mainObj.isDNDEnabled && !mainObj.isDNDModerator()) {
                mainObj.setParticipantView(mainObj.currentContext);
            } else {
                mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
            }
        } else if (mainObj.currentFragment instanceof MuPDFFragment) {
            if (!mainObj.blockedForDND()) {

                if (mainObj.prev_fragment instanceof CMultiMediaFragment2) {
                    mainObj.setMultimediaView(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof Office365_CSkyDriveFragment) {
                    mainObj.setSkyDriveView(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CDropboxFragment) {
                    mainObj.setDropBoxView(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CGoogleDriveFragment) {
                    mainObj.setGoogleDriveView(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CFileTransferFragment) {
                    mainObj.showCFileTransferActivity(mainObj.currentContext);
                } else if (mainObj.prev_fragment instanceof RemoteCanvasActivity) {
                    mainObj.setViewMainActivity(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CDocumentFragment) {
                    mainObj.setDocumentView(CParticipantListActivity2.this);
                }
            }

        } else if (mainObj.currentFragment instanceof CSelectedVideoFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);

        } else if (mainObj.currentFragment instanceof CGalleryImageFragment) {
            // From the image gallery, the parent is also chosen from prev_fragment, and any
            // unlisted type returns to the album at albumRootFolderPath.
            if (!mainObj.blockedForDND()) {

                if (mainObj.prev_fragment instanceof CMultiMediaFragment2) {
                    mainObj.setMultimediaView(mainObj.currentContext);
                } else if (mainObj.prev_fragment instanceof CDropboxFragment) {
                    mainObj.showCloudActivity(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof Office365_CSkyDriveFragment) {
                    mainObj.showSkyDriveActivity(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CGoogleDriveFragment) {
                    mainObj.showGoogleDriveActivity(CParticipantListActivity2.this);
                } else if (mainObj.prev_fragment instanceof CFileTransferFragment) {
                    mainObj.showCFileTransferActivity(CParticipantListActivity2.this);
                } else {
                    mainObj.showSelectedAlbumImageActivity(CParticipantListActivity2.this, mainObj.albumRootFolderPath);
                }
            }

        } else if (mainObj.currentFragment instanceof CloudFileListFragment) {
            mainObj.sendMessage(26);
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CCloudFolderFragment) {
            if (!(mainObj.prev_fragment instanceof CloudFileListFragment)) {
                mainObj.setParticipantView(CParticipantListActivity2.this);
            } else {
                mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
            }

        } else if (mainObj.currentFragment instanceof CDocumentFragment) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CParticipantFragment2) {
            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
        } else if (mainObj.currentFragment instanceof CFeatureFragment) {
            mainObj.setLogOutView(CParticipantListActivity2.this, CollabUtility.getResourceString(this, R.string.logout_Text), null);
        }
    }

    /**
     * Re-applies the orientation through mainObj instead of relying on a recreate, then flags the
     * UI for a redraw.
     */
    @SuppressLint({"LongLogTag", "SourceLockedOrientationActivity"})
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainObj.setOrientation(mainObj.currentContext);
        mainObj.setUIChanged(Boolean.TRUE);
    }

    /**
     * Order matters: mainObj and currentContext are set before attachViewResource, which reads
     * mainObj.currentContext. The first fragment is chosen in priority order: the
     * "notification_fragment" extra, then the "fragTag" extra, then the one-shot VMD flags on
     * mainObj, then the previous fragment's tag. The observer is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Failures while setting the hardware-acceleration flag are swallowed so the layout still
        // loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_cparticipant_list2);
        mainObj = MainClass.getMainObj();
        multiMediaEventListener = new MultiMediaEventListener(CParticipantListActivity2.this);
        mainObj.currentContext = this;
        mainObj.chkcurrentActivity = this;
        mainObj.googleDrive = GoogleDriveController.getObj();
        mainObj.driveCancel = false;
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        // A MsalClientException from creating the authentication manager is only logged, and
        // onCreate continues.
        try {
            AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }

        attachViewResource();
        if (headerControlBar.getVisibility() == View.VISIBLE) {
            mainObj.headerVisibility = true;

        } else {
            mainObj.headerVisibility = false;
        }
        Bundle i = getIntent().getExtras();
        String presentFragTag = "";
        // presentFragTag stays "" unless prev_fragment has a non-empty tag; "" then reaches the
        // default case at the bottom.
        if (mainObj.prev_fragment != null && mainObj.prev_fragment.getTag() != null && !mainObj.prev_fragment.getTag().toString().equals("")) {
            presentFragTag = mainObj.prev_fragment.getTag().toString();
        }
        String fragTag = "";
        if (i != null) {
            try {
                // A notification names the screen to open; any unknown name falls back to the
                // feature view.
                String fragType = i.getString("notification_fragment");
                if (fragType != null) {
                    switch (fragType) {
                        case "webView":
                            mainObj.showWebBrowserActivityFromNotification(CParticipantListActivity2.this);
                            break;

                        case "cloudFolderFrag":
                            mainObj.showCloudRootFolderActivity(CParticipantListActivity2.this);
                            break;
                        case "chat":
                            mainObj.setChatView(CParticipantListActivity2.this);
                            break;
                        case "showAlbumActivity":
                            mainObj.showSelectedAlbumImageActivityFromNotification(CParticipantListActivity2.this);
                            break;
                        case "fileTransfer":
                            mainObj.showCFileTransferActivity(CParticipantListActivity2.this);
                            break;
                        case "multimedia":
                            mainObj.setMultimediaView(CParticipantListActivity2.this);
                            break;
                        case "googleDrive":
                            mainObj.showGoogleDriveActivity(CParticipantListActivity2.this);
                            break;
                        case "skyDrive":
                            mainObj.showSkyDriveActivity(CParticipantListActivity2.this);
                            break;
                        case "dropBox":
                            mainObj.showCloudActivity(CParticipantListActivity2.this);
                            break;
                        case "photoAlbum":
                            mainObj.showPhotoAlbumActivity(CParticipantListActivity2.this);
                            break;
                        case "feature":
                            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                            break;
                        case "recording":
                            mainObj.setRecordingView(CParticipantListActivity2.this);
                            break;
                        case "cloudFileList":
                            mainObj.showCloudFileListActivity(CParticipantListActivity2.this);
                            break;
                        case "thirdParty":
                            mainObj.showThirdPartyShortcutActivity(CParticipantListActivity2.this);
                            break;
                        case "galleryImgView":
                            mainObj.setGalleryImageControlView(CParticipantListActivity2.this);
                            break;
                        case "MUPdfView":
                            mainObj.setMUPdfView(CParticipantListActivity2.this);
                            break;
                        case "CCollaborateFragment":
                            mainObj.setCollaborateView(CParticipantListActivity2.this, CoachMarksMgr.ECoachActivity.Collaborate);
                            break;
                        case "cRemoteFragment":
                            mainObj.setViewMainActivity(CParticipantListActivity2.this);
                            break;
                        default:
                            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                    }
                } else {
                    // Only "MUPdfView" is acted on. Its "LoadInfo" bundle supplies the file name,
                    // path and back-on flag for the PDF view. If that bundle is missing, the
                    // NullPointerException is caught below and no fragment is chosen.
                    fragTag = i.getString("fragTag");
                    if (fragTag != null) {
                        switch (fragTag) {
                            case "MUPdfView":
                                Bundle b = i.getBundle("LoadInfo");
                                mainObj.pdfOpenSelectedStatus = true;
                                String filename = b.getString("Filename");
                                String filepath = b.getString("Filepath");
                                Boolean backOnButton = b.getBoolean("IsBackOn");
                                mainObj.setMediaFileType(MediaFileType.PDF);
                                mainObj.setPdfView(this, filepath, filename, backOnButton);
                                break;
                        }
                    } else {
                        // Each VMD flag is reset to false as it is used, so it steers only one
                        // creation.
                        if (mainObj.backBTNVMD) {
                            mainObj.backBTNVMD = false;
                            mainObj.setFeatureFragmentView(mainObj.currentContext);
                        } else if (mainObj.fileTransferVMD) {
                            mainObj.fileTransferVMD = false;
                            mainObj.showCFileTransferActivity(CParticipantListActivity2.this);
                        } else if (mainObj.webViewVMD) {
                            mainObj.webViewVMD = false;
                            mainObj.poll_Event_Status = MainClass.POLL_EVENT.PollAck;
                            mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.Poll);
                        } else {
                            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Same flags as above, without extras. Here backBTNVMD leads to the participant view
            // rather than the feature view, and fileTransferVMD shows file transfer and then
            // switches to the feature view.
            if (mainObj.backBTNVMD) {
                mainObj.backBTNVMD = false;
                mainObj.setParticipantView(mainObj.currentContext);
            } else if (mainObj.fileTransferVMD) {
                mainObj.fileTransferVMD = false;
                mainObj.showCFileTransferActivity(CParticipantListActivity2.this);
                mainObj.setFeatureFragmentView(mainObj.currentContext);
            } else if (mainObj.webViewVMD) {
                mainObj.webViewVMD = false;
                mainObj.poll_Event_Status = MainClass.POLL_EVENT.PollAck;
                mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.Poll);
            } else {
                // presentFragTag is never null at this point, so the restore depends only on the
                // DND feature being off. The "feature" tag restores the participant view, and
                // "skyDrive" restores only when oneDriveManager reports complete authentication.
                if (presentFragTag != null && !mainObj.isDNDFeatureEnabled) {
                    switch (presentFragTag) {
                        case "skyDrive":
                            if (oneDriveManager != null &&
                                    oneDriveManager.isSkyDriveAutheticatedCompletely) {
                                mainObj.showSkyDriveActivity(CParticipantListActivity2.this);

                            } else {
                                mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                            }
                            break;

                        case "multimedia":
                            mainObj.setMultimediaView(CParticipantListActivity2.this);
                            break;

                        case "googleDrive":
                            mainObj.showGoogleDriveActivity(CParticipantListActivity2.this);
                            break;

                        case "dropBox":
                            mainObj.showCloudActivity(CParticipantListActivity2.this);
                            break;

                        case "photoAlbum":
                            mainObj.showPhotoAlbumActivity(CParticipantListActivity2.this);
                            break;

                        case "webView":
                            mainObj.showWebBrowserActivityFromNotification(CParticipantListActivity2.this);
                            break;

                        case "showAlbumActivity":
                            mainObj.showSelectedAlbumImageActivityFromNotification(CParticipantListActivity2.this);
                            break;

                        case "cloudFolderFrag":
                            mainObj.showCloudRootFolderActivity(CParticipantListActivity2.this);
                            break;

                        case "cloudFileList":
                            mainObj.showCloudFileListActivity(CParticipantListActivity2.this);
                            break;

                        case "CCollaborateFragment":
                            mainObj.setCollaborateView(CParticipantListActivity2.this, CoachMarksMgr.ECoachActivity.Collaborate);
                            break;

                        case "galleryImgView":
                            mainObj.setGalleryImageControlView(CParticipantListActivity2.this);
                            break;

                        case "thirdParty":
                            mainObj.showThirdPartyShortcutActivity(CParticipantListActivity2.this);
                            break;

                        case "fileTransfer":
                            mainObj.showCFileTransferActivity(CParticipantListActivity2.this);
                            break;

                        case "MUPdfView":
                            mainObj.setMUPdfView(CParticipantListActivity2.this);
                            break;

                        case "recording":
                            mainObj.setRecordingView(CParticipantListActivity2.this);
                            break;

                        case "chat":
                            mainObj.setChatView(CParticipantListActivity2.this);
                            break;

                        case "cRemoteFragment":
                            mainObj.setViewMainActivity(CParticipantListActivity2.this);
                            break;

                        case "feature":
                            mainObj.setParticipantView(CParticipantListActivity2.this);
                            break;

                        default:
                            mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                            break;
                    }
                } else {
                    mainObj.setFeatureFragmentView(CParticipantListActivity2.this);
                }
            }
        }
        // Pull-to-refresh queries the five statuses again. The spinner is cleared after a fixed
        // 500 ms delay and does not wait for the results; the Handler here is created on the main
        // thread, so the delayed clear runs there.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                mainObj.getStatusOfWIFIBroadCast();
                mainObj.getStatusOfStreamAndRecording();
                mainObj.getStatusOfBlueJeans();
                mainObj.getStatusOfZoom();
                mainObj.getStatusOfMT();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });
        // java.util.Observable.addObserver ignores an observer that is already registered, so the
        // repeated calls in onResume do not cause duplicate update() calls.
        mainObj.addObserver(this);
        mainObj.setUIChanged(Boolean.TRUE);
        setDetecting(true);
    }

    /**
     * Stops the display-busy timer and clears the busy flag so a new activity does not start
     * blocked. It also stops event delivery and cancels a pending 120-second wait task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainObj.cancelDisplayBusyTimer();
        mainObj.setIsDisplayBusy(Boolean.FALSE);
        mainObj.deleteObserver(this);
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        CollabUtility.cancelNotification(CParticipantListActivity2.this);
    }

    /**
     * minimizeVisit is cleared here, so only a value set between this pause and the next onResume
     * routes that resume to the main view.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainObj.minimizeVisit = false;
        mainObj.deleteObserver(this);
        mainObj.hideCloudShareDialog();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Claims mainObj.currentContext again and re-anchors the content below the header. Unless
     * nfcLoginLogoutChk is set, a live connection (lc non-null and getLcBConnected true) redraws
     * every header control from mainObj state, and a missing one goes to exitPrefLoginView.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainObj = MainClass.getMainObj();
        mainObj.driveCancel = false;
        mainObj.currentContext = this;
        mainObj.chkcurrentActivity = this;
        mainObj.setOrientation(this);

        if (mainObj.minimizeVisit) {
            mainObj.minimizeVisit = false;
            mainObj.setViewMainActivity(this);
        }
        // getHdmiToVMDStatus() equal to 1 dims the display button without disabling it.
        if (mainObj.lc != null && mainObj.lc.getHdmiToVMDStatus() == 1)
            displayME.setAlpha(0.40f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.header);
        relativeLayout1.setLayoutParams(params);
        if (mainObj != null) {
            if (!mainObj.nfcLoginLogoutChk) {
                setDetecting(true);
                mainObj.currentContext = CParticipantListActivity2.this;
                mainObj.addObserver(this);

                if (!(mainObj.lc == null || !mainObj.getLcBConnected())) {
                    setDetecting(true);
                    mainObj.addObserver(this);
                    updateDisplayMe();
                    fullDisplayButton();
                    stopWriteData();
                    waitingImageStatus();
                    // The two branches together cover both values of isFeatureAvailable, so
                    // exactly one of the two methods runs.
                    if (!mainObj.isFeatureAvailable) {
                        disableFeatureItem();
                    } else if (mainObj.isFeatureAvailable) {
                        enableFeatureitem();
                    }
                    mainObj.setUIChanged(Boolean.TRUE);
                    CollabUtility.encoderTestingSetting(mainObj.chkcurrentActivity.getResources().getBoolean(R.bool.encoder_testing));
                    // Presentation users always get the non-moderator DND layout. The other two
                    // user types get the moderator layout only when mainObj.isDNDModerator() is
                    // true, and then notify MDRBTNDISABLE while DND is on and MDRBTNENABLE
                    // otherwise.
                    switch (mainObj.appVariable.userType) {
                        case PRESENTATION_USER:
                            mainObj.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            break;
                        case NONPRESENTATION:
                            if (mainObj.isDNDModerator()) {
                                mainObj.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                                if (mainObj.isDNDEnabled)
                                    mainObj.notifyObserver("MDRBTNDISABLE");
                                else {
                                    mainObj.notifyObserver("MDRBTNENABLE");
                                }
                            } else {
                                mainObj.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            }
                            break;
                        case PRESENTATION_ADMIN:
                            if (mainObj.isDNDModerator()) {
                                mainObj.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                                if (mainObj.isDNDEnabled)
                                    mainObj.notifyObserver("MDRBTNDISABLE");
                                else {
                                    mainObj.notifyObserver("MDRBTNENABLE");
                                }
                            } else {
                                mainObj.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                            }
                            break;
                        default:
                            break;
                    }
                    mainObj.updateDNDButton(switcherRight, toggleDnd);
                    mainObj.setUIChanged(Boolean.TRUE);
                    if (mainObj.login != null && mainObj.login.presence != null) {
                        String status = (mainObj.login.presence.getStatus() == null) ? "" : mainObj.login.presence.getStatus();
                        // Enabled when p3FinalStatus is "4" or the presence status text contains
                        // "4". update() maps the two events to handler codes 2035 and 2036.
                        if (mainObj.p3FinalStatus.equals("4") || status.contains("4")) {
                            mainObj.notifyObserver("RECORDINGFEATUREENABLE");

                        } else {
                            mainObj.notifyObserver("RECORDINGFEATUREDISALBE");
                        }
                    }
                    mainObj.switchToExamMode(llSwitchHeaderLeft);
                    mainObj.setUIChanged(Boolean.TRUE);

                } else {
                    mainObj.exitPrefLoginView(CParticipantListActivity2.this);
                }
                mainObj.addObserver(this);
            }
        }
        // Posting instead of calling lets setViewMainActivity run after onResume has finished.
        if (mainObj.vmdStartFromScreenShare) {
            uiHandler.sendEmptyMessage(2043);
        }
        showHeader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mainObj.vmdStartFromScreenShare) {
            uiHandler.sendEmptyMessage(2043);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read at focus time because the header has been laid out by then; getHeight() returns 0
        // before the first layout pass, such as during onCreate.
        mainObj.headerHeight = headerView.getHeight();
    }

    public void selectedParticipantBtn() {
        feature.setImageResource(R.drawable.features);
        participant.setImageResource(R.drawable.participantsselected);
        ibSoundBtn.setImageResource(R.drawable.ic_img_volume);
        tv_sound_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_feature_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
        tv_particiapant_text.setTextColor(ContextCompat.getColor(this, R.color.header_bottom_text_selected_color));
        tv_logout_text.setTextColor(ContextCompat.getColor(this, R.color.bottom_text_color));
    }

    /**
     * Puts the content layout below the header using WRAP_CONTENT in both directions. The null
     * check allows a call before attachViewResource has bound relativeLayout1.
     */
    public void setLayoutBelowForVMD() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.header);

        if (relativeLayout1 != null)
            relativeLayout1.setLayoutParams(params);

    }

    /**
     * Replaces the layout params with a single ABOVE rule anchored to R.id.relative1, dropping the
     * BELOW-header rule set by setLayoutBelowForVMD and onResume.
     */
    public void setLayoutUpForVMD() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.relative1);

        if (relativeLayout1 != null)
            relativeLayout1.setLayoutParams(params);
    }

    /**
     * The presence status must hold at least two '|'-separated fields; for "a|4", str[1] is "4".
     * In that case, servers above version 24 refresh the participant list when the "B37" feature
     * is present, and versions 21 to 24 add that feature to featureList if missing. Version 20 or
     * below does nothing, and any other second field only flags a UI change.
     */
    public void setResetButtonVisibility() {
        if (!(mainObj.login == null || mainObj.login.presence == null)) {

            String status = mainObj.login.presence.getStatus();
            String[] str = status.split("\\|");
            if (str[1].equals("4")) {
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24) {
                    if (mainObj.featureList.contains(new PojoFeature(EFeature.fromString("B37")))) {
                        fragment = getFragmentManager().findFragmentById(R.id.container);
                        if (fragment instanceof CParticipantFragment2) {
                            ((CParticipantFragment2) fragment).updateAdapter();
                        }
                    }
                } else {
                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                        if (!(mainObj.featureList.contains(new PojoFeature(EFeature.fromString("B37"))))) {
                            mainObj.featureList.add(new PojoFeature(EFeature.fromString("B37"), R.drawable.session_reset, R.string.LAYOUT_PARTICIPANT_SESSION_RESET, R.drawable.redrightarrow));
                        }
                    }
                }
            } else {
                mainObj.setUIChanged(true);
            }
        }
    }

    /**
     * Does nothing while the remote canvas is current. Otherwise galleryHeaderVisibility is set on
     * every call, but headerVisibility and the redraw happen only when the header was not already
     * visible.
     */
    public void showHeader() {
        if (!(mainObj.currentFragment instanceof RemoteCanvasActivity)) {
            mainObj.galleryHeaderVisibility = true;
            if (headerControlBar.getVisibility() != View.VISIBLE) {
                headerControlBar.setVisibility(View.VISIBLE);
                mainObj.setUIChanged(Boolean.TRUE);
                mainObj.headerVisibility = true;
            }
        }
    }

    /**
     * The dialog is built once and cached in powerSaveDialog, so later calls reuse it and show it
     * only if it is not already on screen. The positive button just dismisses it; the negative one
     * opens the battery-saver settings. Its caller reaches this only on API 22 and up, where that
     * settings action exists.
     */
    public void showPowerSaveSettingRedirectDlg() {
        if (powerSaveDialog == null) {
            ContextThemeWrapper cp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cp = new ContextThemeWrapper(CParticipantListActivity2.this, android.R.style.Theme_Holo_Light);
            } else {
                cp = new ContextThemeWrapper(CParticipantListActivity2.this, android.R.style.Theme_Light);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(cp);
            // Create TextView

            TextView errTitle = new TextView(cp);
            errTitle.setText(CollabUtility.getResourceString(CParticipantListActivity2.this,
                    R.string.LOGIN_WIFI_CONNECTION_DIALOG_TITLE));
            errTitle.setGravity(Gravity.CENTER);
            errTitle.setTextAppearance(CParticipantListActivity2.this, R.style.style_primary_text_color_one_medium);
            builder.setCustomTitle(errTitle);
            builder.setMessage(CollabUtility.getStringResource(getResources(),
                    R.string.DISPLAY_POWER_SAVE_MODE_ON))
                    .setPositiveButton(CollabUtility.getResourceString(CParticipantListActivity2.this,
                            R.string.LOGIN_WIFI_CONNECTION_DIALOG_CANCEL_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(CollabUtility.getResourceString(CParticipantListActivity2.this,
                    R.string.LOGIN_WIFI_CONNECTION_DIALOG_SETTINGS_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS));

                }
            });
            powerSaveDialog = builder.create();

        }
        if (!powerSaveDialog.isShowing()) {
            powerSaveDialog.show();
        }

    }

    AlertDialog powerSaveDialog = null;

    public void showVMDOffIcon() {
        viewGateway.setImageResource(R.drawable.viewmaindisplay);
    }

    public void showVMDOnIcon() {
        viewGateway.setImageResource(R.drawable.viewmaindisplaynew);
    }

    /**
     * While displaying, the pause icon reflects stopWriteDataPause; when not displaying, the
     * button is only disabled and its icon is left as it was.
     */
    public void stopWriteData() {
        if (mainObj.mbDisplayMe) {
            if (!mainObj.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.resumedisp);
            } else {
                pauseScreen.setImageResource(R.drawable.ic_new_resumedisp);
            }

        } else {
            pauseScreen.setEnabled(false);
        }
    }

    public void unlockDrawer() {
    }

    /**
     * Runs on whichever thread called notifyObserver. Views are therefore normally reached by
     * posting a code to uiHandler rather than touched here. Every event posts 1001, then the first
     * matching branch of the chain posts one more code; for example, "ConditionNine" posts 1001
     * and 1007 and starts the wait timer.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void update(Observable o, Object arg) {
        try {
            // Kept for their exceptions: a null argument or connection ends the update early.
            new StringBuilder().append(" Participant ").append(arg.toString());
            new StringBuilder().append(" HDMIToVMDStatus ").append(mainObj.lc.getHdmiToVMDStatus());

            uiHandler.sendEmptyMessage(1001);
            if (arg.equals("TPASTART")) {
                uiHandler.sendEmptyMessage(2057);
            } else if (arg.equals("DisplayButtonStatus")) {
                uiHandler.sendEmptyMessage(2070);
            } else if (arg.equals("PRESENTREQUESTSENT")) {
                uiHandler.sendEmptyMessage(2056);
            } else if (arg.equals("FullScreen")) {
                uiHandler.sendEmptyMessage(1002);
            } else if (arg.equals("7|Full Screen")) {
                uiHandler.sendEmptyMessage(1003);
            } else if (arg.equals("FULL")) {
                uiHandler.sendEmptyMessage(1002);
            } else if (arg.equals("NOTFULL")) {
                uiHandler.sendEmptyMessage(1002);
            } else if (arg.equals("MEDIAPLAYING")) {
                uiHandler.sendEmptyMessage(1003);
            } else if (arg.equals("Present")) {
                // The flag is set before posting so that handler case 1006, which requires
                // mbDisplayMe, applies the display-on state.
                mainObj.mbDisplayMe = true;
                uiHandler.sendEmptyMessage(1006);
            } else if (arg.equals("PresentStop")) {
                uiHandler.sendEmptyMessage(1003);
            } else if (arg.equals("ConditionNine")) {
                uiHandler.sendEmptyMessage(1007);
                // The waiting state lasts at most 120 * 1000 = 120000 ms. If the request is still
                // waiting when the task fires, 1003 closes the display connection. Each
                // "ConditionNine" cancels the previous timer and schedules on a fresh one, which
                // the task cancels when it fires.
                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }
                // The task cancels through this local reference, so it stops its own Timer even
                // after a later "ConditionNine" has replaced waitingTimer.
                final Timer timer = new Timer();
                waitingTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mainObj.chkDisplayWaitingStatus) {
                            uiHandler.sendEmptyMessage(1003);
                        }
                        timer.cancel();
                    }
                }, 120 * 1000);
            } else if (arg.equals("LISTUPDATE")) {
                uiHandler.sendEmptyMessage(1000);
            } else if (arg.equals("PPMODE")) {
                uiHandler.sendEmptyMessage(1004);
            } else if (arg.equals("FULLINVISIBLE")) {
                uiHandler.sendEmptyMessage(1008);
            } else if (arg.equals("PRESENTREQUESTCOME")) {
                uiHandler.sendEmptyMessage(1010);
            } else if (arg.equals("UpdateModerator")) {
                uiHandler.sendEmptyMessage(1011);
            } else if (arg.equals("ChatStatusButton")) {
                uiHandler.sendEmptyMessage(1012);
            } else if (arg.equals("ChatStatus")) {
                uiHandler.sendEmptyMessage(1013);
            } else if (arg.equals("CurrentlyPlaying")) {
                uiHandler.sendEmptyMessage(1015);
            } else if (arg.equals("MediaProgress")) {
                uiHandler.sendEmptyMessage(1016);
            } else if (arg.equals("MediaPlayComplete")) {
                uiHandler.sendEmptyMessage(1017);
            } else if (arg.equals("set_vol")) {
                if (mainObj.volDialogClicked) {
                    uiHandler.sendEmptyMessage(1018);
                }
            } else if (arg.equals("play_media_button_click")) {
                uiHandler.sendEmptyMessage(1019);
            } else if (arg.equals("media_list_update")) {
                uiHandler.sendEmptyMessage(1020);
            } else if (arg.equals("disable_layout")) {
                uiHandler.sendEmptyMessage(1021);
            } else if (arg.equals("enable_layout")) {
                uiHandler.sendEmptyMessage(2022);
            } else if (arg.equals("puser_request_display")) {
                uiHandler.sendEmptyMessage(1022);
            } else if (arg.equals("ViewVolBar")) {
                if (mainObj.volDialogClicked) {
                    uiHandler.sendEmptyMessage(1023);
                }
            } else if (arg.equals("MediaProgressDisable")) {
                uiHandler.sendEmptyMessage(1024);
            } else if (arg.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
                uiHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
                setDndModeVisibility();
            } else if (arg.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
                uiHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
            } else if (arg.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
                uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
            } else if (arg.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
                uiHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
            } else if (arg.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
                uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
            } else if (arg.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {
                uiHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
            } else if (arg.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {
                uiHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
            } else if (arg.equals(MainClass.EExam_EVENT.ExamInvalid.getName())) {
                uiHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
            } else if (arg.equals("VMDForgroundDisable")) {
                uiHandler.sendEmptyMessage(2021);
            } else if (arg.equals("LeaveModerator")) {
                uiHandler.sendEmptyMessage(2023);
            } else if (arg.equals("FEATUREAVAILABLE")) {
                uiHandler.sendEmptyMessage(2024);
            } else if (arg.equals("ResetButtonEnable")) {
                uiHandler.sendEmptyMessage(2025);
            } else if (arg.equals("ResetButtonDisable")) {
                uiHandler.sendEmptyMessage(2026);
            } else if (arg.equals("DRAWERCLOSED")) {
                uiHandler.sendEmptyMessage(2033);
            } else if (arg.equals("RESETBUTTONADDED")) {
                uiHandler.sendEmptyMessage(2034);
            } else if (arg.equals("RECORDINGFEATUREENABLE")) {
                // Waits 500 ms on the calling thread before asking the handler to refresh the
                // recording feature entry.
                Thread.sleep(500);
                uiHandler.sendEmptyMessage(2035);
            } else if (arg.equals("RECORDINGFEATUREDISALBE")) {
                uiHandler.sendEmptyMessage(2036);
            } else if (arg.equals("STREAMRECORDINGENABLE")) {
                uiHandler.sendEmptyMessage(2037);
            } else if (arg.equals("STREAMRECORDINGDISABLE")) {
                uiHandler.sendEmptyMessage(2038);
            } else if (arg.equals("DISABLESTREAMING") || arg.equals("DISABLERECORDING")
                    || arg.equals("STREAMANDRECNOTRUNNING") || arg.equals("STREAMINGSTOP")
                    || arg.equals("STREAMINGSTART") || arg.equals("STREAMINGFAILED")
                    || arg.equals("RECORDPAUSED") || arg.equals("SetRecord")
                    || arg.equals("SetNotRecord") || arg.equals("SetPause")) {
                uiHandler.sendEmptyMessage(2040);
            } else if (arg.equals("FEATUREUNABLE")) {
                uiHandler.sendEmptyMessage(2028);
            } else if (arg.equals("FEATUREDISABLE")) {
                uiHandler.sendEmptyMessage(2029);
            } else if (arg.equals("SHOWHEADER")) {
                uiHandler.sendEmptyMessage(2030);
            } else if (arg.equals("MIRRIORINGOPEN")) {
                uiHandler.sendEmptyMessage(2031);
            } else if (arg.equals("MIRRIORINGCLOSED")) {
                uiHandler.sendEmptyMessage(2032);
            } else if (arg.equals("WIFIBROADCASTINGSTATUS")) {
                uiHandler.sendEmptyMessage(2041);
            } else if (arg.equals("2042")) {
                hideHeaderForVMD();
            } else if (arg.equals("OPENVMD")) {
                uiHandler.sendEmptyMessage(2043);
            } else if (arg.equals("CLOSEVMDCONNECTIONSHARESCREEN")) {
                // The screen-share flag is cleared before 2052 is posted, so onStart and onResume
                // stop posting 2043 after this.
                mainObj.vmdStartFromScreenShare = false;
                uiHandler.sendEmptyMessage(2052);
            } else if (arg.equals("FILE_PERMISSION")) {
                uiHandler.sendEmptyMessage(2044);
            } else if (arg.equals("PhotoAlbum")) {
                uiHandler.sendEmptyMessage(2045);
            } else if (arg.equals("ViewMainDisplay")) {
                uiHandler.sendEmptyMessage(2046);
            } else if (arg.equals("OneDrive")) {
                uiHandler.sendEmptyMessage(2047);
            } else if (arg.equals("GoogleDrive")) {
                uiHandler.sendEmptyMessage(2048);
            } else if (arg.equals("DropBox")) {
                uiHandler.sendEmptyMessage(2049);
            } else if (arg.equals("Cloud")) {
                uiHandler.sendEmptyMessage(2050);
            } else if (arg.equals("FileTransfer")) {
                uiHandler.sendEmptyMessage(2051);
            } else if (arg.equals("HDMISTATUSUPDATE")) {
                uiHandler.sendEmptyMessage(2039);
            } else if (arg.equals("WHITEBOARDSTATUS")) {
                uiHandler.sendEmptyMessage(2039);
            } else if (arg.equals("PIPSTATUSUPDATE")) {
                uiHandler.sendEmptyMessage(2039);
            } else if (arg.equals("set_vol")) {
                if (mainObj.volDialogClicked)
                    uiHandler.sendEmptyMessage(1018);
            } else if (arg.equals("ZOOMSTATUSUPDATE")) {
                uiHandler.sendEmptyMessage(2041);
            } else if (arg.equals("set_vol")) {
                uiHandler.sendEmptyMessage(2053);
            } else if (arg.equals("HIDEDIALOGFORMULTIMEDIA")) {
                uiHandler.sendEmptyMessage(2054);
            } else if (arg.equals("CHATLISTUPDATE")) {
                uiHandler.sendEmptyMessage(2055);
            } else if (arg.equals("ChatUpdate")) {
                // A chat update refreshes the badge only while connected and when an admin name is
                // known.
                if (mainObj.getLcBConnected() && mainObj.appVariable.getAdminName(Boolean.TRUE) != null)
                    uiHandler.sendEmptyMessage(2055);
            } else if (arg.equals("showSelectedMediaStopBtn")) {
                uiHandler.sendEmptyMessage(1001);
            } else if (arg.equals("STOPDISPLAYFROMTPA")) {
                uiHandler.sendEmptyMessage(2058);
            } else if (arg.equals("STARTDISPLAYFROMTPA")) {
                uiHandler.sendEmptyMessage(2059);
            } else if (arg.equals("PLAYFROMMULTIMEDIA")) {
                // The waiting state is cleared immediately on the calling thread, while the
                // display-on update (2059) is posted from the UI thread.
                mainObj.chkDisplayWaitingStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(2059);
                    }
                });

            } else if (arg.equals("sendScreenDisplayCLICKED")) {
                // Starts or stops the display directly on the calling thread, with the same guards
                // as a tap on the display button.
                sendScreenDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the display controls from mainObj state. A waiting request shows the waiting view.
     * Without a TPA, the outcome is on while displaying, on with pause and full screen disabled
     * while media plays, and stopped otherwise. With a TPA, it is on only if the TPA is on and
     * self-started, stopped if the TPA is off, and unchanged when the TPA is on but started
     * elsewhere.
     */
    public void updateDisplayMe() {
        if (mainObj.chkDisplayWaitingStatus) {
            mainObj.setPresentWaiting(displayME, tv_Display_Status, CParticipantListActivity2.this);
            pauseScreen.setEnabled(false);
            fullScreen.setEnabled(false);
            fullScreen.setImageResource(R.drawable.ic_full_screen_new);
        } else {
            if (mainObj.strTpaName.equals("")) {
                if (mainObj.mbDisplayMe) {
                    if (mainObj.stopWriteDataPause) {
                        pauseScreen.setImageResource(R.drawable.ic_new_resumedisp);
                    } else {
                        pauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    pauseScreen.setEnabled(true);
                    pauseScreen.setVisibility(View.VISIBLE);
                } else if (mainObj.mediaController.fileCurrentlyPlaying != null && mainObj.mediaController.multIsPlaying) {
                    pauseScreen.setEnabled(false);
                    fullScreen.setEnabled(false);
                    fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                    mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                } else {
                    pauseScreen.setEnabled(false);
                    fullScreen.setEnabled(false);
                    fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    mainObj.setStopDisplayUI(displayME, tv_Display_Status, CParticipantListActivity2.this);
                }
            } else {
                if (!mainObj.strTpaName.equals("")) {
                    if (mainObj.tpaOnOffStatus) {
                        if (mainObj.tpaSelfCLickedStatus) {
                            mainObj.setDisplayMeOn(displayME, tv_Display_Status, CParticipantListActivity2.this);
                            pauseScreen.setEnabled(true);
                            pauseScreen.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pauseScreen.setEnabled(false);
                        fullScreen.setEnabled(false);
                        fullScreen.setImageResource(R.drawable.ic_full_screen_new);
                        mainObj.setStopDisplayUI(displayME, tv_Display_Status, CParticipantListActivity2.this);
                    }
                }
            }
        }

        mainObj.setUIChanged(Boolean.TRUE);
    }

    /**
     * Sets the view-gateway icon only when DND is on; when DND is off the icon is left as it is.
     */
    public void updateDndStatus() {
        if (mainObj.isDNDEnabled)
            viewGateway.setImageResource(R.drawable.viewmaindisplaynew);
    }

    /**
     * Only applies the waiting view; leaving the waiting state is handled by updateDisplayMe and
     * the handler cases.
     */
    public void waitingImageStatus() {
        if (mainObj.chkDisplayWaitingStatus) {
            mainObj.setPresentWaiting(displayME, tv_Display_Status, CParticipantListActivity2.this);
        }
    }

}
