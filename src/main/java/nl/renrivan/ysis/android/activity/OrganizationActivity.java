/*
 * Asks for an organization name, stores it in the default shared preferences under
 * "organization_name", then opens the login screen. The text watcher enables the continue button
 * only while the trimmed input is non-empty. onStart refills the field from preferences each time
 * the screen becomes visible, so coming back here shows the last saved name. A record button is
 * shown only when PermissionUtil.hasSttPermission returns true, and it starts the intent built by
 * MiloUtils.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.util.MiloUtils;
import nl.renrivan.ysis.android.util.PermissionUtil;

public class OrganizationActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read again in onStart, which always runs after it.
     */
    SharedPreferences preferences;

    EditText organizationInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the system bars, so the layout itself must leave room for
        // them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_organization);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        organizationInput = findViewById(R.id.organizationNameText);
        Button organizationButton = findViewById(R.id.loginButton);

        organizationInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, which matches the trim applied when the
                // name is saved.
                organizationButton.setEnabled(!s.toString().trim().isEmpty());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button recordButton = findViewById(R.id.btnRecord);
        // The button is removed from the layout, not just hidden, when the permission check fails.
        recordButton.setVisibility(!PermissionUtil.hasSttPermission(this.getApplicationContext()) ? View.GONE : View.VISIBLE);
        recordButton.setOnClickListener(view -> {
            startActivity(miloActivityIntent());
        });
        organizationButton.setOnClickListener(view -> {
            // The name is stored trimmed, so " abc " is saved as "abc". apply() writes in the
            // background before the login screen is started.
            preferences.edit().putString("organization_name", organizationInput.getText().toString().trim()).apply();
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The empty default leaves the field blank when no name has been saved yet.
        String organizationName = preferences.getString("organization_name", "");
        organizationInput.setText(organizationName);
        // Puts the cursor after the last character, for example at index 3 for "abc".
        organizationInput.setSelection(organizationName.length());
    }

    private Intent miloActivityIntent() {
        return MiloUtils.miloActivityIntent(this.getApplicationContext(), this);
    }
}
