/*
 * Wraps Toast for one activity: show keeps a message up for the short duration, showError for the
 * long one.
 */
package tools;

import android.app.Activity;
import android.widget.Toast;

/** Shows toasts on its activity. */
public class Toaster {
    private final Activity activity;

    public Toaster(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
