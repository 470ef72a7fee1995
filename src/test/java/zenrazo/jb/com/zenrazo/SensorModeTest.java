/*
 * Measures through the light sensor in each mode and checks the shown results against the class
 * comment's EV 10 scene. EV here is log2(N²/t) at the picker settings, and the EV compensation
 * result is that value minus the metered EV. Other tests cover the ND filter and calibration
 * offsets, the calibration field's limits, a dark reading, a hardware key as trigger, the menu's
 * interface options, and what survives pause or a full restart.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zenrazo.jb.com.zenrazo.util.NumberPicker;
import zenrazo.jb.com.zenrazo.util.VerticalSeekbar;

/**
 * The light-meter screen in sensor mode. 2560 lux at ISO 100 is EV 10: N²/t = 1024.
 * Indices: ISO 100 is 2, f/4 is 8, 1/125 is 12 and 1/60 is 14 of the half-stop series.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorModeTest extends MeterScreen {

    @Test
    public void fsModeGivesTheShutterFromApertureAndIso() {
        // In mode 0 at f/4, t = 16 / 1024 = 1/64, shown as 1/60 at index 14. At 1/60, log2(16 ·
        // 60) = log2(960) ≈ 9.91, and 9.91 − 10 gives −0.09, which the measure bar's first text
        // repeats.
        start(2, 8, 0, 0);
        measure(2560);
        assertEquals("1/60", text(R.id.text_shutter));
        assertEquals(14, ((NumberPicker) activity.findViewById(R.id.number_picker_shutter)).getValue());
        assertEquals("2560.00", text(R.id.textLuxResult));
        assertEquals("9.91", text(R.id.textEvResult));
        assertEquals("-0.09", text(R.id.textEvCompResult));
        View bar = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_measure_bar).getView();
        assertEquals("EV COMP -0.09", ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString());
    }

    @Test
    public void fsModeWithThePrioritySwitchGivesTheApertureFromShutterAndIso() {
        // With the switch on, the shutter at index 14 is kept and the aperture is computed: N² =
        // 1024 / 60 ≈ 17.1, so N ≈ 4.13, shown as 4.0 at f-stop index 8.
        start(2, 0, 14, 0);
        ((Switch) activity.findViewById(R.id.switchPriority)).setChecked(true);
        measure(2560);
        assertEquals("4.0", text(R.id.text_fStop));
        assertEquals(8, ((NumberPicker) activity.findViewById(R.id.number_picker_fstop)).getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_fStop).getVisibility());
    }

    @Test
    public void evCompModeGivesTheSettingsDifferenceFromTheMeteredExposure() {
        // In mode 1 at f/4 and 1/125, log2(16 · 125) = log2(2000) ≈ 10.97, so the settings sit
        // +0.97 above the metered EV 10.
        start(2, 8, 12, 1);
        measure(2560);
        assertEquals("+0.97", text(R.id.textEvCompResult));
        assertEquals("10.97", text(R.id.textEvResult));
    }

    @Test
    public void autoIsoModeGivesTheNearestStandardIso() {
        // Mode 2 starts from ISO index 0 and derives the ISO from the fixed f/4 and 1/60.
        start(0, 8, 14, 2);
        measure(2560);
        // 250 · 4² / (2560 · 1/60) = 93.75
        assertEquals("100", text(R.id.text_iso));
        assertEquals(2, ((NumberPicker) activity.findViewById(R.id.number_picker_iso)).getValue());
    }

    @Test
    public void theNdFilterAndCalibrationMoveTheResultByTheirStops() {
        start(2, 8, 0, 0);
        ((CheckBox) activity.findViewById(R.id.checkbox_nd_filter)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinner_nd)).setSelection(2);
        // Idling lets the spinner's new selection reach the screen before measuring.
        idle();
        measure(2560);
        assertEquals("1/8", text(R.id.text_shutter));   // ND8: EV 7

        ((CheckBox) activity.findViewById(R.id.checkbox_nd_filter)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.checkbox_calibration)).setChecked(true);
        ((VerticalSeekbar) activity.findViewById(R.id.seekbar_calibration)).setProgress(300);
        // Progress 200 reads zero and each 100 is one stop: 300 reads +1.0 here and 400 reads 2.0
        // in the next test. The shutter updates without a new measure.
        assertEquals("+1.0", text(R.id.text_calibration_value));
        assertEquals("1/30", text(R.id.text_shutter));  // calibration +1: EV 9
    }

    @Test
    public void theCalibrationFieldKeepsToItsRangeAndIgnoresASignAlone() {
        start(2, 8, 0, 0);
        EditText field = activity.findViewById(R.id.text_calibration_value);
        VerticalSeekbar seekbar = activity.findViewById(R.id.seekbar_calibration);
        // A lone sign or an empty field leaves the seekbar at 200, which is zero. Typing 5 exceeds
        // the range and is clamped to 2.0 at once, and confirming moves the seekbar to 400.
        field.setText("-");
        field.setText("");
        field.setText("+");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(200, seekbar.getProgress());
        field.setText("5");
        assertEquals("2.0", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(400, seekbar.getProgress());
    }

    @Test
    public void noLightIsTooDark() {
        start(2, 8, 0, 0);
        // Zero lux is expected to give the too-dark toast instead of results.
        measure(0);
        assertEquals("Subject is too dark", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenKeyMeasuresWhenTheKeyTriggerIsOn() {
        // The key trigger and key list value 1 are stored before start so the screen reads them on
        // creation. The test pairs them with volume down, which onKeyDown must consume and use to
        // measure the lux already sent.
        settings.edit().putBoolean("pref_key_trigger", true).putString("pref_key_list", "1").commit();
        start(2, 8, 0, 0);
        sendLux(2560);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("1/60", text(R.id.text_shutter));
    }

    @Test
    public void theMenusInterfaceOptionsAreAppliedAndKept() {
        start(2, 8, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.action_basic_buttons);
        shadowOf(activity).clickMenuItem(R.id.action_expand_interface);
        shadowOf(activity).clickMenuItem(R.id.action_high_contrast);
        // The first pass checks the options right after the clicks; the second runs after the
        // activity is destroyed and rebuilt, so the options must be stored and applied again.
        for (int run = 0; run < 2; run++) {
            assertEquals(View.GONE, activity.findViewById(R.id.textLuxResult).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.fragment_measure_bar).getVisibility());
            View header = activity.findViewById(R.id.layout_camera_header);
            assertEquals(40f, ((LinearLayout.LayoutParams) header.getLayoutParams()).weight, 0);
            assertEquals(Color.BLACK, ((ColorDrawable) header.getBackground()).getColor());
            controller.pause().stop().destroy();
            restart();
        }
    }

    @Test
    public void theLightSensorIsLetGoWhilePausedAndTakenBackOnResume() {
        start(2, 8, 0, 0);
        controller.pause();
        // While paused, the activity must not be a sensor listener; the measure after resume shows
        // that it registered again.
        assertFalse(shadowOf(app.getSystemService(SensorManager.class)).hasListener(activity));
        controller.resume();
        measure(2560);
        assertEquals("1/60", text(R.id.text_shutter));
    }

    @Test
    public void pickersModeAndCheckBoxesAreKeptAcrossPauseAndResume() {
        start(2, 8, 12, 1);
        ((CheckBox) activity.findViewById(R.id.checkbox_nd_filter)).setChecked(true);
        // Destroying and rebuilding is a full restart, after which the picker indices, the mode
        // and the ND box must all come back.
        controller.pause().stop().destroy();
        restart();
        assertEquals(2, ((NumberPicker) activity.findViewById(R.id.number_picker_iso)).getValue());
        assertEquals(8, ((NumberPicker) activity.findViewById(R.id.number_picker_fstop)).getValue());
        assertEquals(12, ((NumberPicker) activity.findViewById(R.id.number_picker_shutter)).getValue());
        assertEquals(1, ((NumberPicker) activity.findViewById(R.id.number_picker_mode)).getValue());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_nd_filter)).isChecked());
    }
}
