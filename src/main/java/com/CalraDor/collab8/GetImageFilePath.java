/*
 * Document Uris are dispatched by provider authority and split into a type and an id; other Uris
 * are handled by scheme. Content lookups end in getDataColumn, which reads the first row's _data
 * column and returns null on any failure.
 */
package com.CalraDor.collab8;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a Uri picked by the user (a file Uri, a MediaStore or other content Uri, or a document
 * from the storage, downloads or media document providers) into a path on the file system.
 * Returns null when the path can't be found.
 */
public class GetImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id looks like "<type or volume>:<rest>"; parts[0] picks the branch and
            // the last part is the path or row id.
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] parts = documentId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // "primary:DCIM/a.jpg" is DCIM/a.jpg on the primary shared storage.
                    if ("primary".equalsIgnoreCase(parts[0]) && parts.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + parts[1];
                    }
                    // A volume other than primary, or an id with no path after the colon, gives
                    // null.
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the absolute path after its four-character prefix.
                    if (documentId.startsWith("raw:")) {
                        return documentId.substring(4);
                    }
                    // Any other id should be a numeric download row; a non-numeric id gives null
                    // instead of throwing.
                    try {
                        return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    // "image:42" is row 42 of the MediaStore's images.
                    Uri contentUri;
                    if ("image".equals(parts[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(parts[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(parts[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // The row is matched by _ID in the chosen collection. An id without a colon is
                    // used whole and falls into the Files collection.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{parts[parts.length - 1]});
                default:
                    // Other document providers are asked for their _data column directly.
                    return getDataColumn(context, uri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemes other than content and file give no path.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor afterwards, and a null cursor is allowed there.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. A provider without a _data column makes
                // getColumnIndexOrThrow throw, and the catch turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
