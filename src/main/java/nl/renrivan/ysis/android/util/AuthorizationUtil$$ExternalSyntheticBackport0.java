package nl.renrivan.ysis.android.util;

/**
 * Declares no members, so it adds no behaviour of its own.
 */
public final class AuthorizationUtil$$ExternalSyntheticBackport0
{
}
