/*
 * Opens both app databases for writing when constructed and keeps the two handles for its whole
 * life: registrations go to the table in ysis.db, and media rows go to the database kept in the
 * external cache folder. Inserts and deletes catch every exception and report it with a Toast
 * instead of throwing, so callers get no failure signal. Query methods return raw cursors that the
 * caller must close. close() must come last because it shuts both handles.
 */
package nl.renrivan.ysis.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.ActivityRegistration;

public class YsisDatabaseManager {
    private final SQLiteDatabase dbActivity;
    private final SQLiteDatabase dbMediafiles;

    public YsisDatabaseManager(Context context) {

        ActivityRegistrationOpenHelper activityRegOpenHelper = new ActivityRegistrationOpenHelper(context);
        MediafileOpenHelper mediafileOpenHelper = new MediafileOpenHelper(context);
        // getWritableDatabase creates the file and runs onCreate on first use; it does disk work,
        // and any failure here propagates out of the constructor.
        dbActivity = activityRegOpenHelper.getWritableDatabase();
        dbMediafiles = mediafileOpenHelper.getWritableDatabase();
    }

    /**
     * After this, every other method fails because both handles are closed.
     */
    public void close() {
        dbActivity.close();
        dbMediafiles.close();
    }

    /**
     * activity supplies both the string resource and the Toast context; a failed insert leaves no
     * row and returns normally.
     */
    public void addActivityRegistration(Activity activity, ActivityRegistration activityRegistration) {
        ContentValues values = new ContentValues();
        values.put(ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_MEDICAL_RECORD_ID, activityRegistration.getMedicalRecordId());
        values.put(ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_REGISTRATION_DATE, activityRegistration.getRegistrationDate());
        values.put(ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_PRODUCT_CODE, activityRegistration.getProductCode());
        values.put(ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_EMPLOYEE_ID, activityRegistration.getEmployeeId());
        values.put(ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_DURATION_COUNT, activityRegistration.getDurationCount());

        try {
            // insertOrThrow throws SQLException on failure instead of returning -1, which is what
            // lets the catch below report the error.
            dbActivity.insertOrThrow(ActivityRegistrationOpenHelper.ACTIVITY_REGISTRATION_TABLE_NAME, null, values);
        } catch (Exception ex) {
            // Toast.makeText needs a thread with a Looper, so this error path expects to run on
            // the UI thread.
            Toast.makeText(activity, activity.getString(R.string.error_save_activiteit_registration), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns every row with its columns in CREATE order; the caller owns the cursor, must close
     * it, and cannot use it after close().
     */
    public Cursor getActivityRegistrations() {
        return dbActivity.rawQuery("select * from " + ActivityRegistrationOpenHelper.ACTIVITY_REGISTRATION_TABLE_NAME, null);
    }

    public void deleteActivityRegistrations(Context context) {

        try {
            // A null where clause removes every row in the table.
            dbActivity.delete(ActivityRegistrationOpenHelper.ACTIVITY_REGISTRATION_TABLE_NAME, null, null);
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.error_delete_all_registrations), Toast.LENGTH_SHORT).show();
        }
    }

    public void addMediafile(Context context, int mediaType, String pathname,
                             String url) {
        ContentValues values = new ContentValues();
        // mediaType is stored as given; AVMedium uses 1 for images and 2 for videos.
        values.put(MediafileTable.MEDIAFILE_COLUMN_TYPE, mediaType);
        values.put(MediafileTable.MEDIAFILE_COLUMN_PATH, pathname);
        values.put(MediafileTable.MEDIAFILE_COLUMN_URL, url);

        try {
            dbMediafiles.insertOrThrow(MediafileOpenHelper.MEDIAFILE_TABLE_NAME, null, values);
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.error_save_photoreport_registration), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same contract as getActivityRegistrations: all rows, and the cursor is owned and closed by
     * the caller.
     */
    public Cursor getMediafiles() {
        return dbMediafiles.rawQuery("select * from " + MediafileOpenHelper.MEDIAFILE_TABLE_NAME, null);
    }

    /**
     * Removes every row whose path column is exactly the given path. The value is bound as an
     * argument, so quotes in it need no escaping.
     */
    public void deleteMediafile(Context context, String path) {
        String where = MediafileTable.MEDIAFILE_COLUMN_PATH + "=?";

        try {
            dbMediafiles.delete(MediafileOpenHelper.MEDIAFILE_TABLE_NAME, where, new String[]{path});
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.error_delete_mediafile), Toast.LENGTH_SHORT).show();
        }
    }
}
