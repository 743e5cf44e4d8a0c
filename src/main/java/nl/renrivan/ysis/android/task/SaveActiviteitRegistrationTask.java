/*
 * Saves one activity registration on the server and then opens the patient's activity overview.
 * getData hands the stored ActivityRegistration to the template's registerActivity, which returns
 * a list of registered activities; processView wraps that list with the current patient in a
 * PatientActivityList and starts PatientZorgActivities with it.
 */
package nl.renrivan.ysis.android.task;

import android.content.Intent;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.PatientRegisterZorgActiviteit;
import nl.renrivan.ysis.android.activity.PatientZorgActivities;
import nl.renrivan.ysis.android.entity.ActivityRegistration;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.entity.RegisteredActivity;

public class SaveActiviteitRegistrationTask extends RenrivanTask<List<RegisteredActivity>> {

	private final PatientRegisterZorgActiviteit activity;
	private final ActivityRegistration activityRegistration;

	public SaveActiviteitRegistrationTask(PatientRegisterZorgActiviteit activity, ActivityRegistration activityRegistration) {
		super(activity);

		this.activity = activity;
		this.activityRegistration = activityRegistration;
	}

	@Override
	public List<RegisteredActivity> getData()  {
		return getTemplate().registerActivity(this.activityRegistration);
	}

	@Override
	public String getErrorText() {
		return activity.getString(R.string.error_save_activiteit_registration);
	}

	/**
	 * The list returned by the server is passed on as the patient's registered activities.
	 */
	@Override
	public void processView(List<RegisteredActivity> data) {

		// The patient is put in the intent twice: on its own under
		// PatientRegisterZorgActiviteit.PATIENT and inside the PatientActivityList.
		Intent myIntent = new Intent(activity, PatientZorgActivities.class);
		myIntent.putExtra(PatientRegisterZorgActiviteit.PATIENT, activity.getPatient());

		PatientActivityList patientActivityList = new PatientActivityList();
		patientActivityList.setPatient(activity.getPatient());
		patientActivityList.setRegisteredActivities(data);

		myIntent.putExtra(PatientZorgActivities.PATIENT_ACTIVITY_LIST, patientActivityList);
		// PatientZorgActivities receives an explicit false for PROCESS_TO_REGISTER_ZORGACTIVITEIT
		// on this route instead of relying on a missing extra.
		myIntent.putExtra(PatientZorgActivities.PROCESS_TO_REGISTER_ZORGACTIVITEIT, false);

		activity.startActivity(myIntent);
	}
}
