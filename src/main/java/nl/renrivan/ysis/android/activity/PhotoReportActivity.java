/*
 * Lets the user build one patient's photoreport by taking photos and recording videos with the
 * device camera, then hands the collected media to PhotoReportSaveActivity. Each capture first
 * creates an empty temp file and records its path in mediaFilePath. The camera app writes into
 * that file through a FileProvider uri, and onActivityResult waits for the file before adding it
 * to the in-memory Photoreport and refreshing the grid. Tapping a grid cell opens
 * FullViewActivity, whose delete result removes the medium at currentposition. The hint image and
 * the grid swap visibility depending on whether any media exist, and the back key asks for
 * confirmation before discarding the generated files.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.ImageAdapter;
import nl.renrivan.ysis.android.constant.ApplicationConstants;
import nl.renrivan.ysis.android.entity.AVMedium;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.Photoreport;
import nl.renrivan.ysis.android.util.FileUtil;
import nl.renrivan.ysis.android.util.RenrivanLog;
import nl.renrivan.ysis.android.util.PermissionUtil;

/**
 * Collects photos and videos for one patient's photoreport before passing them to
 * PhotoReportSaveActivity. Reads the patient from the intent under PATIENT.
 */
public class PhotoReportActivity extends PhotoReportBaseActivity {
    /**
     * Request codes tell onActivityResult which started activity is answering; each of 100, 200
     * and 300 is distinct so the branches never overlap.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private static final int FULLVIEW_REQUEST_CODE = 300;
    /**
     * Result code sent back by FullViewActivity to ask for deletion; 1 equals
     * Activity.RESULT_FIRST_USER, so it cannot be mistaken for RESULT_OK (-1) or RESULT_CANCELED
     * (0).
     */
    private static final int RESULT_DELETE_MEDIUM = 1;
    /**
     * Passed to requestPermissions; the capture methods return right after asking, so a granted
     * permission takes effect on the next tap of the button.
     */
    private static final int PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE = 1001;
    private static final int PHOTO_VIDEO_PERMISSIONS_REQUEST_CODE = 2001;
    /**
     * Index of the medium opened in FullViewActivity, kept here because the delete result carries
     * no index of its own.
     */
    private int currentposition;
    private Uri fileUri;
    private Photoreport photoreport;
    private Patient patient;
    /**
     * Absolute path of the temp file made for the latest capture; set by getOutputMediaFile and
     * read in onActivityResult, so starting a second capture before the first returns replaces it.
     */
    private String mediaFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoreport);
        // A fresh, empty report on every creation; media live only in this object until it is
        // handed on.
        photoreport = new Photoreport();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        GridView gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter(this));

        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra(PATIENT);

        // Without a patient the header stays unfilled and the report gets no medical record id.
        if (patient != null) {
            patientNameView = findViewById(R.id.patient_name);
            patientDobView = findViewById(R.id.patient_dob);
            patientImageView = findViewById(R.id.profilepic);
            patientNameView.setText(patient.getDisplayName());
            patientDobView.setText(patient.getFormattedDateOfBirth());
            patientImageView.setBackgroundResource(getPatientIconView(patient));
            photoreport.setMedicalRecordId(patient.getMedicalRecordId());
        }
        // Starts with the first-time hint shown, as the report is still empty.
        setViewState();

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Cells past the last medium are ignored; the chosen index is saved so a delete result
            // can remove the right medium.
            if (position < photoreport.getMediaCount()) {
                currentposition = position;
                Intent i = new Intent(PhotoReportActivity.this, FullViewActivity.class);
                i.putExtra("filename", photoreport.getMedium(position).getPath());
                i.putExtra("type", photoreport.getMedium(position).getType());
                startActivityForResult(i, FULLVIEW_REQUEST_CODE);
            }
        });

        ImageView btnPhoto = findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(v -> captureImage());

        ImageView btnVideo = findViewById(R.id.btn_video);
        btnVideo.setOnClickListener(v -> recordVideo());

        ImageView btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // At least one medium is required; with none, only a toast is shown and the user stays
            // on this screen.
            if (photoreport.getMediaCount() > 0) {
                Intent i = new Intent(PhotoReportActivity.this, PhotoReportSaveActivity.class);
                i.putExtra(PATIENT, patient);
                i.putExtra(PHOTOREPORT, photoreport);
                startActivity(i);
            } else {
                Toast.makeText(PhotoReportActivity.this, getString(R.string.error_minimal_one_medium), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setViewState() {
        GridView gridView = findViewById(R.id.grid_view);
        ImageView firstTime = findViewById(R.id.firsttimehint);
        // Exactly one of grid and hint is visible: with 0 media the hint shows, with 1 or more the
        // grid.
        gridView.setVisibility(photoreport.getMediaCount() == 0 ? View.GONE : View.VISIBLE);
        firstTime.setVisibility(photoreport.getMediaCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Check when user touches hardware back key when adding a photoreport so we can check and
     * ask for cancel confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling is skipped for the back key, so the activity closes only when the
        // user confirms; the report's files are cleaned up first so no captures are left behind.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            RenrivanLog.d("", "back key captured");

            AlertDialog alertDialog = new AlertDialog.Builder(PhotoReportActivity.this).create();
            alertDialog.setTitle(getString(R.string.photoreport_cancel));
            alertDialog.setMessage(getString(R.string.photoreport_confirm_cancel));
            alertDialog.setButton(getString(R.string.yes), (dialog, which) -> {
                // If cancel was confirmed, cleanup generated files, we no longer need them
                if (photoreport != null) {
                    photoreport.cleanup(PhotoReportActivity.this);
                }
                // Close the current activity.
                PhotoReportActivity.this.finish();
            });
            alertDialog.setButton2(getString(R.string.no), (dialog, which) -> {
                // ignored
            });
            alertDialog.show();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback from either:
     * - FullViewActivity
     * - Capture video or image intents
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A delete result from FullViewActivity removes the medium at the saved index; any other
        // result code from it changes nothing.
        if (requestCode == FULLVIEW_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_DELETE_MEDIUM:
                    photoreport.removeMedium(currentposition);
                    break;
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The camera app may still be writing the file, so it is processed once FileUtil
                // reports it ready; the callback may arrive off the main thread, hence
                // runOnUiThread around the report change and grid refresh.
                FileUtil.waitForFileAndProcess(this.mediaFilePath, new FileUtil.FileRunnable() {
                    @Override
                    public void run(File file) {
                        PhotoReportActivity.this.runOnUiThread(() -> {
                            photoreport.addPhoto(file, getApplicationContext());
                            refreshUI();
                        });
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                // When the user cancels the capture.
                Toast.makeText(getApplicationContext(), getString(R.string.cancelledcapture), Toast.LENGTH_SHORT).show();
            } else {
                // Fail to capture an image.
                Toast.makeText(getApplicationContext(), getString(R.string.failedcapture), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Same flow as for photos, but the file is added as a video.
                FileUtil.waitForFileAndProcess(this.mediaFilePath, new FileUtil.FileRunnable() {
                    @Override
                    public void run(File file) {
                        PhotoReportActivity.this.runOnUiThread(() -> {
                            photoreport.addVideo(file, getApplicationContext());
                            refreshUI();
                        });
                    }
                });
            } else if (resultCode == RESULT_CANCELED) {
                // When the user cancels the recording.
                Toast.makeText(getApplicationContext(), getString(R.string.cancelledrecording), Toast.LENGTH_SHORT).show();
            } else {
                // Fail to record a video.
                Toast.makeText(getApplicationContext(), getString(R.string.failedrecording), Toast.LENGTH_SHORT).show();
            }
        }

        // Runs for every result: after a delete it shows the shorter list, while for a capture the
        // medium is added later in the callback, which refreshes again.
        refreshUI();
    }

    /**
     * Get a new file uri for capture
     *
     * @param mediaType Image or video media type.
     * @return New file uri.
     */
    public Uri getOutputMediaFileUri(int mediaType) {
        File file = getOutputMediaFile(mediaType);
        if (file != null) {
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException; a null return means no file could be created.
            return FileProvider.getUriForFile(this, "nl.renrivan.android.fileprovider", file);
        }
        return null;
    }

    /**
     * Refresh the screen, used after adding a medium to the list.
     */
    private void refreshUI() {
        GridView gridView = findViewById(R.id.grid_view);
        gridView.invalidateViews();
        setViewState();
    }

    /**
     * Create new file paths to store the capture of the user.
     *
     * @param mediaType Image or video media type.
     * @return New file, or null if it could not be created.
     */
    private File getOutputMediaFile(int mediaType) {
        // App-specific external pictures directory; files here need no storage permission and are
        // removed with the app.
        File mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File mediaFile = null;
        try {
            // Any media type other than an image is treated as video.
            if (mediaType == AVMedium.MEDIA_TYPE_IMAGE) {
                // createTempFile inserts a unique random part between prefix and suffix, so
                // successive captures never overwrite each other.
                mediaFile = File.createTempFile("ysisimage", ".jpg", mediaStorageDir);
            } else {
                mediaFile = File.createTempFile("ysisvideo", ".mp4", mediaStorageDir);
            }
        } catch (IOException e) {
            // On failure mediaFile stays null and mediaFilePath keeps its previous value.
            e.printStackTrace();
        }

        if (mediaFile != null) {
            mediaFilePath = mediaFile.getAbsolutePath();
        }
        return mediaFile;
    }

    /**
     * Capture image using device camera.
     */
    private void captureImage() {
        // Without camera permission the request dialog is shown and this call returns without
        // capturing.
        if (!PermissionUtil.allNeededPermissionsAvailable(this, Collections.singletonList(Manifest.permission.CAMERA))) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE);
            Toast.makeText(this, getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
            return;
        }
        // create parameters for Intent with filename
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create a file to save the image
        fileUri = getOutputMediaFileUri(AVMedium.MEDIA_TYPE_IMAGE);

        // A null uri means the temp file could not be created; the camera is not started then.
        if (fileUri == null) {
            Toast.makeText(this, R.string.photoreport_can_not_create, Toast.LENGTH_SHORT).show();
            return;
        }

        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Capture video using device camera.
     */
    private void recordVideo() {
        // Video needs both camera and microphone permission; if either is missing, both are
        // requested.
        if (!PermissionUtil.allNeededPermissionsAvailable(this, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PHOTO_VIDEO_PERMISSIONS_REQUEST_CODE);
            Toast.makeText(this, getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
            return;
        }

        // create a file to save the video
        fileUri = getOutputMediaFileUri(AVMedium.MEDIA_TYPE_VIDEO);
        if (fileUri == null) {
            Toast.makeText(this, R.string.photoreport_can_not_create, Toast.LENGTH_SHORT).show();
            return;
        }

        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Quality 1 asks the camera app for high quality, where 0 would be low; the duration limit
        // is in seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, ApplicationConstants.MAX_VIDEO_DURATION);

        // set the video file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the video capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
    }

    /**
     * @return The current photoreport for this activity.
     */
    public Photoreport getPhotoreport() {
        // Returns the live report object held by this activity, so callers see media changes as
        // they happen.
        return photoreport;
    }
}
