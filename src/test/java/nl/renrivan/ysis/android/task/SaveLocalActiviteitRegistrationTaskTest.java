package nl.renrivan.ysis.android.task;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppTestSupport;
import nl.renrivan.ysis.android.activity.PatientZorgActivities;
import nl.renrivan.ysis.android.database.ActivityRegistrationOpenHelper;
import nl.renrivan.ysis.android.entity.RegisteredActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SaveLocalActiviteitRegistrationTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = new ActivityRegistrationOpenHelper(app).getWritableDatabase();

    @After
    public void closeDatabase() {
        db.close();
    }

    // a row as the offline form stores it, marked by a random moment in the 1990s
    private long store(String productCode) {
        long date = ThreadLocalRandom.current().nextLong(631152000000L, 946684800000L);
        ContentValues row = new ContentValues();
        row.put("medical_record_id", "100233");
        row.put("registration_date", (double) date);
        row.put("product_code", productCode);
        row.put("employee_id", "EMP-302");
        row.put("duration_count", 1);
        db.insert("activity_registration", null, row);
        return date;
    }

    private PatientZorgActivities openChris() throws Exception {
        Intent intent = new Intent(app, PatientZorgActivities.class).putExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST,
                new RenrivanTemplate(AppTestSupport.prefs().getString("jwt_token", "")).getDBCPatients().stream()
                        .filter(entry -> entry.getPatient().getMedicalRecordId().equals("100233")).findFirst().get());
        return Robolectric.buildActivity(PatientZorgActivities.class, intent).setup().get();
    }

    @Test
    public void storedRegistrationIsSentWhenOnlineAndListed() throws Exception {
        AppTestSupport.signInApp("jdevries", "welkom01");
        long date = store("192");
        PatientZorgActivities activity = openChris();
        await(() -> activity.getListAdapter() != null && IntStream.range(0, activity.getListAdapter().getCount())
                .anyMatch(i -> ((RegisteredActivity) activity.getListAdapter().getItem(i)).getRegistrationDate().getTime() == date));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "activity_registration"));
        assertEquals(View.GONE, activity.findViewById(R.id.localStoredActiviteitenView).getVisibility());
    }

    @Test
    public void failedSendKeepsTheRows() throws Exception {
        AppTestSupport.signInApp("jdevries", "welkom01");
        store("999");
        PatientZorgActivities activity = openChris();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.send_local_stored_activiteiten_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "activity_registration"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.localStoredActiviteitenView).getVisibility());
    }
}
