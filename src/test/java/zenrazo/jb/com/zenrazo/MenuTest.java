/*
 * Checks where each item of the light-meter screen's toolbar menu leads: the settings screen and
 * how its changes reach the meter on return, premium, the tutorial link, sharing, resetting the
 * stored preferences and the rating prompt. Each test starts the screen through MeterScreen.start
 * and clicks items through clickMenu, which returns the intent of any activity the click started
 * so the test can build or inspect it.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tools.Constants;
import tools.ScreenSize;
import zenrazo.jb.com.zenrazo.util.NumberPicker;
import zenrazo.jb.com.zenrazo.util.VerticalSeekbar;

/** The light-meter screen's menu, the settings screen and premium. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends MeterScreen {

    /**
     * Clicks the item and lets the main looper run what the click posted. It then returns the next
     * activity intent the screen started, or null when it started none.
     */
    private Intent clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSettingChangedOnTheSettingsScreenChangesTheMeterOnReturn() {
        start(2, 8, 0, 0);
        Intent intent = clickMenu(R.id.action_settings);
        // Pausing here, as leaving for the settings screen would, means the later resume is the
        // step the asserts below rely on to pick up the changed preferences.
        controller.pause();
        // Rebuilding the settings activity with recreate after setup lets the child count of one
        // below check that recreating it does not add a second settings fragment.
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) settingsScreen.findViewById(R.id.fragment_settings)).getChildCount());
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager()
                .findFragmentById(R.id.fragment_settings);
        ((ListPreference) fragment.findPreference("pref_increments")).setValue("Third");
        ((ListPreference) fragment.findPreference("pref_calibration_range")).setValue("3");
        controller.resume();
        // Third picks the third-stop series, so the f-stop picker's top index becomes that series'
        // last index. A calibration range of 3 gives a seekbar maximum of 600.
        assertEquals(Constants.FSTOPS_THIRD.length - 1,
                ((NumberPicker) activity.findViewById(R.id.number_picker_fstop)).getMaxValue());
        assertEquals(600, ((VerticalSeekbar) activity.findViewById(R.id.seekbar_calibration)).getMax());
    }

    @Test
    public void getPremiumLeavesTheAppUnpaidAndAnOwnedPurchaseUnlocksIt() {
        start(2, 8, 0, 0);
        clickMenu(R.id.action_get_premium);
        assertFalse(ScreenSize.isPremium);

        // ownForTest adds a purchase to the billing client's static owned list, which outlives the
        // activity. The pause and resume that follow run the activity's resume callbacks again,
        // and premium is expected to be on afterwards.
        com.android.billingclient.api.a_2.ownForTest("lightmeterpremium");
        controller.pause().resume();
        idle();
        assertTrue(ScreenSize.isPremium);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_get_premium).isVisible());
        ((CheckBox) activity.findViewById(R.id.checkbox_live)).setChecked(true);
        idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_measure_bar) instanceof ChartFragment);
    }

    @Test
    public void tutorialShareAndResetDoWhatTheySay() {
        start(2, 8, 0, 0);
        Intent tutorial = clickMenu(R.id.action_tutorial);
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals(activity.getString(R.string.url_tutorial), tutorial.getDataString());

        Intent share = clickMenu(R.id.action_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=zenrazo.jb.com.zenrazo"));

        // A value is stored in each store, including an arbitrary key in CAMERA_PREF, so the
        // emptiness checks after the reset prove something was cleared.
        settings.edit().putString("pref_increments", "Third").commit();
        app.getSharedPreferences("CAMERA_PREF", Context.MODE_PRIVATE).edit().putInt("x", 1).commit();
        clickMenu(R.id.action_reset_settings);
        assertTrue(settings.getAll().isEmpty());
        assertTrue(app.getSharedPreferences("CAMERA_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Setting reset successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRatingPromptShowsAfter300Clicks() {
        // A stored click count of 301 is above 300, so the feedback dialog is expected as soon as
        // the screen starts. Accepting it leads to the rating dialog, and accepting that ends with
        // the play-store toast.
        saved.edit().putInt("CLCK", 301).commit();
        start(2, 8, 0, 0);
        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(feedback);
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Unable to connect to play store this time", ShadowToast.getTextOfLatestToast());
    }
}
