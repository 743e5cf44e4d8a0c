/*
 * Shows registered care activities, one row each, with the description, the registration date, the
 * employee name and a duration label. The duration label is built by TimeDurations from the
 * activity's duration type and count. Every row is inflated fresh rather than recycled. The
 * adapter can start empty or from a given list.
 */
package nl.renrivan.ysis.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.RegisteredActivity;
import nl.renrivan.ysis.android.util.TimeDurations;

public class PatientActivitiesListViewAdapter extends ArrayAdapter<RegisteredActivity> {
    /**
     * A single formatter shared by all instances and used from getView; the pattern gives a
     * two-digit day and month and a four-digit year, separated by dashes.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    public PatientActivitiesListViewAdapter(Activity activity) {
        // Creates the adapter with no items; rows appear only once items are added to it.
        super(activity, 0);
    }

    public PatientActivitiesListViewAdapter(Activity activity, List<RegisteredActivity> registeredActivitiesItems) {
        super(activity, 0, registeredActivitiesItems);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults.
        View rowView = inflater.inflate(R.layout.patients_zorgactiviteit_listitem, null);


        RegisteredActivity registeredActivity = getItem(position);


        TextView textView = rowView.findViewById(R.id.zorgActiviteitView);
        textView.setText(registeredActivity.getActivityDescription());

        textView = rowView.findViewById(R.id.zorgActiviteitDateInfoView);
        textView.setText(SIMPLE_DATE_FORMAT.format(registeredActivity.getRegistrationDate()));

        textView = rowView.findViewById(R.id.zorgActiviteitEmployeeInfoView);
        textView.setText(registeredActivity.getEmployeeName());

        textView = rowView.findViewById(R.id.zorgActiviteitTimeInfoView);
        TimeDurations timeDurations = new TimeDurations();
        // A new TimeDurations is created for each row; it maps the type and count pair to the text
        // shown.
        textView.setText(timeDurations.getDurationLabelForDurationTypeAndCount(registeredActivity.getDurationType(), registeredActivity.getDurationCount()));


        return rowView;
    }

}
