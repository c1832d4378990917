// A stand-in for QRCodeReaderView (a camera QR scanner view), because it is not served by any
// registry reachable here. Written for this project's callers, with only the members they use.
// A camera is a device: this plain view holds the listener and the settings and starts and stops,
// with no preview and no decoding; the host hands it the text of a QR code in view (decoded).
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    private OnQRCodeReadListener onQRCodeReadListener;
    private long autofocusInterval;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean qrDecodingEnabled;
    private boolean cameraStarted;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        this.onQRCodeReadListener = onQRCodeReadListener;
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
        this.autofocusInterval = autofocusIntervalInMs;
    }

    public void setBackCamera() {
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setQRDecodingEnabled(boolean qrDecodingEnabled) {
        this.qrDecodingEnabled = qrDecodingEnabled;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /**
     * What the camera reports when a QR code is in view: its text, to the listener, while the
     * camera runs with decoding on.
     */
    public void decoded(String text) {
        if (cameraStarted && qrDecodingEnabled && onQRCodeReadListener != null) {
            onQRCodeReadListener.onQRCodeRead(text, new PointF[0]);
        }
    }

    /**
     * Receives what the camera sees: a decoded code with its control points, a frame with no code,
     * and the focus area.
     */
    public interface OnQRCodeReadListener {

        void onQRCodeRead(String text, PointF[] points);

        void onCameraHovering();

        void onFocused(PointF[] points);

        void onFocused(Rect rect);
    }
}
