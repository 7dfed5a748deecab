/*
 * Starts the app through AppHost and checks that it lands on the home screen: MainFragment in the
 * container, the tutorial button visible, and a log line under the "Analytics" tag containing
 * "screen=home". It then prints the labels of the two photo actions.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.fragments.MainFragment;

/**
 * The app's start: the README runs this class to open the app in its host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void opensOnTheHomeScreen() throws Exception {
        MainActivity activity = AppHost.start();

        assertTrue(AppHost.shown(activity) instanceof MainFragment);
        TextView takePicture = activity.findViewById(R.id.textView_takePicture);
        TextView uploadPicture = activity.findViewById(R.id.textView_uploadPicture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_tutorial).getVisibility());
        // ShadowLog keeps what the app wrote through android.util.Log, so this reads the app's own
        // log output.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("screen=home")));
        System.out.println("Home screen shows: [" + takePicture.getText() + "] [" + uploadPicture.getText() + "] [tutorial button]");
    }
}
