/*
 * Reads every media file queued in the local database and starts a separate UploadMediumTask for
 * each one. Each row supplies the target URL and an AVMedium rebuilt from its type and path; on
 * success the individual tasks remove the row and file themselves. Only an exception while reading
 * the queue raises this task's error toast.
 */
package nl.renrivan.ysis.android.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.AVMedium;

public class UploadLocalMediafileTask extends AsyncTask<Void, Void, Long> {

    private boolean hasErrors = false;

    private final Context context;

    public UploadLocalMediafileTask(Context context) {
        this.context = context;
    }

    @Override
    protected Long doInBackground(Void... params) {

        try {

            return getData();

        } catch (Exception e) {

            hasErrors = true;

            // On failure the result is 0, but onPostExecute ignores the count and checks only
            // hasErrors.
            return 0L;
        }
    }

    @Override
    protected void onPostExecute(Long count) {

        if (hasErrors) {
            Toast.makeText(this.context, this.context.getString(R.string.send_local_stored_mediafiles_error), Toast.LENGTH_SHORT).show();
        }
    }

    private Long getData() {

        YsisDatabaseManager dm = new YsisDatabaseManager(context);
        Cursor c = dm.getMediafiles();

        long count = c.getCount();

        if (count > 0) {

            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                AVMedium medium = createAVMediumFromDbRow(c);

                UploadMediumTask upload = new UploadMediumTask(this.context, url, medium);
                upload.execute();
            }
        }

        c.close();
        dm.close();

        // The count is the number of queued rows, not of finished uploads, since each upload runs
        // in its own task.
        return count;
    }

    private AVMedium createAVMediumFromDbRow(Cursor c) {

        int type = c.getInt(c.getColumnIndex("type"));
        String path = c.getString(c.getColumnIndex("path"));

        return new AVMedium(type, new File(path), this.context, false);
    }
}
