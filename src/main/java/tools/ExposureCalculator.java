package tools;

import java.util.Locale;

/**
 * Incident-light exposure: N²/t = lux·S/C, with C the meter's calibration constant, and stops
 * counted as log2.
 */
public class ExposureCalculator {

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** The exposure value for the lux at ISO S, less cal stops (calibration and ND filter). */
    public static double luxToEv(float lux, float iso, float c, float cal) {
        return log2(lux * iso / c) - cal;
    }

    public static double calculateFstop(float lux, float iso, float shutter, float c, float cal) {
        return Math.sqrt(shutter * Math.pow(2, luxToEv(lux, iso, c, cal)));
    }

    public static double calculateShutter(float lux, float iso, float fstop, float c, float cal) {
        return fstop * fstop / Math.pow(2, luxToEv(lux, iso, c, cal));
    }

    public static double calculateIso(float lux, float shutter, float fstop, float c, float isoCal) {
        return c * fstop * fstop / (lux * shutter) * Math.pow(2, -isoCal);
    }

    public static double calculateEv(float fstop, float shutter, float cal) {
        return log2(fstop * fstop / shutter) - cal;
    }

    /** The lux that a camera's own exposure stands for: C·N²/(t·S). */
    public static double exposureToLux(double fstop, double shutter, double iso, float c) {
        return c * fstop * fstop / (shutter * iso);
    }

    /** "1/125" gives 0.008, "2" gives 2. */
    public static float parseShutter(String shutter) {
        int slash = shutter.indexOf('/');
        if (slash < 0)
            return Float.parseFloat(shutter);
        return Float.parseFloat(shutter.substring(0, slash)) / Float.parseFloat(shutter.substring(slash + 1));
    }

    /**
     * The index of the series value nearest to value in stops; -1 below the series and
     * series.length above it, past half a step from its end.
     */
    private static int nearestIndex(String[] series, double value, boolean shutter) {
        int nearest = 0;
        double best = Double.MAX_VALUE;
        double target = log2(value);
        double[] stops = new double[series.length];
        for (int i = 0; i < series.length; i++) {
            stops[i] = log2(shutter ? parseShutter(series[i]) : Double.parseDouble(series[i]));
            double distance = Math.abs(stops[i] - target);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        int last = series.length - 1;
        if (nearest == 0 && target < stops[0] - (stops[1] - stops[0]) / 2)
            return -1;
        if (nearest == last && target > stops[last] + (stops[last] - stops[last - 1]) / 2)
            return series.length;
        return nearest;
    }

    /** The series value at index, or the word for below or above the series. */
    private static String valueAt(String[] series, int index, String below, String above) {
        return index < 0 ? below : index == series.length ? above : series[index];
    }

    /** The f-stop of ScreenSize.fstopValues nearest to fstop (its index kept), or the live value. */
    public static String formatFstop(double fstop, boolean live) {
        if (live)
            return String.format(Locale.US, "%.1f", fstop);
        if (!(fstop > 0) || Double.isInfinite(fstop))
            return "toodark";
        int index = nearestIndex(ScreenSize.fstopValues, fstop, false);
        ScreenSize.apertureIndex = Math.max(0, Math.min(index, ScreenSize.fstopValues.length - 1));
        return valueAt(ScreenSize.fstopValues, index, "under", "over");
    }

    /** The shutter of ScreenSize.shutterValues nearest to seconds (its index kept), or the live value. */
    public static String formatShutter(double seconds, boolean live) {
        if (live) {
            if (seconds >= 0.5 || !(seconds > 0))
                return String.format(Locale.US, "%.1f", seconds);
            return "1/" + Math.round(1 / seconds);
        }
        if (!(seconds > 0) || Double.isInfinite(seconds))
            return "toodark";
        int index = nearestIndex(ScreenSize.shutterValues, seconds, true);
        ScreenSize.shutterIndex = Math.max(0, Math.min(index, ScreenSize.shutterValues.length - 1));
        return valueAt(ScreenSize.shutterValues, index, "over", "toodark");
    }

    /** The ISO of Constants.ISO_VALUES nearest to iso (its index kept), or the live value. */
    public static String formatIso(double iso, boolean live) {
        if (live)
            return String.format(Locale.US, "%.0f", iso);
        if (!(iso > 0) || Double.isInfinite(iso))
            return "toodark";
        int index = nearestIndex(Constants.ISO_VALUES, iso, false);
        ScreenSize.isoIndex = Math.max(0, Math.min(index, Constants.ISO_VALUES.length - 1));
        return valueAt(Constants.ISO_VALUES, index, "over", "under");
    }
}
