/*
 * Robolectric tests of the album path. AppHelper.openAlbum starts a picker for result, the chosen
 * picture's bytes come back through onActivityResult, and the game receives them as a base64 data
 * URL in a guarded script call. pickedFromMediaStore sets up what the picker result points at: a
 * provider that answers the DATA column, and the raw bytes behind the picture's URI. DecodingMedia
 * decodes those bytes so the pixels survive. A second test covers a cancelled picker and the
 * permission result, which must carry a grant before the picker opens.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A picture picked from the album reaches the game as a data URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumTest.DecodingMedia.class)
public class AlbumTest {
    /**
     * Every album callback is this prefix, then the data URL or nothing, then the closing "');".
     */
    private static final String PREFIX = "if (window['AndroidHelper']) AndroidHelper.getInstance().onOpenAlbum('";

    @Test
    public void pickedPictureReachesTheGameAsADataUrl() {
        AppActivity activity = TestApp.start();

        AppHelper.openAlbum();
        TestApp.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // 1000 is the picker's request code; 1001 in the other test is the permission result.
        assertEquals(1000, picker.requestCode);

        // The file extension in the DATA path chooses the data URL type: .png stays png, and .jpg
        // gives jpg.
        Uri png = pickedFromMediaStore(activity, 1, Bitmap.CompressFormat.PNG, "/sdcard/DCIM/dot.png");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(png));
        TestApp.idle();
        byte[] image = dataUrl("png");
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // 0x89 is the first byte of the PNG signature. The red pixel proves the picture was
        // decoded rather than blanked.
        assertEquals((byte) 0x89, image[0]);
        assertEquals(Color.RED, bitmap.getPixel(1, 1));

        Uri jpg = pickedFromMediaStore(activity, 2, Bitmap.CompressFormat.JPEG, "/sdcard/DCIM/dot.jpg");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(jpg));
        TestApp.idle();
        image = dataUrl("jpg");
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);

        // Scoped storage gives no path, and a provider may give no row: the picture still comes as
        // JPEG.
        for (String[] dataColumn : new String[][] {{null}, {}}) {
            // A null path and an empty cursor both give a jpeg URL. The PNG source is re-encoded,
            // so its data starts with 0xFF instead of 0x89.
            Uri unnamed = pickedFromMediaStore(activity, 3, Bitmap.CompressFormat.PNG, dataColumn);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(unnamed));
            TestApp.idle();
            assertEquals((byte) 0xFF, dataUrl("jpeg")[0]);
        }
    }

    @Test
    public void cancelledPickerSendsNothingAndPermissionResultNeedsTheGrant() {
        AppActivity activity = TestApp.start();
        int scripts = TestApp.scripts().size();

        // A cancelled pick sends no script at all, not even the empty callback.
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(scripts, TestApp.scripts().size());

        // Without the media permission, the permission result answers the empty callback ('').
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        TestApp.idle();
        assertEquals(PREFIX + "');", TestApp.lastScript());

        // Once READ_MEDIA_IMAGES is granted, the same result opens the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        TestApp.idle();
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // On API 32, which comes before READ_MEDIA_IMAGES, READ_EXTERNAL_STORAGE is the grant that
        // counts.
        TestApp.onSdk(Build.VERSION_CODES.S_V2, () -> activity.onActivityResult(1001, Activity.RESULT_OK, null));
        TestApp.idle();
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** Sets the picture up in the media store as the device has it: its DATA rows and its bytes. */
    private static Uri pickedFromMediaStore(Activity activity, int id, Bitmap.CompressFormat format, String... dataColumn) {
        // Through the varargs, one path gives one DATA row, {null} gives a row with a null path,
        // and {} gives an empty cursor.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(dataColumn));
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, 100, bytes);
        // The picture's bytes are served as this URI's input stream, which DecodingMedia reads.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    private static byte[] dataUrl(String type) {
        String script = TestApp.lastScript();
        String start = PREFIX + "data:image/" + type + ";base64,";
        assertTrue(script, script.startsWith(start) && script.endsWith("');"));
        // Cut off the prefix and the three trailing characters of "');".
        String base64 = script.substring(start.length(), script.length() - 3);
        // The base64 must stay on one line, since a newline cannot sit inside the single-quoted
        // script string.
        assertTrue(!base64.contains("\n"));
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /** The device's media store decodes the picture's bytes, where Robolectric's gives a blank one. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream after decoding; bytes that cannot be decoded
            // give null from decodeStream.
            try (InputStream input = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(input);
            }
        }
    }

    /**
     * Media store provider for these tests: only query answers, and the other operations do
     * nothing.
     */
    private static class MediaStoreProvider extends ContentProvider {
        private final String[] dataColumn;

        MediaStoreProvider(String[] dataColumn) {
            this.dataColumn = dataColumn;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // There is always one DATA column, whatever projection, selection or sort is asked
            // for, and each entry of dataColumn becomes one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            for (String path : dataColumn) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
