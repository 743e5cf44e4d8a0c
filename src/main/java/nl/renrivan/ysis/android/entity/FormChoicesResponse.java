package nl.renrivan.ysis.android.entity;

/**
 * Wraps a {@link FormChoices} into a {@link RenrivanResponse}.
 */
public class FormChoicesResponse extends RenrivanResponse<FormChoices> {
}
