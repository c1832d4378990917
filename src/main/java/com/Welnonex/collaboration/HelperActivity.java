/*
 * Opened from the display notification's buttons, runs the action named by the "DO" extra and
 * finishes without showing anything. "openapp" brings the app forward, and "stopdisplay" also
 * disconnects the display session if one is active and tells observers "PresentStop".
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.os.Bundle;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

public class HelperActivity extends Activity {

    MainClass mainObj;
    private HelperActivity ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainObj = MainClass.getMainObj();
        ctx=this;
        // The activity has no window of its own to show, so it ends once its action has run.
        finish();
        // Expects extras to be present; if getExtras returned null this line would throw.
        String todo = (String) getIntent().getExtras().get("DO");
        if (!todo.equals("null")) {
            if (todo.equals("openapp")) {
               CollabUtility.bringApplicationToFront(this,mainObj.chkcurrentActivity,mainObj.currentFragment);

            } else if (todo.equals("stopdisplay")) {
                CollabUtility.bringApplicationToFront(this,mainObj.chkcurrentActivity,mainObj.currentFragment);
                if(mainObj.mbDisplayMe) {
                    mainObj.disconnectDisplayME();
                    mainObj.notifyObserver("PresentStop");
                }

            } else {
                // Unknown actions return early, so the notification is left in place.
                return;
            }
            CollabUtility.cancelNotification(ctx);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
