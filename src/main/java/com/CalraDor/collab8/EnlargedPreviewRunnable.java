/*
 * Holds a bitmap and its owner, and when run schedules an EnlargedPreviewNotifier one second later
 * on the current thread's looper.
 */
package com.CalraDor.collab8;

import android.graphics.Bitmap;
import android.os.Handler;

class EnlargedPreviewRunnable implements Runnable {

    final MainClass owner;
    final Bitmap bitmap;

    EnlargedPreviewRunnable(MainClass m, Bitmap b) {

        owner = m;
        bitmap = b;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new EnlargedPreviewNotifier(this), 1000);
    }

}
