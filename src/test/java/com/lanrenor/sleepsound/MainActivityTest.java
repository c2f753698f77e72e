/*
 * Robolectric tests of MainActivity's start-up. The screen shows two tabs titled from resources,
 * plus lock cards and a banner when remove-ads has not been bought, and the info, breathe and
 * stream buttons each start their screen. The second test stores the bought flag before building
 * the activity, so the activity reads it during setup and drops the locks and the banner request.
 */
package com.lanrenor.sleepsound;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothTabsAndOpensInfoBreatheAndStream() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The titles are the default English resources.
        assertEquals("Nature", tabs.getTabAt(0).getText().toString());
        assertEquals("Daily", tabs.getTabAt(1).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Not bought: both tabs use the layouts with lock cards.
        assertNotNull(activity.findViewById(R.id.lock_slice8));
        assertNotNull(activity.findViewById(R.id.lock_flice8));
        // adView is read as a TextView whose text is "Ad" here and empty once the flag is bought;
        // the tests use it to tell whether a banner was requested.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        activity.findViewById(R.id.info_ani).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees the screen from
        // the click just before it.
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fab).performClick();
        assertEquals(BreatheActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_stream).performClick();
        assertEquals(StreamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsBoughtRequestsNoBannerAndEveryCardPlays() {
        new AppStorage(RuntimeEnvironment.getApplication()).setPurchasedRemoveAds(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertNull(activity.findViewById(R.id.lock_slice8));
        activity.findViewById(R.id.slice8).performClick();
        // When bought, the locked cards start the player at once with the same sounds that
        // RewardActivity would otherwise unlock.
        assertEquals(R.raw.after_rain1, shadowOf(activity).getNextStartedActivity().getIntExtra("src_song", 0));
        activity.findViewById(R.id.flice10).performClick();
        assertEquals(R.raw.lake, shadowOf(activity).getNextStartedActivity().getIntExtra("src_song", 0));
        activity.findViewById(R.id.last_iv2).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
