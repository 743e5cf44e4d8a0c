package nl.renrivan.ysis.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full screen image: the picture is scaled to fit the view, keeping its proportions.
 */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
