package com.qrcodereader.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens a camera, shows its preview on a SurfaceHolder and feeds the preview frames, newest first
 * (a frame that arrives while the detector is busy replaces the waiting one), to a Mobile Vision
 * detector on a worker thread. Built with {@link Builder}.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    // The preview size closest to this one is used.
    private static final int WANTED_WIDTH = 1280;
    private static final int WANTED_HEIGHT = 720;

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private Size previewSize;
    private int frameRotation;
    private FrameProcessor frameProcessor;
    private Thread processingThread;

    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /**
         * A Camera.Parameters focus mode, or null for the camera's default. A mode the camera does
         * not support is left out.
         */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        /**
         * A Camera.Parameters flash mode, or null for the camera's default. A mode the camera does
         * not support is left out.
         */
        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera and starts its preview on holder and the detection of its frames.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Camera " + cameraId + " could not be opened", e);
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - WANTED_WIDTH) + Math.abs(size.height - WANTED_HEIGHT)
                    < Math.abs(best.width - WANTED_WIDTH) + Math.abs(best.height - WANTED_HEIGHT)) {
                best = size;
            }
        }
        previewSize = new Size(best.width, best.height);
        parameters.setPreviewSize(best.width, best.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);

        // The preview turns with the display; the frames are handed on with the same turn so the
        // detector sees them upright.
        int displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        frameRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);

        // Two buffers: the camera fills one while the detector reads the other.
        int bufferSize = best.width * best.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        final FrameProcessor processor = new FrameProcessor(camera);
        frameProcessor = processor;
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                processor.setNextFrame(data);
            }
        });
        processingThread = new Thread(frameProcessor, "QrCodeDetection");
        processingThread.start();

        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    /**
     * Stops the preview and the detection and closes the camera. start opens it again.
     */
    public synchronized void stop() {
        if (frameProcessor != null) {
            frameProcessor.stop();
            try {
                processingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameProcessor = null;
            processingThread = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the camera and releases the detector.
     */
    public void release() {
        stop();
        detector.release();
    }

    /**
     * Zooms by a pinch factor: above 1 zooms in, below 1 zooms out, by that share of the camera's
     * zoom range. Does nothing while the camera is closed or has no zoom.
     */
    public synchronized void doZoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int maxZoom = parameters.getMaxZoom();
        int zoom = parameters.getZoom() + Math.round((scale - 1f) * maxZoom);
        parameters.setZoom(Math.max(0, Math.min(maxZoom, zoom)));
        camera.setParameters(parameters);
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Hands the newest preview frame to the detector and gives each buffer back to the camera when
     * it is read or replaced.
     */
    private class FrameProcessor implements Runnable {
        private final Object lock = new Object();
        private final Camera frameCamera;
        private final long startTime = SystemClock.elapsedRealtime();
        private boolean active = true;
        private byte[] pendingData;
        private int frameId = 0;

        FrameProcessor(Camera frameCamera) {
            this.frameCamera = frameCamera;
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                if (pendingData != null) {
                    frameCamera.addCallbackBuffer(pendingData);
                }
                pendingData = data;
                lock.notifyAll();
            }
        }

        void stop() {
            synchronized (lock) {
                active = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    while (active && pendingData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    data = pendingData;
                    pendingData = null;
                }
                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime() - startTime)
                            .setRotation(frameRotation)
                            .build();
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Frame detection failed", e);
                } finally {
                    frameCamera.addCallbackBuffer(data);
                }
            }
        }
    }
}
