package com.CalraDor.collab8.Pojo.Listener;

import android.view.MotionEvent;

/**
 * Gestures on a full-screen image: tap, long press and swipe.
 */
public interface DisplayImageListener {
    void performTap();

    void performLongPress();

    void performSwipe(MotionEvent event);
}
