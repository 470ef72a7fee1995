/*
 * Base for the meter-screen tests. Before each test it registers a Robolectric light sensor, opens
 * the two preference stores the screen uses, and resets the static ScreenSize fields and the
 * billing client's owned purchases, which would otherwise carry over between tests. start writes
 * the saved picker indices and mode, then restart builds the activity. sendLux and measure feed it
 * readings, and idle runs the main looper's queued work so the results are in place for the
 * asserts.
 */
package zenrazo.jb.com.zenrazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import tools.Constants;
import tools.ScreenSize;

/** Test helper: the light-meter screen with Robolectric's light sensor as its input. */
public abstract class MeterScreen {
    protected Context app;
    protected Sensor light;
    /**
     * saved holds the picker indices, the mode and the click count under SHARED_PREF; settings is
     * the default store that the settings screen edits.
     */
    protected SharedPreferences saved, settings;
    /**
     * Kept so that tests can pause, resume, stop or destroy the same activity.
     */
    protected ActivityController<CameraViewActivity> controller;
    protected CameraViewActivity activity;

    @Before
    public void addLightSensor() {
        app = RuntimeEnvironment.getApplication();
        // Added before any activity is built, so the screen's lookup of a light sensor already
        // finds it.
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
        saved = app.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The screen's static state outlives an activity, as in one run of the app.
        ScreenSize.isPremium = false;
        ScreenSize.clickCount = 0;
        ScreenSize.meterMode = "spot";
        ScreenSize.fstopValues = Constants.FSTOPS_HALF;
        ScreenSize.shutterValues = Constants.SHUTTERS_HALF;
        com.android.billingclient.api.a_2.resetForTest();
    }

    /** Starts the screen as a returning user left it: ISO, f-stop and shutter indices and mode. */
    protected CameraViewActivity start(int isoIndex, int apertureIndex, int shutterIndex, int mode) {
        saved.edit().putInt("pref_ISO", isoIndex).putInt("pref_aperture", apertureIndex)
                .putInt("pref_shutter", shutterIndex).putInt("pref_modeType", mode).commit();
        // The values are committed before restart because the activity reads them while setup
        // creates it.
        return restart();
    }

    protected CameraViewActivity restart() {
        controller = Robolectric.buildActivity(CameraViewActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void sendLux(float lux) {
        // The event goes to every listener registered with the sensor manager, then the looper is
        // idled so that work the listener posted has run.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{lux}).build());
        idle();
    }

    protected void measure(float lux) {
        sendLux(lux);
        activity.findViewById(R.id.buttonMeasure).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
