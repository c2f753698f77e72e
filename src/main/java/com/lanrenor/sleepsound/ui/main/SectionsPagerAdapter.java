/*
 * Supplies the main ViewPager with its two tabs: position 0 becomes FirstFragment and any other
 * position SecondFragment, each given its position counted from 1, while TAB_TITLES gives both the
 * titles and the count.
 */
package com.lanrenor.sleepsound.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrenor.sleepsound.R;
import com.lanrenor.sleepsound.tabfragment.FirstFragment;
import com.lanrenor.sleepsound.tabfragment.SecondFragment;

/**
 * Hands the main screen's pager its two tabs: FirstFragment and SecondFragment, titled from string
 * resources.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The length of this array sets getCount, so a new tab needs an entry here and its own case in
     * getItem.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Position 0 is given 1 and position 1 is given 2.
            return FirstFragment.newInstance(position + 1);
        }
        return SecondFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 1 would throw ArrayIndexOutOfBoundsException; the pager asks
        // only for positions below getCount.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
