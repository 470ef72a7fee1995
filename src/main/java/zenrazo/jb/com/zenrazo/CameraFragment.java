/*
 * Meters with the first camera2 camera that isn't front-facing: a TextureView preview runs with
 * auto exposure, and each capture result's aperture, exposure time and sensitivity become lux
 * through ExposureCalculator.exposureToLux with C = 250. The session needs both the open device
 * (onOpened) and the preview surface (onSurfaceTextureAvailable), and whichever arrives second
 * starts it through startSession. Zoom and metering-mode changes rebuild the repeating request in
 * updateRequest, with the crop and AE region worked out from the sensor's active array. The latest
 * lux stays for getLux and, while reporting is on, goes to an activity implementing
 * CameraFragment2.ExposureListener; failures go to one implementing CameraListener.
 */
package zenrazo.jb.com.zenrazo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Collections;

import tools.ExposureCalculator;
import tools.ScreenSize;
import zenrazo.jb.com.zenrazo.util.AutoFitTextureView;

/**
 * Meters with a camera2 back camera: a preview with auto exposure, and from each capture result
 * the lux that the camera's own exposure stands for.
 */
public class CameraFragment extends Fragment {

    /**
     * The hosting activity implements this to hear that the camera couldn't be opened, configured
     * or sent a request; cameraError checks for it, so an activity without it gets no notice.
     */
    public interface CameraListener {
        void onCameraError();
    }

    private AutoFitTextureView textureView;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private Surface previewSurface;
    /**
     * Null when the camera doesn't report it, and then updateRequest sets no crop or AE region, so
     * zoom and metering mode have no effect.
     */
    private Rect activeArray;
    /**
     * zoom stays between 1 and maxZoom; maxZoom falls back to 1, which allows no zoom, when the
     * camera gives no maximum.
     */
    private float maxZoom = 1, zoom = 1;
    /**
     * Zero means no earlier two-finger sample to compare against.
     */
    private double lastPinchDistance;
    /**
     * Read from ScreenSize once, when the fragment is built; later changes must come through
     * setMeteringMode.
     */
    private String meteringMode = ScreenSize.meterMode;
    private boolean reporting;
    /**
     * Stays 0 until a capture result carries all three values.
     */
    private float lux;
    /**
     * Camera callbacks run on the main thread through this handler, the same thread as the
     * lifecycle methods, which is why the fields are shared without locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * reporting is a plain field, not an argument, so it isn't kept in saved state; a fragment the
     * system recreates starts with it false until setReportingEnabled.
     */
    public static CameraFragment newInstance(boolean live) {
        CameraFragment fragment = new CameraFragment();
        fragment.reporting = live;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new AutoFitTextureView(getContext(), null);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // If the camera isn't open yet, startSession returns at once, and onOpened calls
                // it again later.
                previewSurface = new Surface(texture);
                startSession();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Clearing the surface keeps startSession from using it; returning true lets the
                // view release the texture itself.
                previewSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on each resume and closed on each pause, so no device outlives the
        // visible fragment.
        openCamera();
    }

