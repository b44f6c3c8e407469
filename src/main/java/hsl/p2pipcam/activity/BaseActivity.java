package hsl.p2pipcam.activity;

import android.app.Activity;

/**
 * The base of the workshop camera screens.
 */
public class BaseActivity extends Activity {
}
