package nl.renrivan.ysis.android.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.entity.MiloUser;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectMiloUserActivityTest {

    @Test
    public void sharedDeviceListsStoredUsersAndStoresTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String users = new ObjectMapper().writeValueAsString(List.of(
                new MiloUser("stt-5f1c9a", "Jan de Vries", "Mon Jun 02 09:30:00 CEST 2025"),
                new MiloUser("stt-8b27e4", "Maria Jansen", "Tue Jun 03 10:00:00 CEST 2025")));
        prefs().edit().putBoolean("STT_PILOT", true).putString("DEVICE_ID", "dev-select").putString("MILO_USERS", users)
                .putBoolean("IS_MULTI_MILO_USER_DEVICE", true).putString("USER_ID", "stt-8b27e4").commit();

        Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.btnRecord).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectMiloUserActivity.class.getName(), select.getComponent().getClassName());

        SelectMiloUserActivity activity = Robolectric.buildActivity(SelectMiloUserActivity.class, select).setup().visible().get();
        AppLauncher.screenshot(activity, "select_user");
        Spinner spinner = activity.findViewById(R.id.user_selector);
        assertEquals(2, spinner.getCount());
        assertEquals(1, spinner.getSelectedItemPosition());

        spinner.setSelection(0);
        activity.findViewById(R.id.btn_select).performClick();
        assertEquals("stt-5f1c9a", prefs().getString("USER_ID", null));
        assertEquals(RecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoUsersStoredTheSelectTapIsIgnored() {
        prefs().edit().putString("MILO_USERS", "[]").putString("USER_ID", "stt-8b27e4").commit();
        SelectMiloUserActivity activity = Robolectric.buildActivity(SelectMiloUserActivity.class).setup().visible().get();

        activity.findViewById(R.id.btn_select).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("stt-8b27e4", prefs().getString("USER_ID", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
