/*
 * Keeps one shared controller for screen capture and sharing. startProjection starts a background
 * looper thread that publishes projectionHandler and asks the user for capture consent;
 * setMediaProjection then attaches the stop callback. Frames from the ImageReader go through
 * ImageAvailableListener into bitmaps that are passed to MainClass.sendMyScreen, and gallery and
 * PDF fragments send MainClass.galleryBitmap instead. Encoder size comes from resetDisplaySize,
 * which shrinks large screens through MainClass.dumpDisplaySize, and encoder changes are made by
 * setting EncoderStatus on the EncoderAsyncTask.
 */
package com.Connection.collaboration.Projection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.Welnonex.collaboration.CGalleryImageFragment;
import com.Welnonex.collaboration.MuPDFFragment;
import com.Connection.collaboration.ScreenClientsocket;
import com.CalraDor.collab8.MainClass;
import com.garsato.projectionlibrary.MediaCodecFactory;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Objects;

public class ProjectionController {
    /**
     * Created on the first getInstance call; after that, the MainClass argument of later calls is
     * ignored.
     */
    private static ProjectionController instance;
    public static final String LOG_TAG = ProjectionController.class.getSimpleName();
    /**
     * Request code that startProjection sends with the screen-capture intent, so the activity
     * result for that intent can be matched.
     */
    public static final short GET_MEDIA_PROJECTION_CODE = 986;
    /**
     * Assigned from the thread that startProjection starts, not from the caller, so it can still
     * be null or hold an older handler just after startProjection returns.
     */
    public Handler projectionHandler;
    VirtualDisplay virtualDisplay;
    MainClass mainClass;
    private EncoderAsyncTask mEncoderAsyncTask;
    Context context;

    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private EncoderEvents encoderEventListener;
    private EncoderAsyncTask.MediaCodecListener codecListener;
    private ImageReader imageReader;

    /**
     * Together with screenHeight this sets the bitmap size in ImageAvailableListener, and the
     * rowPadding math there holds only if it matches the ImageReader width.
     */
    private int screenWidth;
    private int screenHeight;
    EProjectionStatus projectionStatus = EProjectionStatus.NotStarted;
    /**
     * Filled by resetDisplaySize; getDisplaySize throws while it is still null.
     */
    private Size displaySize = null;
    /**
     * Set to true by resetProjectionEncoder at the same time the encoder is moved to Flipping.
     */
    public Boolean isOrientationChanged = false;
    public int initOrientation = Configuration.ORIENTATION_UNDEFINED;
    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    private ProjectionController(MainClass mainC ){
        mainClass = mainC;
    }

    ImageAvailableListener imageAvailableListener;

    public EncoderAsyncTask.MediaCodecListener getCodecListener() {
        return codecListener;
    }

    public void setCodecListener(EncoderAsyncTask.MediaCodecListener codecListener) {
        this.codecListener = codecListener;
    }

    public ImageAvailableListener getImageAvailableListener() {
        return imageAvailableListener;
    }

    public void setImageAvailableListener(ImageAvailableListener imageAvailableListener) {
        this.imageAvailableListener = imageAvailableListener;
    }

    public VirtualDisplay getVirtualDisplay() {
        return virtualDisplay;
    }

    public void setVirtualDisplay(VirtualDisplay virtualDisplay) {
        this.virtualDisplay = virtualDisplay;
    }

    public void setMediaProjectionManager(MediaProjectionManager mediaProjectionManager) {
        this.mediaProjectionManager = mediaProjectionManager;
    }

    public ImageReader getImageReader() {
        return imageReader;
    }

    public void setImageReader(ImageReader imageReader) {
        this.imageReader = imageReader;
    }

    public EncoderAsyncTask getmEncoderAsyncTask() {
        return mEncoderAsyncTask;
    }

    public void setmEncoderAsyncTask(EncoderAsyncTask mEncoderAsyncTask) {
        // Passing null first calls resetEncoder on the task held now, so a task must already be
        // set; a non-null argument replaces the old task without resetting it.
        if (mEncoderAsyncTask ==null)
            this.mEncoderAsyncTask.resetEncoder();
        this.mEncoderAsyncTask = mEncoderAsyncTask;
    }

    /**
     * This class sets only Stopped (stopEncoder) and Flipping (resetProjectionEncoder); the other
     * states are set by code that uses the task.
     */
    public enum EncoderStatus{
        Started,
        Running,
        Paused,
        Flipping,
        Stopped,
        Invalid
    }
    /**
     * projectionStatus starts at NotStarted and changes only through setProjectionStatus.
     */
    public enum EProjectionStatus {
        Init,
        NotStarted,
        ProjectionStarted,
        ProjectionPaused,
        ProjectionStopped
    };
    public enum ProjectionSocketStatus {
        Started,
        Stopped,
        Invalid
    };
    public MediaProjectionManager getMediaProjectionManager() {
        return mediaProjectionManager;
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gives the Configuration.ORIENTATION_* value from resources, not the display rotation.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = Configuration.ORIENTATION_UNDEFINED;

        orientation = context.getResources().getConfiguration().orientation;
        return orientation;
    }

