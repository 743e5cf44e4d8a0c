/*
 * Renders each PatientActivityList as a patient row: an icon chosen by gender, the display name,
 * and the birth date followed by the age. Patients without a treatment relationship are dimmed,
 * with the icon at 40% opacity and the name in light grey. Recycled rows are reused, and every
 * view in a row is set again on each call, so no content carries over from a previous patient.
 * getPatientActivity returns the whole list entry at a position, not only the patient shown.
 */
package nl.renrivan.ysis.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.Gender;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.util.Age;

public class DBCPatientListViewAdapter extends ArrayAdapter<PatientActivityList> {


    public DBCPatientListViewAdapter(Activity activity, List<PatientActivityList> patientActivityLists) {
        // Resource id 0 is passed because getView inflates its own row layout, so ArrayAdapter's
        // default single-TextView row is never used.
        super(activity, 0, patientActivityLists);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The constructor only accepts an Activity, so this cast holds for the context given
        // there.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;
        // A non-null convertView is an earlier row of the same layout; the icon, alpha, texts and
        // colours below overwrite whatever it showed before.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.patients_listitem, parent, false);
        }


        PatientActivityList patientActivityList = getItem(position);
        Patient patient = patientActivityList.getPatient();

        ImageView iconView = rowView.findViewById(R.id.patientIconView);
        iconView.setBackgroundResource(getPatientIconView(patient));
        iconView.setAlpha(patient.isHasTreatmentRelationship() ? 1.0f : 0.4f);

        TextView textView = rowView.findViewById(R.id.patientNameView);
        textView.setText(patient.getDisplayName());
        if (patient.isHasTreatmentRelationship())
            textView.setTextColor(activity.getResources().getColor(R.color.text_primary));
        else
            textView.setTextColor(activity.getResources().getColor(R.color.light_grey));

        textView = rowView.findViewById(R.id.patientBirthdateView);
        // Age().get turns the date of birth into whole years; for example, an age of 34 renders as
        // the formatted date followed by " (34 jaar)".
        textView.setText(String.format("%s (%d jaar)", patient.getFormattedDateOfBirth(), new Age().get(patient.getDateOfBirth())));

        return rowView;
    }

    private int getPatientIconView(Patient patient) {
        // Only Gender.MALE selects the first drawable; every other value selects the second, and
        // getGender must not return null because equals is called on it.
        return (patient.getGender().equals(Gender.MALE) ? R.drawable.profile_image_man : R.drawable.profile_image_vrouw);
    }

    public PatientActivityList getPatientActivity(int position) {
        return getItem(position);
    }


}
