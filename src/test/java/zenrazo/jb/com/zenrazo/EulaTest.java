/*
 * Checks the agreement screen. A first launch writes the EULA_OKED marker in the files directory
 * and opens the meter, and a later launch opens the meter with the task cleared. The terms item in
 * the meter's menu shows the agreement with no redirect and with its checkbox and buttons hidden
 * and disabled. The OK button follows the checkbox.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    @Test
    public void firstLaunchWritesTheMarkerAndLaterLaunchesGoStraightToTheMeter() {
        // setup runs create, start and resume before the assertions.
        EulasActivity first = Robolectric.buildActivity(EulasActivity.class).setup().get();
        assertTrue(new File(first.getFilesDir(), "EULA_OKED").exists());
        assertEquals(CameraViewActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The marker written by the first launch is still there for this one.
        EulasActivity second = Robolectric.buildActivity(EulasActivity.class).setup().get();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(CameraViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void termsFromTheMenuShowTheAgreementWithTheBoxAndButtonHidden() {
        // A first launch writes the marker and its started intent is consumed, so the meter is
        // opened as a returning user would open it.
        shadowOf(Robolectric.buildActivity(EulasActivity.class).setup().get()).getNextStartedActivity();
        CameraViewActivity meter = Robolectric.buildActivity(CameraViewActivity.class).setup().get();
        shadowOf(meter).clickMenuItem(R.id.action_terms);
        Intent terms = shadowOf(meter).getNextStartedActivity();
        assertEquals(EulasActivity.class.getName(), terms.getComponent().getClassName());

        // Launched with the menu's intent, the agreement stays open, and nothing is started.
        EulasActivity eula = Robolectric.buildActivity(EulasActivity.class, terms).setup().get();
        assertNull(shadowOf(eula).getNextStartedActivity());
        View box = eula.findViewById(R.id.check_eula);
        View buttons = eula.findViewById(R.id.layout_buttons_eula);
        // Hidden by alpha 0 and disabled, not removed from the layout.
        assertEquals(0f, box.getAlpha(), 0);
        assertFalse(box.isEnabled());
        assertEquals(0f, buttons.getAlpha(), 0);
        assertFalse(buttons.isEnabled());
    }

    @Test
    public void theOkButtonIsEnabledOnlyWhileTheBoxIsChecked() {
        EulasActivity eula = Robolectric.buildActivity(EulasActivity.class).setup().get();
        // Re-inflates the agreement layout, so the checkbox and OK button are tested as freshly
        // inflated.
        eula.setContentView(R.layout.activity_eulas);
        View ok = eula.findViewById(R.id.button_ok_eula);
        assertFalse(ok.isEnabled());
        CheckBox box = eula.findViewById(R.id.check_eula);
        box.performClick();
        assertTrue(ok.isEnabled());
        box.performClick();
        assertFalse(ok.isEnabled());
    }
}
