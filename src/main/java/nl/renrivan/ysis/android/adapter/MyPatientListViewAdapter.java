/*
 * Renders Patient objects directly as patient rows: an icon chosen by gender, the display name,
 * and the birth date followed by the age. Patients without a treatment relationship are dimmed,
 * with a 40%-opaque icon and light-grey name text. Recycled rows are reused, with every view in
 * them set again on each call.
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
import nl.renrivan.ysis.android.util.Age;

public class MyPatientListViewAdapter extends ArrayAdapter<Patient> {


    public MyPatientListViewAdapter(Activity activity, List<Patient> patients) {
        super(activity, 0, patients);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The only constructor takes an Activity, so getContext can be cast back to one.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;
        if (rowView == null) {
            // When convertView is null a new row is inflated; otherwise the earlier row is
            // refilled by the steps below.
            rowView = inflater.inflate(R.layout.patients_listitem, parent, false);
        }


        Patient patient = getItem(position);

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
        // For example, an age of 34 from Age().get renders as the formatted date followed by " (34
        // jaar)".
        textView.setText(String.format("%s (%d jaar)", patient.getFormattedDateOfBirth(), new Age().get(patient.getDateOfBirth())));

        return rowView;
    }

    private int getPatientIconView(Patient patient) {
        // Any gender other than Gender.MALE gets the second drawable; a null gender would throw,
        // because equals is called on it.
        return (patient.getGender().equals(Gender.MALE) ? R.drawable.profile_image_man : R.drawable.profile_image_vrouw);
    }

    public Patient getPatient(int position) {
        // Same result as getItem; position must lie between 0 and getCount() - 1.
        return getItem(position);
    }



}
