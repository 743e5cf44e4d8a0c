/*
 * Takes a profile photo for one patient: the camera starts as soon as the screen opens and writes
 * into a new temp file whose path is kept in mediaFilePath. When the capture returns, the photo is
 * scaled to 1200 pixels on its longer side, rotated when EXIF says 90 or 270 degrees, and shown in
 * a square crop view. Cropping overwrites the same file with the cropped image and reveals the
 * save button. That button hands the path and the patient's medical record id to
 * SaveProfilePictureTask and returns to MenuActivity. Cancelling the camera, pressing back or
 * denying camera permission closes the screen.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.Photoreport;
import nl.renrivan.ysis.android.task.SaveProfilePictureTask;
import nl.renrivan.ysis.android.util.FileUtil;
import nl.renrivan.ysis.android.util.RenrivanLog;
import nl.renrivan.ysis.android.util.PermissionUtil;

public class ProfilePictureActivity extends PhotoReportBaseActivity {
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE = 1001;
    private Uri fileUri;
    private Patient patient;
    /**
     * Path of the latest temp file: the camera writes the photo here, cropping overwrites it with
     * the cropped image, and saving passes it on.
     */
    private String mediaFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilepic);

        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra(PATIENT);

        if (patient != null) {
            patientNameView = findViewById(R.id.patient_name);
            patientDobView = findViewById(R.id.patient_dob);
            patientImageView = findViewById(R.id.profilepic);
            patientNameView.setText(patient.getDisplayName());
            patientDobView.setText(patient.getFormattedDateOfBirth());
            patientImageView.setBackgroundResource(getPatientIconView(patient));
        }

        findViewById(R.id.save_profile_pic).setOnClickListener(view -> {
            // The task is started and the screen left at once, without waiting for the task;
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MenuActivity instead
            // of stacking a new one.
            new SaveProfilePictureTask(ProfilePictureActivity.this, patient.getMedicalRecordId(), mediaFilePath).execute();
            Intent i = new Intent(ProfilePictureActivity.this, MenuActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        });

        // Retaking creates a new temp file, so mediaFilePath moves to the new capture.
        findViewById(R.id.retry_take_photo).setOnClickListener(view -> captureImage());

        findViewById(R.id.cropImage).setOnClickListener(view -> {
            // The cropped bitmap replaces the photo file's contents, so the save button only
            // appears after a crop.
            Bitmap bitmap = ((CropImageView)findViewById(R.id.cropImageView)).getCroppedBitmap();
            ((ImageView)findViewById(R.id.image_after_cropping_or_autodetect)).setImageBitmap(bitmap);
            storeImage(bitmap, fileUri);
            findViewById(R.id.cropFrame).setVisibility(View.GONE);
            findViewById(R.id.save_profile_pic).setVisibility(View.VISIBLE);
        });

        // The camera opens straight away; permission and file errors are handled inside
        // captureImage.
        captureImage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, without confirmation.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // A cancelled capture closes the screen, since there is no photo to crop.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    // Waits until the camera app has finished writing the file, then scales,
                    // rotates and shows it in the crop view; exceptions thrown while starting this
                    // are reported with a toast.
                    FileUtil.waitForFileAndProcess(this.mediaFilePath, new FileUtil.FileRunnable() {
                        @Override
                        public void run(File file) {
                            cropPicture(postProcessImage(file));
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_LONG).show();
                    RenrivanLog.d("TAG", "Failed to load", e);
                }
            }
        }
    }

    private Bitmap postProcessImage(File file){
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            // Without readable EXIF data the orientation matches neither rotation case below, so
            // the image is used as decoded.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The longer side becomes 1200 px and the other keeps the ratio with integer division:
        // 4000x3000 gives 1200x900, 3000x4000 gives 900x1200, and smaller images are scaled up the
        // same way.
        int scaleSize = 1200;
        int width = myBitmap.getWidth();
        int height = myBitmap.getHeight();
        if (width > height) {
            myBitmap = Bitmap.createScaledBitmap(myBitmap, scaleSize, (scaleSize * height) / width, true);
        } else {
            myBitmap = Bitmap.createScaledBitmap(myBitmap, (scaleSize * width) / height, scaleSize, true);
        }

        Bitmap output = null;
        // Only the 90 and 270 degree orientations are turned; every other value passes the scaled
        // bitmap through unchanged.
        if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            output = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
        }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
            Matrix matrix = new Matrix();
            matrix.postRotate(270);
            output = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
        } else{
            output = myBitmap;
        }

        return output;
    }

    private void cropPicture(Bitmap output){
        findViewById(R.id.cropFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.save_profile_pic).setVisibility(View.INVISIBLE);

        CropImageView mCropImageView = findViewById(R.id.cropImageView);
        mCropImageView.setImageBitmap(output);
        // Square mode keeps the crop frame at a 1:1 ratio.
        mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
    }

    /**
     * Store the image of the given bitmap
     *
     * @param image    Image bitmap to store.
     * @param imageUri Uri of the file where to store the image.
     */
    private void storeImage(Bitmap image, Uri imageUri) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(this.mediaFilePath);
            // PNG is lossless, so the quality value 90 has no effect; the bytes are written to
            // mediaFilePath.
            image.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            RenrivanLog.d(Photoreport.class.getSimpleName(), "storeImage: File not found: " + e.getMessage());
        } catch (IOException e) {
            RenrivanLog.d(Photoreport.class.getSimpleName(), "storeImage: Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Get a new file uri for capture
     *
     * @return New file uri.
     */
    public Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile();
        if (file != null) {
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            return FileProvider.getUriForFile(this, "nl.renrivan.android.fileprovider", file);
        }

        return null;
    }

    /**
     * Create new file paths to store the capture of the user.
     *
     * @return New file, or null if it could not be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File mediaFile = null;
        try {
            // Each call makes a new, uniquely named file and points mediaFilePath at it; on
            // failure the path keeps its previous value.
            mediaFile = File.createTempFile("profilepic", ".jpg", mediaStorageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mediaFile != null) {
            mediaFilePath = mediaFile.getAbsolutePath();
        }
        return mediaFile;
    }

    private void captureImage() {
        // Without camera permission the request is made and this call returns;
        // onRequestPermissionsResult then either retries or closes the screen.
        if (!PermissionUtil.allNeededPermissionsAvailable(this, Collections.singletonList(Manifest.permission.CAMERA))) {
            requestPermissions(new String[]{ Manifest.permission.CAMERA }, PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE);
            Toast.makeText(this, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
            return;
        }
        // create parameters for Intent with filename
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create a file to save the image
        fileUri = getOutputMediaFileUri();

        if (fileUri == null) {
            Toast.makeText(this, R.string.photoreport_can_not_create, Toast.LENGTH_SHORT).show();
            return;
        }

        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
        // Only the first result is checked, which is the camera, the only permission requested
        // here; a grant calls captureImage again, which now passes the permission check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            finish();
        } else {
            captureImage();
        }
    }
}
