/*
 * Shared base for the photoreport screens, holding the intent extra keys and the header views that
 * each subclass fills in its onCreate.
 */
package nl.renrivan.ysis.android.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.Gender;
import nl.renrivan.ysis.android.entity.Patient;

public abstract class PhotoReportBaseActivity extends Activity {
    public final static String PATIENT = "nl.renrivan.ysis.patient";
    public final static String PHOTOREPORT = "nl.renrivan.ysis.photoreport";

    TextView patientNameView;
    TextView patientDobView;
    ImageView patientImageView;

    /**
     * MALE gets the man icon; any other gender, null included, gets the other one.
     */
    protected int getPatientIconView(Patient patient) {
        if (patient.getGender() == Gender.MALE) {
            return R.drawable.profile_image_man;
        } else {
            return R.drawable.profile_image_vrouw;
        }
    }

}
