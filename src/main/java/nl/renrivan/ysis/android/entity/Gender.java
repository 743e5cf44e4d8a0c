/*
 * Gender values, with UNKNOWN listed alongside MALE and FEMALE.
 */
package nl.renrivan.ysis.android.entity;

public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
