/*
 * Pages through the tutorial with a ViewPager fed by TutorialPagerAdapter, and reports each newly
 * selected page back to that same adapter through selectPage. The adapter is final because the
 * listener created inside onCreate captures it.
 */
package meltatec.appreciate.be.meltatec.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.adapters.TutorialPagerAdapter;

/**
 * Pages through the tutorial. The last page's exit button closes it.
 */
public class TutorialActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_tutorial);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires on each page change, with the zero-based index of the page now selected.
                adapter.selectPage(position);
            }
        });
    }
}
