/*
 * Opens the signed-in user's patient list and checks its rows, search and taps. The menu-item
 * extra given on opening decides whether a tapped patient opens the photo report screen or the
 * profile picture screen. The list fills asynchronously, so each step waits with await until the
 * adapter and the views agree.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.entity.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.signInApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPatientsActivityTest {

    /**
     * Starts the list with the given menu item and waits until an adapter exists and every adapter
     * row has a child view. visible() attaches the window so the rows can be laid out at all.
     */
    private MyPatientsActivity open(String menuItem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPatientsActivity.class)
                .putExtra(MyPatientsActivity.MENU_ITEM, menuItem);
        MyPatientsActivity activity = Robolectric.buildActivity(MyPatientsActivity.class, intent).setup().visible().get();
        await(() -> activity.getListAdapter() != null && activity.getListView().getChildCount() == activity.getListAdapter().getCount());
        return activity;
    }

    /**
     * Taps the row at the given position and returns the activity that the tap started.
     */
    private Intent tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsSearchesAndOpensTheScreenOfTheMenuItem() throws Exception {
        signInApp("jdevries", "welkom01");
        MyPatientsActivity activity = open(RuntimeEnvironment.getApplication().getString(R.string.menu_photoreport));
        ListView list = activity.getListView();
        AppLauncher.screenshot(activity, "my_patients");

        // The signed-in user has four patients in the test data.
        assertEquals(4, list.getCount());
        View anna = list.getChildAt(0);
        assertEquals("Anna de Boer", ((TextView) anna.findViewById(R.id.patientNameView)).getText().toString());
        // The expected age is computed from today's date so the text stays right over time; on the
        // day before the birthday the period is one year less than on the birthday itself.
        int age = Period.between(LocalDate.of(1948, 3, 12), LocalDate.now()).getYears();
        assertEquals("12-03-1948 (" + age + " jaar)", ((TextView) anna.findViewById(R.id.patientBirthdateView)).getText().toString());
        // Drawables loaded from the same resource share a constant state, so equal states mean the
        // row shows that image.
        assertEquals(icon(R.drawable.profile_image_vrouw), icon(anna));
        assertEquals(icon(R.drawable.profile_image_man), icon(list.getChildAt(1)));
        View daan = list.getChildAt(3);
        // The fourth row is drawn dimmed, with its icon at 40% alpha and its name in light grey.
        assertEquals(0.4f, daan.findViewById(R.id.patientIconView).getAlpha(), 0.001f);
        assertEquals(activity.getColor(R.color.light_grey), ((TextView) daan.findViewById(R.id.patientNameView)).getCurrentTextColor());

        ((TextView) activity.findViewById(R.id.searchBox)).setText("smit");
        await(() -> list.getCount() == 1);
        Intent photoreport = tap(list, 0);
        assertEquals(PhotoReportActivity.class.getName(), photoreport.getComponent().getClassName());
        // The tapped patient reaches PhotoReportActivity as a serializable extra, so the record id
        // survives the hand-off.
        assertEquals("100232", ((Patient) photoreport.getSerializableExtra(PhotoReportBaseActivity.PATIENT)).getMedicalRecordId());
        activity.findViewById(R.id.cancelSearchButton).performClick();
        await(() -> list.getCount() == 4);

        // The same list opened with "PROFILE_PIC" sends the third row's patient to the profile
        // picture screen instead.
        Intent profilePicture = tap(open("PROFILE_PIC").getListView(), 2);
        assertEquals(ProfilePictureActivity.class.getName(), profilePicture.getComponent().getClassName());
        assertEquals("100233", ((Patient) profilePicture.getSerializableExtra(PhotoReportBaseActivity.PATIENT)).getMedicalRecordId());
    }

    /**
     * Constant state of a drawable resource, compared with the state of a row's icon background.
     */
    private static Object icon(int drawable) {
        return RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState();
    }

    private static Object icon(View row) {
        return ((ImageView) row.findViewById(R.id.patientIconView)).getBackground().getConstantState();
    }
}
