package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry point: a non-empty jwt_token goes straight to the menu, while a missing or empty one goes
 * to organization selection.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String jwt_token = preferences.getString("jwt_token", "");
        // Logout stores "" rather than removing the key, so an empty token must count as logged
        // out.
        if (jwt_token.isEmpty()) {
            startActivity(new Intent(this, OrganizationActivity.class));
        } else {
            //user is already logged in, so we don't need to show the login page again
            startActivity(new Intent(this, MenuActivity.class));
        }
        // This screen has no layout, so Back must not return to it.
        finish();
    }
}
