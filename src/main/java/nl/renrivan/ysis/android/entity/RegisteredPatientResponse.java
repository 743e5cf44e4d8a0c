/*
 * Response wrapper typed to a Patient array, read through its data field.
 */
package nl.renrivan.ysis.android.entity;

public class RegisteredPatientResponse extends RenrivanResponse<Patient[]> {
}
