/*
 * Runs a light-meter screen: lux readings come from the device light sensor or from a camera
 * fragment, ExposureCalculator turns them into aperture, shutter, ISO and EV figures, and the
 * results go to pickers, text readouts and a bar fragment. Readings enter through onSensorChanged,
 * onExposureChanged, onLuxSelected and measureLight, which lead into updateResults, whose branch
 * depends on modeLabel and the priority switch. In live mode a ChartFragment takes the bar's place
 * and supplies high, low and average lux. Settings are shared through static ScreenSize fields and
 * saved in the "SHARED_PREF" store on pause; purchase callbacks, a trial and rating prompts
 * surround live mode.
 */
package zenrazo.jb.com.zenrazo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import h0.d_2;
import h0.e_2;
import h0.f_2;

import bars.MeasureBarFragment;
import tools.Constants;
import tools.ExposureCalculator;
import tools.ScreenSize;
import tools.Toaster;
import tools.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import zenrazo.jb.com.zenrazo.util.NumberPicker;
import zenrazo.jb.com.zenrazo.util.VerticalSeekbar;

/**
 * The activity is itself the listener for light-sensor events, the priority switch, touches on
 * several views, and callbacks from both camera fragments and the chart; the e_2 interface is met
 * through the g method near the end.
 */
public class CameraViewActivity extends androidx.appcompat.app.AppCompatActivity
        implements SensorEventListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener,
        CameraFragment2.ExposureListener,
        CameraFragment.CameraListener, ChartFragment.LuxListener, e_2 {

    /**
     * Chart shown in place of the measure bar while live mode is on; it holds the accumulated live
     * readings and reports whether it is ready, plus high, low and average lux, which setLiveLux
     * copies out.
     */
    private ChartFragment exposureBarFragment;
    private ImageView measureButton;
    /**
     * Live-mode containers; updateLiveVisibility, applyModeVisibility and setPickerVisibility
     * switch between these and the single-reading views.
     */
    private View liveResultsView, legendLiveView, liveButtonsView,
            isoLiveView, fstopLiveView, shutterLiveView;
    /**
     * Current, high, low and average readouts for live mode, filled by updateResults;
     * resetReadouts sets every one of them to "0".
     */
    private TextView textIsoLiveCurrent, textIsoLiveHigh, textIsoLiveLow, textIsoLiveAverage,
            textShutterLiveCurrent, textShutterLiveHigh, textShutterLiveLow, textShutterLiveAverage,
            textFstopLiveCurrent, textFstopLiveHigh, textFstopLiveLow, textFstopLiveAverage,
            textEvLiveLow, textEvLiveHi, textEvLiveAverage,
            textEvCompLiveLow, textEvCompLiveHi, textEvCompLiveAverage,
            textLuxLiveHi, textLuxLiveLow, textLuxLiveAverage;
    private MeasureBarFragment measureBarFragment;
    /**
     * Built in onCreate with this activity passed in; onResume, queryPremiumDetails, launchBilling
     * and acknowledgePurchase all call into it.
     */
    private com.android.billingclient.api.a_2 billingClient;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the camera permission
     * request made by setupCamera.
     */
    private final int CAMERA_REQUEST_CODE = 101;
    protected ViewHelper viewHelper = new ViewHelper(this);
    private final String CAMERA_TAG = "Camera";
    protected Toaster toaster = new Toaster(this);
    /**
     * fstopPicker and shutterPicker index into ScreenSize.fstopValues and
     * ScreenSize.shutterValues, whose contents change with the increments setting; isoPicker
     * indexes Constants.ISO_VALUES and modePicker indexes Constants.MODES.
     */
    private NumberPicker fstopPicker, shutterPicker, isoPicker, modePicker;
    private FrameLayout cameraPreviewLayout;
    private ImageView playButton, pauseButton;
    /**
     * Most recent raw reading from the sensor or camera; it is overwritten on every event, and
     * measureLight copies it into meteredLux when the user measures.
     */
    private float lastLux;
    private TextView luxResult, evResult, evCompResult, fStopText, shutterText, isoText;
    private CheckBox liveCheckBox, calibrationCheckBox, ndCheckBox;
    SensorManager sensorManager;
    Sensor lightSensor;
    /**
     * The lux the on-screen results were computed from; checks of meteredLux > 0 decide whether a
     * calibration or ND change recomputes results, and live mode compares new readings against it
     * to skip repeats.
     */
    private float meteredLux = 0;
    /**
     * ISO used by every calculation except auto ISO, parsed from the selected entry of
     * Constants.ISO_VALUES.
     */
    private float isoValue = 0;
    /**
     * measureMode is "cmra" or "snsr" and picks the light source; modeLabel ("F / S", "EV COMP" or
     * "AUTO ISO", set by applyModeVisibility) selects the updateResults branch and stays empty
     * until a mode has been applied, which sends updateResults to its fallback branch.
     */
    private String measureMode, modeLabel = "";
    /**
     * Set while a multi-touch move has been forwarded as zoom, so the following ACTION_UP ends the
     * zoom instead of toggling the meter mode.
     */
    private boolean pinching = false;

    /**
     * Handed to billingClient.e together with "inapp" after setup and on every resume; while the
     * user isn't premium, any purchase whose b() returns 1 and whose e() list contains
     * "lightmeterpremium" unlocks premium.
     */
    private d_2 purchaseListener = new d_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
            if (!ScreenSize.isPremium)
                for (Purchase purchase : purchases) {
                    if (purchase.b() == 1 && purchase.e().contains("lightmeterpremium")) {
                        unlockPremium();
                    }
                }
        }
    };
    /**
     * Play/pause state inside live mode; readings reach the chart only while it is true, and
     * hideLiveMode clears it when live mode ends.
     */
    private boolean liveActive = false;
    private FirebaseAnalytics analytics;
    private CameraFragment cameraFragment;
    private Spinner ndSpinner;
    /**
     * Index into ndAdjustments, persisted as "prfndftr"; updateResults applies it only while
     * ndCheckBox is checked.
     */
    private int ndFilterIndex = 0;
    /**
     * Offset in stops derived from the seekbar as (progress - max / 2) / 100; updateResults
     * applies it only while calibrationCheckBox is checked.
     */
    private float calibrationOffset = 0;
    private TextView calibrationValue;
    private VerticalSeekbar calibrationSeekbar;
    /**
     * calibrationRange is the seekbar max, the range preference times 200, so range / 2 is the
     * zero-offset mid-point; calibrationProgress mirrors the seekbar position (or a typed value
     * not yet applied) and is persisted as "prfcalprg".
     */
    private int calibrationProgress, calibrationRange;
    private SharedPreferences prefs;
    /**
     * One editor shared by the whole activity; values queued with put calls are written only when
     * some later apply or commit runs on it, such as the apply at the end of onPause.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stop adjustments from the nd_adjustments string array, indexed by spinner position and
     * parsed with Float.parseFloat when used, so each entry must be numeric text.
     */
    private String[] ndAdjustments;
    /**
     * Set only through setLiveMode from the live checkbox; it switches updateResults between
     * single-reading output and the high/low/average rows.
     */
    private boolean liveMode;
    /**
     * Start of the current foreground period, set in onCreate and again in onResume; onPause adds
     * the elapsed time to the "ttlsgtm" total.
     */
    private long startTime = 0;
    private double pinchDistance;
    /**
     * Fallback camera fragment created by onCameraError; at most one of it and cameraFragment
     * exists at a time, and zoom, metering and measure calls check this one first.
     */
    private CameraFragment2 legacyCameraFragment;
    /**
     * Passed with each acknowledgement in acknowledgePurchase; its callback ignores the result.
     */
    h0.b_2 acknowledgeListener = new h0.b_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult) {
        }
    };
    /**
     * Live statistics copied from the chart in setLiveLux and zeroed by resetLiveValues; in the EV
     * COMP and F / S branches a value of 0 or below makes the matching live compensation show
     * "None".
     */
    float luxHigh, luxLow, luxAverage;
    /**
     * Only enabled in mode 0; when checked, updateResults takes the shutter as given and computes
     * the aperture, otherwise it takes the aperture and computes the shutter.
     */
    private Switch prioritySwitch;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Priority switch toggled.
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Live statistics were computed for the other priority, so they are cleared before the
        // pickers swap.
        if (liveMode)
            resetLiveValues();
        setPickerVisibility(checked);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the session timer that onPause adds to the stored usage total.
        this.startTime = System.currentTimeMillis();
        // Screen state lives in "SHARED_PREF", while options from the settings screen are read
        // from the default preferences in loadPreferences.
        prefs = getSharedPreferences("SHARED_PREF", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        analytics = FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.activity_camera_view);
        Toolbar cameraToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(cameraToolbar);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        cameraPreviewLayout = findViewById(R.id.camera_preview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size is kept in static ScreenSize fields rather than on this activity.
        ScreenSize.screenWidth = metrics.widthPixels;
        ScreenSize.screenHeight = metrics.heightPixels;
        findViewById(R.id.fragment_measure_bar).setOnTouchListener(this);
        // The measure bar is the default occupant of fragment_measure_bar; showLiveMode and
        // hideLiveMode swap it with the chart in the same container.
        measureBarFragment = MeasureBarFragment.newInstance("white");

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_measure_bar, measureBarFragment).commit();


        // Created here but only attached to the layout when live mode is shown.
        exposureBarFragment = ChartFragment.newInstance();
        measureButton = findViewById(R.id.buttonMeasure);
        findViewById(R.id.layout_center_views).setOnTouchListener(this);
        isoPicker = findViewById(R.id.number_picker_iso);
        modePicker = findViewById(R.id.number_picker_mode);

        fstopPicker = findViewById(R.id.number_picker_fstop);
        shutterPicker = findViewById(R.id.number_picker_shutter);

        calibrationValue = findViewById(R.id.text_calibration_value);
        evResult = findViewById(R.id.textEvResult);
        evCompResult = findViewById(R.id.textEvCompResult);
        fStopText = findViewById(R.id.text_fStop);
        shutterText = findViewById(R.id.text_shutter);
        isoText = findViewById(R.id.text_iso);
        luxResult = findViewById(R.id.textLuxResult);
        // The view lookups above must precede setupControls, which wires calibrationValue, and
        // both setup calls must precede loadPreferences, which uses the seekbar, checkboxes and
        // live views they assign.
        setupControls();
        bindLiveViews();

        isoPicker.setDisplayedValues(Constants.ISO_VALUES);
        isoPicker.setMaxValue(Constants.ISO_VALUES.length - 1);
        isoPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int indexOld, int indexNew) {

                // The new index maps into Constants.ISO_VALUES, whose entries must parse as
                // floats; live statistics are cleared since they were computed with the old ISO.
                isoValue = Float.parseFloat(Constants.ISO_VALUES[indexNew]);
                if (liveMode) {
                    resetLiveValues();

                }


            }
        });

        // Without wrapping, scrolling stops at the lowest and highest ISO instead of jumping
        // around.
        isoPicker.setWrapSelectorWheel(false);
        isoPicker.setEnabled(true);
        isoPicker.setOnTouchListener(this);

        modePicker.setDisplayedValues(Constants.MODES);
        modePicker.setMaxValue(Constants.MODES.length - 1);

        modePicker.setOnTouchListener(this);
        // The mode is applied when scrolling comes to rest rather than on each value change, so
        // values passed during a fling are skipped.
        modePicker.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker numberPicker, int scrollState) {
                if (scrollState == android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    applyModeVisibility(numberPicker.getValue());
                    if (liveMode) {
                        resetLiveValues();
                    }
                }
            }
        });

        modePicker.setOnTouchListener(this);
        modePicker.setEnabled(true);

        fstopPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int indexOld, int indexNew) {
                // The aperture index lives in ScreenSize so updateResults, onPause and the measure
                // bar all read the same value.
                ScreenSize.apertureIndex = indexNew;

                if (liveMode) {
                    resetLiveValues();
                }


            }
        });

        fstopPicker.setOnTouchListener(this);

        shutterPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker numberPicker, int indexOld, int indexNew) {
                // Same as the aperture picker: the index is stored in ScreenSize for updateResults
                // and onPause.
                ScreenSize.shutterIndex = indexNew;

                if (liveMode) {
                    resetLiveValues();
                }

            }
        });


        shutterPicker.setOnTouchListener(this);

        prioritySwitch = findViewById(R.id.switchPriority);

        prioritySwitch.setOnCheckedChangeListener(this);
        // Built with this activity passed to c(); when the connection callback's b method runs,
        // billingClient.e is called with "inapp" and purchaseListener, the same call onResume
        // repeats.
        billingClient = com.android.billingclient.api.a_2.d(this).b().c(this).a();
        billingClient.g(new h0.c_2() {
            @Override
            public void b(com.android.billingclient.api.d_2 billingResult) {
                billingClient.e("inapp", purchaseListener);

            }

            @Override
            public void a() {
            }
        });

        // false means a full restore: stored shutter and aperture indices, mode, ISO, checkboxes,
        // measure mode and interface options are all applied.
        loadPreferences(false);


        // Restores the click counter that decides in onResume whether to ask for a rating.
        ScreenSize.clickCount = prefs.getInt("CLCK", 0);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The & operator does not short-circuit, so the TRIGGER_KEYS lookup runs even with the key
        // trigger off and triggerKeyIndex must stay a valid index; a matching key measures and is
        // consumed.
        if (ScreenSize.keyTrigger & event.getKeyCode() == Constants.TRIGGER_KEYS[ScreenSize.triggerKeyIndex]) {

            measureLight(null);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed too, so only the key-down measures and the default
        // handling never sees the pair.
        if (ScreenSize.keyTrigger & event.getKeyCode() == Constants.TRIGGER_KEYS[ScreenSize.triggerKeyIndex]) {

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Click handler taking the pressed View; button_reset clears live statistics, while any other
     * button toggles play/pause and starts or stops the chart accordingly.
     */
    public void onLiveButtonClicked(View view) {
        ScreenSize.clickCount++;

        int viewId = view.getId();

        if (viewId == R.id.button_reset) {
            resetLiveValues();

        } else {
            liveActive = !liveActive;

            if (liveActive) {

                showPauseButton();

            } else {

                showPlayButton();

            }
            // The chart records readings only while running, matching the liveActive check in
            // onSensorChanged and onExposureChanged.
            exposureBarFragment.setRunning(liveActive);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.action_basic_buttons:
                // Entering the basic interface turns live mode off first: unchecking the box fires
                // its listener, which calls setLiveMode(false).
                if (liveMode)
                    liveCheckBox.setChecked(false);
                // The check state is flipped by hand here; onPrepareOptionsMenu later reloads it
                // from the flag that applyBasicInterface saves.
                item.setChecked(!item.isChecked());
                applyBasicInterface(item.isChecked());
                return true;
            case R.id.action_expand_interface:
                item.setChecked(!item.isChecked());
                applyExpandedInterface(item.isChecked());
                return true;
            case R.id.action_high_contrast:
                item.setChecked(!item.isChecked());

                applyHighContrast(item.isChecked());
                return true;

            case R.id.action_settings:

                startActivity(new Intent(this, SettingsActivity.class));

                return true;
            case R.id.action_get_premium:

                queryPremiumDetails();

                return true;
            case R.id.action_tutorial:
                // The tutorial link is first sent to one specific app package; if starting that
                // throws, the same intent is retried with no package so any handler can open it.
                Intent playerIntent = new Intent(Intent.ACTION_VIEW);

                try {
                    playerIntent.setData(Uri.parse(getApplicationContext()
                            .getString(R.string.url_tutorial)));
                    playerIntent.setPackage("com.google.android.youtube");
                    startActivity(playerIntent);

                } catch (Exception ex) {
                    playerIntent.setPackage(null);

                    startActivity(playerIntent);


                }


                return true;
            case R.id.action_share_app:


                // The shared text is the store page address built from this app's package name.
                String app_url = "http://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                shareIntent
                        .setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share to.."));


                return true;
            case R.id.action_reset_settings:
                // Clears the default settings store and the "CAMERA_PREF" store; the "SHARED_PREF"
                // store holding this screen's state is not touched.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

                preferences = getSharedPreferences("CAMERA_PREF", MODE_PRIVATE);

                editor = preferences.edit();
                editor.clear();
                editor.apply();
                toaster.show("Setting reset successful");
                return true;

            case R.id.action_terms:
                Intent termsIntent = new Intent(this, EulasActivity.class);
                termsIntent.putExtra("EXTRA_FROM_MAIN", true);
                startActivity(termsIntent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Preview touch handling and sensor updates stop while paused; onResume and setupCamera
        // register them again.
        findViewById(R.id.camera_preview).setOnTouchListener(null);
        sensorManager.unregisterListener(this);

        // The measure count is only persisted for users who aren't premium.
        if (!ScreenSize.isPremium)
            prefsEditor.putInt("MES", ScreenSize.measureCount);

        prefsEditor.putInt("pref_shutter", ScreenSize.shutterIndex);
        prefsEditor.putInt("pref_aperture", ScreenSize.apertureIndex);
        // Picker positions are stored as indices; "pref_ISO" is read back as ScreenSize.isoIndex
        // by loadPreferences.
        prefsEditor.putInt("pref_ISO", isoPicker.getValue());
        prefsEditor.putInt("pref_modeType", modePicker.getValue());

        prefsEditor.putInt("CLCK", ScreenSize.clickCount);
        prefsEditor.putString("pref_msrmode", measureMode);
        prefsEditor.putInt("prfcalprg", calibrationProgress);
        prefsEditor.putInt("prfndftr", ndFilterIndex);
        prefsEditor.putBoolean("ndchbxck", ndCheckBox.isChecked());
        prefsEditor.putBoolean("clchbxck", calibrationCheckBox.isChecked());
        // Example: resumed at 1,000 ms and paused at 91,000 ms adds 90,000 to the stored total.
        long total = prefs.getLong("ttlsgtm", 0);
        long delta = System.currentTimeMillis() - startTime;
        total += delta;
        prefsEditor.putLong("ttlsgtm", total);
        // One apply writes all the puts above plus any edits queued earlier on the shared editor,
        // such as those from the feedback dialogs.
        prefsEditor.apply();
        super.onPause();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The premium item is both disabled and hidden once premium is unlocked.
        menu.findItem(R.id.action_get_premium).setEnabled(!ScreenSize.isPremium);
        menu.findItem(R.id.action_get_premium).setVisible(!ScreenSize.isPremium);
        // Check marks come from the flags that applyBasicInterface, applyExpandedInterface and
        // applyHighContrast save.
        menu.findItem(R.id.action_basic_buttons).setChecked(prefs.getBoolean("intfcbsc", false));
        menu.findItem(R.id.action_expand_interface).setChecked(prefs.getBoolean("intfcexpd", false));
        menu.findItem(R.id.action_high_contrast).setChecked(prefs.getBoolean("intfchicont", false));

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty grantResults array counts as a denial and falls through to the sensor.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted: restart this activity.

                    Intent intent = new Intent(getApplicationContext(), this.getClass());
                    // The camera fragment is only created during setup, which stopped when
                    // permission was missing, so the activity is started afresh; NO_HISTORY keeps
                    // that instance out of the history once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    startActivity(intent);
                    // finish closes this instance so only the restarted one remains.
                    finish();
                } else {
                    // Fall back to the light sensor.
                    measureMode = "snsr";
                    applyMeasureMode(measureMode);
                    showToast("Camera Mode Error: Permission Denied", Toast.LENGTH_LONG);


                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the purchase check from onCreate on every resume.
        billingClient.e("inapp", purchaseListener);
        this.startTime = System.currentTimeMillis();

        // true keeps this session's shutter and aperture indices and skips restoring pickers,
        // checkboxes and interface options, which are already set; increments, calibration range
        // and trigger options are re-read after a visit to the settings screen.
        loadPreferences(true);
        if (!measureMode.equalsIgnoreCase("cmra"))
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Earliest time the rating prompt may come back after "Ask me Later": the saved time plus
        // 86,400,000 ms (24 hours).
        long rateAgainTime = prefs.getLong("lstaskdfrrtngs", 0) + 24L * 60L * 60L * 1000L;
        boolean rateLater = prefs.getBoolean("rteltr", false);
        if (measureBarFragment != null) {
            measureBarFragment.refresh();
        }


        // The prompt shows when more than 300 clicks are counted, "FDBCKRCV" isn't set, and either
        // no postponement is stored or its 24 hours have passed. Example: clickCount 301 with
        // "rteltr" false and "FDBCKRCV" false shows it.
        if (ScreenSize.clickCount > 300 && ((System.currentTimeMillis() > rateAgainTime & rateLater) | !rateLater)
                && !prefs.getBoolean("FDBCKRCV", false)) {
            Bundle bundle = new Bundle();

            bundle.putString("Event", "100 measures");
            analytics.logEvent("AskForRatings", bundle);
            promptFeedback();


        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {


        // The light sensor's first value is lux; it is stored on every event, even outside live
        // mode, so measureLight can use the latest value on demand.
        lastLux = event.values[0];


        // In live mode a reading only reaches the chart while playing and when it differs from the
        // last metered value, so identical consecutive samples are not added.
        if (liveMode & exposureBarFragment.isReady()) {
            boolean isNew = meteredLux != lastLux;
            if (liveActive & isNew) {
                setLiveLux(lastLux);

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on any watched view ends editing of the calibration text.
        calibrationValue.clearFocus();
        int vId = v.getId();
        if (vId == R.id.camera_preview) {
            int action = event.getAction();
            // With two or more pointers, the second finger down records the starting distance and
            // each move is passed to the active camera fragment as zoom.
            if (event.getPointerCount() > 1) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    pinchDistance = pointerDistance(event);
                } else if (action == MotionEvent.ACTION_MOVE) {

                    forwardTouch(event);
                    pinching = true;

                }
            } else if (action == MotionEvent.ACTION_UP) {

                // The lift after a pinch ends the zoom on the legacy fragment and is not treated
                // as a tap.
                if (pinching) {

                    if (legacyCameraFragment != null) {
                        legacyCameraFragment.getPreview().endZoom();
                    }
                    pinching = false;
                } else {
                    // A single tap toggles between spot and matrix metering.
                    if (ScreenSize.meterMode == "spot") {
                        ScreenSize.meterMode = "matrix";
                    } else {

                        ScreenSize.meterMode = "spot";
                    }
                    updateMeterMode();
                }


            }

            // Touches on the preview are consumed; for other views false is returned so the
            // pickers and spinner keep their own handling.
            return true;
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);


    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
        // Opening the menu also ends calibration text editing.
        calibrationValue.clearFocus();
    }

    /**
     * Click handler toggling between camera and sensor; in live mode the chart stops listening
     * during the switch and resumes afterwards.
     */
    public void switchMeasurementMode(View view) {


        if (measureMode.equalsIgnoreCase("cmra")) {
            measureMode = "snsr";
        } else {
            measureMode = "cmra";
        }

        if (liveMode) {
            exposureBarFragment.setListening(false);

        }
        applyMeasureMode(measureMode);
        if (liveMode) {
            exposureBarFragment.setListening(true);
        }
    }

    public void loadPreferences(boolean imported) {


        // Shadows the field: inside this method plain prefs is the default settings store and
        // this.prefs the "SHARED_PREF" screen state.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int modeType = this.prefs.getInt("pref_modeType", 0);
        ScreenSize.isoIndex = this.prefs.getInt("pref_ISO", 0);
        String increment = prefs.getString("pref_increments", "Half");
        ScreenSize.keyTrigger = prefs.getBoolean("pref_key_trigger", false);
        ScreenSize.vibrate = prefs.getBoolean("pref_vibrate", false);
        ScreenSize.sound = prefs.getBoolean("pref_sound", false);
        // The key list preference stores its index as a string, so it is parsed here.
        ScreenSize.triggerKeyIndex = Integer.parseInt(prefs.getString("pref_key_list", "0"));
        measureMode = this.prefs.getString("pref_msrmode", "snsr");
        ndFilterIndex = this.prefs.getInt("prfndftr", 0);
        // Example: the default "2" gives a seekbar max of 400, whose mid-point 200 is a zero
        // offset; at 100 steps per stop that allows ±2 stops.
        calibrationRange = Integer.parseInt(prefs.getString("pref_calibration_range", "2")) * 200;
        calibrationProgress = this.prefs.getInt("prfcalprg", 200);
        // A stored position beyond the current max (after the range was lowered) returns to the
        // mid-point. Example: range setting 1 gives max 200, so a stored 350 becomes 100, a zero
        // offset.
        if (calibrationProgress > calibrationRange)
            calibrationProgress = calibrationRange / 2;
        calibrationSeekbar.setMax(calibrationRange);
        calibrationSeekbar.setProgress(calibrationProgress);


        // Stored indices are only taken on the first load; on resume the values chosen during this
        // session are kept.
        if (!imported) {
            ScreenSize.shutterIndex = this.prefs.getInt("pref_shutter", 0);
            ScreenSize.apertureIndex = this.prefs.getInt("pref_aperture", 0);


        }
        // Any increment value other than "Half" selects the third-stop arrays.
        if (increment.equalsIgnoreCase("Half")) {
            ScreenSize.fstopValues = Constants.FSTOPS_HALF;
            ScreenSize.shutterValues = Constants.SHUTTERS_HALF;
        } else {
            ScreenSize.fstopValues = Constants.FSTOPS_THIRD;
            ScreenSize.shutterValues = Constants.SHUTTERS_THIRD;
        }


        // Indices are clamped after the arrays are chosen, because an index saved under one
        // increment can lie past the end of the other array.
        if (ScreenSize.apertureIndex > ScreenSize.fstopValues.length - 1) {
            ScreenSize.apertureIndex = 0;

        }

        if (ScreenSize.shutterIndex > ScreenSize.shutterValues.length - 1) {
            ScreenSize.shutterIndex = 0;

        }


        // The value and range are set before the displayed strings are swapped, so the picker's
        // range matches the length of the newly chosen array.
        fstopPicker.setValue(0);
        fstopPicker.setMaxValue(ScreenSize.fstopValues.length - 1);
        fstopPicker.setDisplayedValues(ScreenSize.fstopValues);
        fstopPicker.setWrapSelectorWheel(false);

        fstopPicker.setValue(ScreenSize.apertureIndex);

        shutterPicker.setValue(0);
        shutterPicker.setMaxValue(ScreenSize.shutterValues.length - 1);
        shutterPicker.setDisplayedValues(ScreenSize.shutterValues);
        shutterPicker.setWrapSelectorWheel(false);
        shutterPicker.setValue(ScreenSize.shutterIndex);

        // Full restore only: mode, ISO, checkboxes, measure mode and interface options.
        if (!imported) {
            modePicker.setValue(modeType);
            applyModeVisibility(modeType);
            // ScreenSize.isoIndex comes straight from storage, so the stored "pref_ISO" must be a
            // valid index into Constants.ISO_VALUES.
            isoValue = Float.parseFloat(Constants.ISO_VALUES[ScreenSize.isoIndex]);

            isoPicker.setValue(ScreenSize.isoIndex);

            boolean ndf = this.prefs.getBoolean("ndchbxck", false);
            boolean cal = this.prefs.getBoolean("clchbxck", false);
            ndCheckBox.setChecked(ndf);
            calibrationCheckBox.setChecked(cal);
            applyMeasureMode(measureMode);
            applyBasicInterface(this.prefs.getBoolean("intfcbsc", false));
            applyExpandedInterface(this.prefs.getBoolean("intfcexpd", false));
            applyHighContrast(this.prefs.getBoolean("intfchicont", false));


        }
        // In camera mode this runs on every load, so each resume rechecks permission; setupCamera
        // only adds a fragment when none exists.
        if (measureMode.equalsIgnoreCase("cmra")) {
            setupCamera();
        }
        // Rebuilds the menu so onPrepareOptionsMenu picks up the premium and interface flags.
        invalidateOptionsMenu();
    }

    /**
     * Persists the mode at once, then either shows or creates the camera preview and stops the
     * sensor, or shows the "SENSOR" label, registers the sensor and hides the preview and cursor.
     */
    private void applyMeasureMode(String m) {
        prefsEditor.putString("pref_msrmode", m);
        prefsEditor.apply();
        int visibility = View.VISIBLE;
        if (m.equalsIgnoreCase("cmra")) {

            // No camera fragment yet: setupCamera creates one, or the legacy one through
            // onCameraError.
            if (legacyCameraFragment == null & cameraFragment == null) {


                setupCamera();

            } else {
                if (cameraFragment != null) {
                    cameraFragment.setPreviewVisibility(visibility);
                    if (!prefs.getBoolean("intfcbsc", false)) {
                        liveCheckBox.setVisibility(visibility);
                    }
                }
                // The live checkbox stays hidden whenever the legacy fragment is in use.
                if (legacyCameraFragment != null) {
                    legacyCameraFragment.setPreviewVisibility(visibility);
                    liveCheckBox.setVisibility(View.GONE);
                }
            }
            sensorManager.unregisterListener(this);
        } else {
            viewHelper.setText(R.id.textMeterMode, "SENSOR");
            if (!prefs.getBoolean("intfcbsc", false)) {
                liveCheckBox.setVisibility(visibility);
            }

            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // visibility stays VISIBLE for the preview and cursor in camera mode and flips to
            // INVISIBLE for the sensor; the live checkbox above was set before this flip.
            visibility = View.INVISIBLE;
        }


        viewHelper.setVisibility(R.id.camera_preview, visibility);
        viewHelper.setVisibility(R.id.cameraCursor, visibility);
        // Camera mode refreshes the spot/matrix label and cursor, replacing any "SENSOR" label.
        if (m.equalsIgnoreCase("cmra")) {
            updateMeterMode();
        }


    }

    /**
     * 0 is aperture/shutter mode, 1 EV compensation and any other value auto ISO; the label set
     * here is what updateResults branches on.
     */
    private void applyModeVisibility(int selectedMode) {
        if (selectedMode == 0) {
            modeLabel = "F / S";
            prioritySwitch.setAlpha(Constants.ALPHA_ENABLED);
            prioritySwitch.setEnabled(true);
            isoText.setVisibility(View.INVISIBLE);
            isoLiveView.setVisibility(View.INVISIBLE);
            isoPicker.setVisibility(View.VISIBLE);
            // In mode 0 the priority switch decides which of the f-stop and shutter pickers is
            // shown.
            setPickerVisibility(prioritySwitch.isChecked());
        } else {
            // Modes 1 and 2 take both aperture and shutter as inputs, so the switch is greyed out,
            // both pickers are shown and their computed readouts and live rows are hidden.
            prioritySwitch.setAlpha(Constants.ALPHA_DISABLED);
            prioritySwitch.setEnabled(false);
            shutterPicker.setVisibility(View.VISIBLE);
            fstopPicker.setVisibility(View.VISIBLE);
            fStopText.setVisibility(View.GONE);
            shutterText.setVisibility(View.GONE);
            shutterLiveView.setVisibility(View.GONE);
            fstopLiveView.setVisibility(View.GONE);
            if (selectedMode == 1) {//evcomp
                modeLabel = "EV COMP";
                isoText.setVisibility(View.INVISIBLE);
                isoLiveView.setVisibility(View.INVISIBLE);
                isoPicker.setVisibility(View.VISIBLE);
            } else//aiso
            {
                modeLabel = "AUTO ISO";

                // Auto ISO computes the ISO, so the picker is hidden and either the live ISO row
                // or the single ISO text takes its place.
                if (liveMode) {
                    isoText.setVisibility(View.INVISIBLE);
                    isoLiveView.setVisibility(View.VISIBLE);
                } else {
                    isoText.setVisibility(View.VISIBLE);
                    isoLiveView.setVisibility(View.INVISIBLE);
                }
                isoPicker.setVisibility(View.INVISIBLE);

            }

        }
    }

    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    private void showToast(String message, int type) {
        Toast.makeText(this, message, type).show();
    }

    /**
     * Basic layout: resource weights give pickers and results more room with larger picker text,
     * and the lux readout, measure bar, checkboxes, ND spinner and calibration views are removed;
     * the choice is saved as "intfcbsc".
     */
    private void applyBasicInterface(boolean basic) {

        int layoutWeightSpinners = getResources().getInteger(R.integer.layout_weight_spinners_default);
        int layoutWeightFragments = getResources().getInteger(R.integer.layout_weight_fragments_default);
        int layoutWeightResults = getResources().getInteger(R.integer.layout_weight_results_default);
        int spinnerTextSize = getResources().getInteger(R.integer.spinner_text_size_default);
        int layoutViewsVisibility = View.VISIBLE;

        if (basic) {
            layoutWeightSpinners = getResources().getInteger(R.integer.layout_weight_spinners_basic);
            layoutWeightFragments = getResources().getInteger(R.integer.layout_weight_fragments_basic);
            layoutWeightResults = getResources().getInteger(R.integer.layout_weight_results_basic);
            spinnerTextSize = getResources().getInteger(R.integer.spinner_text_size_enlarge);
            layoutViewsVisibility = View.GONE;
        }
        TableRow.LayoutParams spinnerParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, layoutWeightSpinners);
        findViewById(R.id.layout_iso_views).setLayoutParams(spinnerParam);
        findViewById(R.id.layout_fstop_views).setLayoutParams(spinnerParam);
        findViewById(R.id.layout_shutter_views).setLayoutParams(spinnerParam);
        findViewById(R.id.layout_mode_views).setLayoutParams(spinnerParam);

        TableRow.LayoutParams fragmentMenuParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, layoutWeightFragments);
        findViewById(R.id.layout_fragment_and_menu).setLayoutParams(fragmentMenuParam);
        findViewById(R.id.layout_results_and_buttons).setLayoutParams(fragmentMenuParam);

        TableRow.LayoutParams resultParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, layoutWeightResults);
        evResult.setLayoutParams(resultParam);
        evCompResult.setLayoutParams(resultParam);
        findViewById(R.id.text_ev_header).setLayoutParams(resultParam);
        findViewById(R.id.text_evComp_header).setLayoutParams(resultParam);

        luxResult.setVisibility(layoutViewsVisibility);
        findViewById(R.id.text_lux_header).setVisibility(layoutViewsVisibility);
        findViewById(R.id.fragment_measure_bar).setVisibility(layoutViewsVisibility);


        // With the legacy camera in use the live checkbox stays hidden whatever the layout.
        if (measureMode.equalsIgnoreCase("cmra") & legacyCameraFragment != null) {
            liveCheckBox.setVisibility(View.GONE);

        } else {
            liveCheckBox.setVisibility(layoutViewsVisibility);
        }

        ndCheckBox.setVisibility(layoutViewsVisibility);
        calibrationCheckBox.setVisibility(layoutViewsVisibility);

        // When basic is true layoutViewsVisibility is GONE, so the spinner is hidden either way;
        // otherwise it follows the ND checkbox.
        if (ndCheckBox.isChecked() || basic) {
            ndSpinner.setVisibility(layoutViewsVisibility);
        } else {
            ndSpinner.setVisibility(View.GONE);
        }

        if (calibrationCheckBox.isChecked() || basic)
            findViewById(R.id.layout_calibration_views).setVisibility(layoutViewsVisibility);
        else
            findViewById(R.id.layout_calibration_views).setVisibility(View.GONE);

        fstopPicker.setTextSize(spinnerTextSize);
        isoPicker.setTextSize(spinnerTextSize);
        modePicker.setTextSize(spinnerTextSize);
        shutterPicker.setTextSize(spinnerTextSize);

        prefsEditor.putBoolean("intfcbsc", basic);
        prefsEditor.apply();
    }

    /**
     * Expanded: header and footer take the expanded weights and the centre frame its own; the
     * choice is saved as "intfcexpd".
     */
    private void applyExpandedInterface(boolean expanded) {

        int layoutBarsWeight = getResources().getInteger(R.integer.layout_weight_header_footer_default);
        int layoutFrameWeight = getResources().getInteger(R.integer.layout_weight_center_default);
        if (expanded) {
            layoutBarsWeight = getResources().getInteger(R.integer.layout_weight_header_footer_expanded);
            layoutFrameWeight = getResources().getInteger(R.integer.layout_weight_center_expanded);
        }


        TableRow.LayoutParams paramsBars = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, layoutBarsWeight);
        findViewById(R.id.layout_camera_header).setLayoutParams(paramsBars);
        findViewById(R.id.layout_camera_footer).setLayoutParams(paramsBars);

        TableRow.LayoutParams paramsFrame = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, layoutFrameWeight);
        findViewById(R.id.layout_center_views).setLayoutParams(paramsFrame);
        prefsEditor.putBoolean("intfcexpd", expanded);
        prefsEditor.apply();


    }

    /**
     * High contrast paints header and footer plain black instead of the camera_menu drawable; the
     * choice is saved as "intfchicont".
     */
    private void applyHighContrast(boolean apply) {
        View hd = findViewById(R.id.layout_camera_header);
        View fd = findViewById(R.id.layout_camera_footer);
        if (apply) {
            int bkgColor = getResources().getColor(R.color.black);
            hd.setBackgroundColor(bkgColor);
            fd.setBackgroundColor(bkgColor);
        } else {
            hd.setBackgroundResource(R.drawable.camera_menu);
            fd.setBackgroundResource(R.drawable.camera_menu);

        }
        prefsEditor.putBoolean("intfchicont", apply);
        prefsEditor.apply();
    }

    /**
     * Live mode shows the live results, legend and play/reset buttons and hides the measure
     * button, and the reverse otherwise; applyModeVisibility runs last because the ISO, f-stop and
     * shutter rows also depend on liveMode.
     */
    private void updateLiveVisibility() {
        int liveVisibility = View.VISIBLE;
        int normalVisibility = View.GONE;
        if (!liveMode) {
            normalVisibility = View.VISIBLE;
            liveVisibility = View.GONE;
        }
        liveResultsView.setVisibility(liveVisibility);
        legendLiveView.setVisibility(liveVisibility);
        liveButtonsView.setVisibility(liveVisibility);
        measureButton.setVisibility(normalVisibility);
        applyModeVisibility(modePicker.getValue());

    }

    /**
     * Sets the static premium flag, stores it under "lightmeterpremium" and rebuilds the menu so
     * the premium item disappears.
     */
    private void unlockPremium() {
        ScreenSize.isPremium = true;
        prefsEditor.putBoolean("lightmeterpremium", true);
        prefsEditor.apply();
        invalidateOptionsMenu();


    }

    /**
     * On API 23 and above without permission it requests it and stops here;
     * onRequestPermissionsResult then restarts the activity or falls back to the sensor.
     */
    private void setupCamera() {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {


                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);

                permissionGranted = false;

            }
        }
        if (permissionGranted) {

            findViewById(R.id.camera_preview).setOnTouchListener(this);
            // Set when a non-front camera supports more than the legacy hardware level.
            boolean hasCamera2 = false;
            try {
                CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
                // The loop does not break, so hasCamera2 ends true if any camera that isn't
                // front-facing (or reports no facing) has a level other than legacy.
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                    Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                    if ((facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT)
                            && chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        hasCamera2 = true;
                    }

                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A fragment is only created when neither exists; without a suitable camera2 device
            // onCameraError installs CameraFragment2.
            if (cameraFragment == null & legacyCameraFragment == null) {

                if (hasCamera2) {
                    // The fragment starts with the current liveMode; setLiveMode later switches
                    // its reporting through setReportingEnabled.
                    cameraFragment = CameraFragment.newInstance(liveMode);
                    getSupportFragmentManager().beginTransaction().replace(R.id.camera_preview, cameraFragment).commit();

                } else {


                    onCameraError();

                }
            }
        }


    }

    /**
     * Euclidean distance between the first two pointers. Example: points at (0, 0) and (30, 40)
     * give 50.
     */
    private double pointerDistance(MotionEvent event) {
        return Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
    }

    /**
     * Shorthand for an alpha animation whose end state also sets visibility.
     */
    private ObjectAnimator fadeView(View v, float alpha) {
        return animateAlpha(v, alpha, true);
    }

    /**
     * 100 ms alpha animation from the view's current alpha; when hideEndVisibility is true, a
     * target of 0 makes the view GONE at the end and a target of 100 makes it VISIBLE at the
     * start, so faded-out views stop taking layout space.
     */
    private ObjectAnimator animateAlpha(View view, float targetAlpha, boolean hideEndVisibility) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[]{view.getAlpha(), targetAlpha});
        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if ((targetAlpha == 0F) & hideEndVisibility)
                    view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                if ((targetAlpha == 100F) & hideEndVisibility)
                    view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fade.setDuration(100);

        return fade;

    }

    /**
     * Acknowledges only when b() returns 1 and f() is false; the params carry the purchase's c()
     * value and the result goes to acknowledgeListener.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.b() == 1) {
            if (!purchase.f()) {
                h0.a_2 acknowledgePurchaseParams =
                        h0.a_2.b()
                                .b(purchase.c())
                                .a();
                billingClient.a(acknowledgePurchaseParams, acknowledgeListener);
            }
        }

    }

    /**
     * Zoom touches go to the legacy fragment when present, otherwise to cameraFragment; the
     * preview touch listener is only installed by setupCamera, which then creates one or the
     * other.
     */
    private void forwardTouch(MotionEvent event) {
        if (legacyCameraFragment != null) {
            legacyCameraFragment.handleZoomTouch(event);
        } else {
            cameraFragment.handleZoomTouch(event);
        }


    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the soft keyboard using the calibration field's window token.
        imm.hideSoftInputFromWindow(calibrationValue.getWindowToken(), 0);
    }

    /**
     * Must run after setContentView; the live checkbox listener is what drives setLiveMode.
     */
    private void bindLiveViews() {
        isoLiveView = findViewById(R.id.layout_iso_live);
        shutterLiveView = findViewById(R.id.layout_shutter_live);
        fstopLiveView = findViewById(R.id.layout_fstop_live);
        legendLiveView = findViewById(R.id.layout_legend_live);
        liveButtonsView = findViewById(R.id.layout_live_buttons);
        liveResultsView = findViewById(R.id.layout_live_results);
        textIsoLiveCurrent = findViewById(R.id.text_iso_live_current);
        textIsoLiveLow = findViewById(R.id.text_iso_live_low);
        textIsoLiveHigh = findViewById(R.id.text_iso_live_high);
        textIsoLiveAverage = findViewById(R.id.text_iso_live_average);
        textShutterLiveCurrent = findViewById(R.id.text_shutter_live_current);
        textShutterLiveLow = findViewById(R.id.text_shutter_live_low);
        textShutterLiveHigh = findViewById(R.id.text_shutter_live_high);
        textShutterLiveAverage = findViewById(R.id.text_shutter_live_average);
        textFstopLiveCurrent = findViewById(R.id.text_fstop_live_current);
        textFstopLiveLow = findViewById(R.id.text_fstop_live_low);
        textFstopLiveHigh = findViewById(R.id.text_fstop_live_high);
        textFstopLiveAverage = findViewById(R.id.text_fstop_live_average);
        textEvLiveLow = findViewById(R.id.textEvLiveLow);
        textEvLiveHi = findViewById(R.id.textEvLiveHi);
        textEvLiveAverage = findViewById(R.id.textEvLiveAverage);
        textEvCompLiveLow = findViewById(R.id.textEvCompLiveLow);
        textEvCompLiveHi = findViewById(R.id.textEvCompLiveHi);
        textEvCompLiveAverage = findViewById(R.id.textEvCompLiveAverage);
        textLuxLiveLow = findViewById(R.id.textLuxLiveLow);
        textLuxLiveHi = findViewById(R.id.textLuxLiveHi);
        textLuxLiveAverage = findViewById(R.id.textLuxLiveAverage);
        playButton = findViewById(R.id.button_play);
        pauseButton = findViewById(R.id.button_pause);
        liveCheckBox = findViewById(R.id.checkbox_live);
        liveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                calibrationValue.clearFocus();
                setLiveMode(checked);

            }


        });
    }


    private void setupControls() {
        // Entries are stop adjustments, indexed by the spinner position.
        ndAdjustments = getResources().getStringArray(R.array.nd_adjustments);
        ndSpinner = findViewById(R.id.spinner_nd);
        ndSpinner.setOnTouchListener(this);
        ndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                ndFilterIndex = i;

                // A new ND filter clears live statistics, or recomputes the single result when a
                // reading exists.
                if (liveMode)
                    resetLiveValues();
                else if (meteredLux > 0) {
                    updateResults(meteredLux);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting all on focus lets a typed value replace the whole offset.
        calibrationValue.setSelectAllOnFocus(true);
        calibrationValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView cal_value, int actionId, KeyEvent event) {

                // Done hands the typed value to the seekbar through calibrationProgress;
                // setProgress then runs onProgressChanged, which reformats the text and recomputes
                // results.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    calibrationValue.clearFocus();
                    calibrationValue.setSelected(false);
                    hideKeyboard();

                    calibrationSeekbar.setProgress(calibrationProgress);
                }

                return false;

            }
        });
        calibrationValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus applies the typed value to the seekbar the same way Done does.
                if (!hasFocus) {

                    calibrationValue.setSelected(false);
                    hideKeyboard();
                    calibrationSeekbar.setProgress(calibrationProgress);

                }

            }
        });
        calibrationValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                // Typed offsets are in stops, 100 seekbar steps each. Example: max 400 gives
                // limits of ±2.0, and typing 1.5 sets calibrationProgress to 200 + 150 = 350.
                int offsetStep = 100;
                float maxOffset = (calibrationSeekbar.getMax() / 2f) / offsetStep;
                float minOffset = 0 - maxOffset;

                String num = text.toString();
                // A lone sign or empty text is left alone so the user can keep typing.
                if (num.equals("-") | num.equals("+"))
                    return;
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                try {
                    float cal_value = Float.parseFloat(num);
                    // Out-of-range values are replaced with the limit in the field, which runs
                    // this watcher again with that text.
                    if (cal_value > maxOffset)
                        calibrationValue.setText(String.valueOf(maxOffset));

                    if (cal_value < minOffset)
                        calibrationValue.setText(String.valueOf(minOffset));
                    calibrationProgress = (int) (calibrationSeekbar.getMax() / 2f + cal_value * offsetStep);

                } catch (Exception e) {

                    calibrationOffset = ((float) calibrationSeekbar.getProgress() - calibrationSeekbar.getMax() / 2f) / offsetStep;
                    String add = "";
                    if (calibrationOffset > 0) {
                        add += "+";
                    }
                    calibrationValue.setText(add + String.valueOf(calibrationOffset));

                }


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Assigned after the listeners above that refer to it; those only fire after setup
        // finishes, by which time this field is set.
        calibrationSeekbar = findViewById(R.id.seekbar_calibration);
        calibrationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int prog, boolean arg2) {

                int calibrationSteps = 100;

                calibrationValue.clearFocus();
                // Example: max 400 and progress 250 give (250 - 200) / 100 = 0.5, shown as "+0.5";
                // progress 150 gives "-0.5".
                calibrationOffset = (prog - seekbar.getMax() / 2f) / calibrationSteps;
                calibrationProgress = prog;
                String add = "";
                if (calibrationOffset > 0) {
                    add += "+";
                }
                calibrationValue.setText(add + String.valueOf(calibrationOffset));
                // Results are refreshed only once something has been metered.
                if (meteredLux > 0) {

                    updateResults(meteredLux);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });


        calibrationCheckBox = findViewById(R.id.checkbox_calibration);
        ndCheckBox = findViewById(R.id.checkbox_nd_filter);
        final View calibrationViews = findViewById(R.id.layout_calibration_views);
        calibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                calibrationValue.clearFocus();
                // Target alpha for fadeView: checking fades the calibration views in, unchecking
                // fades them out and hides them.
                float alpha = 0f;
                if (isChecked)
                    alpha = 100f;
                if (meteredLux > 0) {
                    updateResults(meteredLux);
                }
                fadeView(calibrationViews, alpha).start();
            }
        });


        ndCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                calibrationValue.clearFocus();
                float alpha = 0;
                if (isChecked) {
                    alpha = 100;
                    // Turning ND on re-selects the stored filter index in the spinner.
                    ndSpinner.setSelection(ndFilterIndex);
                }
                // Results are recomputed at once because updateResults reads the checkbox state
                // directly.
                if (meteredLux > 0) {
                    updateResults(meteredLux);
                }
                fadeView(ndSpinner, alpha).start();
            }
        });

    }


    /**
     * Updates label and cursor for ScreenSize.meterMode and forwards it to whichever camera
     * fragment exists; any exception is reported to Crashlytics rather than thrown.
     */
    private void updateMeterMode() {
        try {
            if (ScreenSize.meterMode == "spot") {
                viewHelper.setText(R.id.textMeterMode, "SPOT METER");
                viewHelper.setVisibility(R.id.cameraCursor, View.VISIBLE);
            } else {
                viewHelper.setText(R.id.textMeterMode, "MATRIX METER");

                viewHelper.setVisibility(R.id.cameraCursor, View.GONE);
            }

            if (legacyCameraFragment != null && legacyCameraFragment.getPreview() != null) {
                legacyCameraFragment.getPreview().applyMeteringMode();
            } else if (cameraFragment != null) {
                cameraFragment.setMeteringMode(ScreenSize.meterMode);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);


        }
    }


    /**
     * Starts the purchase flow for the given SKU through billingClient.c; any exception shows a
     * toast instead.
     */
    private void launchBilling(SkuDetails sku) {
        try {
            com.android.billingclient.api.c_2 flowParams = com.android.billingclient.api.c_2.b().b(sku).a();
            billingClient.c(this, flowParams);
        } catch (Exception e) {
            Toast.makeText(this, "A problems occured while setting up billing.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Zeroes every single and live readout; the live statistics themselves are cleared in
     * resetLiveValues.
     */
    private void resetReadouts() {
        evCompResult.setText("0");
        luxResult.setText("0");
        evResult.setText("0");
        textIsoLiveCurrent.setText("0");
        textIsoLiveLow.setText("0");
        textIsoLiveHigh.setText("0");
        textIsoLiveAverage.setText("0");
        textShutterLiveCurrent.setText("0");
        textShutterLiveLow.setText("0");
        textShutterLiveHigh.setText("0");
        textShutterLiveAverage.setText("0");
        textFstopLiveCurrent.setText("0");
        textFstopLiveLow.setText("0");
        textFstopLiveHigh.setText("0");
        textFstopLiveAverage.setText("0");
        textEvLiveLow.setText("0");
        textEvLiveHi.setText("0");
        textEvLiveAverage.setText("0");
        textEvCompLiveLow.setText("0");
        textEvCompLiveHi.setText("0");
        textEvCompLiveAverage.setText("0");
        textLuxLiveHi.setText("0");
        textLuxLiveLow.setText("0");
        textLuxLiveAverage.setText("0");
    }

    /**
     * The chart receives the reading first so the high, low and average copied next include it,
     * and updateResults uses all three.
     */
    private void setLiveLux(float lux) {
        meteredLux = lux;

        exposureBarFragment.addLux(meteredLux);
        luxHigh = exposureBarFragment.getHighLux();
        luxLow = exposureBarFragment.getLowLux();
        luxAverage = exposureBarFragment.getAverageLux();
        updateResults(lux);

    }


    /**
     * Central calculation: merges calibration and ND into one stop adjustment, computes EV and EV
     * compensation for the branch chosen by modeLabel and the priority switch, then writes
     * readouts. Single readings may also reset pickers, feed the measure bar and show warnings;
     * live mode fills the high/low/average rows.
     */
    public void updateResults(float lux) {

        // This local shadows the TextView field and holds the total stop adjustment. Example:
        // offset 0.5 with calibration checked and an ND entry that parses to 3.0 gives 3.5.
        float calibrationValue = 0;
        if (calibrationCheckBox.isChecked()) {
            calibrationValue = calibrationOffset;
        }
        float ndAdjustment = 0;
        if (ndCheckBox.isChecked()) {

            ndAdjustment = Float.parseFloat(ndAdjustments[ndFilterIndex]);
        }
        calibrationValue += ndAdjustment;
        double evComp = 0;
        double ev = 0;
        double evLow = 0, evHi = 0, evAverage = 0;
        double evCompLow = 0, evCompHi = 0, evCompAverage = 0;
        // EV COMP: EV comes from the chosen aperture and shutter, and compensation is that EV
        // minus the EV the light calls for at this ISO.
        if (modeLabel.equalsIgnoreCase("EV COMP")) {
            Float shutter = ExposureCalculator.parseShutter(ScreenSize.shutterValues[ScreenSize.shutterIndex]);
            ev = ExposureCalculator.calculateEv(Float.parseFloat(ScreenSize.fstopValues[ScreenSize.apertureIndex]), shutter, 0f);
            evComp = ev - ExposureCalculator.luxToEv(lux, isoValue, 250, calibrationValue);

            // Non-positive lux makes the matching compensation negative infinity, shown as "None";
            // the live EV rows all repeat the set EV.
            if (liveMode) {
                if (lux <= 0)
                    evComp = Double.NEGATIVE_INFINITY;
                if (luxHigh > 0)
                    evCompHi = ev - ExposureCalculator.luxToEv(luxHigh, isoValue, 250, calibrationValue);
                else
                    evCompHi = Double.NEGATIVE_INFINITY;
                if (luxLow > 0)
                    evCompLow = ev - ExposureCalculator.luxToEv(luxLow, isoValue, 250, calibrationValue);
                else
                    evCompLow = Double.NEGATIVE_INFINITY;
                if (luxAverage > 0)
                    evCompAverage = ev - ExposureCalculator.luxToEv(luxAverage, isoValue, 250, calibrationValue);
                else
                    evCompAverage = Double.NEGATIVE_INFINITY;
                evHi = ev;
                evLow = ev;
                evAverage = ev;

            } else {
                // A single reading of 0 or less stops here with a toast, leaving the previous
                // readouts on screen.
                if (lux <= 0) {
                    showToast("Subject is too dark", Toast.LENGTH_LONG);
                    return;
                }
                evCompAverage = Double.NEGATIVE_INFINITY;
                evCompLow = Double.NEGATIVE_INFINITY;
                evCompHi = Double.NEGATIVE_INFINITY;
                evHi = 0;
                evLow = 0;
                evAverage = 0;
            }
            if (!liveMode) {
                measureBarFragment.showEvComp(evComp, ScreenSize.apertureIndex, ScreenSize.shutterIndex, ndAdjustment);

            }


        } else if (modeLabel.equalsIgnoreCase("F / S")) {
            // Switch checked: the shutter is given and the aperture is computed.
            if (prioritySwitch.isChecked()) {
                Float shutter = ExposureCalculator.parseShutter(ScreenSize.shutterValues[ScreenSize.shutterIndex]);
                double fstop = ExposureCalculator.calculateFstop(lux, isoValue, shutter, 250, calibrationValue);
                // Live: each exact aperture is formatted, and compensation is the EV of the
                // formatted stop minus the EV of the exact one, the gap between the shown stop and
                // the computed value.
                if (liveMode) {
                    double fstopHiLux = ExposureCalculator.calculateFstop(luxHigh, isoValue, shutter, 250, calibrationValue);
                    double fstopLowLux = ExposureCalculator.calculateFstop(luxLow, isoValue, shutter, 250, calibrationValue);
                    double fstopAverageLux = ExposureCalculator.calculateFstop(luxAverage, isoValue, shutter, 250, calibrationValue);
                    String currentStopText = ExposureCalculator.formatFstop(fstop, true);
                    String hiStopText = ExposureCalculator.formatFstop(fstopHiLux, true);
                    String lowStopText = ExposureCalculator.formatFstop(fstopLowLux, true);
                    String averageStopText = ExposureCalculator.formatFstop(fstopAverageLux, true);
                    textFstopLiveCurrent.setText(currentStopText);
                    textFstopLiveHigh.setText(hiStopText);
                    textFstopLiveLow.setText(lowStopText);
                    textFstopLiveAverage.setText(averageStopText);

                    if (lux > 0) {
                        // The formatted stop is parsed back, so for positive lux formatFstop with
                        // true must return numeric text.
                        ev = ExposureCalculator.calculateEv(Float.parseFloat(currentStopText), shutter, 0f);
                        evComp = ev - ExposureCalculator.calculateEv((float) fstop, shutter, 0f);
                    } else {
                        evComp = Double.NEGATIVE_INFINITY;
                        ev = 0;
                    }
                    if (luxHigh > 0) {
                        evHi = ExposureCalculator.calculateEv(Float.parseFloat(hiStopText), shutter, 0f);
                        evCompHi = evHi - ExposureCalculator.calculateEv((float) fstopHiLux, shutter, 0f);
                    } else {
                        evCompHi = Double.NEGATIVE_INFINITY;
                        evHi = 0;
                    }
                    if (luxLow > 0) {
                        evLow = ExposureCalculator.calculateEv(Float.parseFloat(lowStopText), shutter, 0f);
                        evCompLow = evLow - ExposureCalculator.calculateEv((float) fstopLowLux, shutter, 0f);
                    } else {
                        evCompLow = Double.NEGATIVE_INFINITY;
                        evLow = 0;
                    }
                    if (luxAverage > 0) {
                        evAverage = ExposureCalculator.calculateEv(Float.parseFloat(averageStopText), shutter, 0f);
                        evCompAverage = evAverage - ExposureCalculator.calculateEv((float) fstopAverageLux, shutter, 0f);
                    } else {
                        evCompAverage = Double.NEGATIVE_INFINITY;
                        evAverage = 0;
                    }
                } else {
                    // Single reading: formatFstop can return "toodark", "over" or "under" instead
                    // of a number; each shows a warning and yields no EV.
                    String fstopString = ExposureCalculator.formatFstop(fstop, false);

                    if (fstopString.equalsIgnoreCase("toodark")) {
                        showToast("Subject is too dark", Toast.LENGTH_SHORT);
                    } else if (fstopString.equalsIgnoreCase("over")) {
                        showToast("Overexposure alert decrease ISO or increase shutter speed", Toast.LENGTH_SHORT);
                    } else if (fstopString.equalsIgnoreCase("under")) {
                        showToast("Underexposure alert increase ISO or decrease shutter speed", Toast.LENGTH_SHORT);
                    }


                    // The aperture picker is set back to the user's index, because this path only
                    // shows the computed stop in fStopText.
                    fstopPicker.setValue(ScreenSize.apertureIndex);
                    fStopText.setText(fstopString);
                    if (fstop != Double.POSITIVE_INFINITY & fstop != Double.NEGATIVE_INFINITY & fstop != Double.NaN & !fstopString.equalsIgnoreCase("toodark") & !fstopString.equalsIgnoreCase("over") & !fstopString.equalsIgnoreCase("under")) {
                        ev = ExposureCalculator.calculateEv(Float.parseFloat(fstopString), shutter, 0f);
                        evComp = ev - ExposureCalculator.calculateEv((float) fstop, shutter, 0f);
                    } else {
                        evComp = Double.NEGATIVE_INFINITY;
                        ev = 0;
                    }
                    evCompAverage = Double.NEGATIVE_INFINITY;
                    evCompHi = Double.NEGATIVE_INFINITY;
                    evCompLow = Double.NEGATIVE_INFINITY;
                    evHi = 0;
                    evLow = 0;
                    evAverage = 0;
                }
                // Only single readings update the measure bar; in live mode the chart occupies its
                // place.
                if (!liveMode)
                    measureBarFragment.showPriorityResult(evComp, ScreenSize.apertureIndex, ScreenSize.shutterIndex);
            } else {
                // Switch unchecked: the aperture is given and the shutter is computed, with the
                // same formatting and compensation scheme as the aperture case.
                float fstop = Float.parseFloat(ScreenSize.fstopValues[ScreenSize.apertureIndex]);
                double shutter = ExposureCalculator.calculateShutter(lux, isoValue, fstop, 250, calibrationValue);
                if (liveMode) {
                    double shutterHiLux = ExposureCalculator.calculateShutter(luxHigh, isoValue, fstop, 250, calibrationValue);
                    double shutterLowLux = ExposureCalculator.calculateShutter(luxLow, isoValue, fstop, 250, calibrationValue);
                    double shutterAverageLux = ExposureCalculator.calculateShutter(luxAverage, isoValue, fstop, 250, calibrationValue);

                    String currentShutterText = ExposureCalculator.formatShutter(shutter, true);
                    String hiShutterText = ExposureCalculator.formatShutter(shutterHiLux, true);
                    String lowShutterText = ExposureCalculator.formatShutter(shutterLowLux, true);
                    String averageShutterText = ExposureCalculator.formatShutter(shutterAverageLux, true);
                    textShutterLiveCurrent.setText(currentShutterText);
                    textShutterLiveHigh.setText(hiShutterText);
                    textShutterLiveLow.setText(lowShutterText);
                    textShutterLiveAverage.setText(averageShutterText);
                    if (lux > 0) {
                        evComp = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(currentShutterText), 0f) - ExposureCalculator.calculateEv(fstop, (float) shutter, 0f);
                        ev = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(currentShutterText), 0f);
                    } else {
                        evComp = Double.NEGATIVE_INFINITY;
                        ev = 0;
                    }
                    if (luxHigh > 0) {
                        evHi = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(hiShutterText), 0f);
                        evCompHi = evHi - ExposureCalculator.calculateEv(fstop, (float) shutterHiLux, 0f);
                    } else {
                        evCompHi = Double.NEGATIVE_INFINITY;
                        evHi = 0;
                    }
                    if (luxLow > 0) {
                        evLow = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(lowShutterText), 0f);
                        evCompLow = evLow - ExposureCalculator.calculateEv(fstop, (float) shutterLowLux, 0f);
                    } else {
                        evCompLow = Double.NEGATIVE_INFINITY;
                        evLow = 0;
                    }
                    if (luxAverage > 0) {
                        evAverage = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(averageShutterText), 0f);
                        evCompAverage = evAverage - ExposureCalculator.calculateEv(fstop, (float) shutterAverageLux, 0f);
                    } else {
                        evCompAverage = Double.NEGATIVE_INFINITY;
                        evAverage = 0;
                    }


                } else {
                    // formatShutter can return "toodark" or "over"; both show a warning and yield
                    // no EV.
                    String shutterText = ExposureCalculator.formatShutter(shutter, false);
                    if (shutterText.equalsIgnoreCase("toodark")) {
                        showToast("Subject is too dark", Toast.LENGTH_SHORT);
                    } else if (shutterText.equalsIgnoreCase("over")) {
                        showToast("Overexposure alert decrease ISO or increase Aperture", Toast.LENGTH_SHORT);
                    }


                    // The shutter picker is set back to the user's index; the computed shutter
                    // only goes to the text view.
                    shutterPicker.setValue(ScreenSize.shutterIndex);

                    this.shutterText.setText(shutterText);
                    if (shutter != Double.POSITIVE_INFINITY & shutter != Double.NEGATIVE_INFINITY & shutter != Double.NaN & !shutterText.equalsIgnoreCase("toodark") & !shutterText.equalsIgnoreCase("over")) {
                        evComp = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(shutterText), 0f) - ExposureCalculator.calculateEv(fstop, (float) shutter, 0f);
                        ev = ExposureCalculator.calculateEv(fstop, ExposureCalculator.parseShutter(shutterText), 0f);
                    } else {
                        evComp = Double.NEGATIVE_INFINITY;
                        ev = 0;
                    }
                    evCompAverage = Double.NEGATIVE_INFINITY;
                    evCompHi = Double.NEGATIVE_INFINITY;
                    evCompLow = Double.NEGATIVE_INFINITY;
                    evHi = 0;
                    evLow = 0;
                    evAverage = 0;
                }
                if (!liveMode)
                    measureBarFragment.showPriorityResult(evComp, ScreenSize.apertureIndex, ScreenSize.shutterIndex);
            }
        } else if (modeLabel.equalsIgnoreCase("AUTO ISO")) {
            // The ISO calculation takes the adjustment with the opposite sign.
            float isoCalibration = -calibrationValue;
            // Aperture and shutter are both inputs here; EV comes from them and the ISO is solved
            // from lux.
            Float shutter = ExposureCalculator.parseShutter(ScreenSize.shutterValues[ScreenSize.shutterIndex]);
            float fstop = Float.parseFloat(ScreenSize.fstopValues[ScreenSize.apertureIndex]);
            ev = ExposureCalculator.calculateEv(fstop, shutter, 0f);
            double isoLux = ExposureCalculator.calculateIso(lux, shutter, fstop, 250, isoCalibration);
            double isoLowLux = 0;
            double isoHiLux = 0;
            double isoAverageLux = 0;
            String isoString;

            // Single reading: "toodark" returns early with a toast, while "over" and "under" warn
            // and continue, and then the parse below fails and leaves evComp NaN, shown as "None".
            if (!liveMode) {
                isoString = ExposureCalculator.formatIso(isoLux, false);
                if (isoString.equalsIgnoreCase("toodark")) {
                    showToast("Subject is too dark", Toast.LENGTH_LONG);
                    return;
                } else if (isoString.equalsIgnoreCase("over")) {
                    showToast("Overexposure alert increase shutter speed or aperture", Toast.LENGTH_SHORT);
                } else if (isoString.equalsIgnoreCase("under")) {
                    showToast("Underexposure alert decrease shutter speed or aperture", Toast.LENGTH_SHORT);
                }
                isoText.setText(String.valueOf(Constants.ISO_VALUES[ScreenSize.isoIndex]));
                isoPicker.setValue(ScreenSize.isoIndex);
                evCompAverage = Double.NEGATIVE_INFINITY;
                evCompLow = Double.NEGATIVE_INFINITY;
                evCompHi = Double.NEGATIVE_INFINITY;
                evHi = 0;
                evLow = 0;
                evAverage = 0;
            } else {
                // Live: ISO is computed for high, low and average lux, formatted, then parsed back
                // for compensation; non-numeric formatted text leaves that compensation NaN.
                isoHiLux = ExposureCalculator.calculateIso(luxHigh, shutter, fstop, 250, isoCalibration);
                isoLowLux = ExposureCalculator.calculateIso(luxLow, shutter, fstop, 250, isoCalibration);
                isoAverageLux = ExposureCalculator.calculateIso(luxAverage, shutter, fstop, 250, isoCalibration);
                isoString = ExposureCalculator.formatIso(isoLux, true);
                String hiIso = ExposureCalculator.formatIso(isoHiLux, true);
                String lowIso = ExposureCalculator.formatIso(isoLowLux, true);
                String averageIso = ExposureCalculator.formatIso(isoAverageLux, true);
                textIsoLiveCurrent.setText(isoString);
                textIsoLiveHigh.setText(hiIso);
                textIsoLiveLow.setText(lowIso);
                textIsoLiveAverage.setText(averageIso);

                if (isoHiLux != Double.POSITIVE_INFINITY & isoHiLux != Double.NEGATIVE_INFINITY & isoHiLux != Double.NaN) {
                    evCompHi = Double.NaN;
                    try {
                        evCompHi = ev - ExposureCalculator.luxToEv(luxHigh, Float.parseFloat(hiIso), 250, calibrationValue);
                    } catch (NumberFormatException e) {
                        // left as NaN
                    }
                } else {
                    evCompHi = Double.NEGATIVE_INFINITY;
                }
                evCompLow = Double.NaN;
                try {
                    evCompLow = (isoLowLux != Double.POSITIVE_INFINITY & isoLowLux != Double.NEGATIVE_INFINITY & isoLowLux != Double.NaN)
                            ? ev - ExposureCalculator.luxToEv(luxLow, Float.parseFloat(lowIso), 250, calibrationValue)
                            : Double.NEGATIVE_INFINITY;
                } catch (NumberFormatException e) {
                    // left as NaN
                }
                evCompAverage = Double.NaN;
                try {
                    evCompAverage = (isoAverageLux != Double.NaN & (isoAverageLux != Double.POSITIVE_INFINITY & isoAverageLux != Double.NEGATIVE_INFINITY))
                            ? ev - ExposureCalculator.luxToEv(luxAverage, Float.parseFloat(averageIso), 250, calibrationValue)
                            : Double.NEGATIVE_INFINITY;
                } catch (NumberFormatException e) {
                    // left as NaN
                }
                // Live EV rows all repeat the set EV because aperture and shutter are fixed
                // inputs.
                evLow = ev;
                evHi = ev;
                evAverage = ev;
            }
            evComp = Double.NaN;
            try {
                // Compensation is the set EV minus the EV the light gives at the formatted ISO.
                evComp = (isoLux != Double.NEGATIVE_INFINITY & isoLux != Double.POSITIVE_INFINITY & isoLux != Double.NaN)
                        ? ev - ExposureCalculator.luxToEv(lux, Float.parseFloat(isoString), 250, calibrationValue)
                        : Double.NEGATIVE_INFINITY;
            } catch (NumberFormatException e) {
                // left as NaN
            }
            // The measure bar receives the sign-flipped adjustment along with the lux.
            if (!liveMode)
                measureBarFragment.showAutoIso(ScreenSize.apertureIndex, ScreenSize.shutterIndex, isoCalibration, lux);
        } else {
            // With no recognised label, such as an empty modeLabel, EV shows "0.00" and every
            // compensation "None".
            evCompAverage = Double.NEGATIVE_INFINITY;
            evComp = Double.NEGATIVE_INFINITY;
            evCompHi = Double.NEGATIVE_INFINITY;
            evCompLow = Double.NEGATIVE_INFINITY;
            ev = 0;
            evHi = 0;
            evLow = 0;
            evAverage = 0;
        }


        // Non-finite values print as "None"; lux is printed unconditionally.
        if ((ev != Double.POSITIVE_INFINITY & ev != Double.NEGATIVE_INFINITY & !Double.isNaN(ev))) {

            evResult.setText(String.format("%.2f", ev));
        } else {
            evResult.setText("None");
        }

        luxResult.setText(String.format("%.2f", lux));
        if ((evComp != Double.POSITIVE_INFINITY & evComp != Double.NEGATIVE_INFINITY & !Double.isNaN(evComp))) {
            String evCompText = String.format("%.2f", evComp);
            // Positive compensation gets a plus sign. Example: 0.333 prints "+0.33", -0.5 prints
            // "-0.50" and 0 prints "0.00".
            if (evComp > 0)
                evCompText = "+" + evCompText;
            evCompResult.setText(evCompText);
        } else {
            evCompResult.setText("None");
        }
        // Live rows follow the same "None" and plus-sign rules.
        if (liveMode) {

            textLuxLiveHi.setText(String.format("%.2f", luxHigh));
            textLuxLiveLow.setText(String.format("%.2f", luxLow));
            textLuxLiveAverage.setText(String.format("%.2f", luxAverage));


            if ((evHi != Double.POSITIVE_INFINITY & evHi != Double.NEGATIVE_INFINITY & !Double.isNaN(evHi))) {

                textEvLiveHi.setText(String.format("%.2f", evHi));
            } else {
                textEvLiveHi.setText("None");
            }
            if ((evLow != Double.POSITIVE_INFINITY & evLow != Double.NEGATIVE_INFINITY & !Double.isNaN(evLow))) {

                textEvLiveLow.setText(String.format("%.2f", evLow));
            } else {
                textEvLiveLow.setText("None");
            }
            if ((evAverage != Double.POSITIVE_INFINITY & evAverage != Double.NEGATIVE_INFINITY & !Double.isNaN(evAverage))) {

                textEvLiveAverage.setText(String.format("%.2f", evAverage));
            } else {
                textEvLiveAverage.setText("None");
            }

            if ((evCompHi != Double.POSITIVE_INFINITY & evCompHi != Double.NEGATIVE_INFINITY & !Double.isNaN(evCompHi))) {
                String evCompText = String.format("%.2f", evCompHi);
                if (evCompHi > 0)
                    evCompText = "+" + evCompText;
                textEvCompLiveHi.setText(evCompText);
            } else {
                textEvCompLiveHi.setText("None");
            }

            if ((evCompLow != Double.POSITIVE_INFINITY & evCompLow != Double.NEGATIVE_INFINITY & !Double.isNaN(evCompLow))) {
                String evCompText = String.format("%.2f", evCompLow);
                if (evCompLow > 0)
                    evCompText = "+" + evCompText;

                textEvCompLiveLow.setText(evCompText);
            } else {
                textEvCompLiveLow.setText("None");
            }

            if ((evCompAverage != Double.NEGATIVE_INFINITY & evCompAverage != Double.POSITIVE_INFINITY & !Double.isNaN(evCompAverage))) {
                String evCompText = String.format("%.2f", evCompAverage);
                if (evCompAverage > 0)
                    evCompText = "+" + evCompText;
                textEvCompLiveAverage.setText(evCompText);
            } else {
                textEvCompLiveAverage.setText("None");
            }

        }
    }


    /**
     * "Not really" queues "FDBCKRCV" true, which stops further prompts, and "ADSHWN" 20; "Yes!"
     * moves on to promptRating. These puts are only written by the shared editor's next apply or
     * commit.
     */
    public void promptFeedback()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Hi, are you enjoying our application?");
        builder.setCancelable(true);
        builder.setNegativeButton(
                "Not really",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        prefsEditor.putBoolean("FDBCKRCV", true);
                        prefsEditor.putInt("ADSHWN", 20);
                    }
                });
        builder.setPositiveButton(
                "Yes!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        promptRating();
                    }
                });

        builder.create().show();

    }

    /**
     * Offers the trial or, with upgrde true, says it has ended and leaves out "Try It"; cancelling
     * or "Later" unchecks the live box, whose listener turns live mode back off.
     */
    public void showTrialDialog(boolean upgrde) {

        String message = "Hi, enjoy 3 days of premium features!";
        if (upgrde)
            message = "Sorry, your trial period has expired. Would you like to upgrade?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                liveCheckBox.setChecked(false);
            }
        });
        if (!upgrde)
            builder.setNegativeButton(
                    "Try It",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The trial start and used flag are committed before
                            // setLiveMode(true), whose check reads them and now finds the trial
                            // active.
                            prefsEditor.putLong("trymls", System.currentTimeMillis());
                            prefsEditor.putBoolean("tryusd", true);
                            prefsEditor.commit();
                            setLiveMode(true);
                        }
                    });
        builder.setNeutralButton(
                "Later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        liveCheckBox.setChecked(false);
                    }
                });
        builder.setPositiveButton(
                "Upgrade",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // "Upgrade" goes straight to the purchase flow.
                        queryPremiumDetails();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }


    /**
     * Looks up "lightmeterpremium" as "inapp" and launches billing with the first result returned;
     * nothing happens when billingClient.b() is false, and a NullPointerException shows a toast.
     */
    private void queryPremiumDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add("lightmeterpremium");
        com.android.billingclient.api.e_2.a_2 paramsBuilder = com.android.billingclient.api.e_2.c();
        paramsBuilder.b(skuList).c("inapp");

        try {

            if (billingClient.b()) {
                billingClient.f(paramsBuilder.a(), new f_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            launchBilling(skuDetailsList.get(0));
                        }
                    }
                });

            }
        } catch (NullPointerException e) {
            Toast.makeText(this, "Problem getting available items.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears readouts, the copied live statistics and the chart's stored readings.
     */
    public void resetLiveValues() {
        resetReadouts();
        luxHigh = 0;
        luxLow = 0;
        luxAverage = 0;
        exposureBarFragment.reset();

    }

    /**
     * The field is set first so every call below sees the new mode; entering live mode needs an
     * active trial, premium or the "prfrads" flag, otherwise the trial dialog opens.
     */
    private void setLiveMode(boolean liveMode) {

        this.liveMode = liveMode;

        if (this.liveMode) {

            // The trial lasts three days from when it was started.
            long trial = prefs.getLong("trymls", 0) + 3L * 24L * 60L * 60L * 1000L;
            // Example: a trial started at T runs until T + 259,200,000 ms; after that "tryusd"
            // makes the dialog offer only upgrading.
            boolean trailUsed = prefs.getBoolean("tryusd", false);
            boolean inTrial = (System.currentTimeMillis() < trial & trailUsed);
            boolean isDonator = prefs.getBoolean("prfrads", false);
            if (!(inTrial | ScreenSize.isPremium | isDonator)) {
                showTrialDialog(trailUsed);
            } else {
                showLiveMode();
            }

        } else {
            hideLiveMode();
        }
        // Visibility, camera reporting and statistics follow the new mode even while the trial
        // dialog is open.
        updateLiveVisibility();
        if (cameraFragment != null)
            cameraFragment.setReportingEnabled(liveMode);
        resetLiveValues();
    }

    /**
     * Swaps the measure bar out for the chart in the shared container and starts paused, showing
     * the play button.
     */
    private void showLiveMode() {
        if (measureBarFragment.isAttached())
            getSupportFragmentManager().beginTransaction().remove(measureBarFragment).commit();
        if (!exposureBarFragment.isAttached())
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_measure_bar, exposureBarFragment).commit();

        logEvent("Live play");
        showPlayButton();
    }

    /**
     * Stops the chart and clears the play state, then puts the measure bar back in the container.
     */
    private void hideLiveMode() {
        exposureBarFragment.setRunning(false);
        liveActive = false;
        if (exposureBarFragment.isAttached())
            getSupportFragmentManager().beginTransaction().remove(exposureBarFragment).commit();
        if (!measureBarFragment.isAttached())
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_measure_bar, measureBarFragment).commit();

    }

    /**
     * The argument is the priority switch state: true shows the shutter picker with the computed
     * f-stop, false the aperture picker with the computed shutter; in live mode the computed value
     * uses its live row instead of the text.
     */
    public void setPickerVisibility(boolean isEvCompMode) {
        int fstopVisibility = View.GONE;
        int shutterVisibility = View.VISIBLE;
        if (!isEvCompMode) {
            fstopVisibility = View.VISIBLE;
            shutterVisibility = View.GONE;
        }
        fstopPicker.setVisibility(fstopVisibility);
        shutterPicker.setVisibility(shutterVisibility);


        if (liveMode) {
            fStopText.setVisibility(View.GONE);
            shutterText.setVisibility(View.GONE);
            fstopLiveView.setVisibility(shutterVisibility);
            shutterLiveView.setVisibility(fstopVisibility);

        } else {
            fStopText.setVisibility(shutterVisibility);
            shutterText.setVisibility(fstopVisibility);
            fstopLiveView.setVisibility(View.GONE);
            shutterLiveView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onExposureChanged(final float lux) {
        // The camera callback may arrive off the UI thread, so the work is posted with
        // runOnUiThread; readings are ignored unless measuring with the camera.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (measureMode.equalsIgnoreCase("cmra")) {
                    lastLux = lux;

                    if (liveMode & exposureBarFragment.isReady()) {
                        boolean isNew = meteredLux != lastLux;
                        if (liveActive & isNew) {
                            setLiveLux(lastLux);
                        }
                    } else {
                        // Outside live mode each camera reading updates results directly and
                        // re-enables the measure button that measureLight disabled while the
                        // legacy fragment measures.
                        meteredLux = lastLux;
                        updateResults(lastLux);
                        measureButton.setEnabled(true);
                    }
                }
            }
        });

    }

    public void logEvent(String event) {
        analytics.logEvent(event, new Bundle());

    }

    public void sendMeasureEvent() {

        // The event name is the measure mode followed by the mode label, for example "snsrF / S".
        logEvent(measureMode + modeLabel);

    }


    /**
     * Measure button and key-trigger handler: the legacy camera measures asynchronously and
     * answers through onExposureChanged, the camera2 fragment returns its lux at once, and the
     * sensor path uses the latest stored reading.
     */
    public void measureLight(View view) {
        ScreenSize.clickCount++;
        if (!ScreenSize.isPremium)
            ScreenSize.measureCount++;
        sendMeasureEvent();

        if (measureMode.equalsIgnoreCase("cmra")) {
            if (legacyCameraFragment != null) {
                measureButton.setEnabled(false);
                legacyCameraFragment.measure();
            } else {
                float cameraLux = cameraFragment.getLux();
                lastLux = cameraLux;
                meteredLux = lastLux;
                updateResults(cameraLux);
            }
        } else {
            updateResults(lastLux);
            meteredLux = lastLux;
        }


    }

    @Override
    public void onLuxSelected(final float selectedLux) {

        // Chart selection: results for the chosen lux are shown on the UI thread without changing
        // meteredLux.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateResults(selectedLux);

            }
        });

    }

    @Override
    public void onCameraError() {
        // Reached from setupCamera when no suitable camera2 device exists and as an interface
        // callback; it hides the live checkbox in camera mode and replaces any camera2 fragment
        // with CameraFragment2.
        logEvent("Camera2NotSupported");

        if (measureMode.equalsIgnoreCase("cmra")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveCheckBox.setVisibility(View.GONE);

                }
            });

        }
        if (cameraFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(cameraFragment).commit();
            cameraFragment = null;

        }
        if (legacyCameraFragment == null) {
            legacyCameraFragment = CameraFragment2.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_preview, legacyCameraFragment).commit();
        }

    }


    @Override
    public void g(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {

        // Interface callback with a result and a purchase list; when billingResult.a() is 0 and
        // the list is not empty, each purchase goes to acknowledgePurchase.
        int responseCode = billingResult.a();
        if (responseCode == 0 && purchases.size() != 0) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }

        }
    }


    /**
     * "No" stops further prompts; "Ask me Later" sets clickCount to 150, so 151 more clicks and
     * the 24 hours checked in onResume must pass; "Yes!" opens the store page when some app can
     * handle it, otherwise shows an error.
     */
    public void promptRating() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Would you like to provide a ratings? Thank You!");
        builder.setCancelable(true);
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        prefsEditor.putBoolean("FDBCKRCV", true);

                    }
                });

        builder.setNeutralButton(
                "Ask me Later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ScreenSize.clickCount = 150;
                        prefsEditor.putLong("lstaskdfrrtngs", System.currentTimeMillis());
                        prefsEditor.putBoolean("rteltr", true);

                    }
                });


        builder.setPositiveButton(
                "Yes!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        prefsEditor.putBoolean("FDBCKRCV", true);
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0)
                            startActivity(goToMarket);
                        else {
                            toaster.showError("Unable to connect to play store this time");

                        }
                    }
                });

        builder.create().show();


    }


}
