/*
 * Sets up a two-page pager with tabs for the user's acts and profile details, and pushes screens
 * over them through the platform fragment manager, apart from the support manager that feeds the
 * pager.
 */
package com.lorviza.msu50acts.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.userMamagementSection.userProfile.ProfileActsFragment;
import com.lorviza.msu50acts.fragments.userMamagementSection.userProfile.ProfileDetailFragment;

/**
 * The signed-in user's profile: "Acts" and "Profile" pages, with pushed screens shown above them.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ViewPager pager = findViewById(R.id.profile_pager);
        // With this behavior only the page on screen is resumed; the other is held at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the acts page and every other position the profile page, so the
                // count of 2 keeps them paired with the titles.
                return (position == 0) ? ProfileActsFragment.newInstance() : ProfileDetailFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (position == 0) ? "Acts" : "Profile";
            }
        });

        // The tabs take their labels from getPageTitle and switch pages with the pager.
        TabLayout tabs = findViewById(R.id.profile_tabs);
        tabs.setupWithViewPager(pager);
    }

    /**
     * Shows the screen above the pages with a back-stack entry, as MainActivity.transitionToNewScreen does.
     */
    public void pushNewFragment(android.app.Fragment newScreen, Bundle args, String backstackName) {
        if (args != null) {
            newScreen.setArguments(args);
        }
        // The back-stack name doubles as the fragment tag; allowing state loss lets a push run
        // after state is saved, at the cost of the change being dropped if the activity is
        // recreated.
        getFragmentManager().beginTransaction()
                .replace(R.id.profile_content_view, newScreen, backstackName)
                .addToBackStack(backstackName)
                .commitAllowingStateLoss();
    }
}
