/*
 * Lets the user pick one entry from the user list loaded by MiloUtils, preselecting the entry
 * whose id matches the stored USER_ID. Tapping the select button stores the chosen id under
 * USER_ID, where RecordActivity reads it, then opens RecordActivity and closes this screen.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.MiloUserAdapter;
import nl.renrivan.ysis.android.entity.MiloUser;
import nl.renrivan.ysis.android.util.MiloUtils;

public class SelectMiloUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        final String selectedUserId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USER_ID", "");
        List<MiloUser> miloUsers;
        try {
            miloUsers = MiloUtils.getMiloUsers(getApplicationContext());
        } catch (IOException e) {
            // A failed load ends creation with an unchecked exception instead of showing an empty
            // list.
            throw new RuntimeException(e);
        }
        MiloUserAdapter miloUserAdapter = new MiloUserAdapter(this, miloUsers);
        Spinner miloUserDropDownList = findViewById(R.id.user_selector);
        miloUserDropDownList.setAdapter(miloUserAdapter);
        // With no match, for example when the stored id is empty, the spinner keeps its default
        // first item.
        MiloUser selectedMiloUser = miloUsers.stream()
                .filter(m -> selectedUserId.equals(m.getUserId()))
                .findFirst()
                .orElse(null);
        if (selectedMiloUser != null) {
            miloUserDropDownList.setSelection(miloUsers.indexOf(selectedMiloUser), true);
        }

        ImageButton btnSelect = findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(view -> {
            // With no users listed nothing is selected, and the tap is ignored.
            if (miloUserDropDownList.getSelectedItem() == null) {
                return;
            }
            saveUserIdForRecording((MiloUser) miloUserDropDownList.getSelectedItem());
            Intent recordIntent = new Intent(this, RecordActivity.class);
            startActivity(recordIntent);
            // Finishing removes this screen, so Back from recording does not return here.
            finish();
        });
    }

    private void saveUserIdForRecording(MiloUser selectedUser) {
        SharedPreferences settingsSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settingsSharedPreferences.edit();
        editor.putString("USER_ID", selectedUser.getUserId());
        // apply writes to disk in the background, but the in-memory value is already updated when
        // RecordActivity reads it.
        editor.apply();
    }

}
