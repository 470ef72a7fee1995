/*
 * Checks the exposure formulas with calibration constant 250. Also checks the formatters, which
 * snap values to the half-stop series and store the chosen index in ScreenSize.
 */
package tools;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ExposureCalculatorTest {

    @Before
    public void halfStops() {
        // The series live in static fields that the formatters read, so each test sets them first.
        ScreenSize.fstopValues = Constants.FSTOPS_HALF;
        ScreenSize.shutterValues = Constants.SHUTTERS_HALF;
    }

    @Test
    public void exposureFollowsNSquaredOverTEqualsLuxTimesIsoOverC() {
        // EV = log2(2560 · 100 / 250) = log2(1024) = 10, and 3 stops in the last argument bring it
        // to 7.
        assertEquals(10, ExposureCalculator.luxToEv(2560, 100, 250, 0), 1e-9);
        assertEquals(7, ExposureCalculator.luxToEv(2560, 100, 250, 3), 1e-9);
        // N² = 1024 · 1/64 = 16, so N = 4; solving for t gives 16 / 1024 = 1/64, and 3 more stops
        // multiply it by 8 to give 1/8.
        assertEquals(4, ExposureCalculator.calculateFstop(2560, 100, 1 / 64f, 250, 0), 1e-6);
        assertEquals(1 / 64d, ExposureCalculator.calculateShutter(2560, 100, 4, 250, 0), 1e-9);
        assertEquals(1 / 8d, ExposureCalculator.calculateShutter(2560, 100, 4, 250, 3), 1e-9);
        // ISO = 16 · 250 / (2560 · 1/64) = 100, and an argument of -3 multiplies it by 8 to give
        // 800.
        assertEquals(100, ExposureCalculator.calculateIso(2560, 1 / 64f, 4, 250, 0), 1e-4);
        assertEquals(800, ExposureCalculator.calculateIso(2560, 1 / 64f, 4, 250, -3), 1e-3);
        // log2(4² · 64) = log2(1024) = 10.
        assertEquals(10, ExposureCalculator.calculateEv(4, 1 / 64f, 0), 1e-6);
        assertEquals(0.008f, ExposureCalculator.parseShutter("1/125"), 1e-9);
        assertEquals(2f, ExposureCalculator.parseShutter("2"), 0);
    }

    @Test
    public void formattingPicksTheNearestSeriesValueAndKeepsItsIndex() {
        // 5.9 snaps to the nearest half-stop value, 5.6, which sits at index 10 of the series.
        assertEquals("5.6", ExposureCalculator.formatFstop(5.9, false));
        assertEquals(10, ScreenSize.apertureIndex);
        assertEquals("1/60", ExposureCalculator.formatShutter(1 / 64d, false));
        assertEquals(14, ScreenSize.shutterIndex);
        assertEquals("400", ExposureCalculator.formatIso(350, false));
        assertEquals(4, ScreenSize.isoIndex);
    }

    @Test
    public void formattingSaysTooDarkOverAndUnderPastTheSeries() {
        // A result of zero or infinity reads as too dark, as does a 120 s shutter. Past the
        // series, a value that needs more light reads under and one that needs less reads over.
        assertEquals("toodark", ExposureCalculator.formatFstop(0, false));
        assertEquals("over", ExposureCalculator.formatFstop(64, false));
        assertEquals("under", ExposureCalculator.formatFstop(0.5, false));
        assertEquals("toodark", ExposureCalculator.formatShutter(Double.POSITIVE_INFINITY, false));
        assertEquals("toodark", ExposureCalculator.formatShutter(120, false));
        assertEquals("over", ExposureCalculator.formatShutter(1 / 20000d, false));
        assertEquals("toodark", ExposureCalculator.formatIso(Double.POSITIVE_INFINITY, false));
        assertEquals("under", ExposureCalculator.formatIso(51200, false));
        assertEquals("over", ExposureCalculator.formatIso(6, false));
    }

    @Test
    public void liveFormattingGivesTheValueItselfAsAStringThatParsesBack() {
        // Live values are not snapped: f-stops keep one decimal and ISO is rounded, so 93.75
        // becomes 94.
        assertEquals("4.1", ExposureCalculator.formatFstop(4.131, true));
        assertEquals(1 / 64f, ExposureCalculator.parseShutter(ExposureCalculator.formatShutter(1 / 64d, true)), 1e-6);
        assertEquals(2.5f, ExposureCalculator.parseShutter(ExposureCalculator.formatShutter(2.5, true)), 1e-6);
        assertEquals(94f, Float.parseFloat(ExposureCalculator.formatIso(93.75, true)), 0);
    }
}
