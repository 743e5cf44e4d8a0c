/*
 * Registers a photo report on the server and queues its media files for upload. getData sends the
 * RegisteredPhotoreport through the template and receives a list of upload URLs; processView
 * stores each medium's type, path and URL in the local database, starts UploadLocalMediafileTask
 * to send the queued files, and returns to the main menu.
 */
package nl.renrivan.ysis.android.task;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.MenuActivity;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.AVMedium;
import nl.renrivan.ysis.android.entity.Photoreport;
import nl.renrivan.ysis.android.entity.RegisteredPhotoreport;

public class SavePhotoreportTask extends RenrivanTask<List<String>> {

    private final RegisteredPhotoreport registeredphotoreport;
    private final Photoreport photoreport;
    private final Activity activity;

    public SavePhotoreportTask(Activity activity, RegisteredPhotoreport registeredphotoreport, Photoreport photoreport) {
        super(activity);

        this.registeredphotoreport = registeredphotoreport;
        this.photoreport = photoreport;
        this.activity = activity;
    }

    /**
     * Opens its own database manager for each medium and closes it right after, so each queued row
     * is written on its own.
     */
    private void queueMediafileLocally(AVMedium medium, String url) {

        YsisDatabaseManager dm = new YsisDatabaseManager(this.activity);
        dm.addMediafile(this.activity, medium.getType(), medium.getPath(), url);
        dm.close();
    }

    @Override
    public List<String> getData() {
        return getTemplate().registerPhotoreport(this.registeredphotoreport);
    }

    @Override
    public String getErrorText() {
        return activity.getString(R.string.error_save_photoreport_registration);
    }

    @Override
    public void processView(List<String> urlsToStoreMediaFiles) {

        if (urlsToStoreMediaFiles != null) {

            // URLs are paired with media by index, so URL i is stored with medium i and the
            // server's list must follow the report's media order.
            for (int i = 0; i < photoreport.getMediaCount(); i++) {

                String url = urlsToStoreMediaFiles.get(i);
                AVMedium medium = photoreport.getMedium(i);

                queueMediafileLocally(medium, url);
            }

            UploadLocalMediafileTask uploadLocalMediaFiles = new UploadLocalMediafileTask(activity);
            uploadLocalMediaFiles.execute();

            Intent backToMainMenu = new Intent(activity, MenuActivity.class);

            activity.startActivity(backToMainMenu);
        }
    }
}
