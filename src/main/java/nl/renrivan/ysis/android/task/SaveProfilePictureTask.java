/*
 * Registers a profile picture for a medical record and uploads the image file. getData asks the
 * template for an upload URL for the record, and processView hands that URL and the local file
 * path to UploadProfilePictureTask.
 */
package nl.renrivan.ysis.android.task;

import android.widget.Toast;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.ProfilePictureActivity;

public class SaveProfilePictureTask extends RenrivanTask<String> {

	private final ProfilePictureActivity activity;
	private final String medicalRecordId;
	private final String mediaFilePath;

	public SaveProfilePictureTask(ProfilePictureActivity activity, String medicalRecordId, String mediaFilePath) {
		super(activity);

		this.activity = activity;
		this.medicalRecordId = medicalRecordId;
		this.mediaFilePath = mediaFilePath;
	}

	@Override
	public String getData()  {
		return getTemplate().registerProfilePicture(this.medicalRecordId);
	}

	@Override
	public String getErrorText() {
		return activity.getString(R.string.error_save_profile_picture);
	}

	@Override
	public void processView(String url) {

		// Without a URL the base task has shown the error, and nothing is uploaded.
		if (url == null) {
			return;
		}
		UploadProfilePictureTask upload = new UploadProfilePictureTask(activity, url, mediaFilePath);
		upload.execute();

		// The success message appears as soon as the upload is started, before
		// UploadProfilePictureTask reports its own result.
		Toast.makeText(activity, R.string.profile_picture_stored_succesfull_message, Toast.LENGTH_SHORT).show();
	}
}
