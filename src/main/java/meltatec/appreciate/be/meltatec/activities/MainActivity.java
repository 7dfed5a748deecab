/*
 * Hosts every screen of the flow as fragments swapped in one container. The home fragment is
 * placed once, at creation. Each later screen replaces the current one and is recorded on the back
 * stack, so the back key or goBackToHome unwinds the flow.
 */
package meltatec.appreciate.be.meltatec.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.fragments.MainFragment;

/**
 * Holds the screens of the flow in one container, starting with the home screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, new MainFragment()).commit();
        }
    }

    /**
     * Shows the fragment in place of the current one; back returns to the one before.
     */
    public void switchFragment(Fragment fragment, String name) {
        // A transaction queued with commit takes effect only when the main looper runs it, so the
        // new screen cannot be found right after this call.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    /**
     * Pops every screen after the home screen, which MainFragment adds under "home_fragment".
     */
    public void goBackToHome() {
        // An inclusive pop removes the named entry together with everything added after it; if no
        // entry has that name, nothing is popped.
        getSupportFragmentManager().popBackStack("home_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
