/*
 * Opens the tutorial from the home screen, pages through it, and closes it with its exit button.
 * Robolectric only records started activities, so the test builds TutorialActivity itself from the
 * recorded intent. The exit button should be visible and animated only on the last of six pages.
 * Clicking it should finish the tutorial and leave the main activity on its home fragment.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.activities.TutorialActivity;
import meltatec.appreciate.be.meltatec.adapters.TutorialPagerAdapter;
import meltatec.appreciate.be.meltatec.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void tutorialPagesToItsExitButtonThatClosesIt() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.click(activity, R.id.imageView_tutorial);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so the pager and its adapter
        // exist.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, open).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager_tutorial);
        TutorialPagerAdapter pages = (TutorialPagerAdapter) pager.getAdapter();
        assertEquals(6, pages.getCount());
        View first = pages.getItem(0).getView();
        // The first page shows an image with empty text. Every later page must have text.
        assertEquals("", ((TextView) first.findViewById(R.id.textView_tutorial)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imageView_tutorial)).getDrawable());

        for (int page = 1; page < 6; page++) {
            pager.setCurrentItem(page);
            // Idling the main looper lets the pager create the page's fragment and view before the
            // page is read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = pages.getItem(page).getView().findViewById(R.id.textView_tutorial);
            assertTrue(text.getText().length() > 0);
        }
        ImageView exit = pages.getItem(5).getView().findViewById(R.id.imageView_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        // No idle is needed: the visibility is expected to change as soon as setCurrentItem
        // returns. INVISIBLE keeps the button's space in the layout.
        pager.setCurrentItem(4);
        assertEquals(View.INVISIBLE, exit.getVisibility());
        pager.setCurrentItem(5);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertNotNull(exit.getAnimation());

        exit.performClick();
        // Idling runs the click's finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tutorial.isFinishing());
        assertTrue(AppHost.shown(activity) instanceof MainFragment);
    }
}
