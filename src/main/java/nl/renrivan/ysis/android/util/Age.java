package nl.renrivan.ysis.android.util;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class Age {

    public Age() {
    }

    /**
     * @param date date of birth.
     * @return age in years.
     */
    public int get(final LocalDate date) {
        final LocalDate now = LocalDate.now();
        // Counts whole years only, so a birthday tomorrow still gives the lower age.
        return (int) ChronoUnit.YEARS.between(date, now);
    }
}
