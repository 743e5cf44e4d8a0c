/*
 * Fetches the active episodes of one medical record through RenrivanTemplate.getEpisodes and binds
 * them to a ListView that the caller names by id within its own activity.
 */
package nl.renrivan.ysis.android.task;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.PatientEpisodesListViewAdapter;
import nl.renrivan.ysis.android.entity.Episode;

/**
 * Retrieve the {@link Episode}s on another thread.
 */
public class GetPatientEpisodesTask extends RenrivanTask<List<Episode>> {

    private final String medicalRecordId;
    private final Activity activity;
    /**
     * Resource id of the ListView to fill; it has to exist in the activity's current layout, or
     * findViewById returns null.
     */
    private final int listid;

    public GetPatientEpisodesTask(String medicalRecordId, Activity activity, int listid) {
        super(activity);
        this.medicalRecordId = medicalRecordId;
        this.activity = activity;
        this.listid = listid;
    }

    @Override
    public List<Episode> getData() {
        return getTemplate().getEpisodes(medicalRecordId);
    }

    public String getErrorText() {
        return activity.getString(R.string.error_episodes_list);
    }

    @Override
    public void processView(List<Episode> data) {
        // On null the list is left as it was, because the base task has already shown the error.
        if (data != null) {
            PatientEpisodesListViewAdapter adapter = new PatientEpisodesListViewAdapter(activity, data);
            ListView lv = activity.findViewById(listid);
            lv.setAdapter(adapter);
        }
    }
}
