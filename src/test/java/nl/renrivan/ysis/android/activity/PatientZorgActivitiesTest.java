/*
 * Tests the patient's activity overview as the DBC list opens it. When asked, it opens the
 * registration form on top. It shows the patient header and the count of locally stored
 * registrations, fills the list once the server answers, and routes its add, save and back
 * controls. Recreating the activity must not open the form a second time.
 */
package nl.renrivan.ysis.android.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.AppTestSupport;
import nl.renrivan.ysis.android.database.ActivityRegistrationOpenHelper;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.task.RenrivanTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientZorgActivitiesTest {

    /** Signs in and returns the patient's entry of the DBC list, as DBCPatientsActivity passes it on. */
    private static PatientActivityList dbcEntry(String medicalRecordId) throws Exception {
        AppTestSupport.signInApp("jdevries", "welkom01");
        return new RenrivanTemplate(AppTestSupport.prefs().getString("jwt_token", "")).getDBCPatients().stream()
                .filter(entry -> entry.getPatient().getMedicalRecordId().equals(medicalRecordId)).findFirst().get();
    }

    /**
     * Class name of the next activity the overview started; a start is expected to be queued.
     */
    private static String next(PatientZorgActivities activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHeaderServerActivitiesStoredCountAndNavigates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the DBC list opens it: the registration form opens at once on top
        Intent intent = new Intent(app, PatientZorgActivities.class).putExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST, dbcEntry("100231"))
                .putExtra(PatientZorgActivities.PROCESS_TO_REGISTER_ZORGACTIVITEIT, true);
        // A row holding only this patient's record id is enough to count as one locally stored
        // registration.
        ContentValues stored = new ContentValues();
        stored.put("medical_record_id", "100231");
        SQLiteDatabase db = new ActivityRegistrationOpenHelper(app).getWritableDatabase();
        db.insert("activity_registration", null, stored);
        db.close();
        // The overview starts while no active network is reported; the server list still loads
        // further on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<PatientZorgActivities> controller = Robolectric.buildActivity(PatientZorgActivities.class, intent).setup().visible();
        PatientZorgActivities activity = controller.get();

        // Because PROCESS_TO_REGISTER_ZORGACTIVITEIT is true, setup already started the
        // registration form for the same patient.
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals("100231", ((Patient) form.getSerializableExtra(PatientRegisterZorgActiviteit.PATIENT)).getMedicalRecordId());
        // The header shows name and birth date in dd-MM-yyyy, and the female profile image for
        // this patient.
        View header = activity.getWindow().getDecorView();
        assertEquals("Anna de Boer 12-03-1948", text(header, R.id.patient_name) + " " + text(header, R.id.patient_dob));
        // getCreatedFromResId reports the drawable resource the background was loaded from.
        assertEquals(R.drawable.profile_image_vrouw, shadowOf(activity.findViewById(R.id.profilepic).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.localStoredActiviteitenView).getVisibility());
        assertEquals("Lokaal opgeslagen registraties: 1", text(header, R.id.localStoredActiviteitenView));

        // the list is hidden until the patient's activities come back from the server
        ListView list = activity.getListView();
        await(() -> list.getVisibility() == View.VISIBLE);
        List<String> rows = new ArrayList<>();
        // Rows are built straight from the adapter, so entries that are not laid out on screen are
        // checked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.zorgActiviteitView) + " " + text(row, R.id.zorgActiviteitDateInfoView) + " "
                    + text(row, R.id.zorgActiviteitEmployeeInfoView) + " " + text(row, R.id.zorgActiviteitTimeInfoView));
        }
        // Putting all rows in the failure message shows what the server returned when the expected
        // row is missing.
        assertTrue(rows.toString(), rows.contains("Behandelcontact 02-06-2025 J. de Vries 30 minuten"));
        AppLauncher.screenshot(activity, "patient_activities");
        // recreated, as on turning the device: the form is open already
        activity = controller.recreate().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Add opens a new form, save leads to the menu, and back returns to the DBC list and
        // finishes the overview.
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(PatientRegisterZorgActiviteit.class.getName(), next(activity));
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(MenuActivity.class.getName(), next(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(DBCPatientsActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
