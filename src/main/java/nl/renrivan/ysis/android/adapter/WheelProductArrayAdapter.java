/*
 * Wheel adapter over Product items that shows each description in a sans-serif face at size 20,
 * over up to two lines. getProductCode maps a wheel index back to that product's code. Indexes
 * outside the array give an empty string for both the text and the code.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import nl.renrivan.ysis.android.entity.Product;
import nl.renrivan.ysis.android.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelProductArrayAdapter extends ArrayWheelAdapter<Product> {

    // Product items
    private final Product items[];

    public WheelProductArrayAdapter(Context context, Product[] items) {
        super(context, items);
        this.items = items;
        setTextSize(20);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            Product item = items[index];
            return item.getDescription();
        }
        return "";
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTypeface(Typeface.SANS_SERIF);
        // Descriptions get exactly two lines, and text longer than that is truncated in marquee
        // style.
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setLines(2);
    }


    /**
     * Uses the same bounds as getItemText; for example, with 3 products, index 3 gives "" instead
     * of throwing.
     */
    public String getProductCode(int index) {
        if (index >= 0 && index < items.length) {
            Product item = items[index];
            return item.getProductCode();
        }
        return "";
    }

}
