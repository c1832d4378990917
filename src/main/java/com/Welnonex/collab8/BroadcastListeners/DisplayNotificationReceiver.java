/*
 * Handles two notification broadcasts, each matched against a string resource. Stop display
 * disconnects a running display session and tells observers with "PresentStop", then clears the
 * notification and brings the current activity forward. Cancel does the last two only when a
 * current context exists.
 */
package com.Welnonex.collab8.BroadcastListeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

public class DisplayNotificationReceiver extends BroadcastReceiver {

	public static int DisplayNotiRequestCode = 1141;
	/**
	 * Holds the same value as CancelNotificationReceiver.CancelNotiRequestCode.
	 */
	public static int CancelNotiRequestCode = 1140;


	public DisplayNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			MainClass main = MainClass.getMainObj();
			Log.e(DisplayNotificationReceiver.class.getSimpleName(), "Received");
			if (intent
					.getAction()
					.equals(CollabUtility
							.getResourceString(context,
									R.string.CUSTOM_INTENT_STOP_DISPLAY))) {
				// When mbDisplayMe is false the disconnect and the PresentStop message are
				// skipped, but the notification is still cleared.
				if (main.mbDisplayMe) {
					main.disconnectDisplayME();
					main.notifyObserver("PresentStop");
				}
				CollabUtility.cancelDisplayMeNotification(context);
				if (main.currentContext != null)
					CollabUtility.bringApplicationToFront(main.currentContext,
							(Activity) main.currentContext);
			} else if (intent
					.getAction()
					.equals(CollabUtility
							.getResourceString(
									context,
									R.string.CUSTOM_INTENT_CANCEL_NOTIFICATION))) {
				if (main.currentContext != null) {
					CollabUtility.cancelDisplayMeNotification(context);
					CollabUtility.bringApplicationToFront(main.currentContext,
							(Activity) main.currentContext);
				}
			}
		}
		// This runs on every call, including null intents and unmatched actions, so the
		// notification is cleared even when the cancel branch skips for lack of a current context.
		CollabUtility.cancelDisplayMeNotification(context);
	}

}
