/*
 * Robolectric tests of saveImageToGallery, with native graphics and MediaStoreProvider as the
 * media store. A saved picture must become a single JPEG in a myQrcode folder on external storage,
 * be inserted as media store row 1 whose first column is a readable path, and be announced with a
 * media scanner broadcast, followed by the success toast. A missing file and an empty file each
 * give the failure toast instead.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.stubs.MediaStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveToGalleryTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Registered before the activity exists, so the insert made while saving reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void aPictureIsSavedAsJpegAddedToTheMediaStoreAndScanned() throws IOException {
        File screenshot = new File(activity.getCacheDir(), "shot.png");
        // A 30 by 30 PNG; the media store copy must still be 30 pixels high.
        ImagePickerTest.writePicture(screenshot, 30);

        PlatformActivity.saveImageToGallery(screenshot.getPath());
        // Lets any work posted while saving, and the toast, finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "myQrcode").listFiles();
        // The file's name is chosen inside saveImageToGallery, so the test finds it by listing the
        // folder, and there must be exactly one file.
        assertEquals(1, saved.length);
        // 0xff 0xd8 is the JPEG start-of-image marker, so the PNG input was re-encoded.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2));

        // Row 1 is the first insert into the provider registered for this test.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        try (Cursor cursor = activity.getContentResolver().query(row, null, null, null, null)) {
            cursor.moveToFirst();
            File inMediaStore = new File(cursor.getString(0));
            assertEquals(30, BitmapFactory.decodeFile(inMediaStore.getPath()).getHeight());
            List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
            // Only the last broadcast is checked, and it must be the scan of the stored file.
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(Uri.fromFile(inMediaStore), scan.getData());
        }
        assertEquals("截图保存成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingOrBrokenPictureToastsAFailure() throws IOException {
        File screenshot = new File(activity.getCacheDir(), "shot.png");
        PlatformActivity.saveImageToGallery(screenshot.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("截图保存失败！", ShadowToast.getTextOfLatestToast());

        // Cleared so that the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        // An empty file exists but decodes to no bitmap, which is the second way to fail.
        screenshot.createNewFile();
        PlatformActivity.saveImageToGallery(screenshot.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("截图保存失败！", ShadowToast.getTextOfLatestToast());
    }
}
