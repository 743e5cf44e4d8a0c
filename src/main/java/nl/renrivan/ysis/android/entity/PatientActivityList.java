/*
 * Pairs one Patient with its registered activities, and is Serializable so it can be passed as a
 * single object. toString gives the patient's display name, so a list of these shows patient
 * names.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;
import java.util.List;

public class PatientActivityList implements Serializable{
	private static final long serialVersionUID = 1L;
	private Patient patient;
	private List<RegisteredActivity> registeredActivities;


	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public List<RegisteredActivity> getRegisteredActivities() {
		return registeredActivities;
	}

	public void setRegisteredActivities(
			List<RegisteredActivity> registeredActivities) {
		this.registeredActivities = registeredActivities;
	}

	/**
	 * Returns the display name of the patient.
	 */
	@Override
	public String toString() {
		// patient must be set first; otherwise this call throws NullPointerException.
		return patient.getDisplayName();
	}
}
