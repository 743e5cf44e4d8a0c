/*
 * Holds one registration read back from the service. Unknown JSON fields are ignored. The date is
 * a java.util.Date, unlike the double in ActivityRegistration, which is only written locally. The
 * getter returns the same Date instance, so changing it alters this object. durationType and
 * durationCount together describe the length of the activity.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Details about a previously registered activity for a specific patient
 * This object is needed in order to deserialize JSON-data from the service
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredActivity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String medicalRecordId;
	private Date registrationDate;
	private String activityDescription;
	private String employeeName;
	/**
	 * A JSON value must match one of the DurationUnit constant names to be read into this field.
	 */
	private DurationUnit durationType;
	/**
	 * Stays 0 when the JSON leaves it out.
	 */
	private int durationCount;

	public String getMedicalRecordId() {
		return medicalRecordId;
	}

	public void setMedicalRecordId(String medicalRecordId) {
		this.medicalRecordId = medicalRecordId;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getActivityDescription() {
		return activityDescription;
	}

	public void setActivityDescription(String activityDescription) {
		this.activityDescription = activityDescription;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public DurationUnit getDurationType() {
		return durationType;
	}

	public void setDurationType(DurationUnit durationType) {
		this.durationType = durationType;
	}

	public int getDurationCount() {
		return durationCount;
	}

	public void setDurationCount(int durationCount) {
		this.durationCount = durationCount;
	}


}
