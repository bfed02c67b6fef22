package com.midanex.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen sizes and photo decoding for the camera and chart screens.
 */
public class ImageUtility {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The photo's rotation in degrees as the media store records it, 0 when unknown. */
    public static int getOrientation(Context context, Uri uri) {
        String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(columns[0]) < 0) return 0;
            return cursor.getInt(cursor.getColumnIndex(columns[0]));
        }
    }

    /** Decodes the file sampled down to about the view's size, then rotated by rotation degrees. */
    public static Bitmap decodeFile(String path, int rotation, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || rotation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Copies a picked photo that has no file path of its own into the cache: the copy's path, null when unreadable. */
    public static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "picked.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
