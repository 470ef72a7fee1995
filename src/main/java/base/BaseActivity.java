package base;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens that carry no toolbar of their own. */
public class BaseActivity extends AppCompatActivity {
}
