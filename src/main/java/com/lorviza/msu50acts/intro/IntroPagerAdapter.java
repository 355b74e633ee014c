/*
 * Feeds the intro pager three IntroFragment pages, resuming only the one on screen.
 */
package com.lorviza.msu50acts.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three intro pages, numbered from 1.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGES = 3;

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run 0 to 2, so the fragments get page numbers 1 to 3.
        return IntroFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
