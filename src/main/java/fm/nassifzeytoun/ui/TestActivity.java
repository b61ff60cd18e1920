/*
 * Test activity that only shows the splash layout when it is created.
 */
package fm.nassifzeytoun.ui;

import android.app.Activity;
import android.os.Bundle;

import fm.nassifzeytoun.R;

/**
 * Test activity
 */

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
