/*
 * Checks which screen the launcher activity forwards to, based on the stored token. No token or an
 * empty one leads to the organization screen, and a non-empty one leads to the menu.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs a fresh MainActivity through setup and returns the class name of the activity it
     * started. getNextStartedActivity consumes that intent, so each call sees only its own launch.
     */
    private String openedScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutTokenOpensOrganizationAndWithTokenOpensMenu() {
        // Fresh preferences hold no token at all here.
        assertEquals(OrganizationActivity.class.getName(), openedScreen());

        // logout stores an empty token, which counts as logged out
        prefs().edit().putString("jwt_token", "").commit();
        assertEquals(OrganizationActivity.class.getName(), openedScreen());

        prefs().edit().putString("jwt_token", "a.b.c").commit();
        assertEquals(MenuActivity.class.getName(), openedScreen());
    }
}
