/*
 * Fills the settings screen from the preferences XML resource, loaded in onCreate once the base
 * class has done its own setup.
 */
package preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import zenrazo.jb.com.zenrazo.R;

/** The settings that CameraViewActivity.loadPreferences reads. */
public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
