/*
 * Extends the framework number picker so that TextView children added through the three overridden
 * addView overloads are made non-focusable and disabled, which keeps the typed-in text field from
 * taking input. setTextSize reaches two private framework fields by reflection to resize and
 * shadow both the input text and the paint used for the wheel.
 */
package zenrazo.jb.com.zenrazo.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import zenrazo.jb.com.zenrazo.R;

public class NumberPicker extends android.widget.NumberPicker {



    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only TextView instances, including EditText, are changed; other children are left as added.
     */
    private void disableTextView(View view) {


        if (view instanceof  TextView) {

            ((TextView)view).setFocusable(false);
            ((TextView)view).setEnabled(false);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        disableTextView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        disableTextView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);

        disableTextView(child);
    }

    /**
     * Sets the input text to textsize in scaled pixels, then copies the resulting pixel size onto
     * the wheel paint so the values the wheel draws match it. Both get a black shadow of one
     * pixel.
     */
    public void setTextSize (int textsize) {
        try{
            // private fields of the framework NumberPicker, reached by reflection
            Field wheelPaintField = android.widget.NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            Field inputTextField = android.widget.NumberPicker.class.getDeclaredField("mInputText");

            wheelPaintField.setAccessible(true);
            inputTextField.setAccessible(true);

            Paint wheelPaint = (Paint) wheelPaintField.get(this);
            EditText edit = (EditText) inputTextField.get(this);

            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            edit.setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));
            edit.invalidate();


            wheelPaint.setTextSize(edit.getTextSize());
            wheelPaint.setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));

        }catch (Exception e){
            // Any failure, such as a field absent on the running platform, is printed and the
            // method returns without rethrowing.
            e.printStackTrace();
        }
    }
    
    @Override
    public void setWrapSelectorWheel(boolean wrap) {
        super.setWrapSelectorWheel(wrap);
    }
}
