package com.garmedor.cloud.office365_onedrive;

import android.content.Context;

import com.CalraDor.collab8.MainClass;

/**
 * The context the OneDrive sign-in works in: the app's current screen.
 */
public class Connect {

    public static Context getContext() {
        return MainClass.getMainObj().currentContext;
    }
}
