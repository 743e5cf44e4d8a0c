package nl.renrivan.ysis.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens a second database, separate from ysis.db, holding only the mediafile table.
 */
public class MediafileOpenHelper extends SQLiteOpenHelper {
    public static final String MEDIAFILE_TABLE_NAME = "mediafile";
    private static final String MEDIAFILE_TABLE_CREATE = "CREATE TABLE " + MEDIAFILE_TABLE_NAME + " ("
            + MediafileTable.MEDIAFILE_COLUMN_TYPE + " NUMERIC, " + MediafileTable.MEDIAFILE_COLUMN_PATH
            + " TEXT, " + MediafileTable.MEDIAFILE_COLUMN_URL + " TEXT);";
    /**
     * A distinct name lets this database keep its own version number independent of ysis.db.
     */
    private static final String DATABASE_NAME = "ysis.dbmediafiles";
    private static final int DATABASE_VERSION = 1;

    public MediafileOpenHelper(Context context) {
        // The name passed here is a path in the external cache folder, so SQLiteOpenHelper opens
        // the file there instead of in the app's databases directory.
        super(context, new File(context.getExternalCacheDir(), DATABASE_NAME).getPath(), null, DATABASE_VERSION);

    }

    public void onCreate(SQLiteDatabase database) {
        database.execSQL(MEDIAFILE_TABLE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
