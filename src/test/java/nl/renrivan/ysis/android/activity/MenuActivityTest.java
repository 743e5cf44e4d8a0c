/*
 * Drives the menu screen. Each button must start the right activity with the right menu-item
 * extra. The record button appears only when the pilot preferences are set, photo reports need a
 * camera, and logout empties the token and finishes the menu.
 */
package nl.renrivan.ysis.android.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view and returns the next activity started on the application, or null when the
     * click started none.
     */
    private Intent click(MenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndLogoutClearsToken() throws Exception {
        // The camera feature is reported as present, so the photo report button launches a screen
        // instead of showing a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        prefs().edit().putString("jwt_token", "a.b.c").commit();
        // With only a token stored, the record button stays hidden.
        assertEquals(View.GONE, Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.btnRecord).getVisibility());

        // With the pilot flag, a user list and a device id stored, the menu built next shows the
        // record button, so the last click below can reach RecordActivity.
        prefs().edit().putBoolean("STT_PILOT", true).putString("MILO_USERS", "[]").putString("DEVICE_ID", "dev-menu").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().visible().get();
        AppLauncher.screenshot(menu, "menu");

        Intent photo = click(menu, R.id.btn_photoreport);
        assertEquals(MyPatientsActivity.class.getName(), photo.getComponent().getClassName());
        // The photo report entry passes its localized label as the menu item, while the profile
        // picture entry passes the fixed string "PROFILE_PIC". MyPatientsActivity uses this extra
        // to choose the screen a tapped patient opens.
        assertEquals(menu.getString(R.string.menu_photoreport), photo.getStringExtra(MyPatientsActivity.MENU_ITEM));
        Intent profile = click(menu, R.id.btn_profilepic);
        assertEquals(MyPatientsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("PROFILE_PIC", profile.getStringExtra(MyPatientsActivity.MENU_ITEM));
        Intent dbc = click(menu, R.id.btn_dbc);
        assertEquals(DBCPatientsActivity.class.getName(), dbc.getComponent().getClassName());
        assertEquals(menu.getString(R.string.menu_dbc), dbc.getStringExtra(DBCPatientsActivity.MENU_ITEM));
        assertEquals(RecordActivity.class.getName(), click(menu, R.id.btnRecord).getComponent().getClassName());

        // Without a camera the same click starts nothing and only shows the nocamera toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        assertNull(click(menu, R.id.btn_photoreport));
        assertEquals(menu.getString(R.string.nocamera), ShadowToast.getTextOfLatestToast());

        Intent logout = click(menu, R.id.btn_logout);
        assertEquals(OrganizationActivity.class.getName(), logout.getComponent().getClassName());
        // Logout stores an empty string rather than removing the key, so the null default is not
        // what comes back.
        assertEquals("", prefs().getString("jwt_token", null));
        assertTrue(menu.isFinishing());
    }
}
