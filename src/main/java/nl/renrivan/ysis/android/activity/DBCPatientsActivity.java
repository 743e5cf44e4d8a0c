/*
 * Shows a searchable patient list whose data is loaded by a background task started in onCreate.
 * Each keystroke in the search box filters the list adapter, and tapping a patient opens that
 * patient's care activities with the registration flag set.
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
import nl.renrivan.ysis.android.adapter.DBCPatientListViewAdapter;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.task.DBCPatientsTask;

public class DBCPatientsActivity extends ListActivity {

    /**
     * Intent extra key, also used by the menu screen, that tells a started screen which menu item
     * opened it.
     */
    public static final String MENU_ITEM = "nl.renrivan.ysis.menuitem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final EditText searchBox = findViewById(R.id.searchBox);
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null until one is set, so typing before then filters nothing.
                DBCPatientListViewAdapter adapter = (DBCPatientListViewAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        final Button buttonCancelSearch = findViewById(R.id.cancelSearchButton);
        // Clearing the text fires onTextChanged with an empty string, which resets the filter.
        buttonCancelSearch.setOnClickListener(view -> searchBox.setText(""));

        DBCPatientsTask patientsTask = new DBCPatientsTask(this);
        patientsTask.execute();

        // Both the list and its empty view start hidden. The cast assumes the layout's empty view
        // is a TextView.
        getListView().setVisibility(View.GONE);
        ((TextView)getListView().getEmptyView()).setVisibility(View.GONE);
    }


    @Override
    protected void onListItemClick(ListView list, View view,
                                   int position, long id) {
        // The chosen patient is passed as an extra together with
        // PROCESS_TO_REGISTER_ZORGACTIVITEIT set to true.
        final PatientActivityList patientActivity = ((DBCPatientListViewAdapter) getListAdapter()).getPatientActivity(position);
        Intent intent = new Intent(this, PatientZorgActivities.class);
        intent.putExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST, patientActivity);
        intent.putExtra(PatientZorgActivities.PROCESS_TO_REGISTER_ZORGACTIVITEIT, true);
        startActivity(intent);
    }

}
