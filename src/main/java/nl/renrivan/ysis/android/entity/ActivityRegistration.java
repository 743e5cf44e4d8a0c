/*
 * Plain holder for the five values that YsisDatabaseManager.addActivityRegistration writes as one
 * row of the activity_registration table.
 */
package nl.renrivan.ysis.android.entity;

public class ActivityRegistration {
	private String medicalRecordId;
	/**
	 * Kept as a double and written unchanged into the NUMERIC registration_date column; nothing
	 * here fixes its unit.
	 */
	private double registrationDate;
	private String productCode;
	private String employeeId;
	/**
	 * Defaults to 0 when never set, and 0 is then stored as is.
	 */
	private int durationCount;

	public double getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(double registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public int getDurationCount() {
		return durationCount;
	}

	public void setDurationCount(int durationCount) {
		this.durationCount = durationCount;
	}

	public String getMedicalRecordId() {
		return medicalRecordId;
	}

	public void setMedicalRecordId(String medicalRecordId) {
		this.medicalRecordId = medicalRecordId;
	}

}
