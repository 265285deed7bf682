package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import upload_documents.ExifUtil;

public class PhotoTest extends AppTestBase {

    /** The gallery's side: the picked image's content Uri, resolved to its file. */
    public static class Gallery extends ContentProvider {
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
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

    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void aCroppedPhotoIsUploadedAndShownOnStart() throws Exception {
        Gallery.picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg"), 64, 48);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        UserHomeActivity home = SettingsTest.settings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        home.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());

        SharedPreferences cache = home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
        waitFor(() -> !cache.getString("IMAGE_URL", "").isEmpty());
        String uploaded = cache.getString("IMAGE_URL", "");
        cache.edit().clear().commit();
        home(R.id.tab_settings);
        waitFor(() -> uploaded.equals(cache.getString("IMAGE_URL", "")));
        UserHomeActivity again = home(R.id.tab_settings);
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.profile_pic)).getDrawable()).getBitmap();
        // the 64 x 48 photo, not the square placeholder
        assertEquals(64 * shown.getHeight(), 48 * shown.getWidth());
    }

    @Test
    public void exifUtilTurnsAPhotoUpright() throws Exception {
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg"), 40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = ExifUtil.rotateBitmap(photo.getPath(), BitmapFactory.decodeFile(photo.getPath()));
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
