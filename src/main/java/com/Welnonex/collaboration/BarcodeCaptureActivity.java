package com.Welnonex.collaboration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.CalraDor.collab8.MainClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.qrcodereader.QrCodeGraphic;
import com.qrcodereader.QrcodeTrackerFactory;
import com.qrcodereader.ui.camera.CameraSource;
import com.qrcodereader.ui.camera.CameraSourcePreview;
import com.qrcodereader.ui.camera.GraphicOverlay;

import java.io.IOException;

/**
 * Activity that scans barcodes with the rear facing camera and returns the tapped
 * barcode as its result.
 */
public final class BarcodeCaptureActivity extends Activity {
    private static final String TAG = "Barcode-reader";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";

    private CameraSource mCameraSource;

    private CameraSourcePreview mPreview;
    private GraphicOverlay<QrCodeGraphic> mGraphicOverlay;
    MainClass mainObj;
    // helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private ImageButton imgcrossicon;

    /**
     * Initializes the UI and initiates the creation of a camera source.
     *
     * @param savedInstanceState the saved instance state object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Camera permission is checked here; the camera source and both gesture detectors are
        // built only on the granted path or later in onRequestPermissionsResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        imgcrossicon = (ImageButton)findViewById(R.id.crossicon);
        mGraphicOverlay = (GraphicOverlay<QrCodeGraphic>) findViewById(R.id.graphicOverlay);
        mainObj = MainClass.getMainObj();
        // Set before onResume runs, so setOrientation there is applied to this activity.
        mainObj.currentContext = this;
        // if camera permission has been granted, we can start the camera source.
        // otherwise, we ask for the permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Touch handling depends on these detectors, so they are created together with the camera
        // source, before startCameraSource.
        if(rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
            gestureDetector = new GestureDetector(this, new CaptureGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
            startCameraSource();
        } else {
            requestCameraPermission();
        }

        imgcrossicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is sent after finish() is requested; onStop sends it again when
                // the activity actually stops.
                finish();
                mainObj.notifyObserver("CloseBarCodeView");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back clears the NFC login flag, which BaseActivity.readNdefMessage sets whenever a tag
        // record arrives.
        mainObj.nfcLoginTagEnable = false;
        finish();
        mainObj.notifyObserver("CloseBarCodeView");
    }

    /**
     * Requests the camera permission.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Creates the camera source with a barcode detector attached.
     * isAutoFocus enables continuous focus, isFlash turns on the torch.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean isAutoFocus, boolean isFlash) {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE| Barcode.DATA_MATRIX).build();
        // The factory creates one tracker per detected code, each drawing onto mGraphicOverlay,
        // which onTap later reads.
        QrcodeTrackerFactory barcodeFactory = new QrcodeTrackerFactory(mGraphicOverlay);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // The result is not used; the detector becomes operational once its native
        // libraries are available on the device.
        barcodeDetector.isOperational();

        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK);
        // Passing null when isAutoFocus is false asks for no specific focus mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = builder.setFocusMode(
                    isAutoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        // Flash is requested only as torch mode; false passes null.
        builder = builder.setFlashMode(isFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);


        mCameraSource = builder.build();
    }

    /**
     * Reapplies the orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainObj.setOrientation(mainObj.currentContext);
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Only stops the preview here; the camera and detector are released in onDestroy, so a
            // resume can restart them.
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, including after the cross icon or back press already sent it, so
        // observers can get it more than once per close.
        mainObj.notifyObserver("CloseBarCodeView");
    }
    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request gives an empty grantResults, which is checked before index 0 is
        // read; a cancellation is then handled like a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == RC_HANDLE_CAMERA_PERM) {
            createCameraSource(true, false);
            gestureDetector = new GestureDetector(this, new CaptureGestureListener());
            scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
            startCameraSource();
        } else if (requestCode == RC_HANDLE_CAMERA_PERM) {
            // Without camera permission the scanner cannot run, so the app goes back to the login
            // view.
            mainObj.setLoginView(this);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts the camera source, if it exists.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // The Play Services error dialog does not stop the code below; the preview is still
        // started.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // Does nothing if the source was never built or was dropped after an earlier start
                // failure.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // After a failed start the source is released and cleared, so later calls skip the
                // start.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * onTap returns the tapped barcode data as a Barcode object.
     *
     * @param rawX - the raw position of the tap
     * @param rawY - the raw position of the tap.
     * @return true if the activity is ending.
     */
    private boolean onTap(float rawX, float rawY) {
        // Only the first graphic on the overlay is returned, whichever one was tapped.
        QrCodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
        if (graphic != null) {
            Barcode barcode = graphic.getBarcode();
            if (barcode != null) {
                Intent data = new Intent();
                data.putExtra(BarcodeObject, barcode);
                // Callers must compare against CommonStatusCodes.SUCCESS, which is 0, the same
                // value as RESULT_CANCELED, not RESULT_OK.
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
                return true;
            }
        }
        return false;
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // If no barcode is on screen the tap falls through to the default handling.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector accumulating, so the factor read in onScaleEnd
            // covers the whole pinch.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Every pinch is accepted wherever its focal point lies.
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p/>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied once per pinch with the accumulated factor, e.g. 1.5 after fingers
            // spread to one and a half times their start distance.
            if (mCameraSource != null) {
                mCameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are called separately so each sees every event; combining the calls with
        // || would skip the tap detector whenever scaling consumed the event.
        boolean b = scaleGestureDetector.onTouchEvent(e);

        boolean c = gestureDetector.onTouchEvent(e);

        return b || c || super.onTouchEvent(e);
    }

    @SuppressLint({"LongLogTag", "SourceLockedOrientationActivity"})
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainObj.setOrientation(mainObj.currentContext);
        mainObj.setUIChanged(true);
    }
}
