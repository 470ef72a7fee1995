/*
 * Starts the app the way the launcher would: it asks the package manager for the launch intent,
 * builds that activity by class name, then builds the activity it started and checks that this is
 * the meter screen with its toolbar menu. Native graphics mode lets the screen draw into a real
 * bitmap, which is written out as a PNG.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part as Android does. It finds the launcher activity through the
 * manifest, runs it, follows the activity that it starts and saves a picture of the screen it
 * lands on as target/light-meter.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsOnTheLightMeterScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component name, so the test follows whichever activity
        // the manifest marks for launching.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // visible() attaches the window so its decor view can be measured, laid out and drawn.
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        assertEquals(CameraViewActivity.class, activity.getClass());
        assertTrue(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_terms) != null);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Measuring and laying out at exactly 1080 by 1920 gives the view tree the bitmap's size
        // before it draws.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/light-meter.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
