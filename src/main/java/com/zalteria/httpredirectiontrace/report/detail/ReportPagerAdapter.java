/*
 * Pager adapter that serves fragments stored by position and grows one page at a time through
 * addPage.
 */
package com.zalteria.httpredirectiontrace.report.detail;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalteria.httpredirectiontrace.util.CachedFragmentPagerAdapter;

public class ReportPagerAdapter extends CachedFragmentPagerAdapter {

    private SparseArray<Fragment> pages;

    ReportPagerAdapter(FragmentManager fm) {
        super(fm);
        pages = new SparseArray<>();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // rebuilds pages after each addPage.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }


    public void addPage(Fragment page) {
        // Using the current size as the key appends at the next position: 0, 1, 2, 3.
        pages.put(pages.size(), page);

        /* Important notify data set changed so contidionally force update getItemPosition */
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }
}
