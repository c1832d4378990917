/*
 * Opens the camera only once two events have both happened, in either order: a start call with a
 * source, and the creation of the SurfaceView's surface. The surface callback, start and onLayout
 * all route through startIfReady, which acts on whichever of them completes the pair.
 * startRequested is cleared before the camera is started, so each start call leads to at most one
 * attempt, even when that attempt throws. Once the camera runs, the overlay is given the preview
 * size in the orientation the detector sees, plus the camera facing.
 */
package com.qrcodereader.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a SurfaceView. The camera starts once both a start was asked
 * for and the surface exists. Every child (the surface, and a GraphicOverlay placed inside) fills
 * the whole view.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set by start when it is given a source, and cleared by the first attempt to start the
     * camera.
     */
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared here; a running camera keeps going until stop is
                // called.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // The source held so far is stopped before the field is replaced with null.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * CameraSource.release also releases the detector, and the field is dropped, so a later start
     * needs a new source.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            startRequested = false;
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                // In portrait the detector sees the frame turned upright, so its sides swap.
                Size size = cameraSource.getPreviewSize();
                // For example, a 1280x720 preview gives the overlay 720 wide by 1280 high in
                // portrait, and 1280 by 720 in landscape.
                int shortSide = Math.min(size.getWidth(), size.getHeight());
                int longSide = Math.max(size.getWidth(), size.getHeight());
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    overlay.setCameraInfo(shortSide, longSide, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(longSide, shortSide, cameraSource.getCameraFacing());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is placed at 0,0 in this view's own coordinates and fills its width and
            // height.
            child.layout(0, 0, right - left, bottom - top);
        }
        try {
            // Does nothing unless a start is pending and the surface exists.
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }
}
