/*
 * Column names shared by the CREATE statement in ActivityRegistrationOpenHelper and the
 * ContentValues keys in YsisDatabaseManager, so a rename must reach both.
 */
package nl.renrivan.ysis.android.database;

import android.provider.BaseColumns;

public class ActivityRegistrationTable implements BaseColumns {
    // ******* ActivityRegistration Table*********
    public static final String ACTIVITY_REGISTRATION_COLUMN_MEDICAL_RECORD_ID = "medical_record_id";
    /**
     * Declared NUMERIC in the table and filled from a double.
     */
    public static final String ACTIVITY_REGISTRATION_COLUMN_REGISTRATION_DATE = "registration_date";
    public static final String ACTIVITY_REGISTRATION_COLUMN_PRODUCT_CODE = "product_code";
    public static final String ACTIVITY_REGISTRATION_COLUMN_EMPLOYEE_ID = "employee_id";
    public static final String ACTIVITY_REGISTRATION_COLUMN_DURATION_COUNT = "duration_count";
}
