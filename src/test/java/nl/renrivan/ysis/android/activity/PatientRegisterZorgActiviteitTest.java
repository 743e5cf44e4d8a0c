/*
 * Tests the care-activity registration form against the test server. Its wheels pick the activity,
 * duration, employee and date. Saving with a network posts the registration and opens the
 * patient's activity list. Saving without one stores a row in the local activity_registration
 * table and closes the form. The second test relies on choices cached by the first form it opens.
 */
package nl.renrivan.ysis.android.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.AppTestSupport;
import nl.renrivan.ysis.android.database.ActivityRegistrationOpenHelper;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.entity.RegisteredActivity;
import nl.renrivan.ysis.android.task.RenrivanTemplate;
import nl.renrivan.ysis.android.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientRegisterZorgActiviteitTest {

    /**
     * Format of the date field, day first, e.g. "12-03-1948".
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Patient found by signIn and passed to every form; it must be set before openForm runs.
     */
    private Patient chris;

    /**
     * Signs in, then fetches the DBC patient list with the stored token and keeps the patient with
     * record 100233. It returns the client so the test can query the server directly.
     */
    private RenrivanTemplate signIn() throws Exception {
        AppTestSupport.signInApp("jdevries", "welkom01");
        RenrivanTemplate server = new RenrivanTemplate(AppTestSupport.prefs().getString("jwt_token", ""));
        chris = server.getDBCPatients().stream().map(PatientActivityList::getPatient)
                .filter(patient -> patient.getMedicalRecordId().equals("100233")).findFirst().get();
        return server;
    }

    /**
     * Opens the form for chris and waits until the employee field has text, which shows the
     * choices have loaded.
     */
    private PatientRegisterZorgActiviteit openForm() {
        Intent intent = new Intent(app, PatientRegisterZorgActiviteit.class).putExtra(PatientRegisterZorgActiviteit.PATIENT, chris);
        PatientRegisterZorgActiviteit form = Robolectric.buildActivity(PatientRegisterZorgActiviteit.class, intent).setup().visible().get();
        await(() -> text(form, R.id.employeeView).length() > 0);
        return form;
    }

    private static String text(PatientRegisterZorgActiviteit form, int id) {
        return form.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Joins the four shown choices with spaces so a single assertion checks them all.
     */
    private static String fields(PatientRegisterZorgActiviteit form) {
        return text(form, R.id.activiteitView) + " " + text(form, R.id.employeeView) + " " + text(form, R.id.durationView) + " " + text(form, R.id.dateView);
    }

    /** Opens the field's wheel panel and drags the wheel with a finger, a row at a time, to the item. */
    private static void scroll(PatientRegisterZorgActiviteit form, int field, int wheelId, int item) {
        form.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        WheelView wheel = form.findViewById(wheelId);
        // Each pass drags a fifth of the wheel's height toward the target: upward (negative dy) to
        // reach a higher index. Going from item 0 to item 2 thus drags up until getCurrentItem
        // reaches 2. The cap of 24 drags stops a wheel that never arrives.
        for (int i = 0; i < 24 && wheel.getCurrentItem() != item; i++) {
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
            float dy = (wheel.getCurrentItem() < item ? -1 : 1) * wheel.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The move is split into four steps 10 ms apart, and the finger lifts at t+50 at the
            // full offset, so the wheel sees a continuous drag.
            for (int step = 1; step <= 4; step++) {
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
            }
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
    }

    @Test
    public void wheelsChooseTheActivityAndSavingOnlinePostsItAndOpensTheList() throws Exception {
        RenrivanTemplate server = signIn();
        // withMonth keeps today's day of the month but clamps it to February's end, e.g. a 30th
        // becomes the 28th or 29th.
        LocalDate february = LocalDate.now().withMonth(2);
        // The key joins description, employee, duration count and the registration time as epoch
        // millis at local midnight, so this test's rows can be counted on the server.
        String key = "Dagbehandeling M. Jansen 3 " + february.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Predicate<RegisteredActivity> mine = a -> key.equals(a.getActivityDescription() + " " + a.getEmployeeName() + " "
                + a.getDurationCount() + " " + a.getRegistrationDate().getTime());
        // Counting beforehand keeps the test correct when earlier runs left matching rows on the
        // server.
        long before = server.getRegisteredActivities("100233").stream().filter(mine).count();

        PatientRegisterZorgActiviteit form = openForm();
        String today = LocalDate.now().format(DATE);
        // Default choices are the first activity, the signed-in employee, 5 minutes and today.
        assertEquals("Behandelcontact J. de Vries 5 minuten " + today, fields(form));
        AppLauncher.screenshot(form, "register_activity");

        scroll(form, R.id.activiteitView, R.id.activiteitenWheelView, 2);
        // Choosing the third activity (index 2) switches the duration unit from minutes to
        // dagdeel, so the duration wheel depends on the chosen activity.
        assertEquals("Dagbehandeling J. de Vries 1 dagdeel " + today, fields(form));
        scroll(form, R.id.durationView, R.id.durationsWheelView, 2);
        scroll(form, R.id.employeeView, R.id.employeeWheelView, 1);
        // On the month wheel, index 1 selects February.
        scroll(form, R.id.dateView, R.id.month, 1);
        assertEquals("Dagbehandeling M. Jansen 3 dagdelen " + february.format(DATE), fields(form));
        // The day wheel is rebuilt to the chosen month's length, which is 28 or 29 for February.
        assertEquals(february.lengthOfMonth(), form.<WheelView>findViewById(R.id.day).getViewAdapter().getItemsCount());

        form.findViewById(R.id.saveRegistrationButton).performClick();
        // Saving posts in the background, so the test waits until an activity start is queued
        // before reading it.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(PatientZorgActivities.class.getName(), opened.getComponent().getClassName());
        // The lookup default is true, so reading false shows the form set the flag explicitly;
        // with true the list would open a new form on top.
        assertFalse(opened.getBooleanExtra(PatientZorgActivities.PROCESS_TO_REGISTER_ZORGACTIVITEIT, true));
        PatientActivityList shown = (PatientActivityList) opened.getSerializableExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST);
        // The list handed on already includes the new registration: one more matching row than
        // before.
        assertEquals(before + 1, shown.getRegisteredActivities().stream().filter(mine).count());
    }

    @Test
    public void choicesAreCachedAndSavingOfflineStoresTheRowAndCloses() throws Exception {
        signIn();
        openForm();
        // a token the server never issued: only cached choices can fill the second form (openForm waits for them)
        AppTestSupport.prefs().edit().putString("jwt_token", "not.issued.token").commit();
        PatientRegisterZorgActiviteit form = openForm();

        // With no active network, the save must go to the local table.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.saveRegistrationButton).performClick();
        // An offline save finishes the form at once, without waiting for any server reply.
        assertTrue(form.isFinishing());
        // Exactly one stored row for this patient holds the default choices' codes; each test
        // starts with a new database.
        assertEquals(1, DatabaseUtils.queryNumEntries(new ActivityRegistrationOpenHelper(app).getReadableDatabase(), "activity_registration",
                "medical_record_id = ? and product_code = ? and employee_id = ? and duration_count = ?", new String[] {"100233", "190", "EMP-301", "1"}));
    }
}
