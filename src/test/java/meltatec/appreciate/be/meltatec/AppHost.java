/*
 * Starts the app under Robolectric and provides the steps later tests repeat: launching, waiting
 * for background work, finding the screen shown, and clicking. Each step idles the main looper, so
 * fragment commits and posted work finish before the caller looks.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.stubs.ContactsProvider;
import meltatec.stubs.MediaProvider;

/**
 * Starts the app as its host would: registers the stand-ins of the phone's providers, then launches
 * the launcher activity that the manifest names.
 */
public final class AppHost {

    public static MainActivity start() throws ClassNotFoundException {
        return launch().get();
    }

    /** The start, with the controller that plays the system's part in the activity's life. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        // The providers are registered before the activity is built, so any query it makes while
        // starting reaches them.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here, so the
        // start matches what the launcher would open.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The double cast goes through a wildcard because the class is only known at run time;
        // setup drives the activity through create, start and resume.
        return (ActivityController<MainActivity>) (ActivityController<?>) Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms each give background threads about ten seconds to post their
        // results.
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever background work has posted to the main thread, so the
            // condition sees it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    public static Fragment shown(MainActivity activity) {
        // Pending commits are run first; otherwise the container may still hold the previous
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    @SuppressWarnings("unchecked")
    public static <T extends android.view.View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets a fragment switch or toast it caused take effect before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
