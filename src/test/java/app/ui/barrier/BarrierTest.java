/*
 * Checks where a barrier over two start-anchored views of different widths puts a third view that
 * is anchored to it, in left-to-right and right-to-left layouts.
 */
package app.ui.barrier;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BarrierTest {

    /** Lays out views of 100 and 200 px at the start, a barrier on them and a view past it. */
    private static View layOut(int type, boolean rtl) {
        Context context = RuntimeEnvironment.getApplication();
        ConstraintLayout layout = new ConstraintLayout(context);
        layout.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        View narrow = new View(context), wide = new View(context), past = new View(context);
        narrow.setId(1);
        wide.setId(2);
        past.setId(3);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(100, 50);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.addView(narrow, params);
        params = new ConstraintLayout.LayoutParams(200, 50);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.addView(wide, params);

        Barrier barrier = new Barrier(context);
        barrier.setId(4);
        barrier.setType(type);
        barrier.setReferencedIds(new int[]{1, 2});
        layout.addView(barrier);
        params = new ConstraintLayout.LayoutParams(30, 50);
        // The third view's start is tied to the barrier's id, so its position shows where the
        // barrier resolved.
        params.startToEnd = 4;
        layout.addView(past, params);

        // Exact specs of 1000 by 500 fix the parent's edges, so the asserted coordinates are
        // absolute.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 500);
        return past;
    }

    @Test
    public void endBarrierPutsTheViewPastTheWiderOneInLeftToRight() {
        // Left to right, the views span 0–100 and 0–200, so the wider one's end puts the view's
        // left edge at 200.
        assertEquals(200, layOut(6, false).getLeft());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void endBarrierResolvesToTheLeftInRightToLeft() {
        // Right to left, start means the right edge: the views span 900–1000 and 800–1000, and the
        // third view's start edge, its right, lands at 800.
        assertEquals(800, layOut(6, true).getRight());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void startBarrierResolvesToTheRightInRightToLeft() {
        // With type 5, the view's right edge stays at the parent's right edge, 1000.
        assertEquals(1000, layOut(5, true).getRight());
    }
}
