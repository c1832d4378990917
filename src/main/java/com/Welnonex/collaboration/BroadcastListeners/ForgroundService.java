package com.Welnonex.collaboration.BroadcastListeners;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.Welnonex.collaboration.R;

/**
 * Foreground service under which the phone's screen is captured while it is presented. It runs in
 * the foreground with the display notification (open the app / stop display) and is stopped when
 * the display stops or the task is removed.
 */
public class ForgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MyNotification creates the display channel (Android 8.0 and later) and posts the display
        // notification; the same notification, under the same id, is made this service's
        // foreground notification, with MyNotification's button actions.
        MyNotification myNotification = new MyNotification(this);
        RemoteViews layout = new RemoteViews(getPackageName(), R.layout.custom_display_notification);
        myNotification.setListeners(layout);
        Notification notification = new NotificationCompat.Builder(this, String.valueOf(MyNotification.DISPLAY_NOTIFICATION_ID))
                .setCustomContentView(layout)
                .setSmallIcon(R.drawable.ic_display_presenting)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(MyNotification.DISPLAY_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(MyNotification.DISPLAY_NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }
}
