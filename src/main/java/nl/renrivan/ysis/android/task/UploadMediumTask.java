/*
 * Uploads one queued media file with an HTTP PUT to its URL and, when the server accepts it,
 * removes both the queue row and the local file. uploadData picks a content type from the medium's
 * type, sends the file through the shared OkHttp client and returns null on success or an error
 * text; onPostExecute shows that text in a toast or does the cleanup.
 */
package nl.renrivan.ysis.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.YsisMobileApplication;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.AVMedium;
import nl.renrivan.ysis.android.util.RenrivanLog;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadMediumTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String url;
    private final AVMedium avmedium;

    public UploadMediumTask(Context context, String url, AVMedium avmedium) {
        this.context = context;
        this.url = url;
        this.avmedium = avmedium;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            return uploadData();

        } catch (Exception e) {

            RenrivanLog.e("MYAPP", "exception", e);

            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String err) {

        // A null string is the only success signal; after a failed upload the row and the file
        // stay, so a later pass over the queue picks them up again.
        if (err != null) {

            String errorMsg = context.getString(R.string.upload_medium_error, err);
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();

        } else {

            // Delete mediafile from local storage.
            YsisDatabaseManager dm = new YsisDatabaseManager(context);
            dm.deleteMediafile(context, avmedium.getPath());
            dm.close();

            avmedium.delete();
        }
    }

    private String uploadData() {

        File mediaFile = new File(avmedium.getPath());

        try {

            // Any type other than an image or a video is sent as a generic binary stream.
            MediaType mediaType = MediaType.get("binary/octet-stream");

            if (avmedium.getType() == AVMedium.MEDIA_TYPE_IMAGE) {
                mediaType = MediaType.get("image/jpg");
            } else if (avmedium.getType() == AVMedium.MEDIA_TYPE_VIDEO) {
                mediaType = MediaType.get("video/mp4");
            }

            // The whole file is the PUT body, and the request also carries a chunked
            // Transfer-Encoding header.
            Request request = new Request.Builder()
                    .addHeader("Transfer-Encoding", "chunked")
                    .url(url)
                    .put(RequestBody.create(mediaFile, mediaType))
                    .build();

            // try-with-resources closes the response whatever its status; a status outside 2xx
            // becomes an error text built from the response's string form.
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
