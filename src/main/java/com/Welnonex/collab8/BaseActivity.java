/*
 * Connects activity lifecycle, NFC tag reads and Android screen capture to the shared MainClass
 * singleton and its ProjectionController. onResume registers this activity as the projection,
 * context and encoder-event listener. The permission result in onActivityResult then takes one of
 * two capture paths. With the server API, the MediaProjection is stored and the screen socket is
 * connected on a new thread, and startEncoder later feeds encoded chunks through onData into the
 * send queue. Without it, the screen is mirrored through a virtual display into an ImageReader.
 * All state lives in MainClass fields, so several callbacks fetch the singleton again before using
 * it.
 */
package com.Welnonex.collab8;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.Welnonex.collab8.BroadcastListeners.OrientationBroadcastReceiver;
import com.Connection.collab8.Projection.EncoderAsyncTask;
import com.Connection.collab8.Projection.EncoderEvents;
import com.Connection.collab8.Projection.ProjectionController;
import com.Connection.collab8.Projection.ProjectionController.EProjectionStatus;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.nfc.Message;
import com.garsato.nfc.NfcReaderActivity;
import com.garsato.nfc.Record;
import com.garsato.nfc.TextRecord;
import com.garsato.projectionlibrary.Logger;
import com.garsato.projectionlibrary.VideoChunk;

import java.io.IOException;

/**
 * Serves as the projection listener, the codec listener that receives chunks, and the encoder
 * event sink all at once.
 */
public class BaseActivity extends NfcReaderActivity implements MainClass.OnProjection, EncoderAsyncTask.MediaCodecListener, EncoderEvents {

	/**
	 * @Comment : for Logger TAG
	 */
	private static final String TAG = BaseActivity.class.getName();

	/**
	 * @Comment : for object of class MainClass
	 */
	MainClass main;

	/**
	 * Activity stop
	 */
	protected void onStop() {
		super.onStop();
		// Runs after the superclass stop so the background check sees the final focus state.
		applicationdidenterbackground();
	}

	/**
	 * check if app is in background
	 */
	private void applicationdidenterbackground() {

		// Treated as backgrounded only when the window lost focus; onStartProjection sets focus
		// true so a stop caused by the permission dialog is skipped.
		if (!isWindowFocused) {
			isAppWentToBg = true;
			// Shows the display-me notification only while display-me is on, no display wait is
			// pending, writing has stopped and a context is set.
			if (main.mbDisplayMe && !main.chkDisplayWaitingStatus && main.isStopWriteData() && main.currentContext != null) {
				CollabUtility.displayMeNotification(main.currentContext, (Activity) main.currentContext);
			}
		}
	}

	/**
	 * Activity pause
	 */
	protected void onPause() {
		super.onPause();
		main = MainClass.getMainObj();
		main.dismissNewPollNotification();
	}

