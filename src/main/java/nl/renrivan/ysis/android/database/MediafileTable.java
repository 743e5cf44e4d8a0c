/*
 * Column names used by MediafileOpenHelper's CREATE statement and by YsisDatabaseManager's inserts
 * and deletes of media rows.
 */
package nl.renrivan.ysis.android.database;

import android.provider.BaseColumns;

public class MediafileTable implements BaseColumns {
    // *********FormPhotoReport**********
    public static final String MEDIAFILE_COLUMN_TYPE = "type";
    public static final String MEDIAFILE_COLUMN_PATH = "path";
    public static final String MEDIAFILE_COLUMN_URL = "url";

}
