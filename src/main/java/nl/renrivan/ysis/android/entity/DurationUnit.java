/*
 * The four duration kinds that RegisteredActivity carries in its durationType field.
 */
package nl.renrivan.ysis.android.entity;

public enum DurationUnit {
    DAILY,
    FIVE_MINUTES,
    PART_TIME,
    EACH_TIME
}
