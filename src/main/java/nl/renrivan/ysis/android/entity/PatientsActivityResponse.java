package nl.renrivan.ysis.android.entity;

/**
 * A specific implementation of {@link RenrivanResponse} for working with the {@link PatientActivityList} class without losing the type of the data.
 */
public class PatientsActivityResponse extends RenrivanResponse<PatientActivityList[]> {
}
