/*
 * Meters with android.hardware.Camera on devices that camera2 serves only at LEGACY level. The
 * camera opens on resume and is released on pause, and the preview starts from onResume or
 * surfaceCreated, whichever finds both the camera and the surface. measure takes a picture whose
 * EXIF exposure time, ISO and f-number go through ExposureCalculator.exposureToLux with C = 250,
 * and the result goes to the activity's ExposureListener. Pinch zoom steps the camera's zoom
 * index, and the metering area follows ScreenSize.meterMode.
 */
package zenrazo.jb.com.zenrazo;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;

import tools.ExposureCalculator;
import tools.ScreenSize;

/**
 * Meters with the older camera API, for LEGACY devices: a picture's EXIF exposure time, ISO and
 * f-number give the lux.
 */
@SuppressWarnings("deprecation")
public class CameraFragment2 extends Fragment {

    /**
     * The hosting activity implements this to receive lux values; CameraFragment reports through
     * it as well.
     */
    public interface ExposureListener {
        void onExposureChanged(float lux);
    }

    private Camera camera;
    private Preview preview;

    public static CameraFragment2 newInstance() {
        return new CameraFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new Preview(getContext());
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open gives the first back-facing camera, or null when there is none; a
            // RuntimeException, for example when the camera is in use, also leaves it null, and
            // every later call checks for that.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // If the surface doesn't exist yet, surfaceCreated calls startPreview again once it does.
        preview.startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            // The camera is released so it can be opened again on the next resume; setting it to
            // null turns measure and zoom into no-ops.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreviewVisibility(int visibility) {
        if (preview != null)
            preview.setVisibility(visibility);
    }

    public void handleZoomTouch(MotionEvent event) {
        preview.handleZoomTouch(event);
    }

    /** Takes a picture and tells the ExposureListener the lux that its EXIF gives. */
    public void measure() {
        if (camera == null)
            return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, Camera pictureCamera) {
                // Taking a picture stops the preview, so it is restarted before the lux is worked
                // out.
                pictureCamera.startPreview();
                float lux = luxOf(jpeg);
                if (getActivity() instanceof ExposureListener)
                    ((ExposureListener) getActivity()).onExposureChanged(lux);
            }
        });
    }

    /** The lux from the JPEG's EXIF exposure time, ISO and f-number; 0 where they are missing. */
    static float luxOf(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            double time = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            // A missing tag reads as 0 through these defaults; a missing f-number isn't rejected
            // and yields 0 lux through exposureToLux.
            double iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            double fNumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
            if (time <= 0 || iso <= 0)
                return 0;
            // For example, 0.01 s, ISO 100 and f/2 give 250 · 4 / (0.01 · 100) = 1000 lux.
            return (float) ExposureCalculator.exposureToLux(fNumber, time, iso, 250);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The camera's preview, with pinch zoom and the metering area. */
    public class Preview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Zero means no earlier sample; endZoom sets it back to zero so a new pinch doesn't
         * compare against the old spread.
         */
        private double lastPinchDistance;

        Preview(Context context) {
            super(context);
            // The callback is registered here so surfaceCreated can start the preview as soon as
            // the surface exists.
            getHolder().addCallback(this);
        }

        void startPreview() {
            if (camera == null)
                return;
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                // Without a display, the preview isn't started.
                return;
            }
            // The metering area is set before the preview starts, so the first frames already
            // meter with it.
            applyMeteringMode();
            camera.startPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        /** A centre spot for "spot" metering; the camera's own areas for "matrix". */
        public void applyMeteringMode() {
            if (camera == null)
                return;
            Camera.Parameters parameters = camera.getParameters();
            // Devices without metering-area support keep their own metering. Camera.Area
            // coordinates run from -1000 to 1000 across the view, so this rectangle covers the
            // centre tenth on each side, at the highest weight of 1000. A null list hands the
            // choice back to the camera.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas("spot".equals(ScreenSize.meterMode)
                        ? Collections.singletonList(new Camera.Area(new Rect(-100, -100, 100, 100), 1000))
                        : null);
                camera.setParameters(parameters);
            }
        }

        public void handleZoomTouch(MotionEvent event) {
            if (camera == null || event.getPointerCount() < 2)
                return;
            double distance = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            Camera.Parameters parameters = camera.getParameters();
            if (lastPinchDistance > 0 && parameters.isZoomSupported()) {
                // Each move changes the zoom index by one step in the pinch's direction, not in
                // proportion to the spread: at index 3 of 10, a growing spread gives 4, held
                // between 0 and the maximum.
                int step = distance > lastPinchDistance ? 1 : distance < lastPinchDistance ? -1 : 0;
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
                camera.setParameters(parameters);
            }
            lastPinchDistance = distance;
        }

        /** The fingers lifted: the next pinch starts afresh. */
        public void endZoom() {
            // Called when the fingers lift, so the next pinch starts from its own first spread.
            lastPinchDistance = 0;
        }
    }
}
