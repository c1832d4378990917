/*
 * Builds and posts the display notification as soon as an instance is constructed. It uses a
 * custom layout whose Open and Stop buttons launch HelperActivity with a "DO" extra. The
 * constructor calls notificationCompat, which builds the notification, wires the buttons through
 * setListeners, creates a channel on Android O and later, and posts the result under
 * DISPLAY_NOTIFICATION_ID.
 */
package com.Welnonex.collaboration.BroadcastListeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.Welnonex.collaboration.HelperActivity;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;

public class MyNotification {
    /**
     * The same number names the channel and identifies the posted notification, so other code can
     * cancel it by this ID.
     */
    public static final int DISPLAY_NOTIFICATION_ID = 548853;
    private NotificationManager mNotificationManager;
    private Context mContext;

    public MyNotification(Context context)
    {
        mContext = context;
        MainClass.getMainObj();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationCompat();

    }

    private void notificationCompat()
    {
        // The channel ID given here must match the channel created below, which is this number as
        // a string, or the notification is not shown on Android O and later.
        NotificationCompat.Builder notReqForegroundBuilder =
                new NotificationCompat.Builder(mContext,String.valueOf(DISPLAY_NOTIFICATION_ID));


        RemoteViews layout = new RemoteViews(mContext.getPackageName(), R.layout.custom_display_notification);
        notReqForegroundBuilder.setCustomContentView(layout);
        notReqForegroundBuilder.setOngoing(false);
        notReqForegroundBuilder.setSmallIcon(R.drawable.ic_display_presenting);
        notReqForegroundBuilder.setPriority(Notification.PRIORITY_MAX);
        notReqForegroundBuilder.setAutoCancel(false);

        setListeners(layout);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = String.valueOf(DISPLAY_NOTIFICATION_ID);
        String channelName = mContext.getResources().getString(R.string.app_name);
        // Channels exist only from Android O; on older versions the builder's channel ID is
        // ignored and the priority set above applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            // Configure the notification channel.

            notificationManager.createNotificationChannel(channel);
        }
        // Posting again with the same ID replaces the earlier notification rather than adding a
        // second one.
        notificationManager.notify(DISPLAY_NOTIFICATION_ID, notReqForegroundBuilder.build());


    }


    /**
     * Request codes 0 and 1 keep the two PendingIntents apart: both intents target the same
     * activity and differ only in extras, which PendingIntent matching ignores, so equal codes
     * would make them share one PendingIntent.
     */
    public void setListeners(RemoteViews view) {
        Intent open = new Intent(mContext, HelperActivity.class);
        open.putExtra("DO", "openapp");
        PendingIntent pOpen;
        int sdkVersion = Build.VERSION.SDK_INT;
        // From Android S a mutability flag must be given when creating a PendingIntent, so the
        // immutable flag is set there.
        if (sdkVersion >= Build.VERSION_CODES.S) {
            pOpen = PendingIntent.getActivity(mContext, 0, open, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pOpen = PendingIntent.getActivity(mContext, 0, open, 0);
        }
        view.setOnClickPendingIntent(R.id.open, pOpen);

        Intent displayStop = new Intent(mContext, HelperActivity.class);
        displayStop.putExtra("DO", "stopdisplay");
        PendingIntent pDisplayStop;
        if (sdkVersion >= Build.VERSION_CODES.S) {
            pDisplayStop = PendingIntent.getActivity(mContext, 1, displayStop, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pDisplayStop = PendingIntent.getActivity(mContext, 1, displayStop, 0);
        }
        view.setOnClickPendingIntent(R.id.displayStop, pDisplayStop);

    }


}
