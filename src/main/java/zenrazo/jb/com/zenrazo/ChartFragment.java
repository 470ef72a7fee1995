/*
 * Records lux readings only while running, keeping their high, low and running average, and draws
 * them in a view the fragment builds itself. addLux updates the list and statistics and asks the
 * view to redraw, and reset clears everything. The inner view reads the fragment's fields directly
 * to draw the reference lines and the reading path. It turns a tap into the nearest recorded
 * reading for the listener taken in onAttach.
 */
package zenrazo.jb.com.zenrazo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots the live lux readings over time, with the high, low and average marked. A touch sends
 * the lux of the reading under it to the LuxListener.
 */
public class ChartFragment extends Fragment {

    public interface LuxListener {
        void onLuxSelected(float lux);
    }

    private final List<Float> readings = new ArrayList<>();
    private float highLux, lowLux, averageLux;
    /**
     * Only listening starts true; running starts false, so nothing is recorded until
     * setRunning(true).
     */
    private boolean running, listening = true;
    private LuxListener listener;
    private ChartView chartView;

    public static ChartFragment newInstance() {
        return new ChartFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only if the host implements LuxListener; without one, the view
        // ignores taps.
        if (context instanceof LuxListener)
            listener = (LuxListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chartView = new ChartView(getContext());
        return chartView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Readings and statistics outlive the view, and dropping the reference keeps redraw from
        // invalidating a destroyed view.
        chartView = null;
    }

    public boolean isAttached() {
        return isAdded();
    }

    /** Readings are recorded only while running. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public boolean isReady() {
        return getView() != null && listening;
    }

    public void addLux(float lux) {
        if (!running)
            return;
        readings.add(lux);
        // The first reading seeds both high and low, so the zeros left by construction or reset
        // never win the min or max.
        if (readings.size() == 1) {
            highLux = lux;
            lowLux = lux;
        }
        highLux = Math.max(highLux, lux);
        lowLux = Math.min(lowLux, lux);
        // Running mean: with 2560 then 640, the average is 2560, then 2560 + (640 - 2560) / 2 =
        // 1600.
        averageLux += (lux - averageLux) / readings.size();
        redraw();
    }

    public float getHighLux() {
        return highLux;
    }

    public float getLowLux() {
        return lowLux;
    }

    public float getAverageLux() {
        return averageLux;
    }

    public void reset() {
        readings.clear();
        highLux = 0;
        lowLux = 0;
        averageLux = 0;
        redraw();
    }

    private void redraw() {
        if (chartView != null)
            chartView.invalidate();
    }

    private class ChartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context) {
            super(context);
        }

        /** The x of reading i: the readings fill the width. */
        private float x(int i) {
            // A single reading sits at mid-width; with a width of 300 and three readings, the x
            // values are 0, 150 and 300.
            return readings.size() < 2 ? getWidth() / 2f : i * getWidth() / (readings.size() - 1f);
        }

        private float y(float lux) {
            // Falling back to 1 avoids dividing by zero once reset leaves the high at 0.
            float top = highLux > 0 ? highLux : 1;
            // Scales against the high, leaving 4 px at top and bottom: with height 108 and high
            // 2560, 2560 lands at y 4 and 640 at 104 - 25 = 79.
            return getHeight() - 4 - lux / top * (getHeight() - 8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStrokeWidth(2);
            paint.setColor(Color.GREEN);
            canvas.drawLine(0, y(highLux), getWidth(), y(highLux), paint);
            paint.setColor(Color.YELLOW);
            canvas.drawLine(0, y(averageLux), getWidth(), y(averageLux), paint);
            paint.setColor(Color.RED);
            canvas.drawLine(0, y(lowLux), getWidth(), y(lowLux), paint);
            paint.setColor(Color.WHITE);
            for (int i = 1; i < readings.size(); i++)
                canvas.drawLine(x(i - 1), y(readings.get(i - 1)), x(i), y(readings.get(i)), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no reading to pick or no listener to tell, the event is not consumed.
            if (readings.isEmpty() || listener == null)
                return false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int i = readings.size() < 2 ? 0
                        : Math.round(event.getX() / getWidth() * (readings.size() - 1));
                // The clamp keeps an up outside the view's bounds within the list.
                listener.onLuxSelected(readings.get(Math.max(0, Math.min(readings.size() - 1, i))));
            }
            // Consuming the down is what lets the up arrive here.
            return true;
        }
    }
}
