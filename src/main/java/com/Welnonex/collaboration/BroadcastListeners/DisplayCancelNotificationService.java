/*
 * When the app's task is swiped away, resets a stored wizard value, stops any multimedia playback,
 * removes the display notification and foreground service, and then ends the process.
 */
package com.Welnonex.collaboration.BroadcastListeners;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;

public class DisplayCancelNotificationService extends Service {
    Mydb database;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        MainClass obj = MainClass.getMainObj();
        Context context=obj.currentContext;
        database=new Mydb(obj.currentContext);
        String defaultWizard = database.getDefautWizardValue();
        // A stored value of "2" is kept as is; any other value is replaced with "1".
        if (!defaultWizard.equals("2"))
        {
            database.addDefaultWizardValue("1");
        }
        obj.clearTempWizardSetting(false);
        if(obj.mediaController.multIsPlaying){
            // The server version string must parse as an integer; message 16 is sent only when
            // that version is above 19.
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19) {
                obj.sendMessage(16);
            }
            obj.mediaController.stopMultimedia();
        }


        obj.cancelNotification(this,MyNotification.DISPLAY_NOTIFICATION_ID);
        stopService(new Intent(this, ForgroundService.class));
        CollabUtility.cancelNotification(getApplicationContext());
        // Ends the whole process, so every cleanup step has to run before this call.
        System.exit(0);
    }
}
