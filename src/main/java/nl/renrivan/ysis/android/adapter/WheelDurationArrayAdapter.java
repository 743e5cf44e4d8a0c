/*
 * Wheel adapter over LabelWithValue items. The wheel shows each item's label, and
 * getSelectedDurationCount turns the value at a wheel index into an int. Indexes outside the array
 * give an empty label or a count of 0.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import nl.renrivan.ysis.android.util.LabelWithValue;
import nl.renrivan.ysis.android.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelDurationArrayAdapter extends ArrayWheelAdapter<LabelWithValue> {

    // Duration items
    private final LabelWithValue items[];

    public WheelDurationArrayAdapter(Context context, LabelWithValue[] items) {
        super(context, items);
        // The array is kept here as well because the label and count lookups below index it
        // directly.
        this.items = items;
        setTextSize(20);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            LabelWithValue item = items[index];
            return item.getLabel();
        }
        return "";
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }


    public int getSelectedDurationCount(int index) {
        if (index >= 0 && index < items.length) {
            LabelWithValue item = items[index];
            // The value string is parsed as a decimal int; for example, "15" gives 15, and a
            // non-numeric value throws NumberFormatException.
            return Integer.parseInt( item.getValue());
        }
        return 0;

    }

}
