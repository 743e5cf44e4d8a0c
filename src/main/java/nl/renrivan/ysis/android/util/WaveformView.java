/*
 * Draws a scrolling bar waveform from a stream of amplitudes. Each added amplitude is scaled and
 * capped, then the bars are rebuilt from the newest values that fit the screen width, and a redraw
 * is requested. reset clears both lists.
 */
package nl.renrivan.ysis.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.renrivan.android.R;

public class WaveformView extends View {
    final ArrayList<Float> amplitudes = new ArrayList<>();
    /**
     * Each bar is 8 px wide with an 8 px gap, so bars sit 16 px apart. height is the drawing band
     * that bars are centred in.
     */
    final float width = 8, gap = 8, height = 140, scale = width + gap;
    final ArrayList<RectF> spikes = new ArrayList<>();
    private final Paint paint;
    final int maxSpikes;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.brand_secondary));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The number of bars that fit across the full display width, e.g. 1080 / 16 = 67.5, which
        // rounds to 68.
        maxSpikes = Math.round(screenWidth / scale);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        spikes.forEach((rectF) -> canvas.drawRect(rectF, paint));
    }

    public void addAmplitude(Float newAmplitude) {

        // Scales by the 16 px bar pitch and caps at 140. An amplitude of 5 becomes 80, and one of
        // 10 (160) is capped to 140.
        float normalized = Math.min(newAmplitude * scale, height); // convert raw amplitude into relative height
        amplitudes.add(normalized);
        spikes.clear();

        // Only the last maxSpikes amplitudes are drawn, and spikeCounter restarts at 0, so the
        // newest bar is always on the right and older ones slide left.
        int startIndex = Math.max(amplitudes.size() - maxSpikes, 0); // remove outside bounds

        for (int i = startIndex, spikeCounter = 0; i < amplitudes.size(); i++, spikeCounter++) {
            spikes.add(spike(spikeCounter, amplitudes.get(i))); // build up waveform from amplitudes
        }

        invalidate();
    }

    private RectF spike(int spikeIndex, float newHeight) {
        // Bar i spans x from i*16 to i*16+8 and is centred on y = 70. A height of 80 gives top 30
        // and bottom 110.
        return new RectF(spikeIndex * scale, (height / 2) - newHeight / 2, spikeIndex * scale + width, (height / 2) - newHeight / 2 + newHeight);
    }

    public void reset() {
        amplitudes.clear();
        spikes.clear();
        invalidate();
    }
}
