/*
 * Wheel adapter over a string array that draws each item at text size 20 in a sans-serif face. The
 * item whose index equals the one given at construction also gets a fixed ARGB text colour.
 * getItem records the index it is asked for, so configureTextView knows which item it is styling.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.renrivan.ysis.android.wheel.widget.adapters.ArrayWheelAdapter;

// Adapter for string based wheel.  Highlights the current value.
public class DateArrayAdapter extends ArrayWheelAdapter<String> {

    // Index of current item
    int currentItem;

    // Index of item to be highlighted
    final int currentValue;

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context, items);
        currentValue = current;
        setTextSize(20);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        // currentItem holds the index last passed to getItem; for example, current 3 colours only
        // the fourth entry.
        if (currentItem == currentValue)
            view.setTextColor(0xFF0000F0);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        currentItem = index;
        return super.getItem(index, cachedView, parent);
    }
}
