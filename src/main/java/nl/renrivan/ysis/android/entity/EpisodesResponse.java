package nl.renrivan.ysis.android.entity;

/**
 * Wraps an array of {@link Episode} into a {@link RenrivanResponse}.
 */
public class EpisodesResponse extends RenrivanResponse<Episode[]> {
}
