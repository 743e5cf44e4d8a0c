/*
 * Creates and opens the SQLite file ysis.db, which holds one activity_registration table whose
 * column names come from ActivityRegistrationTable.
 */
package nl.renrivan.ysis.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityRegistrationOpenHelper extends SQLiteOpenHelper {
    public static final String ACTIVITY_REGISTRATION_TABLE_NAME = "activity_registration";
    /**
     * The table declares no primary key or _id column, so identical registrations can be stored
     * side by side and rows are told apart only by SQLite's implicit rowid.
     */
    private static final String ACTIVITY_REGISTRATION_TABLE_CREATE = "CREATE TABLE " + ACTIVITY_REGISTRATION_TABLE_NAME + " ("
            + ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_MEDICAL_RECORD_ID + " TEXT, " + ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_REGISTRATION_DATE + " NUMERIC, "
            + ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_PRODUCT_CODE + " TEXT, " + ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_EMPLOYEE_ID + " TEXT, "
            + ActivityRegistrationTable.ACTIVITY_REGISTRATION_COLUMN_DURATION_COUNT + " INTEGER);";
    private static final String DATABASE_NAME = "ysis.db";
    private static final int DATABASE_VERSION = 1;


    public ActivityRegistrationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
     * getWritableDatabase call.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(ACTIVITY_REGISTRATION_TABLE_CREATE);
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves an existing table as it is; only a newly created
     * file gets the schema from onCreate.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
