/*
 * An Application subclass whose only job is to install MultiDex as the base context is attached.
 */
package com.Welnonex.collaboration;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class Collab8Application extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
