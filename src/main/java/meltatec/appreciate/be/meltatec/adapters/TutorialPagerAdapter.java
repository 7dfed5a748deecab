/*
 * Holds six tutorial pages, built once in the constructor from a string resource, a drawable and a
 * flag each, and hands the same fragment instances back to the pager. selectPage starts a fade
 * animation on the last page when it becomes current and stops it for any other page.
 */
package meltatec.appreciate.be.meltatec.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.fragments.TutorialFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        // The first page passes 0 in place of a string resource; only the last page passes true.
        fragments.add(TutorialFragment.newInstance(0, R.drawable.tut_01, false));
        fragments.add(TutorialFragment.newInstance(R.string.tutorial_2, R.drawable.tut_02, false));
        fragments.add(TutorialFragment.newInstance(R.string.tutorial_3, R.drawable.tut_03, false));
        fragments.add(TutorialFragment.newInstance(R.string.tutorial_4, R.drawable.tut_04, false));
        fragments.add(TutorialFragment.newInstance(R.string.tutorial_5, R.drawable.tut_05, false));
        fragments.add(TutorialFragment.newInstance(R.string.tutorial_6, R.drawable.tut_06, true));
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void selectPage(final int index) {
        // Only the last page is animated, so any other index just stops its animation.
        if (index == getCount() - 1) {
            ((TutorialFragment) getItem(getCount() - 1)).startFadeAnimation();
        } else {
            ((TutorialFragment) getItem(getCount() - 1)).stopAnimation();
        }
    }
}
