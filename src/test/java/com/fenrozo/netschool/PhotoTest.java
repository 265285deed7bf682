/*
 * Tests the profile photo on the settings tab. A photo picked from the gallery is copied into the
 * app's Pictures folder, cropped in place, uploaded, and its address cached in the IMAGE_MODE
 * preferences. Reopening settings with that cache cleared must bring the same address back from
 * the server and show the cropped image. Gallery supplies the picked file through a content Uri.
 * The second test restarts the stub API with a seed that gives the student an image address and
 * checks that a reopened settings tab replaces the placeholder.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import appcontrollers.appconfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import schoolapi.SchoolApi;

public class PhotoTest extends AppTestBase {

    /** The gallery's side: the picked image's content Uri, resolved to its file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before registering it. query throws a NullPointerException if it is still unset.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row in the DATA column carries the file path, for callers that resolve the Uri
            // through a query instead of opening it.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates missing parent folders and writes an all-black RGB JPEG of the given size, returning
     * the same File for inline use.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void aPickedPhotoIsCroppedAsACopyThenUploadedAndShownOnStart() throws Exception {
        // Pictures/ under the external storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // 64 by 48, so the picked photo differs in size from both the 40 by 40 crop and the
        // placeholder.
        Gallery.picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg"), 64, 48);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        UserHomeActivity home = SettingsTest.settings();
        // Read permission is granted only once settings is up and before the photo is tapped, so
        // the copy step can read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        home.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the pick result to the activity, which answers by starting the crop.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop's input and output are the same Uri, so the crop overwrites the copy in place.
        assertEquals("the crop writes where it reads", crop.getData(), crop.getParcelableExtra("output"));
        assertTrue("and that is the app's copy, not the user's photo", crop.getData().getPath().endsWith("/Pictures/app/temp.jpg"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "app/temp.jpg");
        // Robolectric does not run the crop activity it was asked to start, so the test writes the
        // 40 by 40 result into the copy itself.
        try (OutputStream out = new FileOutputStream(copy)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());

        SharedPreferences cache = home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
        // The upload runs asynchronously; the cached IMAGE_URL appears only after the server
        // answers.
        waitFor(() -> !cache.getString("IMAGE_URL", "").isEmpty());
        String uploaded = cache.getString("IMAGE_URL", "");
        // Clearing the cache before reopening proves the address is fetched from the server again,
        // not read back from the cache.
        cache.edit().clear().commit();
        home(R.id.tab_settings);
        waitFor(() -> uploaded.equals(cache.getString("IMAGE_URL", "")));
        Bitmap shown = ((BitmapDrawable) ((ImageView) home(R.id.tab_settings).findViewById(R.id.profile_pic)).getDrawable()).getBitmap();
        // the 40 x 40 crop, not the 96 x 96 placeholder
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void aServerImageAddressIsShownOnEveryStart() throws Exception {
        // the server gives its image as an address
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server.jpg"), 30, 20);
        // The seed is copied so that appending to it leaves the shared stub seed unchanged.
        File seed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seed.properties");
        Files.copy(Paths.get("stubs/server/seed.properties"), seed.toPath());
        // The appended line ends with a newline so the properties file stays line-terminated. The
        // query part is kept on the file Uri the app will load.
        Files.write(seed.toPath(), ("student.image=" + Uri.fromFile(photo) + "?v=2\n").getBytes(), StandardOpenOption.APPEND);
        api.stop();
        // Port 0 starts the new stub API on a free port; api_url then points the app at it.
        api = SchoolApi.start(0, seed.getPath());
        appconfig.api_url = api.url();

        SettingsTest.settings();
        // opened again, with the address in the cache
        UserHomeActivity again = home(R.id.tab_settings);
        // Drawables loaded from the same resource share one ConstantState, so a different state
        // means another image has replaced the placeholder.
        Drawable.ConstantState placeholder = again.getDrawable(R.drawable.profile_head).getConstantState();
        waitFor(() -> ((ImageView) again.findViewById(R.id.profile_pic)).getDrawable().getConstantState() != placeholder);
    }
}
