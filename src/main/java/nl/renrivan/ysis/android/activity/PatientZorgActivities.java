/*
 * Shows a patient's registered care activities, passed in a PatientActivityList extra, and reloads
 * them with GetPatientZorgActivitiesTask. onCreate fills the patient header and sets an adapter
 * from the extra when it has activities. It then calls onOptionsItemSelected(null), which is also
 * the refresh menu action, to hide the list and start the reload. Each onStart counts
 * registrations in the local database; when a network is available it sends them with
 * SaveLocalActiviteitRegistrationTask and reloads after success. Add opens the registration form
 * for the same patient, and back goes to DBCPatientsActivity.
 */
package nl.renrivan.ysis.android.activity;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.PatientActivitiesListViewAdapter;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.ActivityRegistrations;
import nl.renrivan.ysis.android.entity.Gender;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.task.GetPatientZorgActivitiesTask;
import nl.renrivan.ysis.android.task.SaveLocalActiviteitRegistrationTask;

public class PatientZorgActivities extends ListActivity {

	/**
	 * Boolean extra; when true on a fresh start, the registration form opens immediately.
	 */
	public final static String PROCESS_TO_REGISTER_ZORGACTIVITEIT = "nl.renrivan.ysis.processToRegisterZorgActiviteit";

	public final static String PATIENT_ACTIVITY_LIST = "nl.renrivan.ysis.patientactivitylist";

	/**
	 * Item id of the only menu entry; onOptionsItemSelected ignores which item was chosen, so any
	 * selection refreshes.
	 */
	private final static int MENU_REFRESH = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.patient_zorgactiviteiten);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		PatientActivityList patientActivityList = getPatientActivityList();

		TextView patient_name = findViewById(R.id.patient_name);
		TextView patient_dob = findViewById(R.id.patient_dob);
		ImageView patient_image = findViewById(R.id.profilepic);
		patient_name.setText(patientActivityList.getPatient().getDisplayName());
		patient_dob.setText(patientActivityList.getPatient().getFormattedDateOfBirth());
		// getPatientIconView reads the activity list from the intent again.
		patient_image.setBackgroundResource(getPatientIconView());
		
		ImageView btnAdd = findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(view -> startPatientRegisterZorgActiviteitActivity(patientActivityList)
		);

        ImageView btnSave = findViewById(R.id.btnSave);
        // Only navigates to MenuActivity; this handler saves nothing itself.
        btnSave.setOnClickListener(view -> PatientZorgActivities.this.startActivity(new Intent(PatientZorgActivities.this, MenuActivity.class))
        );

		// Without registered activities in the extra, no adapter is set here.
		if (patientActivityList.getRegisteredActivities() != null) {
			setListAdapter(new PatientActivitiesListViewAdapter(this, patientActivityList.getRegisteredActivities()));
		}
		// Reuses the refresh path with a null item so data is reloaded as soon as the screen is
		// created.
		onOptionsItemSelected(null);
		
		// When the flag is set the registration form opens at once, with this list underneath it;
		// a recreated screen finds the form already open.
		if (savedInstanceState == null && processToRegisterZorgActiviteit()) {
			startPatientRegisterZorgActiviteitActivity(patientActivityList);
		}
	}

	private int getPatientIconView() {
		// Any gender other than MALE gets the female image.
		return getPatientActivityList().getPatient().getGender() == Gender.MALE ? R.drawable.profile_image_man : R.drawable.profile_image_vrouw;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always starts DBCPatientsActivity and finishes this screen instead of returning to
		// the previous one. Other keys return false without calling the superclass.
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(PatientZorgActivities.this, DBCPatientsActivity.class));
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_REFRESH, 0, R.string.description_refresh).setIcon(R.drawable.ic_menu_refresh_small);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		PatientActivityList patientActivityList = getPatientActivityList();

		// The list is hidden while the task runs; nothing in this class makes it visible again.
		getListView().setVisibility(View.GONE);
		
		new GetPatientZorgActivitiesTask(patientActivityList.getPatient().getMedicalRecordId(), this).execute();
		
		return true;
	}

	@Override
	protected void onStart() {
		// Runs on every start, including when returning from the registration form, so
		// registrations stored offline there are counted and sent.
		handleDisplayLocalStoredActiviteiten();
		super.onStart();
	}

	/**
	 * Display number of locally stored activiteiten.
	 */
	private void handleDisplayLocalStoredActiviteiten() {
		TextView localStoredActiviteitenView = findViewById(R.id.localStoredActiviteitenView);
		localStoredActiviteitenView.setVisibility(View.GONE);
		
		YsisDatabaseManager dbManager = new YsisDatabaseManager(this);
		Cursor cursorActiviteitRegistrations = dbManager.getActivityRegistrations();
		// The cursor is released explicitly at the end of this method, so management is stopped
		// again before closing.
		startManagingCursor(cursorActiviteitRegistrations);
		if (cursorActiviteitRegistrations.getCount() > 0) {
			localStoredActiviteitenView.setVisibility(View.VISIBLE);
			// With three stored registrations, the label text is followed by " 3".
			localStoredActiviteitenView.setText(getString(R.string.local_stored_activiteiten) + " " + cursorActiviteitRegistrations.getCount());
			// Without a network the count stays visible and nothing is sent.
			if (connectionAvailable()) {
				sendLocalStoredActiviteiten(localStoredActiviteitenView);
			}
		}
		stopManagingCursor(cursorActiviteitRegistrations);
		cursorActiviteitRegistrations.close();
		dbManager.close();		
	}

	/**
	 * Sends the locally stored activiteiten; once they are sent the count is hidden and the list
	 * is loaded again.
	 */
	private void sendLocalStoredActiviteiten(TextView localStoredActiviteitenView) {
		// An empty string is passed when no token has been stored.
		String jwtToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("jwt_token", "");
		new SaveLocalActiviteitRegistrationTask(this, jwtToken) {
			@Override
			protected void onPostExecute(ActivityRegistrations data) {
				super.onPostExecute(data);
				// A null result leaves the count visible and skips the reload.
				if (data != null) {
					localStoredActiviteitenView.setVisibility(View.GONE);
					onOptionsItemSelected(null);
				}
			}
		}.execute();
	}

	private boolean connectionAvailable() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Go to patient register zorg activiteit page.
     */
	private void startPatientRegisterZorgActiviteitActivity(PatientActivityList patientActivityList) {
		Intent intent = new Intent(PatientZorgActivities.this, PatientRegisterZorgActiviteit.class);
		// Passes only the Patient, under the registration screen's PATIENT key.
		intent.putExtra(PatientRegisterZorgActiviteit.PATIENT, patientActivityList.getPatient());
		startActivity(intent);
	}
	
	/**
     * Whether the registration page should be opened directly.
     */
	 private boolean processToRegisterZorgActiviteit() {
	   	 return getIntent().getBooleanExtra(PROCESS_TO_REGISTER_ZORGACTIVITEIT, false);
	 }

	private PatientActivityList getPatientActivityList() {
		// Deserialized from the intent on each call; onCreate, getPatientIconView and
		// onOptionsItemSelected each get their own copy.
		return (PatientActivityList) getIntent().getSerializableExtra(PATIENT_ACTIVITY_LIST);
	}
}
