/*
 * Wheel adapter over Employee items that shows each display name in a sans-serif face at size 20.
 * getEmployeeId maps a wheel index back to that employee's id. Indexes outside the array give an
 * empty string for both the text and the id.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import nl.renrivan.ysis.android.entity.Employee;
import nl.renrivan.ysis.android.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelEmployeeArrayAdapter extends ArrayWheelAdapter<Employee> {

    // Employee items
    private final Employee items[];

    public WheelEmployeeArrayAdapter(Context context, Employee[] items) {
        super(context, items);
        this.items = items;
        setTextSize(20);
    }

    @Override
    public CharSequence getItemText(int index) {
        // The bounds check means a negative index, or one at or past the array length, shows as an
        // empty item rather than throwing.
        if (index >= 0 && index < items.length) {
            Employee item = items[index];
            return item.getDisplayName();
        }
        return "";
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTypeface(Typeface.SANS_SERIF);
    }


    /**
     * Reads the same array position as getItemText, so the id always belongs to the name shown at
     * that index.
     */
    public String getEmployeeId(int index) {
        if (index >= 0 && index < items.length) {
            Employee item = items[index];
            return item.getEmployeeId();
        }
        return "";
    }

}
