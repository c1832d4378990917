/*
 * Scans a QR code with the back camera and hands the decoded text to the login screen. The read
 * listener first tries AES decryption, then falls back to a chain of Base64 decodes and string
 * reversals. It records which one succeeded in mainClass.aesEncryptCheck and sets the auto-login
 * flag. It then starts CLoginActivity with the result under the "ipcode" extra. The camera starts
 * when the reader view is built, stops in onPause, restarts in onResume, and stops again once a
 * code is accepted.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.CalraDor.collab8.MainClass;
import com.dlazaro66.qrcodereaderview.PointsOverlayView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.qrcodereader.AESEncryption;

public class DecoderActivity extends Activity
{

    AESEncryption aesEncryption = new AESEncryption();
    private ViewGroup mainLayout;
    /**
     * Stays -999 until initQRCodeReaderView stores the back-facing constant.
     */
    private int current_open_camera_id = -999;
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    MainClass mainClass;
    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasFrontFacingCamera()
    {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasBackFacingCamera()
    {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns false below API 9, where these per-camera info calls are not available. Otherwise it
     * checks camera ids in order and returns on the first match; with two cameras it checks 0 and
     * then 1.
     */
    private static boolean checkCameraFacing(final int facing)
    {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD)
        {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++)
        {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // After the default handling finishes this activity, the login screen is opened again.
        super.onBackPressed();
        Intent intentHome = new Intent(this, CLoginActivity.class);
        startActivity(intentHome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        mainClass = MainClass.getMainObj();
        // The listener's UI-thread callbacks cast currentContext to Activity, so it must point
        // here before the reader starts.
        mainClass.currentContext = this;
        initQRCodeReaderView();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        if (qrCodeReaderView != null)
        {
            qrCodeReaderView.stopCamera();
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if (qrCodeReaderView != null)
        {
            qrCodeReaderView.startCamera();
        }
    }
    private void initQRCodeReaderView()
    {
        View content = getLayoutInflater().inflate(R.layout.content_decoder, mainLayout, true);
        qrCodeReaderView = (QRCodeReaderView) content.findViewById(R.id.qrdecoderview);
        pointsOverlayView = (PointsOverlayView) content.findViewById(R.id.points_overlay_view);
        // Autofocus is retried every 2000 ms.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(qrCodeReadListener);
        qrCodeReaderView.setBackCamera();
        current_open_camera_id = Camera.CameraInfo.CAMERA_FACING_BACK;
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.startCamera();
    }
    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed in View
    QRCodeReaderView.OnQRCodeReadListener qrCodeReadListener = new QRCodeReaderView.OnQRCodeReadListener()
    {
        // Decodes Base64 three times, reversing the string between passes: decode, reverse,
        // decode, reverse, decode. Flag 0 is Base64.DEFAULT. Input that is not valid Base64 throws
        // IllegalArgumentException, which onQRCodeRead catches.
        private String decryptBase64(String text)
        {
            String temp = new String(android.util.Base64.decode(text,0));
            StringBuffer sb=new StringBuffer(temp);
            String rev = sb.reverse().toString();
            String res = new String(android.util.Base64.decode(rev,0));
            StringBuffer sb1=new StringBuffer(res);
            String rev1 = sb1.reverse().toString();
            String res1 = new String(android.util.Base64.decode(rev1,0));
            return res1;
        }
        @Override
        public void onQRCodeRead(String text, PointF[] points)
        {
            pointsOverlayView.setFocus(true,points);
            Intent intent = new Intent(DecoderActivity.this, CLoginActivity.class);
            String newText;
            // AES is tried first. If it throws, the Base64 chain is tried. If that also throws,
            // the scan is dropped and the camera keeps running, so the next code can be read.
            try
            {
                newText = aesEncryption.decrypt(text);
                mainClass.aesEncryptCheck = true;
            }
            catch(Exception e )
            {
                e.printStackTrace();
                try
                {
                    newText = decryptBase64(text);
                    mainClass.aesEncryptCheck = false;
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                    return;
                }
            }
            mainClass.autoLoginFromScannerIp = true;
            final String txt = newText;
            if(qrCodeReaderView!=null)
            {
                // Stops decoding so no second code is read while this activity closes.
                qrCodeReaderView.stopCamera();
            }
            intent.putExtra("ipcode", txt);
            // finish() only requests the close. The 100 ms sleep blocks the calling thread before
            // the login activity is started.
            finish();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
        // Called when your device have no code
        @Override public void onCameraHovering()
        {
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() { public void run()
            {
                // Clears the overlay points when no code is in view, posting the work through
                // currentContext's UI thread.
                pointsOverlayView.setFocus(false,null);
            } });
        }
        // Both focus callbacks post empty runnables, so they have no visible effect.
        @Override public void onFocused(PointF[] points)
        {
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() { public void run()
            {

            } });
        }
        @Override public void onFocused(Rect rect)
        {
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() { public void run()
            {

            } });
        }
    };

}
