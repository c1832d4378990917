/*
 * Holds one Activity in a static field, so the constructor and setter of every instance overwrite
 * the same shared reference.
 */
package com.Welnonex.collaboration;

import android.app.Activity;

public class SuperClass {

    public static Activity activity=null;

    public SuperClass(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
