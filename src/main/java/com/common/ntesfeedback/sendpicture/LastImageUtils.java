/*
 * Returns the file path of the most recently added image in external media storage, or null when
 * the query fails or finds nothing.
 */
package com.common.ntesfeedback.sendpicture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class LastImageUtils {
    public static String getLastImagePath(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        // Sorting by DATE_ADDED DESC puts the newest row first, so only the first row is read.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
