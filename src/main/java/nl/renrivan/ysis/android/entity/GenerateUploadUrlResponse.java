package nl.renrivan.ysis.android.entity;

/**
 * Wraps a String into a {@link RenrivanResponse}.
 */
public class GenerateUploadUrlResponse extends RenrivanResponse<String> {
}
