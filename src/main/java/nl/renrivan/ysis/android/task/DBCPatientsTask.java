/*
 * Loads the patient activity lists in the background through RenrivanTemplate.getDBCPatients and
 * shows them in the DBCPatientsActivity list.
 */
package nl.renrivan.ysis.android.task;

import android.view.View;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.DBCPatientsActivity;
import nl.renrivan.ysis.android.adapter.DBCPatientListViewAdapter;
import nl.renrivan.ysis.android.entity.PatientActivityList;

public class DBCPatientsTask extends RenrivanTask<List<PatientActivityList>> {

    private final DBCPatientsActivity activity;

    public DBCPatientsTask(DBCPatientsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public List<PatientActivityList> getData() {
        return getTemplate().getDBCPatients();
    }

    @Override
    public String getErrorText() {
        return activity.getString(R.string.error_patientslist);
    }

    @Override
    public void processView(List<PatientActivityList> patientslist) {

        // A null result means the load failed and RenrivanTask has already shown the error toast,
        // so the screen is closed.
        if (patientslist == null)
            activity.finish();
        else {
            // Makes the list visible and binds a new adapter over the returned lists.
            activity.getListView().setVisibility(View.VISIBLE);
            DBCPatientListViewAdapter adapter = new DBCPatientListViewAdapter(activity, patientslist);
            activity.setListAdapter(adapter);

        }
    }
}
