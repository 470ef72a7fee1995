/*
 * Drives live mode through the shared MeterScreen helpers. Checking the live box opens a trial
 * dialog whose buttons decide whether the measure bar becomes the chart. Play and pause decide
 * which sensor readings are recorded, a chart tap sends a reading to the lux result, and reset and
 * unchecking undo it all. Later tests cover the ISO and EV compensation readouts and an ended
 * trial.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Live mode, at ISO 100 and f/4: 2560 lux gives 1/64 s, 640 lux 1/16 s, their average 1600 lux 1/40 s. */
@RunWith(RobolectricTestRunner.class)
public class LiveModeTest extends MeterScreen {

    /**
     * Checking the box shows the dialog, which is returned so the test can press a button.
     */
    private AlertDialog checkLive() {
        ((CheckBox) activity.findViewById(R.id.checkbox_live)).setChecked(true);
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The measure bar slot holds either the chart or the normal bar.
     */
    private Fragment bar() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_measure_bar);
    }

    @Test
    public void tryItOpensLiveModeAndPlayingRecordsTheReadings() {
        start(2, 8, 0, 0);
        checkLive().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(bar() instanceof ChartFragment);
        // Live mode hides the single measure button.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonMeasure).getVisibility());

        // Play starts recording; the chart drops readings sent before it.
        click(R.id.button_play);
        sendLux(2560);
        sendLux(640);
        assertEquals("2560.00", text(R.id.textLuxLiveHi));
        assertEquals("640.00", text(R.id.textLuxLiveLow));
        assertEquals("1600.00", text(R.id.textLuxLiveAverage));
        // The current readout follows the last reading, 640 lux, hence 1/16.
        assertEquals("1/16", text(R.id.text_shutter_live_current));
        assertEquals("1/64", text(R.id.text_shutter_live_high));
        assertEquals("1/16", text(R.id.text_shutter_live_low));
        assertEquals("1/40", text(R.id.text_shutter_live_average));

        click(R.id.button_pause);
        // While paused the reading is dropped, so the high stays at 2560.
        sendLux(5000);
        assertEquals("2560.00", text(R.id.textLuxLiveHi));

        View chart = bar().getView();
        long now = SystemClock.uptimeMillis();
        // An up at x 0 picks reading index 0, the first reading, 2560.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
        idle();
        assertEquals("2560.00", text(R.id.textLuxResult));

        click(R.id.button_reset);
        // After reset, the readouts show 0 rather than a formatted value.
        assertEquals("0", text(R.id.textLuxLiveHi));
        assertEquals("0", text(R.id.text_shutter_live_average));

        ((CheckBox) activity.findViewById(R.id.checkbox_live)).setChecked(false);
        idle();
        assertFalse(bar() instanceof ChartFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonMeasure).getVisibility());
    }

    @Test
    public void theOtherModesGiveTheirLiveReadouts() {
        start(2, 8, 14, 2);
        checkLive().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.button_play);
        sendLux(2560);
        sendLux(640);
        // 250 · 4² / (lux · 1/60)
        assertEquals("94", text(R.id.text_iso_live_high));
        // 640 lux gives 240000 / 640 = 375, which is also the current value as the last reading;
        // 2560 lux gives 93.75, shown as 94.
        assertEquals("375", text(R.id.text_iso_live_low));
        assertEquals("375", text(R.id.text_iso_live_current));

        activity.getSharedPreferences("SHARED_PREF", 0).edit().putInt("pref_modeType", 1).commit();
        // The mode type is read on restart, so it is committed first.
        restart();
        ((CheckBox) activity.findViewById(R.id.checkbox_live)).setChecked(true);
        click(R.id.button_play);
        sendLux(2560);
        sendLux(640);
        // EV of f/4 at 1/60 is 9.91; the lux give EV 10 and 8
        assertEquals("-0.09", text(R.id.textEvCompLiveHi));
        // 9.91 - 10 = -0.09 and 9.91 - 8 = +1.91.
        assertEquals("+1.91", text(R.id.textEvCompLiveLow));
    }

    @Test
    public void laterLeavesTheBoxUncheckedAndAnEndedTrialOffersOnlyUpgradeAndLater() {
        start(2, 8, 0, 0);
        // The neutral button closes the dialog without entering live mode.
        checkLive().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_live)).isChecked());
        assertFalse(bar() instanceof ChartFragment);

        // A trial begun four days ago counts as ended in this test.
        saved.edit().putBoolean("tryusd", true)
                .putLong("trymls", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        AlertDialog ended = checkLive();
        assertEquals(View.GONE, ended.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, ended.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Cancelling, like the neutral button, leaves live mode off.
        ended.cancel();
        idle();
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_live)).isChecked());
    }
}
