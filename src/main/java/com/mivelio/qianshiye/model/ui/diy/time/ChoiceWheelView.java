/*
 * Custom-drawn wheel picker. A GestureDetector turns drags into scrollBy calls and flings into a
 * Scroller run, which computeScroll feeds back into scrollBy frame by frame. scrollBy adds to a
 * pixel offset and moves the current item one step for every half row passed, keeping the leftover
 * as offset. onDraw lays out the rows around the current item from that offset. When a touch is
 * released with no fling, or a fling ends, the offset returns to 0 and the wheel rests on the
 * current item.
 */
package com.mivelio.qianshiye.model.ui.diy.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems rows of the adapter around the current item, which sits between
 * two lines in the middle; dragging or flinging turns the wheel, and each change of the current
 * item is reported to the changing listeners. A cyclic wheel wraps around at both ends.
 */
public class ChoiceWheelView extends View {

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    /**
     * Listeners are called in the order they were added, and only when the current item actually
     * changes, with the old and the new index.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float textSize;
    /**
     * One row is 2.2 times an 18 sp text. At a scaled density of 2 the text is 36 px and a row is
     * 79 px.
     */
    private final int itemHeight;
    /** How far the rows are dragged off their rest position, in pixels (down is positive). */
    private float offset = 0;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastFlingY;

    public ChoiceWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(Math.max(1, textSize / 12));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger catches the wheel.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distanceY as the previous y minus the current y, so it is
                // negated: a finger moving down gives a positive dy, and the rows move down with
                // it.
                scrollBy(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingY = 0;
                // The fling starts at 0 with bounds of ±1,000,000, so in practice only
                // deceleration, or scrollBy reaching an end of a non-cyclic wheel, stops it.
                // computeScroll passes on the change in y since lastFlingY.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -1000000, 1000000);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Jumps to the first item without telling the listeners, because it assigns the field
        // directly.
        currentItem = 0;
        offset = 0;
        scroller.forceFinished(true);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners if it changed. A cyclic wheel
     * wraps index into range; otherwise an index out of range is ignored.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative and too-large indexes. With 5 items, -1 becomes 4 and 7 becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        // The count is not checked. onDraw draws visibleItems / 2 + 1 rows on each side of the
        // current row.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Moves the rows by dy pixels; every half row passed makes the next item current. */
    private void scrollBy(float dy) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Rounding moves one item per half row. With 80 px rows, an offset of +45 gives
        // round(0.5625) = 1, so the previous item becomes current and the offset becomes 45 − 80 =
        // −35.
        int target = currentItem - Math.round(offset / itemHeight);
        if (!cyclic) {
            // A wheel that is not cyclic stops at its first and last items.
            target = Math.max(0, Math.min(count - 1, target));
        }
        offset -= (currentItem - target) * itemHeight;
        // At the first item, dragging further down (offset > 0) is held at rest and any fling is
        // stopped. The same applies at the last item when dragging up.
        if (!cyclic && ((target == 0 && offset > 0) || (target == count - 1 && offset < 0))) {
            offset = 0;
            scroller.forceFinished(true);
        }
        // On a cyclic wheel the target may fall outside 0..count-1, and setCurrentItem wraps it.
        setCurrentItem(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the view is disabled or has no adapter, so they never
        // reach the parent.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release with no fling running snaps the offset to 0 straight away, with no animation.
        // When a fling is running, computeScroll settles it instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            offset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the fling runs. The invalidate calls cause another
        // draw, and each draw calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastFlingY);
            lastFlingY = y;
            if (scroller.isFinished()) {
                // When the fling ends, the leftover part of a row is dropped so the current item
                // sits centred.
                offset = 0;
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height asks for visibleItems rows plus vertical padding, for example 79 × 5 +
        // padding = 395 + padding.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // One extra row is drawn on each side so that rows sliding in during a drag are already
        // visible. With 5 visible items, rows −3..3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setTextSize(textSize);
            float width = textPaint.measureText(text);
            // Text wider than the space inside the padding is scaled down to fit. A 400 px text in
            // 300 px is drawn at 0.75 of the size.
            if (available > 0 && width > available) {
                textPaint.setTextSize(textSize * available / width);
            }
            // The current row (i == 0) is drawn darker than its neighbours.
            textPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Places the row i rows from the centre, plus the drag offset. Subtracting (ascent +
            // descent) / 2 centres the glyphs vertically, since ascent is negative.
            float y = centerY + i * itemHeight + offset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, centerX, y, textPaint);
        }
        // Draws the two lines half a row above and below the centre that frame the current item.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
