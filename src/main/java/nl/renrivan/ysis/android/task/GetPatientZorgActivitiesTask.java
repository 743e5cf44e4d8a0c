/*
 * Loads a medical record's registered activities through RenrivanTemplate.getRegisteredActivities
 * and shows them in the PatientZorgActivities list.
 */
package nl.renrivan.ysis.android.task;

import android.view.View;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.PatientZorgActivities;
import nl.renrivan.ysis.android.adapter.PatientActivitiesListViewAdapter;
import nl.renrivan.ysis.android.entity.RegisteredActivity;

/**
 * Retrieve the list of already registered Zorg Activities
 */
public class GetPatientZorgActivitiesTask extends RenrivanTask<List<RegisteredActivity>> {

    /**
     * Put unencoded into the URL path of the request.
     */
    private final String medicalRecordId;
    private final PatientZorgActivities activity;

    public GetPatientZorgActivitiesTask(String medicalRecordId,
                                        final PatientZorgActivities activity) {
        super(activity);

        this.medicalRecordId = medicalRecordId;
        this.activity = activity;
    }

    @Override
    public List<RegisteredActivity> getData() {
        return getTemplate().getRegisteredActivities(this.medicalRecordId);
    }

    public String getErrorText() {
        return activity.getString(R.string.error_registered_activities_list);
    }

    @Override
    public void processView(List<RegisteredActivity> data) {
        // An empty list is not treated as an error. The base task shows no toast, and here the
        // adapter is not replaced, so the list's visibility stays as it was.
        if (data != null && !data.isEmpty()) {
            PatientActivitiesListViewAdapter adapter = new PatientActivitiesListViewAdapter
                    (activity, data);
            activity.setListAdapter(adapter);
            activity.getListView().setVisibility(View.VISIBLE);
        }
    }

}
