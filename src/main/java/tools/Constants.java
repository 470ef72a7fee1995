/*
 * Holds the fixed value series and key codes that the meter screen indexes. ScreenSize.fstopValues
 * and shutterValues point at one of the half-stop or third-stop arrays.
 */
package tools;

import android.view.KeyEvent;

public class Constants {
    /**
     * Ascending, one stop apart, indexed by ScreenSize.isoIndex; nearestIndex in
     * ExposureCalculator needs at least two entries here and in every series below.
     */
    public static final String[] ISO_VALUES = {"25", "50", "100", "200", "400", "800", "1600", "3200",
            "6400", "12800"};
    /** The mode picker's labels, in the order that CameraViewActivity.applyModeVisibility reads. */
    public static final String[] MODES = {"F / S", "EV COMP", "AUTO ISO"};
    /**
     * MeasureBarFragment.stepStops tells the series apart by reference, comparing
     * ScreenSize.fstopValues with FSTOPS_THIRD, so that field must hold these arrays themselves
     * and not copies.
     */
    public static final String[] FSTOPS_HALF = {"1.0", "1.2", "1.4", "1.7", "2.0", "2.4", "2.8", "3.3",
            "4.0", "4.8", "5.6", "6.7", "8.0", "9.5", "11", "13", "16", "19", "22", "27", "32"};
    public static final String[] FSTOPS_THIRD = {"1.0", "1.1", "1.2", "1.4", "1.6", "1.8", "2.0", "2.2",
            "2.5", "2.8", "3.2", "3.5", "4.0", "4.5", "5.0", "5.6", "6.3", "7.1", "8.0", "9.0", "10",
            "11", "13", "14", "16", "18", "20", "22", "25", "29", "32"};
    /**
     * Shortest first, as "1/n" fractions or whole and decimal seconds that
     * ExposureCalculator.parseShutter reads; the bar pairs an f-stop and a shutter by the same
     * index offset, so each shutter series steps as finely as its f-stop series.
     */
    public static final String[] SHUTTERS_HALF = {"1/8000", "1/6000", "1/4000", "1/3000", "1/2000",
            "1/1500", "1/1000", "1/750", "1/500", "1/350", "1/250", "1/180", "1/125", "1/90", "1/60",
            "1/45", "1/30", "1/20", "1/15", "1/10", "1/8", "1/6", "1/4", "1/3", "1/2", "1/1.5", "1",
            "1.5", "2", "3", "4", "6", "8", "12", "15", "20", "30"};
    public static final String[] SHUTTERS_THIRD = {"1/8000", "1/6400", "1/5000", "1/4000", "1/3200",
            "1/2500", "1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400",
            "1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40",
            "1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "1/2.5",
            "1/2", "1/1.6", "1/1.3", "1", "1.3", "1.6", "2", "2.5", "3.2", "4", "5", "6", "8", "10",
            "13", "15", "20", "25", "30"};
    /** The keys that the pref_key_list setting's values index. */
    public static final int[] TRIGGER_KEYS = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_CAMERA};
    /**
     * View alpha for controls in use and for those shown as unavailable.
     */
    public static final float ALPHA_ENABLED = 1f;
    public static final float ALPHA_DISABLED = 0.3f;
}
