package com.Welnonex.collaboration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of a TextureView, which Robolectric does not compose: as a device does, the
 * view's surface becomes available once the app listens for it and the view is laid out; the app
 * locks a canvas on a buffer of the view's size and posts it; getBitmap reads the buffer back, and
 * drawing the window shows it.
 */
@Implements(TextureView.class)
public class TextureViewHost extends ShadowView {

    @RealObject
    private TextureView view;
    private Bitmap buffer;

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    }

    @Implementation
    protected void setSurfaceTextureListener(final TextureView.SurfaceTextureListener listener) {
        reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (view.getSurfaceTextureListener() == listener) {
                    listener.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
                }
            });
        }
    }

    @Implementation
    protected boolean isAvailable() {
        return view.getSurfaceTextureListener() != null;
    }

    @Implementation
    protected synchronized Canvas lockCanvas(Rect dirty) {
        if (buffer == null || buffer.getWidth() != view.getWidth() || buffer.getHeight() != view.getHeight()) {
            buffer = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        return new Canvas(buffer);
    }

    @Implementation
    protected Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        view.postInvalidate();
    }

    @Implementation
    protected synchronized Bitmap getBitmap() {
        Bitmap shown = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        if (buffer != null) {
            new Canvas(shown).drawBitmap(buffer, 0, 0, null);
        }
        return shown;
    }

    @Implementation
    protected synchronized void draw(Canvas canvas) {
        if (buffer != null) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }
}
