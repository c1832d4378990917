/*
 * Handles the cancel-notification broadcast. When the action matches the
 * CUSTOM_INTENT_CANCEL_NOTIFICATION string resource, it removes the display notification and, if
 * MainClass has a current context, brings that activity to the front; null intents and other
 * actions are ignored.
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

public class CancelNotificationReceiver extends BroadcastReceiver {
	/**
	 * Holds the same value as DisplayNotificationReceiver.CancelNotiRequestCode.
	 */
	public static int CancelNotiRequestCode = 1140;

	public CancelNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			MainClass main = MainClass.getMainObj();
			Log.e(DisplayNotificationReceiver.class.getSimpleName(), "Received");
			if (intent
					.getAction()
					.equals(CollabUtility
							.getResourceString(
									context,
									R.string.CUSTOM_INTENT_CANCEL_NOTIFICATION))) {

				CollabUtility.cancelDisplayMeNotification(context);

				// currentContext is cast to Activity here, so it has to be an Activity whenever it
				// is set.
				if (main.currentContext != null)
					CollabUtility.bringApplicationToFront(main.currentContext,
							(Activity) main.currentContext);
			}
		}
	}

}
