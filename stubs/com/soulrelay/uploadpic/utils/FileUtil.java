// Stand-in for the photo upload helpers com.soulrelay.uploadpic.utils (not served by Maven Central): the members BaseInfoActivity calls.
package com.soulrelay.uploadpic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** The photo folder on external storage, with a trailing separator; made if missing. */
    public static String getHeadPhotoDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "uploadpic");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The camera's full-size shot, which is also what gets cropped. */
    public static File getHeadPhotoFileRaw() {
        return new File(getHeadPhotoDir() + "user_photo_raw.jpg");
    }

    /** The EXIF rotation of the picture at path in degrees (0, 90, 180 or 270). */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** bitmap turned by angle degrees. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes bitmap as JPEG over the raw photo file, which is then cropped. */
    public static void saveCutBitmapForCache(Context context, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(getHeadPhotoFileRaw())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
