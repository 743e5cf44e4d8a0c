/*
 * Uploads a profile picture file with an HTTP PUT to a given URL and deletes the local file once
 * the server accepts it. uploadData always sends the file as image/jpg through the shared OkHttp
 * client and returns null on success or an error text; onPostExecute shows that text in a toast,
 * and on failure the file stays on disk.
 */
package nl.renrivan.ysis.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.YsisMobileApplication;
import nl.renrivan.ysis.android.util.RenrivanLog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadProfilePictureTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String url;
    private final String mediaFilePath;

    public UploadProfilePictureTask(Context context, String url, String mediaFilePath) {
        this.context = context;
        this.url = url;
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    protected String doInBackground(Void... params) {

        // uploadData already turns its own exceptions into their messages, so this catch only sees
        // what escapes it.
        try {

            return uploadData();

        } catch (Exception e) {

            RenrivanLog.e("MYAPP", "exception", e);

            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String err) {

        if (err != null) {

            String errorMsg = context.getString(R.string.upload_profile_picture_error, err);
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();

        } else {

            // Delete mediafile from local storage
            File mediaFile = new File(mediaFilePath);
            // Only the file is removed here; unlike the media uploads, no database row is kept for
            // profile pictures.
            mediaFile.delete();
        }
    }

    private String uploadData() {

        File mediaFile = new File(mediaFilePath);

        try {

            Request request = new Request.Builder()
                    .addHeader("Transfer-Encoding", "chunked")
                    .url(url)
                    .put(RequestBody.create(mediaFile, MediaType.get("image/jpg")))
                    .build();

            // Any 2xx status counts as success; other statuses produce an error text from the
            // response's string form.
            try (Response response = YsisMobileApplication.httpClient.newCall(request).execute()) {

                if (response.isSuccessful()) {

                    return null;

                } else {

                    return "Unexpected code " + response;

                }
            }

        } catch (Exception ex) {
            RenrivanLog.e("MYAPP", "exception", ex);

            return ex.getMessage();
        }
    }
}
