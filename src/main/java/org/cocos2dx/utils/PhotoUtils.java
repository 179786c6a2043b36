/*
 * Wraps the intents and files behind picking, shooting and cropping a picture. openPic and
 * takePicture start the gallery or camera for a result, cropImageUri sends a source Uri to the
 * crop screen along with an output Uri, and getPath, getBitmapFromUri and saveBitmap turn the
 * answers into paths, bitmaps and files. The intent helpers only start activities, so the request
 * code passed in is how the caller's onActivityResult tells the answers apart. Every method is
 * static and no state is kept beyond the log tag. I/O failures while reading or saving a bitmap
 * are logged rather than thrown.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.platform.PlatformActivity;

/**
 * The gallery, the camera and the crop screen, and the files that they read and write.
 */
public class PhotoUtils {
    private static final String TAG = PhotoUtils.class.getSimpleName();

    // From 7.0 on, a file:// Uri handed to another app throws unless the VM policy allows it.
    public static void checkePermission(Activity activity) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static File createPathAndImg(File dir, String name) {
        // The mkdirs result is not checked: an existing folder and a failed create both give
        // false, and the File is returned either way without the file itself being created.
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to imageUri instead of returning a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    // A picked image's Uri to its file path: a file Uri's own path, or the media store's _data.
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the _data column is asked for, so index 0 is the path. A null cursor is allowed
        // because try-with-resources skips close for null, and a null cursor or an empty result
        // both give null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY, int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT, the crop screen writes a PNG to desUri instead
        // of sending a bitmap back. aspectX/Y fix the ratio and outputX/Y fix the pixel size.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot decode. A Uri that cannot be opened
            // throws an IOException, which is logged, and null is returned.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "getBitmapFromUri " + uri, e);
            return null;
        }
    }

    // PlatformActivity.getGongDataDirectory(), made when missing.
    public static String getGongDataDirectory(Context context) {
        String path = PlatformActivity.getGongDataDirectory();
        // mkdirs also makes any missing parents, and it leaves an existing folder as it is.
        new File(path).mkdirs();
        return path;
    }

    public static void saveBitmap(Bitmap bitmap, File dir, String name, int quality) {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // The file is always JPEG, whatever the name's extension says, and quality is the
            // 0–100 compression hint. The stream is closed even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + name, e);
        }
    }
}
