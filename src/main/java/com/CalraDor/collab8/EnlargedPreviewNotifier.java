/*
 * Delivers the bitmap held by an EnlargedPreviewRunnable to its owner's preview listener under the
 * "SetEnlargedPreview" tag, skipping delivery while no listener is set.
 */
package com.CalraDor.collab8;

import com.javainterfaceClasses.PreviewListener;

class EnlargedPreviewNotifier implements Runnable {

    final EnlargedPreviewRunnable runnable;

    EnlargedPreviewNotifier(EnlargedPreviewRunnable r) {

        runnable = r;
    }

    @Override
    public void run() {
        PreviewListener listener = runnable.owner.previewListener;
        if (listener != null)
            listener.onReceived(runnable.bitmap, "SetEnlargedPreview");
    }

}
