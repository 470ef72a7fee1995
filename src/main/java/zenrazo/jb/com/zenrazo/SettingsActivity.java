package zenrazo.jb.com.zenrazo;

import android.app.Activity;
import android.os.Bundle;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first so the fragment_settings container exists when the
        // fragment is added.
        setContentView(R.layout.activity_settings);
        // Display the preferences fragment in its container; a recreated activity gets it back
        // from the saved state.
        if (savedInstanceState == null)
		getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_settings, new preferences.PreferencesFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