	/**
	 * Activity resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		main = MainClass.getMainObj();
		// Every projection wiring step is skipped on platforms without the projection API; the
		// poll notification below still runs.
		if (CollabUtility.isProjectionAPIAvailable()) {
			main.setOnProjectionListener(this);
			main.getProjectionController().setContext(this);
			// A new configuration-change receiver is registered on each resume and handed to
			// MainClass for later handling.
			OrientationBroadcastReceiver orientationBroadcastReceiver = new OrientationBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			registerReceiver(orientationBroadcastReceiver, filter);
			main.setOrientationBroadcastReceiver(orientationBroadcastReceiver);

			main.getProjectionController().setMediaProjectionManager((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE));

			main.getProjectionController().setEncoderEventListener(this);
		}
		main.showNewPollStartedNotification();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public void setupMediaProjectionImageListener(int resultCode, Intent data) {
		// Builds the MediaProjection from the permission result; a null result leaves the capture
		// pipeline unset.
		main.getProjectionController().setMediaProjection(main.getProjectionController().getMediaProjectionManager().getMediaProjection(resultCode, data));
		if (main.getProjectionController().getMediaProjection() != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int density = metrics.densityDpi;
			// AUTO_MIRROR makes the virtual display copy the default display's content instead of
			// showing its own.
			int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// The capture size comes from the app-usable display size, for example 1080x1920, and
			// that same size is used for the ImageReader and the virtual display.
			display.getSize(size);
			main.getProjectionController().setScreenWidth(size.x);
			main.getProjectionController().setScreenHeight(size.y);
			// maxImages of 2 lets the reader hold at most two RGBA_8888 frames at a time.
			main.getProjectionController().setImageReader(ImageReader.newInstance(main.getProjectionController().getScreenWidth(), main.getProjectionController().getScreenHeight(), PixelFormat.RGBA_8888, 2));
			ProjectionController.ImageAvailableListener imageAvailableListener = main.getProjectionController().new ImageAvailableListener();
			main.getProjectionController().setImageAvailableListener(imageAvailableListener);
			// Frame callbacks run on the controller's projectionHandler, so image processing stays
			// off the UI thread.
			main.getProjectionController().getImageReader().setOnImageAvailableListener(imageAvailableListener, main.getProjectionController().projectionHandler);
			VirtualDisplay virtualDisplay = main.getProjectionController().getMediaProjection().createVirtualDisplay("ScreenCapture", main.getProjectionController().getScreenWidth(), main.getProjectionController().getScreenHeight(), density, flags, main.getProjectionController().getImageReader().getSurface(), null, main.getProjectionController().projectionHandler);
			main.getProjectionController().setVirtualDisplay(virtualDisplay);
			// Sets the status only when it changes, so an already started projection is not set
			// again.
			if (main.getProjectionController().getProjectionStatus() != EProjectionStatus.ProjectionStarted) {
				main.getProjectionController().setProjectionStatus(EProjectionStatus.ProjectionStarted);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fetched here because this callback can arrive before onResume has assigned main.
		main = MainClass.getMainObj();
		if (CollabUtility.isProjectionAPIAvailable()) {
			// 986 : media projection permission request
			if (requestCode == 986) {
				if (resultCode == RESULT_OK) {
					// Reset to Init before either path begins capture.
					main.getProjectionController().setProjectionStatus(EProjectionStatus.Init);
					if (CollabUtility.isProjectionServerAPIAvailable()) {
						main.getProjectionController().resetDisplaySize();
						// Records the orientation at start and clears the change flag so later
						// orientation handling has a fresh baseline.
						main.getProjectionController().initOrientation = ProjectionController.getScreenOrientation(this);
						main.getProjectionController().isOrientationChanged = false;
						Log.e(TAG, ">>>>>|||<<<<<<<START PROJECTION>>>>>>|||<<<<");
						Logger.addRecordToLog(TAG + " >>>>>|||<<<<<<<START PROJECTION>>>>>>|||<<<<");
						main.getProjectionController().setMediaProjection(main.getProjectionController().getMediaProjectionManager().getMediaProjection(resultCode, data));
						// The socket connection runs off the UI thread; the encoder is started
						// later through startEncoder.
						new Thread(new Runnable() {

							@Override
							public void run() {
								main.connectScreenDisplaySocket(true);
								main.setUIChanged(true);
							}
						}).start();
					} else {
						// normal Initialization
						if (main.mbDisplayMe) {
							main.chkDisplayWaitingStatus = false;
							main.startDisplayProcess(true);
						}
						// The local path shown on screen: display-me starts first, then frames are
						// captured through the ImageReader.
						setupMediaProjectionImageListener(resultCode, data);
					}
				} else {
					// A denied permission stops projection and turns display-me off.
					main.getProjectionController().setProjectionStatus(EProjectionStatus.ProjectionStopped);
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
				}
			}
		}
	}

	@Override
	public void onStartProjection() {
		if (CollabUtility.isProjectionAPIAvailable() && main.getProjectionController() != null) {
			main.resumeDisplay();
			// Marking focus true here keeps a following onStop from treating the app as
			// backgrounded.
			isWindowFocused = true;
			main.getProjectionController().setMediaProjectionManager((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE));
			if (CollabUtility.isProjectionServerAPIAvailable()) {
				main.getProjectionController().setEncoderEventListener(this);
			}
			// The server-path encoder listener is set before projection starts, so encoder events
			// reach this activity.
			main.getProjectionController().startProjection(this);
		}
	}

	@Override
	protected void readNdefMessage(Message msgNDEF) {
		main = MainClass.getMainObj();
		Record recLogin;
		for (int i = 0; i < msgNDEF.size(); i++) {
			recLogin = msgNDEF.get(i);
			// Set for every record, including records that are not text.
			main.nfcLoginTagEnable = true;
			if (recLogin instanceof TextRecord) {
				TextRecord textRecord = (TextRecord) recLogin;
				if (textRecord.hasText() && main != null) {
					// A tag holding a different IP triggers a switch of server; a tag holding the
					// current IP only shows a toast.
					if (!main.ipValue.equals(textRecord.getText().toString())) {
						main.nfcLoginLogoutChk = true;
						// NFC detection and foreground dispatch stop before logout, so no further
						// tag is handled during the switch.
						setDetecting(false);
						disableForeground();
						// The new IP and the login flag are saved first so the login view can use
						// them after logout.
						CollabUtility.setNfcLoginIP(textRecord.getText().toString());
						CollabUtility.setNfcSetLogin(true);
						main.logout(this);
						main.setLoginView(this);
					} else {
						main.toastLong(CollabUtility.getStringResource(getResources(), R.string.NFC_TAG_On_SAME_IP));
					}
				}
			}
		}
	}

	@Override
	public void onData(VideoChunk vc) {
		if (CollabUtility.isProjectionAPIAvailable()) {
			if (CollabUtility.isProjectionServerAPIAvailable()) {
				// Chunks are dropped when no send socket exists or it is disconnected.
				if (main.mcScreenSend != null && main.mcScreenSend.socketConnected()) {
					main.mcScreenSend.addChunk(vc);
				}
			}
		}
	}

	@Override
	public void onEnd(ProjectionController.EncoderStatus status) {

		Log.i(TAG, "encoder stopped");

		if (CollabUtility.isProjectionAPIAvailable()) {
			if (CollabUtility.isProjectionServerAPIAvailable()) {
				// Stopped releases the encoder and the projection, Paused detaches only the codec
				// listener, and Flipping restarts the encoder; any other status does nothing.
				switch (status) {
				case Stopped:
					try {
						// Waits 20 ms before tearing down.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (main.getProjectionController().getmEncoderAsyncTask() != null) {
						Log.e(TAG, "Encoder destroyed");
						main.getProjectionController().setCodecListener(null);
						main.getProjectionController().setmEncoderAsyncTask(null);
					}
					// Checked for null so stopMediaProjection is not called on a projection that
					// is already gone.
					if (main.getProjectionController().getMediaProjection() != null)
						main.getProjectionController().stopMediaProjection();
					break;
				case Paused:
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Keeps the encoder task and projection, so a later startEncoder can replace
					// the task.
					if (main.getProjectionController().getmEncoderAsyncTask() != null) {
						Log.e(TAG, "Encoder destroyed");
						main.getProjectionController().setCodecListener(null);
					}
					break;
				case Flipping:
					// The restart goes through the stored encoder event listener, which onResume
					// and onStartProjection set to this activity.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(20);
								Log.e(TAG, "Re Init Encoder");
								main.getProjectionController().getEncoderEventListener().startEncoder();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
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

	/**
	 * Connection Closed
	 */
	@Override
	public void connectionClosed() {
		if (CollabUtility.isProjectionAPIAvailable()) {
			if (CollabUtility.isProjectionServerAPIAvailable()) {
				// The encoder is stopped on the UI thread because this callback can come from
				// another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						main.getProjectionController().stopEncoder();
						Log.e(TAG, ">>>>>>>>>||||||STOP PROJECTION>>>>>>|||<<<<<");
					}
				});
			}
		}
	}

	@Override
	public void startEncoder() {
		if (CollabUtility.isProjectionAPIAvailable()) {
			if (CollabUtility.isProjectionServerAPIAvailable()) {
				try {
					Log.d(TAG, "clearVideoQueue");
					// Clearing the queue keeps chunks from the old encoder from being sent after
					// the restart.
					main.mcScreenSend.clearVideoQueue();
					main.getProjectionController().resetDisplaySize();
					Log.d(TAG, "reset size");
					// The sender receives the new size before any chunk of the new encoder exists.
					main.mcScreenSend.setDisplaySize(main.getProjectionController().getDisplaySize());
					Log.d(TAG, "set size");
					if (main.getProjectionController().getmEncoderAsyncTask() != null) {
						// The listener is detached before the old task is cancelled, so its late
						// chunks no longer reach onData.
						main.getProjectionController().setCodecListener(null);
						main.getProjectionController().getmEncoderAsyncTask().cancel(true);
						main.getProjectionController().setmEncoderAsyncTask(null);
					}
					Logger.addRecordToLog(TAG + " DisplaySize " + main.getProjectionController().getDisplaySize());
					main.getProjectionController().setmEncoderAsyncTask(new EncoderAsyncTask(this, main.getProjectionController().getMediaProjection(), main.getProjectionController().getDisplaySize(), main.currentContext));
					// THREAD_POOL_EXECUTOR lets this long-running task run in parallel with other
					// AsyncTasks instead of queuing behind them on the serial default.
					main.getProjectionController().getmEncoderAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// The listener is attached only after the new task has started.
					main.getProjectionController().setCodecListener(this);
				} catch (IOException e) {
					e.printStackTrace();
					// On an encoder setup failure, the same teardown as a denied permission runs,
					// and observers are also told "PresentStop".
					main.getProjectionController().setProjectionStatus(EProjectionStatus.ProjectionStopped);
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
					main.notifyObserver("PresentStop");
				}
			}
		}
	}

}
