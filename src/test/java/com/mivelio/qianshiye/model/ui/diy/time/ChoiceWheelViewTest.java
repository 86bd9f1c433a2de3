/*
 * Drives ChoiceWheelView through setCurrentItem, touch drags, setCyclic and setAdapter with a
 * listener that records each reported change. It checks range handling on a plain wheel, wrapping
 * on a cyclic one and the reset a new adapter makes. The recorded list then shows which of these
 * steps report a change.
 */
package com.mivelio.qianshiye.model.ui.diy.time;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoiceWheelViewTest {

    @Test
    public void currentItemChangesAreReportedAndKeptInRange() {
        ChoiceWheelView wheel = new ChoiceWheelView(RuntimeEnvironment.getApplication(), null);
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(ChoiceWheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.setAdapter(new ArrayWheelAdapter<String>(new String[]{"父亲", "母亲", "亲属"}));
        wheel.setCurrentItem(2);
        // The wheel ends on item 2 and records only "0>2".
        wheel.setCurrentItem(3);            // out of range on a non-cyclic wheel: ignored
        assertEquals(2, wheel.getCurrentItem());

        // dragging up by two rows moves two items on; the wheel stops at its last item
        wheel.setCurrentItem(0);
        // Exactly 300 wide, with the height left unspecified so the wheel picks its own height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // A row is taken as a fifth of the measured height.
        float row = wheel.getMeasuredHeight() / 5f;
        drag(wheel, 200, 200 - 2 * row);
        assertEquals(2, wheel.getCurrentItem());
        // Already on the last of three items, a second drag changes nothing and reports nothing.
        drag(wheel, 200, 200 - 2 * row);
        assertEquals(2, wheel.getCurrentItem());

        wheel.setCyclic(true);
        // Cyclic now: index 3 on three items wraps to 0.
        wheel.setCurrentItem(3);            // wraps to the first item
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCurrentItem(1);
        wheel.setAdapter(new ArrayWheelAdapter<String>(new String[]{"朋友"}));   // a new list starts at its first item
        assertEquals(0, wheel.getCurrentItem());
        // Trace: 0>2 from setCurrentItem(2), 2>0 from setCurrentItem(0), 0>1 and 1>2 from the
        // first drag one row at a time, 2>0 from the wrap, 0>1 from setCurrentItem(1). The reset
        // to 0 by setAdapter adds no entry.
        assertEquals("[0>2, 2>0, 0>1, 1>2, 2>0, 0>1]", changes.toString());
    }

    /**
     * Calls onTouchEvent directly with ten moves 100 ms apart and lifts the finger at the last
     * point.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 150, fromY + (toY - fromY) * i / 10, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 150, toY, 0));
    }
}
