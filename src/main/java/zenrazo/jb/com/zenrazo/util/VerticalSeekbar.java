/*
 * Reuses SeekBar's layout, drawing and progress logic by swapping width and height and rotating
 * the canvas, and maps vertical touches to progress itself.
 */
package zenrazo.jb.com.zenrazo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar stood upright: progress 0 at the bottom, the maximum at the top. */
public class VerticalSeekbar extends SeekBar {

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with swapped specs, the bar's dimensions are then swapped back, so its length
        // becomes the view's height.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, matching onMeasure, so the superclass lays the track along the
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the quarter turn counter-clockwise, shifting by the height brings the drawing back
        // into view with the bar's left end at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // Height 220, padding 10 at each end and max 100: a touch at y 110 is 100 px above
                // the bottom of a 200 px track, giving 50. The clamp covers touches in the
                // padding.
                int progress = height > 0 ? Math.round(getMax() * fromBottom / height) : 0;
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                break;
        }
        return true;
    }
}
