/*
 * Loads the registered patients through the template and shows them in the activity's list.
 * getData returns that list, getErrorText gives the activity's patient-list error string, and
 * processView either closes the activity or fills its list view with a MyPatientListViewAdapter.
 */
package nl.renrivan.ysis.android.task;

import android.view.View;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.MyPatientsActivity;
import nl.renrivan.ysis.android.adapter.MyPatientListViewAdapter;
import nl.renrivan.ysis.android.entity.Patient;

public class MyPatientsTask extends RenrivanTask<List<Patient>> {

    private final MyPatientsActivity activity;

    public MyPatientsTask(MyPatientsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public List<Patient> getData() {
        return getTemplate().getRegisteredPatients();
    }

    @Override
    public String getErrorText() {
        return activity.getString(R.string.error_patientslist);
    }

    @Override
    public void processView(List<Patient> patientsList) {
        // A null list closes the screen rather than showing an empty one; an empty but non-null
        // list still gets an adapter.
        if (patientsList == null) {
            activity.finish();
        } else {
            activity.getListView().setVisibility(View.VISIBLE);
            MyPatientListViewAdapter adapter = new MyPatientListViewAdapter(activity, patientsList);
            activity.setListAdapter(adapter);
        }
    }
}
