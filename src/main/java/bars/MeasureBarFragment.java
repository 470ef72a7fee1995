package bars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import tools.Constants;
import tools.ExposureCalculator;
import tools.ScreenSize;

/**
 * A scale of stops around the chosen exposure, its ticks labelled with the neighbouring f-stops
 * and shutter speeds in the series' own steps, and a marker at the exposure difference.
 */
public class MeasureBarFragment extends Fragment {
    /** Ticks either side of the centre. */
    static final int TICKS = 6;

    private int colour = Color.WHITE;
    private int apertureIndex, shutterIndex;
    /** Where the marker stands, in stops; NaN shows none. */
    double markerStops = Double.NaN;
    String label = "";
    private TextView labelView;
    private ScaleView scaleView;

    public static MeasureBarFragment newInstance(String colour) {
        MeasureBarFragment fragment = new MeasureBarFragment();
        Bundle args = new Bundle();
        args.putString("colour", colour);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        colour = Color.parseColor(getArguments().getString("colour", "white"));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        labelView = new TextView(getContext());
        labelView.setTextColor(colour);
        labelView.setGravity(android.view.Gravity.CENTER);
        scaleView = new ScaleView(getContext());
        layout.addView(labelView);
        layout.addView(scaleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        labelView = null;
        scaleView = null;
    }

    public boolean isAttached() {
        return isAdded();
    }

    /** Shows the settings' difference from the metered exposure, with the ND filter's stops. */
    public void showEvComp(double evComp, int apertureIndex, int shutterIndex, float ndAdjustment) {
        String text = "EV COMP " + format(evComp);
        if (ndAdjustment != 0)
            text += String.format(Locale.US, " (ND %.0f stops)", ndAdjustment);
        show(evComp, apertureIndex, shutterIndex, text);
    }

    /** Shows the difference between the computed and the chosen f-stop or shutter. */
    public void showPriorityResult(double evComp, int apertureIndex, int shutterIndex) {
        show(evComp, apertureIndex, shutterIndex, "EV COMP " + format(evComp));
    }

    /** Shows the stops between the exact ISO for the lux and the standard ISO chosen. */
    public void showAutoIso(int apertureIndex, int shutterIndex, float isoCalibration, float lux) {
        double exactIso = ExposureCalculator.calculateIso(lux,
                ExposureCalculator.parseShutter(ScreenSize.shutterValues[shutterIndex]),
                Float.parseFloat(ScreenSize.fstopValues[apertureIndex]), 250, isoCalibration);
        double stops = Math.log(exactIso / Float.parseFloat(Constants.ISO_VALUES[ScreenSize.isoIndex])) / Math.log(2);
        show(stops, apertureIndex, shutterIndex, "ISO " + format(stops));
    }

    private static String format(double stops) {
        if (Double.isNaN(stops) || Double.isInfinite(stops))
            return "None";
        return String.format(Locale.US, "%+.2f", stops);
    }

    private void show(double stops, int apertureIndex, int shutterIndex, String text) {
        this.markerStops = Double.isInfinite(stops) ? Double.NaN : stops;
        this.apertureIndex = apertureIndex;
        this.shutterIndex = shutterIndex;
        this.label = text;
        refresh();
    }

    /** Redraws, as after the settings change. */
    public void refresh() {
        if (labelView != null) {
            labelView.setText(label);
            scaleView.invalidate();
        }
    }

    /** The stops between two neighbouring values of the series in use. */
    static double stepStops() {
        return ScreenSize.fstopValues == Constants.FSTOPS_THIRD ? 1 / 3d : 1 / 2d;
    }

    /** The marker's place in ticks from the centre, pinned at the scale's ends; NaN for none. */
    double markerSteps() {
        return Math.max(-TICKS, Math.min(TICKS, markerStops / stepStops()));
    }

    private class ScaleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScaleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth(), height = getHeight(), middle = height / 2;
            float tickWidth = width / (2 * TICKS + 2);
            paint.setColor(colour);
            paint.setStrokeWidth(2);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawLine(tickWidth, middle, width - tickWidth, middle, paint);
            for (int i = -TICKS; i <= TICKS; i++) {
                float x = width / 2 + i * tickWidth;
                canvas.drawLine(x, middle - (i == 0 ? 12 : 6), x, middle + (i == 0 ? 12 : 6), paint);
                int aperture = apertureIndex + i, shutter = shutterIndex + i;
                if (i % 4 == 0 && aperture >= 0 && aperture < ScreenSize.fstopValues.length)
                    canvas.drawText(ScreenSize.fstopValues[aperture], x, middle - 16, paint);
                if (i % 4 == 0 && shutter >= 0 && shutter < ScreenSize.shutterValues.length)
                    canvas.drawText(ScreenSize.shutterValues[shutter], x, middle + 16 + paint.getTextSize(), paint);
            }
            double steps = markerSteps();
            if (!Double.isNaN(steps)) {
                float x = (float) (width / 2 + steps * tickWidth);
                paint.setColor(Color.RED);
                canvas.drawCircle(x, middle, 8, paint);
            }
        }
    }
}