    @SuppressLint("WrongConstant")
    public void resetDisplaySize(){
        Context context = getContext();
        Objects.requireNonNull(context, "Context not found");
        Fragment fragment = mainClass.currentFragment;
        if(fragment instanceof CGalleryImageFragment){
            displaySize = MainClass.galleryDisplaySize;
        }else if(fragment instanceof MuPDFFragment){
            displaySize = MainClass.galleryDisplaySize;
        }else {
            displaySize = getFactoryDisplaySize(context);
        }
    }

    /**
     * Picks a size source by SDK level; above R the display argument is ignored and the maximum
     * window bounds are read from a window context built on MainClass's current context.
     */
    public static Point getSize(Display display) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.R) {
            Context context = MainClass.getMainObj().currentContext;
            Context windowContext = context.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION, null /* options */);
            WindowMetrics metrics = windowContext.getSystemService(WindowManager.class).getMaximumWindowMetrics();
            size.x = metrics.getBounds().width();
            size.y = metrics.getBounds().height();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes system decoration areas, so this is the full panel size, not
            // the app window.
            display.getRealMetrics(metrics);

            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // getRealSize gives null if reflection fails, so this branch can return null.
            size = getRealSize(display);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     */
    public static Size getFactoryDisplaySize(Context context) {
        int width = 0, height = 0;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        Point size = getSize(display);

        width = size.x;
        height = size.y;

        Point outSize = new Point();
        display.getRealSize(outSize);
        int rotation = context.getResources().getConfiguration().orientation;

        // For example, 2560x1600 passes the first test (2560 >= 1920, 1600 > 1080), and 1080x2400
        // fails both because the bounds are strict; once set to "2", the global value stays for
        // later calls.
        if (((width >= 1920) && (height > 1080)) || ((width > 1080) && (height >= 1920))) {
            MainClass.dumpDisplaySize = "2";
        }

        // "1" and any value other than "2" or "3" leave the size unscaled; e.g. "2" turns
        // 2560x1600 into 1280x800 and "3" turns 1920x1200 into 640x400.
        if (!MainClass.dumpDisplaySize.equals("1")) {
            if (MainClass.dumpDisplaySize.equals("2")) {
                width /= 2;
                height /= 2;
            } else if (MainClass.dumpDisplaySize.equals("3")) {
                width /= 3;
                height /= 3;
            }
        }
        // The scaled width and height go through MediaCodecFactory.formatParams, which builds the
        // Size given back.
        return MediaCodecFactory.formatParams(width, height);
    }


    // Reads the raw display size through the hidden getRawWidth/getRawHeight methods; null if they are unavailable
    @SuppressLint({"NewApi", "UseRequiresApi"})
    public static Point getRealSize(Display display) {

        Point point = new Point();

        try {
            // Any Throwable, such as a missing method or a failed invoke, leads to the null
            // return.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");

            point.x = (Integer) mGetRawW.invoke(display);
            point.y = (Integer) mGetRawH.invoke(display);

            return point;
        } catch (Throwable e) {
            return null;
        }
    }
    /**
     * Maps portrait to 1, landscape to 0 and anything else to -1, unlike the Context overload,
     * which gives the Configuration constant.
     */
    public static int getScreenOrientation(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        int orientation = Configuration.ORIENTATION_UNDEFINED;

        orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        return -1;
    }
    /**
     * Lazy creation with no synchronization, so it relies on being called from one thread.
     */
    public static ProjectionController getInstance(MainClass mainClass) {
        if (instance == null) {
            instance = new ProjectionController(mainClass);
        }
        return instance;
    }
    public Size getDisplaySize() {
        Objects.requireNonNull(displaySize,"Displaysize is null");
        return displaySize;
    }
    public void setProjectionStatus(EProjectionStatus eProjectionStatus) {
        this.projectionStatus = eProjectionStatus;
    }

    public EProjectionStatus getProjectionStatus() {
        return  projectionStatus;
    }

    /**
     * As an inner class it reads the enclosing imageReader and screen size; frames that fail the
     * gate checks are still acquired and closed, so the reader's queue keeps draining.
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        MainClass mainClass = MainClass.getMainObj();

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            Bitmap bitmap = null;

            try {
                // Reads the enclosing imageReader field rather than the reader argument;
                // acquireLatestImage drops older queued frames and keeps only the newest.
                image = imageReader.acquireLatestImage();
                if (image != null) {
                    // A frame is sent only when display-me is on, no display wait is pending,
                    // isStopWriteData is true and the screen sender has written its first data.
                    if (mainClass.mbDisplayMe && mainClass.chkDisplayWaitingStatus == false
                            && mainClass.isStopWriteData()) {
                        if (mainClass.mcScreenSend != null) {
                            if (mainClass.mcScreenSend.getIsFirstDataWrittent() == true) {

                                Image.Plane[] planes = image.getPlanes();
                                ByteBuffer buffer = planes[0].getBuffer();
                                int pixelStride = planes[0].getPixelStride();
                                int rowStride = planes[0].getRowStride();
                                // Rows can carry padding; e.g. width 720, pixelStride 4, rowStride
                                // 2944 gives 2944 - 2880 = 64 bytes, so the bitmap is 720 + 16 =
                                // 736 pixels wide and copyPixelsFromBuffer reads whole padded
                                // rows.
                                int rowPadding = rowStride - pixelStride * screenWidth;

                                // create bitmap
                                bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
                                        screenHeight, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(buffer);
                                // For gallery and PDF fragments the captured bitmap is built but
                                // galleryBitmap is sent in its place.
                                if (mainClass.currentFragment instanceof CGalleryImageFragment)
                                    mainClass.sendMyScreen(mainClass.galleryBitmap);
                                else if (mainClass.currentFragment instanceof MuPDFFragment)
                                    mainClass.sendMyScreen(mainClass.galleryBitmap);
                                else
                                    mainClass.sendMyScreen(bitmap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The bitmap is recycled as soon as sendMyScreen returns, so it is valid only
                // during that call.
                if (bitmap != null)
                    bitmap.recycle();

                // Closing gives the buffer back to the ImageReader; a reader stops delivering once
                // it holds its maximum number of unclosed images.
                if (image != null)
                    image.close();
            }
        }
    }
    public EncoderEvents getEncoderEventListener() {
        return encoderEventListener;
    }

    public void setEncoderEventListener(EncoderEvents encoderEventListener) {
        this.encoderEventListener = encoderEventListener;
    }
    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * The argument must be non-null; a null handler makes the callback run on the calling thread's
     * looper.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        this.mediaProjection.registerCallback(mediaProjectionCallback,null);
    }

    /**
     * setMediaProjectionManager must be called first, and the context must be an Activity, because
     * the consent intent is started with startActivityForResult.
     */
    public void startProjection(final Context context) {
        // Quits the looper of an earlier projection thread, but never the main looper; quitSafely
        // still lets messages already due run.
        if (projectionHandler != null && projectionHandler.getLooper() != Looper.getMainLooper())
            projectionHandler.getLooper().quitSafely();
        new Thread() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Looper.prepare();
                    projectionHandler = new Handler();
                    // Blocks this thread until its looper is quit, either by a later
                    // startProjection or by other code.
                    Looper.loop();
                }
                else {
                    projectionHandler = new Handler();
                }
            }
        }.start();
        Activity mainActivity = (Activity) context;
        mainActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                GET_MEDIA_PROJECTION_CODE);
    }

    /**
     * Reaches the task through mainClass.getProjectionController() and does nothing when no task
     * is set.
     */
    public void stopEncoder(){
        if (mainClass.getProjectionController().getmEncoderAsyncTask() != null)
            mainClass.getProjectionController().getmEncoderAsyncTask().setEncoderStatus(EncoderStatus.Stopped);
    }
    /**
     * The field is not cleared, so getMediaProjection still gives back the stopped projection
     * afterwards.
     */
    public void stopMediaProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection.unregisterCallback(mediaProjectionCallback);
        }
    }
    /**
     * Acts only while the screen socket is connected, display-me is on and isStopWriteData is
     * true; the video queue is cleared then even if no encoder task exists.
     */
    public void resetProjectionEncoder() {
        if (mainClass.mcScreenSend != null && mainClass.mcScreenSend.socketConnected() &&
                mainClass.mbDisplayMe &&
                mainClass.isStopWriteData()) {

            if(mainClass.getProjectionController().getmEncoderAsyncTask()!=null) {
                mainClass.getProjectionController().isOrientationChanged=true;
                mainClass.getProjectionController().getmEncoderAsyncTask().setEncoderStatus(EncoderStatus.Flipping);
            }
        mainClass.mcScreenSend.clearVideoQueue();
        }
    }
    /**
     * Runs when the projection stops, whether from stopMediaProjection or from the system, and
     * reloads mainClass from MainClass.getMainObj() before reading it.
     */
    MediaProjection.Callback mediaProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            mainClass = MainClass.getMainObj();
            // Disconnecting and the "PresentStop" notice happen only while display-me is active,
            // so a stop outside a presentation has no side effects here.
            if (mainClass.mbDisplayMe) {
                mainClass.disconnectDisplayME();
                mainClass.notifyObserver("PresentStop");
            }
        }
    };
}
