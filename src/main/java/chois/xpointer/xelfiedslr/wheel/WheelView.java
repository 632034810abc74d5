/*
 * Draws up to five text items from a WheelAdapter, with the current one centered on a tinted band
 * and the label after it, and turns vertical drags into item steps. Touch handling changes the
 * current item only through setCurrentItem, which checks the index, notifies the changed listeners
 * and redraws. Scroll listeners hear once when a drag starts and once when the finger lifts. Item
 * spacing and measured size both follow from the text size, so measuring and drawing agree.
 */
package chois.xpointer.xelfiedslr.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. It shows the items around the current one, marks the
 * current one and writes the label after it. A vertical drag moves the current item by one for
 * each item height; it stops at the first and the last item.
 */
public class WheelView extends View {

    /**
     * Also the number of item heights onMeasure asks for; onDraw reaches VISIBLE_ITEMS / 2 = 2
     * items on each side of the current one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private String label = "";
    private int currentItem = 0;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint();

    private float lastTouchY;
    private float dragDistance;
    private boolean isScrolling = false;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 sp in pixels; getItemHeight doubles it, so at a scaled density of 2 the text is 48 px
        // and each item is 96 px.
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF000000);
        markPaint.setColor(0x402196F3);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter can change the widest item, and onMeasure uses that for the width, so a
        // new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item and tells the changing listeners. An index outside the adapter leaves the
     * wheel as it is.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int oldItem = currentItem;
        // Set before the listeners run, so a listener that reads getCurrentItem already sees the
        // new index.
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemHeight() {
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int digits = adapter == null ? 1 : adapter.getMaximumLength();
        // Room for the widest item plus two more digit widths, then the label; for items 0 to 59
        // that is four widths of "0" plus the label.
        int width = (int) (textPaint.measureText("0") * (digits + 2) + textPaint.measureText(label));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The band is drawn first so the text lands on top of it, and it is drawn even when there
        // is no adapter yet.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, markPaint);
        if (adapter == null) {
            return;
        }
        // ascent is negative, so this puts the middle of the glyphs on the center line rather than
        // the baseline.
        float baseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            String item = adapter.getItem(currentItem + offset);
            // Near the ends some offsets fall outside the adapter; NumericWheelAdapter returns
            // null there, so at item 0 only offsets 0 to 2 are drawn.
            if (item != null) {
                canvas.drawText(offset == 0 ? item + label : item, getWidth() / 2f, baseline + offset * itemHeight, textPaint);
            }
        }
    }

    /**
     * A drag upwards brings the next items to the middle. Lifting the finger settles the wheel on
     * the current item and ends the scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                dragDistance += lastTouchY - event.getY();
                lastTouchY = event.getY();
                int itemHeight = getItemHeight();
                // Whole item heights are used up as steps and the rest carries to the next move:
                // with 96 px items, a 200 px upward drag steps twice and keeps 8 px. At an end,
                // setCurrentItem ignores the step but the distance is still used up, so dragging
                // past an end builds nothing up.
                while (Math.abs(dragDistance) >= itemHeight) {
                    int step = dragDistance > 0 ? 1 : -1;
                    dragDistance -= step * itemHeight;
                    setCurrentItem(currentItem + step);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no move never started a scroll, so no finished call is sent for it.
                if (isScrolling) {
                    isScrolling = false;
                    dragDistance = 0;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the gesture's following
        // moves coming to this view.
        return true;
    }
}
