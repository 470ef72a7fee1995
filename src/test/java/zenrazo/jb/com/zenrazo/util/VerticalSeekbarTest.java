/*
 * Checks that a touch on the vertical seekbar sets its progress by distance from the bottom edge.
 */
package zenrazo.jb.com.zenrazo.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekbarTest {

    @Test
    public void aTouchsHeightSetsTheProgressFromTheBottom() {
        VerticalSeekbar seekbar = new VerticalSeekbar(RuntimeEnvironment.getApplication(), null);
        // Zero padding, a height of 400 and a maximum of 400 make one pixel one unit: y 100 is 300
        // from the bottom, and y 500 lies below the view, so it gives 0.
        seekbar.setPadding(0, 0, 0, 0);
        seekbar.setMax(400);
        seekbar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        seekbar.layout(0, 0, 40, 400);
        seekbar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        assertEquals(300, seekbar.getProgress());
        seekbar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 500, 0));
        assertEquals(0, seekbar.getProgress());
    }
}
