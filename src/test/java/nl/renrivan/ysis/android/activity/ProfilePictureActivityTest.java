/*
 * Tests the profile picture screen against the test backend. open() signs in, calls
 * forgetFileProviderRoots, grants camera permission and starts the screen for a patient. capture()
 * answers the camera intent that the screen fires at once: it writes a 1600x1200 JPEG to the
 * intent's output and returns RESULT_OK. One test crops the photo to a square and checks the
 * upload the backend records. The other uses a record id the backend refuses and expects an error
 * toast, with the photo kept.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.entity.Patient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.signInApp;
import static nl.renrivan.ysis.android.activity.PhotoReportActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureActivityTest {

    private static ProfilePictureActivity open(Patient patient) throws Exception {
        signInApp("jdevries", "welkom01");
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before setup, because the screen launches the camera while it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(app, ProfilePictureActivity.class).putExtra(PhotoReportBaseActivity.PATIENT, patient);
        return Robolectric.buildActivity(ProfilePictureActivity.class, start).setup().visible().get();
    }

    /** Answers the camera, which the screen opens at once, with a 1600x1200 photo. */
    private static File capture(ProfilePictureActivity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The JPEG is written to the location the camera intent's EXTRA_OUTPUT names, as a camera
        // app would, before the result is delivered.
        File photo = writeJpeg(behind(activity, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1600, 1200);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop frame becomes visible only once the captured photo is loaded, which happens off
        // the test thread.
        await(() -> activity.findViewById(R.id.cropFrame).getVisibility() == View.VISIBLE);
        return photo;
    }

    @Test
    public void capturesCropsAndUploadsTheSquarePicture() throws Exception {
        ProfilePictureActivity activity = open(anna());
        File photo = capture(activity);
        AppLauncher.screenshot(activity, "profile_picture");

        activity.findViewById(R.id.cropImage).performClick();
        Bitmap cropped = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_after_cropping_or_autodetect)).getDrawable()).getBitmap();
        // A 1600x1200 photo yields a square crop; both the shown bitmap and the file on disk must
        // have the same square size, so the file itself is rewritten.
        assertEquals("900x900", cropped.getWidth() + "x" + cropped.getHeight());
        assertEquals("900x900", size(photo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_profile_pic).getVisibility());

        long size = photo.length();
        activity.findViewById(R.id.save_profile_pic).performClick();
        // The menu starts at once while the upload keeps running in the background, so the test
        // then waits for the file to be deleted.
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the file goes only after a PUT on an issued URL succeeded; the stand-in lists URLs in issue order
        await(() -> !photo.exists());
        JSONObject upload = null;
        for (JSONObject issued : PhotoReportSaveActivityTest.uploads()) {
            // The ternary replaces the held record only when this entry is a profile picture, so
            // after the loop upload is the most recent one, or null when there is none.
            upload = issued.getString("kind").equals("profile-picture") ? issued : upload;
        }
        assertEquals("100231", upload.getString("medicalRecordId"));
        // The size must match the cropped file's length, measured before saving.
        assertEquals(size, upload.getLong("size"));
    }

    @Test
    public void aRefusedUploadUrlIsReportedAndThePictureKept() throws Exception {
        Patient unknown = anna();
        // The backend does not know this record id, so it refuses to issue an upload URL.
        unknown.setMedicalRecordId("999999");
        ProfilePictureActivity activity = open(unknown);
        File photo = capture(activity);
        activity.findViewById(R.id.cropImage).performClick();
        activity.findViewById(R.id.save_profile_pic).performClick();
        // The toast comes from background work, so the test waits for it instead of checking
        // straight after the click.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.error_save_profile_picture) + " " + activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
        // The picture stays on disk so the user can try again.
        assertTrue(photo.exists());
    }
}
