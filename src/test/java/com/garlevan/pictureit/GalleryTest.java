/*
 * Checks the two ways an image from storage reaches ImageUploader. One is tapping it in
 * GalleryActivity's grid after the storage dialog and permission grant; the other is returning a
 * picked image's Uri to MainActivity. A fake ContentProvider under the media store authority
 * serves the paths of real temporary files. Both tests compare the Base64 string saved under
 * "byteArray" with those files' bytes.
 */
package com.garlevan.pictureit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static so that the provider, which Robolectric constructs itself, can read the paths setUp
     * writes; the array is refilled before every test.
     */
    private static final String[] images = new String[2];

    /** The phone's media store: image i has id i + 1. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * The whole-collection Uri returns every image, which is how GalleryActivity queries. An
         * id Uri returns only the row with that id; for example, id 2 keeps only i = 1, the second
         * file. Selection and sort order are ignored, so rows always come in file order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.length; i++) {
                if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && ContentUris.parseId(uri) != i + 1) continue;
                cursor.addRow(new Object[] {images[i]});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < images.length; i++) {
            File file = folder.newFile("image" + i + ".jpg");
            // Three bytes whose last one is i, so the files differ and a wrong pick fails the byte
            // comparison.
            Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            images[i] = file.getPath();
        }
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to the fake
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void assertUploads(Activity activity, String path) throws Exception {
        assertEquals(ImageUploader.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Decoding the stored string and comparing bytes proves the whole file was read and
        // encoded, not just that the upload activity started.
        byte[] uploaded = Base64.decode(new ShareInfo(activity).getString("byteArray", null), Base64.DEFAULT);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), uploaded);
    }

    @Test
    public void thePhotoButtonOpensTheGalleryAndATapSearchesByThatImage() throws Exception {
        MainActivity main = Device.launch().get();
        main.findViewById(R.id.photoButton).performClick();
        Device.idle();
        // The gallery opens only after the "storage" dialog is accepted and both requested
        // permissions come back granted.
        Device.clickDialog(main, "storage", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Two children, one for each file the provider serves.
        assertEquals(2, grid.getChildCount());
        assertEquals(ImageView.class, grid.getChildAt(0).getClass());
        // Because the provider ignores the sort order, the second cell holds images[1].
        grid.getChildAt(1).performClick();
        assertUploads(activity, images[1]);
    }

    @Test
    public void aPickedImageIsSearchedBy() throws Exception {
        MainActivity main = Device.launch().get();
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        // The result carries id 2, which the provider maps to images[1].
        shadowOf(main).callOnActivityResult(104, Activity.RESULT_OK, new Intent().setData(picked));
        assertUploads(main, images[1]);
    }
}
