/*
 * Main menu shown after login, where each button opens another screen. Photo report and profile
 * picture first check for a camera, and both lead to the patient list with a menu-item extra
 * naming the flow. The record button appears only when speech-to-text permission is present.
 * Logout blanks the stored token and returns to organization selection.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.util.MiloUtils;
import nl.renrivan.ysis.android.util.PermissionUtil;

public class MenuActivity extends AppCompatActivity {

    /**
     * Request code that marks the permission request of the profile picture flow; any other code
     * falls back to the photo report flow.
     */
    private static final int PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Every result delivered here opens the patient list, whatever the grant results hold;
        // only the request code picks the flow.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final Intent intent = new Intent(this, MyPatientsActivity.class);
        Log.v("MYAPP", "user granted permission");
        if (requestCode == PROFILE_PICTURE_PERMISSIONS_REQUEST_CODE) {
            //from the profile picture, redirect to patientlist with special profilepic parameter
            intent.putExtra(DBCPatientsActivity.MENU_ITEM, "PROFILE_PIC");
        } else {
            intent.putExtra(DBCPatientsActivity.MENU_ITEM, getString(R.string.menu_photoreport));
        }
        startActivity(intent);

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Button btnPhotoreport = findViewById(R.id.btn_photoreport);
        btnPhotoreport.setOnClickListener(v -> {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            // A device without any camera gets a short toast instead of the patient list.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Intent intent = new Intent(this, MyPatientsActivity.class);
                intent.putExtra(DBCPatientsActivity.MENU_ITEM, getString(R.string.menu_photoreport));
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.nocamera), Toast.LENGTH_SHORT).show();
            }
        });

        Button btnProfilePicture = findViewById(R.id.btn_profilepic);
        btnProfilePicture.setOnClickListener(v -> {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Intent intent = new Intent(this, MyPatientsActivity.class);
                // The profile picture flow uses the fixed value "PROFILE_PIC", while the photo
                // report flow passes its localized menu label.
                intent.putExtra(DBCPatientsActivity.MENU_ITEM, "PROFILE_PIC");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.nocamera), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnDBC = findViewById(R.id.btn_dbc);
        btnDBC.setOnClickListener(v -> {
            Intent intent = new Intent(this, DBCPatientsActivity.class);
            intent.putExtra(DBCPatientsActivity.MENU_ITEM, getString(R.string.menu_dbc));
            startActivity(intent);
        });

        final Button btnRecord = findViewById(R.id.btnRecord);
        // Permission is checked only when the menu is created, so a change takes effect only once
        // the screen is built again.
        if (PermissionUtil.hasSttPermission(getApplicationContext())) {
            btnRecord.setOnClickListener(v -> startActivity(miloActivityIntent()));
        } else {
            btnRecord.setVisibility(View.GONE);
        }

        final Button btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(view -> logout());
    }

    private void removeTokenFromPreferences() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor edit = preferences.edit();
        // The token is set to an empty string rather than removed; MainActivity treats an empty
        // token as logged out.
        edit.putString("jwt_token", "");
        edit.apply();
    }

    private void logout() {
        removeTokenFromPreferences();
        startActivity(new Intent(this, OrganizationActivity.class));
        // Clears the activities of this task so Back cannot return to screens of the logged-out
        // user.
        finishAffinity();
    }

    private Intent miloActivityIntent() {
        return MiloUtils.miloActivityIntent(getApplicationContext(), this);
    }
}
