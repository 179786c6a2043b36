/*
 * Robolectric tests, with native graphics so bitmaps really decode, of the flow started by
 * showImagePicker: permission, gallery pick, crop to the asked size, saving into gongdata, and the
 * Lua callback with the file name. pickAndCrop plays both outside apps: it answers the gallery
 * with a chosen Uri, checks the crop intent's source path and 96-pixel output, writes a 96-pixel
 * picture when the crop succeeds, and returns the crop's result. Each test then checks that
 * head.jpg is 96 pixels wide and that Lua got exactly one call. The camera test answers a
 * permission request directly.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.stubs.MediaStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void writePicture(File file, int size) throws IOException {
        // A square of size pixels filled red and saved as PNG: 300 for the picked picture, 96 for
        // the crop output.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays the gallery, which picks the picture, and the crop screen, which writes it to its output. */
    private void pickAndCrop(Uri picked, File picture, int cropResult) throws IOException {
        writePicture(picture, 300);
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult consumes the intent, so each call moves on to the next
        // activity started.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop source is the file behind the picked Uri: the media store row's path, or the
        // path of a file Uri.
        assertEquals(picture.getPath(), crop.getData().getPath());
        // 96 comes from the width argument "96" passed to showImagePicker.
        assertEquals(96, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only a successful crop writes its output; a cancelled one leaves that file as it is.
        if (cropResult == Activity.RESULT_OK) writePicture(new File(output.getPath()), 96);
        shadow.receiveResult(crop, cropResult, new Intent());
        // Runs anything the result handler posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSavedAndReturnedToLua() {
        Bitmap saved = BitmapFactory.decodeFile(PlatformActivity.getGongDataDirectory() + "head.jpg");
        // A width of 96 shows that the cropped output was saved, not the 300-pixel original.
        assertEquals(96, saved.getWidth());
        // Exactly one call, with callback 5 and the file name; a cancelled crop must not add a
        // second call.
        assertEquals(List.of("callLuaFunctionWithString(5, head.jpg)"), AppActivityTest.luaCalls());
    }

    @Test
    public void withPermissionAPictureFromTheMediaStoreIsCroppedSavedAndReturnedAndACancelledCropIsNot() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.png");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The file the media store row is expected to point at, which the crop source check
        // compares against.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");

        // With the permission already held, the gallery is expected as the next started activity,
        // with no request in between.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlatformActivity.showImagePicker(5, "head.jpg", "96", "96", "0.8");
        pickAndCrop(picked, picture, Activity.RESULT_OK);
        assertSavedAndReturnedToLua();

        PlatformActivity.showImagePicker(5, "head.jpg", "96", "96", "0.8");
        // The cancelled round must leave the first round's file and its single Lua call unchanged.
        pickAndCrop(picked, picture, Activity.RESULT_CANCELED);
        assertSavedAndReturnedToLua();
    }

    @Test
    public void aGrantedRequestOpensTheGalleryAndARefusedOneToasts() throws IOException {
        PlatformActivity.showImagePicker(5, "head.jpg", "96", "96", "0.8");
        // Without the permission, showImagePicker asks for it; the request code and permissions
        // are taken from that request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows exactly this toast text.
        assertEquals("请打开文件读取权限", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission is granted in the shadow before success is reported, so the activity can
        // go on to open the gallery that pickAndCrop answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File picture = new File(activity.getCacheDir(), "picked.png");
        pickAndCrop(Uri.fromFile(picture), picture, Activity.RESULT_OK);
        assertSavedAndReturnedToLua();
    }

    @Test
    public void aGrantedCameraWritesToTheTempPhotoThroughTheFileProvider() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Request code 3 with CAMERA granted starts the capture at once.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zz.fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/tmp_photo.png"));
    }
}
