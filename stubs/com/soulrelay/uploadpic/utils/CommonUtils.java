// Stand-in for the photo upload helpers com.soulrelay.uploadpic.utils (not served by Maven Central): the members BaseInfoActivity calls.
package com.soulrelay.uploadpic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CommonUtils {

    /** Request code of the crop; its result is the file named in {@link #cutPhoto}. */
    private static final int REQUEST_CROP = 2002;

    public static boolean isExistCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Asks the system crop screen to crop uri, square for a head photo, into
     * FileUtil.getHeadPhotoDir() + "user_photo_temp.jpg" (head photo) or "wallpaper.jpg"; the result
     * comes back to activity with {@link #REQUEST_CROP}.
     */
    public static void cutPhoto(Activity activity, Uri uri, boolean isHeadPic) {
        File out = new File(FileUtil.getHeadPhotoDir() + (isHeadPic ? "user_photo_temp.jpg" : "wallpaper.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (isHeadPic) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
