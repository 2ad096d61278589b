/*
 * Turns a picked image's URI into a file path, taking file URIs directly and content URIs through
 * a media store lookup. The other methods decode that file at full size and can cut a thumbnail
 * from it.
 */
package com.tallelio.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picture paths and bitmaps.
 */
public class ImageUtil {

    /**
     * The path of a file: URI, or "" for other URIs (content: URIs go to getAbsoluteImagePath).
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * The file path that the media store keeps for a content: URI, or "" when it has none.
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is asked for, so getString(0) reads it, from the first row only.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            // The cursor is closed on every path, including when reading throws.
            cursor.close();
        }
    }

    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadImgThumbnail(String path, int w, int h) {
        Bitmap bitmap = getBitmapByPath(path);
        // Null when decoding fails; otherwise extractThumbnail scales and center-crops the picture
        // to w by h.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
    }
}
