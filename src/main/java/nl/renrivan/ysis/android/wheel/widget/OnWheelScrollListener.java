package nl.renrivan.ysis.android.wheel.widget;

/**
 * Told when the user starts and stops dragging a {@link WheelView}.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
