package nl.renrivan.ysis.android.task;

import android.app.Application;
import android.content.Intent;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.LoginActivity;
import nl.renrivan.ysis.android.activity.MyPatientsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenrivanTaskTest {

    @Test
    public void tokenTheServerDidNotIssueRemovesItAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putString("jwt_token", "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJvdWQifQ.bm90LWlzc3VlZA").commit();
        Intent intent = new Intent(app, MyPatientsActivity.class).putExtra(MyPatientsActivity.MENU_ITEM, app.getString(R.string.menu_photoreport));
        MyPatientsActivity activity = Robolectric.buildActivity(MyPatientsActivity.class, intent).setup().get();

        await(activity::isFinishing);
        assertFalse(prefs().contains("jwt_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.error_patientslist) + " " + app.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
    }
}
