package nl.renrivan.ysis.android.wheel.widget.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters: each item is shown as a TextView holding getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {

    private static final int DEFAULT_TEXT_SIZE = 24;
    private static final int TEXT_COLOR = 0xFF222222;

    protected final Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * Returns the row view for index, reusing cachedView when it is a TextView. The text is set
     * first, then configureTextView is called.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view;
        if (cachedView instanceof TextView) {
            view = (TextView) cachedView;
        } else {
            view = new TextView(context);
            // A reused TextView reads its layout params when its text changes.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // One line without setSingleLine: a single-line TextView centres its text by scrolling
        // only once attached, and the wheel draws its rows detached.
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
