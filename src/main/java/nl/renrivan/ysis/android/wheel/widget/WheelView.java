/*
 * Draws a vertical picker whose rows come from an AbstractWheelTextAdapter, with the current item
 * in a shaded middle band and its neighbours above and below. Each row is built through the
 * adapter into a small cache keyed by slot, measured at the content width, and drawn by
 * translating the canvas. A drag shifts a pixel scrollOffset, and each whole row dragged changes
 * currentItem. On release the wheel rounds to the nearest row and calls every scroll listener. The
 * wanted height is five row heights plus padding, where the row height is the measured height of
 * the current item's view.
 */
package nl.renrivan.ysis.android.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.renrivan.ysis.android.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Vertical wheel showing the current item in the middle with two neighbours above and below.
 * Dragging moves the rows; on release the wheel snaps to the nearest row and tells its listeners.
 */
public class WheelView extends View {

    /**
     * Rows visible at rest. The measured height is this many row heights plus the vertical
     * padding.
     */
    private static final int VISIBLE_ROWS = 5;
    // Rows drawn around the current one: the visible ones plus one partly shown while dragging.
    private static final int DRAWN_HALF = VISIBLE_ROWS / 2 + 1;
    /**
     * Row height used when there are no items or the measured row is 0 px tall. It is scaled by
     * screen density, so at density 2.0 it becomes 96 px.
     */
    private static final int FALLBACK_ROW_DP = 48;

    private AbstractWheelTextAdapter adapter;
    /**
     * Index shown in the middle band. After an adapter swap it can be past the end until the next
     * ACTION_DOWN clamps it.
     */
    private int currentItem;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    // Row views by slot (row offset from the current one + DRAWN_HALF), reused between draws.
    private final View[] rowCache = new View[2 * DRAWN_HALF + 1];
    /**
     * Cached row height in px. A value of 0 means unknown, and rowHeight() then measures it again.
     */
    private int rowHeight;
    /**
     * Pixel drag offset of every row from its rest position. The move handling keeps it within one
     * row, and it is reset to 0 on release, in setCurrentItem and when a new adapter is set.
     */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only its own delta.
     */
    private float lastTouchY;
    private final Paint bandPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(0xFFE6E6E6);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // The current item is kept: callers re-read it right after replacing the adapter.
        this.adapter = adapter;
        // Clears the views built by the old adapter so that each slot is built anew for the new
        // one.
        Arrays.fill(rowCache, null);
        // Zero forces the row height to be measured again for the new items, and requestLayout
        // lets onMeasure resize the wheel.
        rowHeight = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the adapter is ignored. No animation; listeners are not told. */
    public void setCurrentItem(int index, boolean animated) {
        // Ignores any index when no adapter is set, because itemsCount() is then 0.
        if (index < 0 || index >= itemsCount()) {
            return;
        }
        currentItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Builds (or reuses) the view of a row slot, measured and laid out at the wheel's width. */
    private View row(int slot, int index, int widthSpec, int heightSpec) {
        // The adapter may reuse the slot's cached view. Storing its result back keeps one view per
        // slot.
        View view = adapter.getItem(index, rowCache[slot], null);
        rowCache[slot] = view;
        view.measure(widthSpec, heightSpec);
        // The row view is never attached to a parent, so it must be laid out here before it can
        // draw itself onto the wheel's canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int contentWidthSpec() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so rows are measured without a width limit
        // instead of at zero width.
        return width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private int measureRowHeight(int widthSpec) {
        int height = 0;
        if (itemsCount() > 0) {
            // Measures the current item, clamped to the last index, in the centre slot with no
            // height limit.
            height = row(DRAWN_HALF, Math.min(currentItem, itemsCount() - 1), widthSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)).getMeasuredHeight();
        }
        // A zero height, which is always the case with no items, falls back to FALLBACK_ROW_DP.
        return height > 0 ? height : Math.round(FALLBACK_ROW_DP * getResources().getDisplayMetrics().density);
    }

    private int rowHeight() {
        if (rowHeight <= 0) {
            rowHeight = measureRowHeight(contentWidthSpec());
        }
        return rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, the wheel is as wide as its widest item plus padding, and
        // resolveSize caps that under an AT_MOST parent. Each item is measured in turn through the
        // centre slot.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int widest = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < itemsCount(); i++) {
                widest = Math.max(widest, row(DRAWN_HALF, i, unspecified, unspecified).getMeasuredWidth());
            }
            width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Measures the row height again at the final content width. For example, rows of 60 px
        // with 8 px padding at top and bottom want 5 × 60 + 16 = 316 px.
        rowHeight = measureRowHeight(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY));
        int height = VISIBLE_ROWS * rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowH = rowHeight();
        // Top of the middle band. With a height of 316 px and rows of 60 px it is (316 − 60) / 2 =
        // 128.
        int centreTop = (getHeight() - rowH) / 2;
        canvas.drawRect(0, centreTop, getWidth(), centreTop + rowH, bandPaint);
        int widthSpec = contentWidthSpec();
        int heightSpec = MeasureSpec.makeMeasureSpec(rowH, MeasureSpec.EXACTLY);
        // Walks DRAWN_HALF = 3 rows on each side, so a row sliding into view during a drag is
        // drawn as well.
        for (int rel = -DRAWN_HALF; rel <= DRAWN_HALF; rel++) {
            int index = currentItem + rel;
            // Example: rel = −1, rowH = 60, centreTop = 128 and scrollOffset = −20 give top = 48.
            float top = centreTop + rel * rowH + scrollOffset;
            // Skips indices outside the adapter and rows lying wholly above or wholly below the
            // view.
            if (index < 0 || index >= itemsCount() || top >= getHeight() || top + rowH <= 0) {
                continue;
            }
            // Each relative position has its own cache slot, numbered 0 to 6.
            View view = row(rel + DRAWN_HALF, index, widthSpec, heightSpec);
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the event to View, so no drag starts.
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int rowH = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An item kept from a longer previous adapter is brought into range.
                currentItem = Math.min(currentItem, itemsCount() - 1);
                // Starts a new drag from rest, measuring movement from this touch.
                lastTouchY = event.getY();
                scrollOffset = 0;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Iterates over a copy so that a listener can add listeners while it is being
                // called.
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with rowH = 60 and an offset of −50, moving 20 px up gives −70. The
                // loop then moves to the next item and leaves −10.
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Dragging up (negative offset) brings the next item to the middle.
                while (scrollOffset <= -rowH && currentItem < itemsCount() - 1) {
                    currentItem++;
                    scrollOffset += rowH;
                }
                while (scrollOffset >= rowH && currentItem > 0) {
                    currentItem--;
                    scrollOffset -= rowH;
                }
                // At the first or last item, a drag past the end is cancelled so the edge row
                // stays in the band.
                if ((scrollOffset < 0 && currentItem >= itemsCount() - 1) || (scrollOffset > 0 && currentItem <= 0)) {
                    scrollOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest row. With rowH = 60, an offset of −30 or less moves to the
                // next item. ACTION_CANCEL is handled the same way as a release.
                if (scrollOffset <= -rowH / 2f && currentItem < itemsCount() - 1) {
                    currentItem++;
                } else if (scrollOffset >= rowH / 2f && currentItem > 0) {
                    currentItem--;
                }
                scrollOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
                break;
            default:
                break;
        }
        // Consumes every event when the wheel is enabled and has items, so the MOVE and UP events
        // that follow a DOWN reach it.
        return true;
    }
}
