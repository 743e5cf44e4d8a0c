/*
 * Shows a searchable list of the user's patients and opens a follow-up screen for the tapped
 * patient. onCreate hides the action bar and connects the search box to the list adapter's filter.
 * It then starts MyPatientsTask and hides both the list and its empty view. No adapter is set in
 * this class, so the search listener accepts a null adapter. The click handler reads the MENU_ITEM
 * extra to choose between the profile picture screen and the photo report screen.
 */
package nl.renrivan.ysis.android.activity;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.MyPatientListViewAdapter;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.task.MyPatientsTask;

public class MyPatientsActivity extends ListActivity {

	/**
	 * Intent extra key whose value, supplied by the screen that starts this one, decides which
	 * screen an item click opens.
	 */
	public final static String MENU_ITEM = "nl.renrivan.ysis.menuitem";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_patients);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
	    EditText searchBox = findViewById(R.id.searchBox);
	    
	    searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MyPatientListViewAdapter listAdapter = (MyPatientListViewAdapter) MyPatientsActivity.this.getListAdapter();
				// Text typed before an adapter exists is not filtered.
				if (listAdapter != null) {
					listAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	    Button cancelSearchButton = findViewById(R.id.cancelSearchButton);
	    // Clearing the box triggers onTextChanged, which passes an empty string to the filter.
	    cancelSearchButton.setOnClickListener(v -> searchBox.setText(""));

		// Loads the patients in the background; the list hidden below stays hidden until something
		// else shows it.
		new MyPatientsTask(this).execute();

		// The empty view is hidden as well, so no empty-list message appears while loading. The
		// cast assumes the layout's empty view is a TextView.
		getListView().setVisibility(View.GONE);
      	((TextView) getListView().getEmptyView()).setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Patient patient = ((MyPatientListViewAdapter) getListAdapter()).getPatient(position);
		
		// Only the value "PROFILE_PIC" opens the profile picture screen; any other value opens the
		// photo report. Both paths pass the patient under PatientRegisterZorgActiviteit.PATIENT.
		if (getIntent().getStringExtra(MENU_ITEM).equals("PROFILE_PIC")) {
			Intent intent = new Intent(MyPatientsActivity.this, ProfilePictureActivity.class);
			intent.putExtra(PatientRegisterZorgActiviteit.PATIENT, patient);
			MyPatientsActivity.this.startActivity(intent);
		} else {
			Intent intent = new Intent(MyPatientsActivity.this, PhotoReportActivity.class);
			intent.putExtra(PatientRegisterZorgActiviteit.PATIENT, patient);
			MyPatientsActivity.this.startActivity(intent);
		}
	}
}
