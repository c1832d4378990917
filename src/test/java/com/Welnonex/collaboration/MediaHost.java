package com.Welnonex.collaboration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;

import com.CalraDor.collab8.MainClass;

import org.apache.commons.io.FilenameUtils;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * What the media jobs need of the phone that a device has and the Robolectric host has not: the
 * media provider's index of the device's pictures and videos (MediaStore), the display mirrored
 * into the screen capture's ImageReader. No more than that (the PDF renderer is PdfHost's).
 */
final class MediaHost {

    private MediaHost() {
    }

    /** The media provider indexes these files (the device's camera pictures and videos). */
    static void mediaStore(File... files) {
        MediaProvider.files.clear();
        for (File file : files) {
            MediaProvider.files.add(file);
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** MediaStore's provider: images or videos of the indexed files, with the columns asked for. */
    public static class MediaProvider extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean video = uri.getPathSegments().contains("video");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                String type = video ? "video/" : "image/";
                String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase());
                if (mime == null || !mime.startsWith(type)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath()
                            : projection[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                            : projection[i].equals(MediaStore.MediaColumns.SIZE) ? String.valueOf(file.length()) : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * One frame of the phone's display reaches the screen capture (its ImageReader, with Robolectric's
     * legacy ImageReader shadow, whose surface calls the reader's listener), when one runs.
     */
    static void displayFrame() {
        ImageReader reader = MainClass.getMainObj().getProjectionController().getImageReader();
        if (reader != null) {
            Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    /** A captured frame's pixels (the capture's content is not read: the picture shown is sent). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CapturedFrame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            final int width = getWidth();
            final ByteBuffer pixels = ByteBuffer.allocateDirect(width * getHeight() * 4);
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }
}
