/*
 * Keeps one Google Analytics tracker for the app, built on first request from the app_tracker XML;
 * getTracker is synchronized so concurrent first callers share one instance.
 */
package meltatec.appreciate.be.meltatec.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;

public class MeltaTecApplication extends Application {

    private Tracker tracker;

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        }

        return tracker;
    }
}
