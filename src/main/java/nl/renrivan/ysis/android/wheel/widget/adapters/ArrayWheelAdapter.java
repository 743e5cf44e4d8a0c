/*
 * Presents an array on the wheel. The item count is the array's length, and each item's text is
 * its element's toString().
 */
package nl.renrivan.ysis.android.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; an item's text is its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Shows an out-of-range index or a null element as empty text instead of failing.
        if (index >= 0 && index < items.length && items[index] != null) {
            return items[index].toString();
        }
        return "";
    }
}
