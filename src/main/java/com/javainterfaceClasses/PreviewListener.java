package com.javainterfaceClasses;

import android.graphics.Bitmap;

/**
 * Receives a preview image together with the tag that says what it is a preview of.
 */
public interface PreviewListener {
    void onReceived(Bitmap bitmap, String tag);
}
