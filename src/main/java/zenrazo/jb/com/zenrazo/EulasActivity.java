/*
 * Decides at start-up, from a marker file in app-private storage, what this screen does. If the
 * file exists and the launching intent carries EXTRA_FROM_MAIN, the text is shown read-only. If it
 * exists otherwise, the camera screen opens. If it is missing, onOK writes it and opens the camera
 * screen.
 */
package zenrazo.jb.com.zenrazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

public class EulasActivity extends base.BaseActivity {
	// name of the file that marks the Eula as already accepted
	final String eulaFileName = "EULA_OKED";

	void checkEula() {
		File f = new File(getFilesDir(), eulaFileName);
		if (f.exists()) {
			// the eula was already accepted (go)
			final Intent inte = getIntent();
			if (inte.hasExtra("EXTRA_FROM_MAIN")) {
				// the eula is displayed due of Main screen intent
				setContentView(R.layout.activity_eulas);
				View cbe = findViewById(R.id.check_eula);
				cbe.setEnabled(false);
				// Alpha 0 hides the checkbox and buttons but keeps their space, so the scroll view
				// below takes weight 100 to fill the screen.
				cbe.setAlpha(0.0f);
				View lbe = findViewById(R.id.layout_buttons_eula);
				lbe.setEnabled(false);
				lbe.setAlpha(0.0f);
				ScrollView sv = (ScrollView)findViewById(R.id.scroll_eula);
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 100.0f);
				sv.setLayoutParams(pm);
				return;
			}
			final Intent intent = new Intent(this, CameraViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CLEAR_TASK with NEW_TASK empties this task, so Back from the camera does not return
			// here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			return;
		} else {
			// we create the eula accepted file
			onOK(null);
			return;
		}
	}

	/**
	 * Keeps the OK button enabled only while the checkbox is ticked.
	 */
	public void onCheckClick(View v) {
		CheckBox cb = (CheckBox) findViewById(R.id.check_eula);
		Button b = (Button) findViewById(R.id.button_ok_eula);
		b.setEnabled(cb.isChecked());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkEula();
	}

	public void onOK(View view) {
		try {
			final FileOutputStream fos = openFileOutput(eulaFileName, Context.MODE_PRIVATE);
			// checkEula tests only that the file exists, never its contents.
			final String vstr = "v01"; /* ver */
			fos.write(vstr.getBytes());
			fos.close();
		} catch (Exception e) {
			// A failed write is only printed; the camera still opens, and the next launch writes
			// again.
			e.printStackTrace();
		}
		final Intent intent = new Intent(this, CameraViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
