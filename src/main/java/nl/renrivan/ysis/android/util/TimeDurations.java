/*
 * Builds fixed lists of label/value choices for each duration unit once, in the constructor.
 * Callers fetch the list for a unit, or turn a stored count back into its label by matching the
 * value string. Values are counts of the unit, stored as strings.
 */
package nl.renrivan.ysis.android.util;

import java.util.ArrayList;
import java.util.List;

import nl.renrivan.ysis.android.entity.DurationUnit;

public class TimeDurations {
    /**
     * Holds a single one-day choice with value "1".
     */
    private final List<LabelWithValue> daily = new ArrayList<>();

    /**
     * Values count five-minute blocks, not minutes.
     */
    private final List<LabelWithValue> fiveMinutes = new ArrayList<>();
    private final List<LabelWithValue> partTime = new ArrayList<>();
    private final List<LabelWithValue> eachTime = new ArrayList<>();

    final static public int FIVE_MINUTES = 5;

    public TimeDurations() {
        setupDurations();
    }

    private void setupDurations() {
        daily.add(new LabelWithValue("1 dag", String.valueOf(1)));

        // i from 1 to 10 yields labels for 5 to 50 minutes, with values "1" to "10".
        for (int i = 1; i < 11; i++) {
            String minutes = String.valueOf(i * FIVE_MINUTES);
            fiveMinutes.add(new LabelWithValue(minutes + " minuten", String.valueOf(i)));
        }
        // Past 50 minutes the steps widen, and each value is the total minutes divided by five:
        // 1:10 is 70/5 = 14, and 2:15 is 135/5 = 27.
        fiveMinutes.add(new LabelWithValue("1:00 uur", String.valueOf(12)));
        fiveMinutes.add(new LabelWithValue("1:10 uur", String.valueOf(14)));
        fiveMinutes.add(new LabelWithValue("1:20 uur", String.valueOf(16)));
        fiveMinutes.add(new LabelWithValue("1:30 uur", String.valueOf(18)));
        fiveMinutes.add(new LabelWithValue("1:40 uur", String.valueOf(20)));
        fiveMinutes.add(new LabelWithValue("1:50 uur", String.valueOf(22)));
        fiveMinutes.add(new LabelWithValue("2:00 uur", String.valueOf(24)));
        fiveMinutes.add(new LabelWithValue("2:15 uur", String.valueOf(27)));
        fiveMinutes.add(new LabelWithValue("2:30 uur", String.valueOf(30)));
        fiveMinutes.add(new LabelWithValue("2:45 uur", String.valueOf(33)));
        fiveMinutes.add(new LabelWithValue("3:00 uur", String.valueOf(36)));

        // Part-time and per-time choices share the range 1 to 10, and each label's number equals
        // its value. Only part-time switches between singular and plural wording at 1.
        for (int i = 1; i < 11; i++) {
            String count = String.valueOf(i);
            String unit = i == 1 ? "dagdeel" : "dagdelen";
            partTime.add(new LabelWithValue(count + " " + unit, count));

            String unitEachTime = "keer";
            eachTime.add(new LabelWithValue(count + " " + unitEachTime, count));
        }
    }

    /**
     * Returns the shared internal list, not a copy. An unknown or null unit yields a new empty
     * list.
     */
    public List<LabelWithValue> getDurationsForDurationType(DurationUnit durationType) {
        if (daily == null || daily.size() == 0)
            setupDurations();

        if (DurationUnit.DAILY.equals(durationType)) {
            return daily;
        } else if (DurationUnit.FIVE_MINUTES.equals(durationType)) {
            return fiveMinutes;
        } else if (DurationUnit.PART_TIME.equals(durationType)) {
            return partTime;
        } else if (DurationUnit.EACH_TIME.equals(durationType)) {
            return eachTime;
        }
        return new ArrayList<>();
    }

    /**
     * Matches the count against the value strings, so FIVE_MINUTES with 14 gives "1:10 uur". A
     * count with no matching choice, such as 13, gets the fallback label.
     */
    public String getDurationLabelForDurationTypeAndCount(DurationUnit durationType, int count) {

        List<LabelWithValue> options = getDurationsForDurationType(durationType);

        for (var option : options) {
            if (option.getValue().equals(String.valueOf(count))) {
                return option.getLabel();
            }
        }

        return "Onbekend";
    }

}
