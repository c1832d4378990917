/*
 * Base activity that connects screen projection and NFC login to the shared MainClass singleton.
 * When the projection API is available, onResume registers this activity as the projection
 * listener and the encoder event listener, and registers orientation and Wi-Fi receivers;
 * onDestroy unregisters those receivers and disconnects display-me. The projection permission
 * result arrives in onActivityResult. That method either builds the media projection and starts
 * the encoder on a worker thread, or passes the result to MainClass's image-listener path. Encoded
 * VideoChunks pass through onData to mainObj.mcScreenSend, and onEnd tears down, pauses or
 * restarts the encoder when it ends.
 */
package com.Welnonex.collaboration;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.Welnonex.collaboration.BroadcastListeners.ForgroundService;
import com.Welnonex.collaboration.BroadcastListeners.MyNotification;
import com.Welnonex.collaboration.BroadcastListeners.OrientationBroadcastReceiver;
import com.Welnonex.collaboration.BroadcastListeners.WifiReceiver;
import com.Connection.collaboration.Projection.EncoderAsyncTask;
import com.Connection.collaboration.Projection.EncoderEvents;
import com.Connection.collaboration.Projection.ProjectionController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garsato.projectionlibrary.VideoChunk;
import com.garmedor.nfc.Message;
import com.garmedor.nfc.NfcDetectorActivity;
import com.garmedor.nfc.NfcReaderActivity;
import com.garmedor.nfc.Record;
import com.garmedor.nfc.TextRecord;

import java.io.IOException;
import java.util.logging.Level;

public class BaseActivity extends NfcReaderActivity implements MainClass.OnProjection, EncoderAsyncTask.MediaCodecListener, EncoderEvents {
    private static final String TAG = BaseActivity.class.getName();
    /**
     * Shared singleton, re-fetched in onResume, onPause, onActivityResult, startEncoder and
     * readNdefMessage; the other callbacks rely on one of these having set it first.
     */
    MainClass mainObj;
    /**
     * Stays null until registerWifiReceiver runs, and unRegisterWifiReceiver skips the unregister
     * call while it is null.
     */
    WifiReceiver wifiReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receivers are registered in onResume only when the projection API is available, so
        // the null checks in both unregister methods let this run when they never were.
        unregisterReceiver();
        unRegisterWifiReceiver();
        // The callback starts a 2000 ms display-busy timer, but only when the projection API is
        // available.
        mainObj.disconnectDisplayME(new MainClass.INotifyBlockUI() {
            @Override
            public void startBlockingTimer() {
                if (CollabUtility.isProjectionAPIAvailable()) {
                    mainObj.startDisplayBusyTimer(2000);
                }
            }
        });

        mainObj.cancelNotification(mainObj.currentContext, MyNotification.DISPLAY_NOTIFICATION_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetched on each resume, and the projection wiring below is redone each time; both
        // register methods drop any earlier receiver first.
        mainObj = MainClass.getMainObj();
        if(CollabUtility.isProjectionAPIAvailable()) {
            mainObj.setOnProjectionListener(this);
            mainObj.getProjectionController().setContext(BaseActivity.this);
            registerReceiver();
            registerWifiReceiver();
            mainObj.getProjectionController().setMediaProjectionManager((MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE));
            mainObj.getProjectionController().setEncoderEventListener(this);
        }
        mainObj.showNewPollStartedNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainObj = MainClass.getMainObj();
        mainObj.dismissNewPollNotification();
    }

