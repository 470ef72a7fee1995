/*
 * Checks the measure bar's marker position, in steps of the current f-stop series, and its label
 * for EV compensation results.
 */
package bars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tools.Constants;
import tools.ScreenSize;

@RunWith(RobolectricTestRunner.class)
public class MeasureBarFragmentTest {

    @Test
    public void theMarkerStandsInTheSeriesStepsIsPinnedAtTheEndsAndNoValueShowsNone() {
        MeasureBarFragment bar = new MeasureBarFragment();
        ScreenSize.fstopValues = Constants.FSTOPS_THIRD;
        bar.showPriorityResult(1, 0, 0);
        // One stop is three steps in thirds, and two steps once the series changes to halves.
        assertEquals(3, bar.markerSteps(), 1e-9);
        assertEquals("EV COMP +1.00", bar.label);
        ScreenSize.fstopValues = Constants.FSTOPS_HALF;
        assertEquals(2, bar.markerSteps(), 1e-9);
        bar.showEvComp(-9, 0, 0, 3);
        // Past the scale the marker is pinned at its end, and an infinite value gives NaN, meaning
        // no marker.
        assertEquals(-MeasureBarFragment.TICKS, bar.markerSteps(), 0);
        assertEquals("EV COMP -9.00 (ND 3 stops)", bar.label);
        bar.showEvComp(Double.NEGATIVE_INFINITY, 0, 0, 0);
        assertTrue(Double.isNaN(bar.markerSteps()));
    }
}
