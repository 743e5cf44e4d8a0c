package nl.renrivan.ysis.android.entity;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A patient as the server sends it. Jackson 1 cannot read java.time types, so the date of birth
 * arrives as text (yyyy-MM-dd) and is parsed on request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Patient implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final DateTimeFormatter DISPLAY_DATE_FORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private String medicalRecordId;
	private String displayName;
	private String dateOfBirth;
	private Gender gender;
	private boolean hasTreatmentRelationship;

	public String getMedicalRecordId() {
		return medicalRecordId;
	}

	public void setMedicalRecordId(String medicalRecordId) {
		this.medicalRecordId = medicalRecordId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public LocalDate getDateOfBirth() {
		return LocalDate.parse(dateOfBirth);
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getFormattedDateOfBirth() {
		return getDateOfBirth().format(DISPLAY_DATE_FORMAT);
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public boolean isHasTreatmentRelationship() {
		return hasTreatmentRelationship;
	}

	public void setHasTreatmentRelationship(boolean hasTreatmentRelationship) {
		this.hasTreatmentRelationship = hasTreatmentRelationship;
	}

	/**
	 * Returns the display name, which the list's search filter matches on.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