    /**
     * Set by registerReceiver and also handed to MainClass; it is null until the first
     * registration.
     */
    OrientationBroadcastReceiver orientationReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainObj = MainClass.getMainObj();
        // On API levels above P this runs for every activity result, whatever its request code,
        // before any projection handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            startForegroundService(new Intent(this,ForgroundService.class));
        }
        if (CollabUtility.isProjectionAPIAvailable()) {
            // Only request code 986 is handled here, and a result code other than RESULT_OK is
            // treated as refusal and clears display-me.
            if (requestCode == 986) {
                if (resultCode == RESULT_OK) {
                    mainObj.getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.Init);
                    // With the projection server API, the media projection is built from the
                    // result data and the encoder starts on a new thread. Otherwise the display-me
                    // process starts if mbDisplayMe is set, and the raw result goes to
                    // setupMediaProjectionImageListener.
                    if (CollabUtility.isProjectionServerAPIAvailable()) {
                        mainObj.getProjectionController().resetDisplaySize();
                        // The orientation at start is recorded and the change flag cleared, so
                        // later orientation changes are measured from here.
                        mainObj.getProjectionController().initOrientation = ProjectionController.getScreenOrientation(BaseActivity.this);
                        mainObj.getProjectionController().isOrientationChanged = false;
                        if (mainObj.isLogVisible()) {
                        }
                        Logger.addRecordToLog(TAG + " >>>>>|||<<<<<<<START PROJECTION>>>>>>|||<<<<");
                        mainObj.getProjectionController().setMediaProjection(mainObj.getProjectionController().getMediaProjectionManager().getMediaProjection(resultCode, data));
                        // startEncoderBeforeSocketConnection runs off the UI thread, and the UI is
                        // flagged as changed only after it returns.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mainObj.startEncoderBeforeSocketConnection(true);
                                mainObj.setUIChanged(true);
                            }
                        }).start();
                    } else {
                        if (mainObj.mbDisplayMe) {
                            mainObj.chkDisplayWaitingStatus = false;
                            mainObj.startDisplayProcess(true);
                        }
                        mainObj.setupMediaProjectionImageListener(resultCode, data);
                    }
                } else {
                    mainObj.getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStopped);
                    mainObj.mbDisplayMe = false;
                    mainObj.disconnectDisplayME();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is reapplied through the context stored in MainClass, which need not be
        // this activity.
        mainObj.setOrientation(mainObj.currentContext);
        mainObj.setUIChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // silences java.util.logging output
        java.util.logging.Logger.getLogger("ac.biu.nlp.nlp.engineml").setLevel(Level.OFF);
        java.util.logging.Logger.getLogger("org.BIU.utils.logging.ExperimentLogger").setLevel(Level.OFF);
        java.util.logging.Logger.getLogger("").setLevel(Level.OFF);

    }

    @Override
    public void onStartProjection() {
        // Nothing happens when the projection API is missing or MainClass has no projection
        // controller.
        if (CollabUtility.isProjectionAPIAvailable() && mainObj.getProjectionController() != null) {
            mainObj.resumeDisplay();
            NfcDetectorActivity.isWindowFocused = true;
            mainObj.getProjectionController().setMediaProjectionManager((MediaProjectionManager) BaseActivity.this.getSystemService(MEDIA_PROJECTION_SERVICE));
            // The encoder listener is set only with the server API, which is the same condition
            // startEncoder and onEnd check before using the encoder.
            if (CollabUtility.isProjectionServerAPIAvailable())
                mainObj.getProjectionController().setEncoderEventListener(this);
            mainObj.getProjectionController().startProjection(this);
        }
    }

    public void registerReceiver() {
        // The earlier orientation receiver is unregistered first, so repeated resumes don't stack
        // registrations. If registration throws, the error is printed and MainClass does not get
        // the new receiver.
        unregisterReceiver();
        orientationReceiver = new OrientationBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            registerReceiver(orientationReceiver, filter);
            mainObj.setOrientationBroadcastReceiver(orientationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void registerWifiReceiver() {
        // Follows the same order as registerReceiver: the earlier Wi-Fi receiver is dropped, a new
        // one is registered for WIFI_STATE_CHANGED_ACTION, and it is passed to MainClass only if
        // registration succeeded.
        unRegisterWifiReceiver();
        wifiReceiver = new WifiReceiver();
        try {
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            mainObj.setWifiBroadcastReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd(ProjectionController.EncoderStatus encoderStatus) {
        // Encoder end events are acted on only when both projection APIs are available.
        if (CollabUtility.isProjectionAPIAvailable()) {
            if (CollabUtility.isProjectionServerAPIAvailable()) {
            switch (encoderStatus) {
                // Stopped: after a 20 ms pause, the codec listener and encoder task are cleared
                // and the media projection is stopped if present. The calling thread then sleeps
                // 1000 ms before returning.
                case Stopped:
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mainObj.getProjectionController().getmEncoderAsyncTask() != null) {
                        mainObj.getProjectionController().setCodecListener(null);
                        mainObj.getProjectionController().setmEncoderAsyncTask(null);
                    }
                    if(mainObj.getProjectionController().getMediaProjection() != null){
                        mainObj.getProjectionController().stopMediaProjection();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                // Paused: only the codec listener is detached, and the encoder task and media
                // projection are kept.
                case Paused:
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mainObj.getProjectionController().getmEncoderAsyncTask() != null) {
                        mainObj.getProjectionController().setCodecListener(null);
                    }
                    break;
                case Flipping:
                    // Flipping: a new thread waits 200 ms, then calls startEncoder on the
                    // controller's encoder event listener, which is this activity when it was set
                    // in onResume or onStartProjection. An interrupt during the wait skips the
                    // restart.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                mainObj.getProjectionController().getEncoderEventListener().startEncoder();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
        }
    }

    @Override
    public void onData(VideoChunk chunk) {
        if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
            // Chunks are dropped, not held, while the screen sender is missing or its socket is
            // not connected.
            if (mainObj.mcScreenSend != null && mainObj.mcScreenSend.socketConnected()) {
                mainObj.mcScreenSend.addChunk(chunk);
            }
        }
    }

    public void unRegisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    public void unregisterReceiver() {
        if (orientationReceiver != null) {
            unregisterReceiver(orientationReceiver);
        }
    }
    @Override
    public void startEncoder() {
        mainObj = MainClass.getMainObj();
        if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
            try {
                // The sender's video queue is cleared, and the freshly reset display size is
                // pushed to it before the new encoder is built with that same size.
                mainObj.mcScreenSend.clearVideoQueue();
                mainObj.getProjectionController().resetDisplaySize();
                mainObj.mcScreenSend.setDisplaySize(mainObj.getProjectionController().getDisplaySize());
                // The codec listener is cleared before the running task is cancelled with
                // interruption and dropped.
                if (mainObj.getProjectionController().getmEncoderAsyncTask() != null) {
                    mainObj.getProjectionController().setCodecListener(null);
                    mainObj.getProjectionController().getmEncoderAsyncTask().cancel(true);
                    mainObj.getProjectionController().setmEncoderAsyncTask(null);
                }
                Logger.addRecordToLog(TAG + " DisplaySize " + mainObj.getProjectionController().getDisplaySize());
                mainObj.getProjectionController().setmEncoderAsyncTask(new EncoderAsyncTask(this, mainObj.getProjectionController().getMediaProjection(), mainObj.getProjectionController().getDisplaySize(), mainObj.currentContext));
                mainObj.getProjectionController().getmEncoderAsyncTask().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                // The listener is attached only after the new task is started; an IOException
                // stops projection and disconnects display-me.
                mainObj.getProjectionController().setCodecListener(BaseActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
                // The failure handling is posted to the UI thread because startEncoder can also
                // run on a worker thread, such as the Flipping restart.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainObj.getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStopped);
                        mainObj.mbDisplayMe = false;
                        mainObj.disconnectDisplayME();
                    }
                });
            }
        }
    }

    @Override
    public void connectionClosed() {
        if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable()) {
            // stopEncoder always runs on the UI thread, whatever thread reported the close.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainObj.getProjectionController().stopEncoder();
                }
            });
        }
    }

    @Override
    protected void readNdefMessage(Message message) {
        mainObj = MainClass.getMainObj();
        // nfcLoginTagEnable is set for every record, text or not, but only a text record that has
        // text can trigger a login.
        for (int i = 0; i < message.size(); i++ ) {
            Record record = message.get(i);
            mainObj.nfcLoginTagEnable = true;
            if (record instanceof TextRecord) {
                TextRecord textRecord = (TextRecord) record;
                if (textRecord.hasText()) {
                    if(mainObj != null) {
                        // A tag value that differs from mainObj.ipValue switches servers.
                        // Detection and foreground dispatch are turned off, the value and the NFC
                        // login flag are stored in CollabUtility, the session is logged out and
                        // the login view is shown. An equal value only shows a toast.
                        if(!mainObj.ipValue.equals(textRecord.getText().toString())){
                            mainObj.nfcLoginLogoutChk = true;
                            super.setDetecting(false);
                            disableForeground();
                            CollabUtility.setNfcLoginIP(textRecord.getText().toString());
                            CollabUtility.setNfcSetLogin(true);
                            mainObj.logout(BaseActivity.this);
                            mainObj.setLoginView(this);
                        }else{
                            mainObj.toastLong(CollabUtility.getStringResource(getResources(), R.string.NFC_TAG_On_SAME_IP));
                        }
                    }
                }
            }
        }
    }
}
