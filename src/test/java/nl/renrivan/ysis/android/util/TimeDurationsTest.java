/*
 * Checks that FIVE_MINUTES labels are found by count value (14 gives "1:10 uur", 13 has none and
 * gives "Onbekend"), and that a null unit gives "Onbekend" and an empty list.
 */
package nl.renrivan.ysis.android.util;

import nl.renrivan.ysis.android.entity.DurationUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeDurationsTest {

    @Test
    public void labelIsLookedUpByCountNotPosition() {
        TimeDurations durations = new TimeDurations();
        assertEquals("1:10 uur", durations.getDurationLabelForDurationTypeAndCount(DurationUnit.FIVE_MINUTES, 14));
        assertEquals("Onbekend", durations.getDurationLabelForDurationTypeAndCount(DurationUnit.FIVE_MINUTES, 13));
        assertEquals("Onbekend", durations.getDurationLabelForDurationTypeAndCount(null, 1));
        assertTrue(durations.getDurationsForDurationType(null).isEmpty());
    }
}
