/*
 * Response wrapper typed to a String array; RenrivanTemplate returns its data as a list.
 */
package nl.renrivan.ysis.android.entity;

public class StringArrayResponse extends RenrivanResponse<String[]> {
}
