package tools;

import android.app.Activity;
import android.widget.TextView;

/** Sets the text and visibility of its activity's views by id. */
public class ViewHelper {
    private final Activity activity;

    public ViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void setText(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public void setVisibility(int id, int visibility) {
        activity.findViewById(id).setVisibility(visibility);
    }
}
