/*
 * Stand-in for the SimpleCropView library's CropImageView (com.isseiaoki:simplecropview), which no
 * registry here serves. Only what ProfilePictureActivity calls: square crop mode, and the cropped
 * bitmap, which is the largest square in the centre of the image shown.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        SQUARE
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Square is the only mode, and always in force. */
    public void setCropMode(CropMode cropMode) {
    }

    /**
     * Returns the centred square of the bitmap shown, or null when no bitmap is shown.
     */
    public Bitmap getCroppedBitmap() {
        if (!(getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        int side = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }
}
