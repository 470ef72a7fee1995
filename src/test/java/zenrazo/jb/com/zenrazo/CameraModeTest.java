/*
 * Drives the meter screen in camera mode through the shared MeterScreen helpers, registering a
 * shadow back camera with a chosen hardware level. On the full level, capture results go straight
 * into the camera fragment's callback to check measuring, live readings, metering regions and
 * pinch zoom. On the legacy level, the older Camera API's shadow returns a JPEG whose EXIF is
 * measured. The last test follows the permission request, a grant and a denial.
 */
package zenrazo.jb.com.zenrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Camera mode: 1/100 s at ISO 100 and f/2 stands for 250 · 2² / (0.01 · 100) = 1000 lux. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraModeTest.ShadowExifCamera.class)
public class CameraModeTest extends MeterScreen {

    /** Hands over the test's JPEG, where ShadowCamera hands over an empty picture. */
    @Implements(Camera.class)
    public static class ShadowExifCamera extends ShadowCamera {
        /**
         * Static, so a test can set it before Robolectric creates the shadow for the camera the
         * screen opens.
         */
        static byte[] jpeg;
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Delivers the JPEG synchronously and skips the shutter and raw callbacks.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    private void startInCameraMode(int hardwareLevel, boolean granted) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(chars);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        // A 4000 by 3000 active array and a maximum digital zoom of 4 set the sizes the crop and
        // metering assertions work from.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", chars);
        if (granted)
            shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        // Committed synchronously, so the measuring mode is stored before start reads it.
        saved.edit().putString("pref_msrmode", "cmra").commit();
        start(2, 8, 0, 0);
        idle();
    }

    private void capture(float aperture, long exposureNanos, int iso) {
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_preview);
        // Calls the fragment's callback directly with a null session and request, so only the
        // built result matters.
        camera.captureCallback.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.LENS_APERTURE, aperture)
                .set(CaptureResult.SENSOR_EXPOSURE_TIME, exposureNanos)
                .set(CaptureResult.SENSOR_SENSITIVITY, iso).build());
        // Lets posted work on the main looper run, so the views show the new reading.
        idle();
    }

    private void tapPreview() {
        long now = SystemClock.uptimeMillis();
        // An up with no down before it, at 10,10 inside the preview.
        activity.findViewById(R.id.camera_preview).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aFullCameraMeasuresTheLuxOfACaptureResultAndReportsItLive() {
        startInCameraMode(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, true);
        View preview = ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // The preview keeps the sensor's 4:3 shape upright: a height of 800 gives a width of 600.
        assertEquals(3 * preview.getHeight() / 4, preview.getWidth());
        // 10,000,000 ns is 0.01 s, and the measure button turns the latest result into lux.
        capture(2f, 10_000_000L, 100);
        activity.findViewById(R.id.buttonMeasure).performClick();
        assertEquals("1000.00", text(R.id.textLuxResult));

        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_preview);
        // Each tap toggles the meter mode: the matrix region covers the whole 4000-wide crop and
        // the spot covers a tenth of it.
        tapPreview();
        assertEquals("MATRIX METER", text(R.id.textMeterMode));
        assertEquals(View.GONE, activity.findViewById(R.id.cameraCursor).getVisibility());
        assertEquals(4000, camera.meteringRegion(camera.cropRegion()).getWidth());
        tapPreview();
        assertEquals("SPOT METER", text(R.id.textMeterMode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraCursor).getVisibility());
        assertEquals(400, camera.meteringRegion(camera.cropRegion()).getWidth());

        // Stores a trial begun just now, so checking the live box here is followed straight by
        // play with no dialog press.
        saved.edit().putBoolean("tryusd", true).putLong("trymls", System.currentTimeMillis()).commit();
        ((CheckBox) activity.findViewById(R.id.checkbox_live)).setChecked(true);
        idle();
        activity.findViewById(R.id.button_play).performClick();
        // Doubling the ISO halves the lux to 250 · 4 / (0.01 · 200) = 500, the only reading
        // recorded, hence the high.
        capture(2f, 10_000_000L, 200);
        assertEquals("500.00", text(R.id.textLuxLiveHi));
    }

    /**
     * Builds a two-finger move with the fingers at x 0 and at apart, so their distance is apart.
     */
    private static MotionEvent pinch(float apart) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = apart;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsThroughTheCropRegionWithinTheMaximumZoom() {
        startInCameraMode(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, true);
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_preview);
        // The first pinch sets the starting spread; doubling it to 200 zooms 2×, leaving a
        // centered 2000 by 1500 crop at 1000, 750.
        camera.handleZoomTouch(pinch(100));
        camera.handleZoomTouch(pinch(200));
        assertEquals(new Rect(1000, 750, 3000, 2250), camera.cropRegion());
        // A tenfold further spread asks for far more than the maximum of 4, so the crop stops at
        // 1000 by 750, centered at 1500, 1125.
        camera.handleZoomTouch(pinch(2000));
        assertEquals(new Rect(1500, 1125, 2500, 1875), camera.cropRegion());
    }

    @Test
    public void aLegacyCameraFallsBackToTheOlderApiAndMeasuresFromTheJpegsExif() throws Exception {
        File file = new File(app.getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8 by 8 JPEG gives ExifInterface a file to write its tags into.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.0");
        // Rewrites the file with the tags, and its bytes become what the shadow camera hands over.
        exif.saveAttributes();
        ShadowExifCamera.jpeg = Files.readAllBytes(file.toPath());

        startInCameraMode(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, true);
        // The legacy level makes the screen use CameraFragment2.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.camera_preview) instanceof CameraFragment2);
        activity.findViewById(R.id.buttonMeasure).performClick();
        // Runs any work the picture callback posted before the result is read.
        idle();
        assertEquals("1000.00", text(R.id.textLuxResult));
        // The measure button is usable again once the picture has been handled.
        assertTrue(activity.findViewById(R.id.buttonMeasure).isEnabled());
    }

    @Test
    public void aGrantedPermissionRestartsTheScreenAndADeniedOneFallsBackToTheSensor() {
        startInCameraMode(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, false);
        // Without the grant, the screen asks for the camera permission at start.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant starts CameraViewActivity afresh.
        assertEquals(CameraViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a toast, switches the meter to the light sensor and registers the
        // activity as its listener.
        assertEquals("Camera Mode Error: Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("SENSOR", text(R.id.textMeterMode));
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).hasListener(activity));
    }
}
