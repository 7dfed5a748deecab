/*
 * Shows the fixed hints layout and does nothing else; the mail screen opens it, and the back key
 * closes it.
 */
package meltatec.appreciate.be.meltatec.activities;

import android.app.Activity;
import android.os.Bundle;

import meltatec.appreciate.be.meltatec.R;

/**
 * Hints on adding addresses, opened from the mail screen.
 */
public class HintsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hints);
    }
}
