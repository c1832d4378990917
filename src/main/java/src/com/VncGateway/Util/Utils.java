/*
 * Helpers that look up the system ActivityManager from a Context and use it to fill a fresh
 * MemoryInfo snapshot of device memory.
 */
package src.com.VncGateway.Util;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	public static ActivityManager getActivityManager(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service becomes an UnsupportedOperationException, so getMemoryInfo never calls
		// into a null manager.
		if (activityManager == null) {
			throw new UnsupportedOperationException(
					"Could not retrieve ActivityManager");
		}
		return activityManager;
	}

	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

}