    @Override
    public void onPause() {
        // Closing the device also ends its capture session.
        if (camera != null)
            camera.close();
        camera = null;
        // With session null, updateRequest does nothing until onConfigured stores a new one.
        session = null;
        super.onPause();
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Cameras that report no LENS_FACING count as usable too; the return after openCamera
            // ends the search, so cameraError below runs only when no id qualified or an exception
            // was caught.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
                activeArray = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // The preview takes the sensor's shape, upright in portrait.
                boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // For example, a 4000 × 3000 array in portrait sets a 3000:4000 ratio.
                if (activeArray != null)
                    textureView.setAspectRatio(portrait ? activeArray.height() : activeArray.width(),
                            portrait ? activeArray.width() : activeArray.height());
                Float max = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                maxZoom = max == null ? 1 : max;
                // Opening is asynchronous; the device arrives in onOpened on the handler's thread.
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        camera = device;
                        startSession();
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {
                        // A disconnect closes the device without telling the activity, unlike
                        // onError.
                        device.close();
                        camera = null;
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        device.close();
                        camera = null;
                        cameraError();
                    }
                }, handler);
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            // handled below
        }
        cameraError();
    }

    private void cameraError() {
        if (getActivity() instanceof CameraListener)
            ((CameraListener) getActivity()).onCameraError();
    }

    /** Starts the preview once both the camera and the preview's surface are there. */
    private void startSession() {
        // Called from both onOpened and onSurfaceTextureAvailable; only the later of the two gets
        // past this check.
        if (camera == null || previewSurface == null)
            return;
        try {
            camera.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    // The session is stored first because updateRequest returns early while it is
                    // null.
                    session = captureSession;
                    updateRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    cameraError();
                }
            }, handler);
        } catch (CameraAccessException e) {
            cameraError();
        }
    }

    /** Sends the repeating request again with the current metering region and zoom. */
    private void updateRequest() {
        if (session == null || camera == null)
            return;
        try {
            // A fresh builder each time, so every call replaces the whole repeating request, with
            // its current zoom and metering region.
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            // With AE on, the camera picks exposure time and sensitivity itself, and
            // onCaptureCompleted reads them back to derive lux.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            if (activeArray != null) {
                Rect crop = cropRegion();
                builder.set(CaptureRequest.SCALER_CROP_REGION, crop);
                // The AE region lies inside the crop, so metering follows what the zoom shows.
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRegion(crop)});
            }
            session.setRepeatingRequest(builder.build(), captureCallback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            cameraError();
        }
    }

    /** The part of the sensor that the zoom shows. */
    Rect cropRegion() {
        // For example, a 4000 × 3000 array with its left and top at 0, at zoom 2, gives 2000 ×
        // 1500 centred at (2000, 1500), so Rect(1000, 750, 3000, 2250); the division truncates to
        // whole pixels.
        int width = (int) (activeArray.width() / zoom), height = (int) (activeArray.height() / zoom);
        int left = activeArray.centerX() - width / 2, top = activeArray.centerY() - height / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /** A centre spot, a tenth of the shown width, or the whole shown region. */
    MeteringRectangle meteringRegion(Rect crop) {
        if ("spot".equals(meteringMode)) {
            // The square's side is a tenth of the crop's width, its height included: a 2000-wide
            // crop gives half = 100 and a 200 × 200 spot at the crop's centre.
            int half = crop.width() / 20;
            return new MeteringRectangle(crop.centerX() - half, crop.centerY() - half, 2 * half, 2 * half,
                    MeteringRectangle.METERING_WEIGHT_MAX);
        }
        // Any mode but "spot" meters the whole visible crop.
        return new MeteringRectangle(crop, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession captureSession, CaptureRequest request, TotalCaptureResult result) {
            Float aperture = result.get(CaptureResult.LENS_APERTURE);
            Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
            // Any of these may be missing from a result; non-positive time or sensitivity would
            // make exposureToLux divide by zero or give a meaningless value, so such results are
            // skipped and lux keeps its last value.
            if (aperture == null || exposureTime == null || sensitivity == null || exposureTime <= 0 || sensitivity <= 0)
                return;
            // Exposure time comes in nanoseconds, hence the division by 1e9; for example f/2,
            // 10,000,000 ns (0.01 s) and ISO 100 give 250 · 4 / (0.01 · 100) = 1000 lux.
            lux = (float) ExposureCalculator.exposureToLux(aperture, exposureTime / 1e9, sensitivity, 250);
            // Lux is updated for getLux even when reporting is off, but only sent to the activity
            // while it is on.
            if (reporting && getActivity() instanceof CameraFragment2.ExposureListener)
                ((CameraFragment2.ExposureListener) getActivity()).onExposureChanged(lux);
        }
    };

    /** The latest lux. */
    public float getLux() {
        return lux;
    }

    /** Whether each new lux goes to the activity, as in live mode. */
    public void setReportingEnabled(boolean enabled) {
        reporting = enabled;
    }

    /** "spot" or "matrix". */
    public void setMeteringMode(String mode) {
        // The mode is stored first, so it still applies once a session is configured later, since
        // updateRequest does nothing before that.
        meteringMode = mode;
        updateRequest();
    }

    public void setPreviewVisibility(int visibility) {
        // textureView is null until onCreateView has run.
        if (textureView != null)
            textureView.setVisibility(visibility);
    }

    /** Pinch zoom through the crop region, within the camera's maximum digital zoom. */
    public void handleZoomTouch(MotionEvent event) {
        // One-finger events are ignored and leave the last pinch distance as it was.
        if (event.getPointerCount() < 2)
            return;
        double distance = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (lastPinchDistance > 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            // Zoom scales by the change in finger spread: at zoom 1.5, a spread going from 200 to
            // 300 px gives 2.25, pinned to the range 1 to maxZoom.
            zoom = (float) Math.max(1, Math.min(maxZoom, zoom * distance / lastPinchDistance));
            updateRequest();
        }
        // Kept so the next move event can compute its ratio.
        lastPinchDistance = distance;
    }
}
