package nl.renrivan.ysis.android.entity;

/**
 * A specific implementation of {@link RenrivanResponse} for working with the {@link RegisteredActivity} class without losing the type of the data.
 */
public class RegisteredActivityResponse extends RenrivanResponse<RegisteredActivity[]>{
}
