/*
 * Saves an edited bitmap as a full-quality JPEG in a DCIM subfolder named after the app-name
 * string, and gives the Pictures folder inside the app's external cache. On Android 10 and later
 * the image goes through MediaStore as a pending entry that is published only after its bytes are
 * written, and the caller gets the content URI string. On older versions it is written as a plain
 * file, passed to ActivityUtils.scanFile, and the caller gets its absolute path. An empty string
 * means nothing was returned as saved.
 */
package app.core.common.util.module.edit.image.tools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.milavan.hzsc.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.shared.common.text.StringUtil;

import common.util.ActivityUtils;

public class ImageSaveUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
    private static final String PHOTO_EDITED = "EDIT_";



    /**
     * Every failure path returns "", so the only way to tell which route succeeded is whether the
     * result is a URI or a path.
     */
    public static String saveBitmap(Bitmap bmp, Context context) {
        if (bmp == null) {
            return "";
        }
        String filePath = "";
        Uri uri = null;
        String appName = context.getString(R.string.app_name);
        // The time suffix is in milliseconds, so two saves in the same millisecond get the same
        // file name.
        String filename = StringUtil.buildName(PHOTO_EDITED).append(System.currentTimeMillis()).append(".jpg").toString();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName);
                // IS_PENDING 1 keeps the entry hidden from other apps until it is cleared below,
                // so a half-written image isn't shown.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri == null) {
                    return "";
                }
                OutputStream fos = context.getContentResolver().openOutputStream(uri);

                if (fos == null) {
                    return "";
                }

                try {
                    // Quality 100 is the top of the 0–100 JPEG range, and compress returns false
                    // when the bitmap can't be encoded.
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                    } else {
                        // The pending entry holds nothing usable, so it is removed.
                        context.getContentResolver().delete(uri, null, null);
                        return "";
                    }
                } finally {
                    fos.close();
                }
                // The values are cleared so that the update sends only IS_PENDING, and setting it
                // to 0 publishes the finished image.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);
                return uri.toString();
            } else {
                File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName);
                if (!photoDir.exists()) {
                    if (!photoDir.mkdirs()) {
                        return "";
                    }
                }
                File photoFile = new File(photoDir, filename);
                FileOutputStream fos = new FileOutputStream(photoFile);
                try {
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        filePath = photoFile.getAbsolutePath();
                    } else {
                        // filePath is still empty at this point, so a failed encode returns "".
                        return filePath;
                    }
                } finally {
                    fos.close();
                }
                ActivityUtils.scanFile(context, photoFile);
            }
        } catch (Exception ex) {
            // uri is set only on the Android 10+ route, so the delete below runs only there, and
            // on the file route the caller just gets "".
            filePath = "";
            // A write that failed after the insert leaves the pending entry behind; remove it.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            ex.printStackTrace();
        }
        return filePath;
    }

    /**
     * The folder is not created here, so callers need to create it before writing to it.
     */
    public static File getPicturesCacheDir(Context context) {
        String type = Environment.DIRECTORY_PICTURES;
        return new File(context.getExternalCacheDir(), type);
    }
}
