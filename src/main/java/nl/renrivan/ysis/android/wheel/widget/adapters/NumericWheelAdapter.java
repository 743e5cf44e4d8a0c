/*
 * Offers the integers from minValue to maxValue inclusive, where index i shows minValue + i.
 */
package nl.renrivan.ysis.android.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over the numbers minValue..maxValue; item i shows minValue + i.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Counts inclusively, so 0..59 gives 60 items. A maxValue below minValue gives 0 instead
        // of a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return "";
    }
}
