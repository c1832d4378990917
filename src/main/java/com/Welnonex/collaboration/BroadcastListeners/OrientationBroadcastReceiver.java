/*
 * Reacts to configuration-change broadcasts while screen projection is running and adjusts capture
 * for the new orientation. On the H264 path it records whether the orientation differs from the
 * starting one. If the screen socket is connected and presenting, it also marks the encoder as
 * Flipping and drops queued video. On the other path it rebuilds the ImageReader and virtual
 * display at the new screen size. All state lives in the shared MainClass object and its
 * ProjectionController, and the context passed in must be an Activity, since both paths cast it.
 */
package com.Welnonex.collaboration.BroadcastListeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.view.Display;

import com.Connection.collaboration.Projection.ProjectionController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;

public class OrientationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Same action string as the platform's configuration-changed broadcast, which fires on
     * rotation among other changes.
     */
    public static final String BROADCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    /**
     * Returns the screen/display size
     */
    public Point getScreenDimensions(Context context) {
        // Casts the context to Activity, so a non-Activity context throws ClassCastException;
        // getSize reports the size in the current orientation.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        MainClass obj=MainClass.getMainObj();
        if (CollabUtility.isProjectionAPIAvailable()) {
            if (intent.getAction().equals(BROADCAST_CONFIGCHANGED)) {
                ProjectionController.EProjectionStatus projectionstatus = obj.getProjectionController().getProjectionStatus();
                if (projectionstatus == ProjectionController.EProjectionStatus.ProjectionStarted) {
                    // encoderSetting false selects the H264 path, which also needs the server
                    // projection API; true selects the image-capture path in the else branch.
                    if (!obj.encoderSetting) {
                        if(CollabUtility.isProjectionServerAPIAvailable()) {
                            Logger.addRecordToLogCodec(" On Orientation Change H264 Started ");
                            int currentOrientation = ProjectionController.getScreenOrientation((Activity) context);
                            // True when the orientation now differs from the one recorded at
                            // projection start, so rotating back clears the flag.
                            obj.getProjectionController().isOrientationChanged = (obj.getProjectionController().initOrientation == currentOrientation) ? false : true;
                            if (obj.mcScreenSend != null && obj.mcScreenSend.socketConnected()) {
                                if (obj.mbDisplayMe) {
                                    if (obj.isStopWriteData()) {
                                        if(obj.getProjectionController().getmEncoderAsyncTask()!=null)
                                        obj.getProjectionController().getmEncoderAsyncTask().setEncoderStatus(ProjectionController.EncoderStatus.Flipping);
                                        // Frames still queued on the screen socket are discarded
                                        // once the encoder has been told to flip.
                                        obj.mcScreenSend.clearVideoQueue();
                                    }
                                }
                            }
                        }
                    }
                    else {
                        Logger.addRecordToLogCodec(" On Orientation Change JPEG Started ");
                        if (obj.mbDisplayMe) {
                            if (obj.isStopWriteData()) {
                                int density = context.getResources().getDisplayMetrics().densityDpi;
                                // Example: a 1080x2340 portrait screen rotated to landscape gives
                                // 2340x1080 here, and the new reader and virtual display take that
                                // size.
                                Point point = getScreenDimensions(context);
                                obj.getProjectionController().setScreenWidth(point.x);
                                obj.getProjectionController().setScreenHeight(point.y);
                                // References to the old reader and listener are cleared from the
                                // controller before the replacements are installed.
                                obj.getProjectionController().setImageReader(null);
                                obj.getProjectionController().setImageAvailableListener(null);
                                // RGBA_8888 frames, with at most two images held from the reader
                                // at once.
                                obj.getProjectionController().setImageReader(ImageReader.newInstance(obj.getProjectionController().getScreenWidth(), obj.getProjectionController().getScreenHeight(), PixelFormat.RGBA_8888, 2));
                                ProjectionController.ImageAvailableListener imageAvailableListener = obj.getProjectionController().new ImageAvailableListener();
                                obj.getProjectionController().setImageAvailableListener(imageAvailableListener);
                                // Frames are delivered on the controller's projectionHandler, the
                                // same handler the virtual display is given.
                                obj.getProjectionController().getImageReader().setOnImageAvailableListener(imageAvailableListener, obj.getProjectionController().projectionHandler);
                                // AUTO_MIRROR makes the virtual display mirror the default display
                                // when it has no content of its own, rendering into the new
                                // reader's surface.
                                VirtualDisplay virtualDisplay = obj.getProjectionController().getMediaProjection().createVirtualDisplay("ScreenCapture",
                                        obj.getProjectionController().getScreenWidth(), obj.getProjectionController().getScreenHeight(), density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                        obj.getProjectionController().getImageReader().getSurface(), null, obj.getProjectionController().projectionHandler);
                                obj.getProjectionController().setVirtualDisplay(virtualDisplay);
                                if (obj.getProjectionController().getProjectionStatus() != ProjectionController.EProjectionStatus.ProjectionStarted) {
                                    obj.getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStarted);
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
