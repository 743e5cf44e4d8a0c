/*
 * Checks the organization-name screen. The login button is enabled only for a name that is not
 * blank, the name is stored trimmed before LoginActivity opens, and a later start refills the
 * field from preferences. The record button follows the same pilot preferences as on the menu.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizationActivityTest {

    @Test
    public void storesTrimmedNameOpensLoginAndRestoresItOnStart() throws Exception {
        OrganizationActivity activity = Robolectric.buildActivity(OrganizationActivity.class).setup().visible().get();
        EditText name = activity.findViewById(R.id.organizationNameText);
        Button login = activity.findViewById(R.id.loginButton);
        // With no pilot preferences stored, the record button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnRecord).getVisibility());

        // Whitespace alone keeps login disabled; any name that is not blank enables it, even with
        // spaces around it.
        name.setText("   ");
        assertFalse(login.isEnabled());
        name.setText("  zorggroep ");
        assertTrue(login.isEnabled());
        AppLauncher.screenshot(activity, "organization");
        login.performClick();

        // The input "  zorggroep " is stored as "zorggroep".
        assertEquals("zorggroep", prefs().getString("organization_name", null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        prefs().edit().putBoolean("STT_PILOT", true).putString("MILO_USERS", "[]").putString("DEVICE_ID", "dev-org").commit();
        // The second instance reads the stored name back, so login is enabled without any typing,
        // and the pilot preferences now show the record button.
        OrganizationActivity again = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        assertEquals("zorggroep", ((EditText) again.findViewById(R.id.organizationNameText)).getText().toString());
        assertTrue(again.findViewById(R.id.loginButton).isEnabled());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnRecord).getVisibility());
    }
}
