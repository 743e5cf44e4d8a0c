/*
 * Signs in, then checks the DBC patient list against the server's data. It checks that three
 * patients load in order, that the first has a Behandelcontact activity, and that typing a name
 * narrows the list to one row. It also checks that the cancel button restores all three rows and
 * that clicking a row opens PatientZorgActivities for registration with that patient. The list
 * loads and filters asynchronously, so each check first waits with await while the main looper
 * runs.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.AppTestSupport;
import nl.renrivan.ysis.android.entity.PatientActivityList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DBCPatientsActivityTest {

    /**
     * Collects each row's medical record id, treating every item as a PatientActivityList.
     */
    private static List<String> ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((PatientActivityList) adapter.getItem(i)).getPatient().getMedicalRecordId());
        }
        return ids;
    }

    @Test
    public void listsDbcPatientsFiltersAndOpensPatientWithRegistrationForm() throws Exception {
        // The token is stored before the activity is built, so the activity starts already signed
        // in.
        AppTestSupport.signInApp("jdevries", "welkom01");
        DBCPatientsActivity activity = Robolectric.buildActivity(DBCPatientsActivity.class).setup().visible().get();
        ListView list = activity.getListView();
        // The adapter is set only once loading finishes, so the test polls until it exists.
        await(() -> activity.getListAdapter() != null);
        assertEquals(List.of("100231", "100232", "100233"), ids(activity.getListAdapter()));
        PatientActivityList anna = (PatientActivityList) activity.getListAdapter().getItem(0);
        assertTrue(anna.getRegisteredActivities().stream().anyMatch(a -> "Behandelcontact".equals(a.getActivityDescription())));
        AppLauncher.screenshot(activity, "dbc_patients");

        activity.<EditText>findViewById(R.id.searchBox).setText("Bram");
        // The filter runs asynchronously, so the row count is polled instead of read at once.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("100232"), ids(list.getAdapter()));
        activity.findViewById(R.id.cancelSearchButton).performClick();
        await(() -> list.getAdapter().getCount() == 3);

        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric records started activities instead of launching them. This reads the intent
        // that the click sent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatientZorgActivities.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(PatientZorgActivities.PROCESS_TO_REGISTER_ZORGACTIVITEIT, false));
        PatientActivityList extra = (PatientActivityList) opened.getSerializableExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST);
        assertEquals("100231", extra.getPatient().getMedicalRecordId());
    }
}
