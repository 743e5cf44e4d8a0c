/*
 * Tests the photo report screen and how photos are scaled. Capture buttons ask for the camera
 * permission first, then start the camera app with a FileProvider output URI. The test writes a
 * JPEG to the file behind that URI and returns RESULT_OK, as a camera app would. Captured media
 * then show in the grid, open full-size, can be deleted, travel on when saving, and are deleted
 * when the report is abandoned with the back key.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.entity.AVMedium;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.Photoreport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.activity.PhotoReportBaseActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReportActivityTest {

    /**
     * Builds a patient from plain strings, so no server call is needed.
     */
    static Patient anna() {
        Patient patient = new Patient();
        patient.setMedicalRecordId("100231");
        patient.setDisplayName("Anna de Boer");
        patient.setDateOfBirth("1948-03-12");
        return patient;
    }

    /** Robolectric gives each test a new external files folder; FileProvider caches the first one. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so reflection is needed to clear it; the next URI is
        // then resolved against this test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The file behind a FileProvider URI: where the camera app writes. */
    static File behind(Activity activity, Uri uri) {
        // The URI's last segment is the file name inside the Pictures folder under external files,
        // matching the "pictures/" path that camera asserts.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 90, and returns the file so calls
     * can nest.
     */
    static File writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(70, 130, 180));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are loaded, and returns
     * e.g. "1200x900".
     */
    static String size(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    /**
     * Takes the next for-result intent, checks its action, and checks that its output URI lies
     * under the provider's pictures path; replaceAll strips everything after the last slash.
     */
    private static Intent camera(ShadowActivity shadow, String action) {
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://nl.renrivan.android.fileprovider/pictures/", output.toString().replaceAll("[^/]+$", ""));
        return intent;
    }

    /**
     * Runs a full photo round trip: click, write a 1600x1200 JPEG where the camera would, and
     * return RESULT_OK. The result is handled asynchronously, so it waits until the report holds
     * one medium; this assumes the report was empty. Returns the file that medium points to.
     */
    private static File capture(PhotoReportActivity activity) throws Exception {
        activity.findViewById(R.id.btn_photo).performClick();
        Intent intent = camera(shadowOf(activity), MediaStore.ACTION_IMAGE_CAPTURE);
        writeJpeg(behind(activity, intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1600, 1200);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> activity.getPhotoreport().getMediaCount() == 1);
        return new File(activity.getPhotoreport().getMedium(0).getPath());
    }

    @Test
    public void capturesShowsDeletesAndSavesMedia() throws Exception {
        // The cache must be cleared before the activity builds any URI.
        forgetFileProviderRoots();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoReportActivity.class).putExtra(PATIENT, anna());
        PhotoReportActivity activity = Robolectric.buildActivity(PhotoReportActivity.class, start).setup().visible().get();
        ShadowActivity shadow = shadowOf(activity);
        GridView grid = activity.findViewById(R.id.grid_view);

        // Without the permission granted, the click requests CAMERA; exactly one for-result start
        // follows, and it is discarded unchecked.
        activity.findViewById(R.id.btn_photo).performClick();
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.getNextStartedActivityForResult();
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.clearNextStartedActivities();
        // Saving an empty report shows the minimum-one-medium toast and starts nothing.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.error_minimal_one_medium), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // With both permissions granted, the video button starts ACTION_VIDEO_CAPTURE directly. No
        // result is sent back for it, so no video medium is added.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btn_video).performClick();
        camera(shadow, MediaStore.ACTION_VIDEO_CAPTURE);
        File photo = capture(activity);
        // The 1600x1200 capture is stored as 1200x900: the longer side becomes 1200 and the 4:3
        // ratio is kept.
        assertEquals("1200x900", size(photo));
        await(() -> grid.getChildCount() == 1);
        AppLauncher.screenshot(activity, "photoreport");

        activity.findViewById(R.id.btnSave).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(PhotoReportSaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100231", ((Patient) next.getSerializableExtra(PATIENT)).getMedicalRecordId());
        // PhotoReportSaveActivity receives the patient and the report with its one medium.
        assertEquals(1, ((Photoreport) next.getSerializableExtra(PHOTOREPORT)).getMediaCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The grid opens FullViewActivity for a result, and the test builds that activity from the
        // same intent.
        Intent fullViewIntent = shadow.getNextStartedActivityForResult().intent;
        FullViewActivity fullView = Robolectric.buildActivity(FullViewActivity.class, fullViewIntent).setup().visible().get();
        // The full view shows the stored bitmap, 1200 pixels wide.
        assertEquals(1200, ((BitmapDrawable) ((ImageView) fullView.findViewById(R.id.fullimage)).getDrawable()).getBitmap().getWidth());
        AppLauncher.screenshot(fullView, "fullview");
        fullView.findViewById(R.id.btn_delete).performClick();
        // The full view's result code is handed back manually; handling it removes the medium from
        // the report and deletes its file.
        shadow.receiveResult(fullViewIntent, shadowOf(fullView).getResultCode(), null);
        assertEquals(0, activity.getPhotoreport().getMediaCount());
        assertFalse(photo.exists());

        File second = capture(activity);
        // Back with an unsaved medium asks for confirmation instead of finishing. The positive
        // button, once the main looper has run, finishes the screen and deletes the captured file.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(second.exists());
    }

    @Test
    public void opensWithoutAPatient() {
        // Without a PATIENT extra the screen still opens, and the report has no record id.
        PhotoReportActivity activity = Robolectric.buildActivity(PhotoReportActivity.class).setup().visible().get();
        assertNull(activity.getPhotoreport().getMedicalRecordId());
    }

    @Test
    public void portraitAndTurnedPhotosAreStoredUprightWithLongerSide1200() throws Exception {
        // Building an AVMedium here rewrites the image file in place: a 1200x1600 portrait is
        // scaled to 900x1200.
        Application app = RuntimeEnvironment.getApplication();
        File portrait = writeJpeg(new File(app.getCacheDir(), "portrait.jpg"), 1200, 1600);
        new AVMedium(AVMedium.MEDIA_TYPE_IMAGE, portrait, app, true);
        assertEquals("900x1200", size(portrait));
        File turned = writeJpeg(new File(app.getCacheDir(), "turned.jpg"), 1600, 1200);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // The pixels are landscape, but the tag says to turn them 90°, so the upright result is
        // portrait 900x1200; the tag is applied to the pixels themselves.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        new AVMedium(AVMedium.MEDIA_TYPE_IMAGE, turned, app, true);
        assertEquals("900x1200", size(turned));
    }
}
