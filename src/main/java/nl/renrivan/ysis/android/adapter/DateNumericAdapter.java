package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.renrivan.ysis.android.wheel.widget.adapters.NumericWheelAdapter;

// Adapter for numeric wheels. Highlights the current value.
public class DateNumericAdapter extends NumericWheelAdapter {

    // Index of current item
    int currentItem;

    // Index of item to be highlighted
    final int currentValue;

    /**
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param current the item index to be highlighted
     */
    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
        // current is compared with the index passed to getItem, not with a number between minValue
        // and maxValue.
        super(context, minValue, maxValue);
        this.currentValue = current;
        setTextSize(20);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        // currentItem was set by getItem just before delegating, so it names the row now being
        // configured.
        if (currentItem == currentValue)
            view.setTextColor(0xFF0000F0);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The index has to be stored before super.getItem builds and configures the view.
        currentItem = index;
        return super.getItem(index, cachedView, parent);
    }
}
