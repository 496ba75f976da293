/*
 * Three-tab screen for dates: a ViewPager of three fragments kept in step with a MaterialTabHost.
 * Swiping selects the matching tab through the page listener, and tapping a tab moves the pager
 * through onTabSelected, so each side drives the other. tabTitles sets both the number of pages
 * and their labels.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.fragments.DatingInvited;
import com.selvidex.belgium.core.fragments.DatingPast;
import com.selvidex.belgium.core.fragments.DatingSend;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class DatingActivity extends DefaultActivity implements MaterialTabListener {

    private ViewPager viewPager;
    /**
     * The order here must match getItem: index 0 gives DatingInvited, 1 gives DatingSend and 2
     * gives DatingPast.
     */
    private final String[] tabTitles = {"Pending", "Upcoming", "Past date"};
    MaterialTabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_header);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolbarTitle = this.findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(this.getString(R.string.dates_push));

        AppCompatImageView backButton = this.findViewById(R.id.backBtn);
        AppCompatImageView rightButton = this.findViewById(R.id.rightBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.pager);
        tabHost = findViewById(R.id.materialTabHost);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // One tab is added per title, in the same order as the pages, so a tab's position equals
        // its page index.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(tabTitles[i])
                            .setTabListener(this)
            );
        }
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab's position is used directly as the page index, which holds because tabs and pages
        // are built from the same array.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is built on each call and gets this activity; positions outside 0 to
            // 2 return null, and getCount keeps the pager from asking for them.
            switch (position) {
                case 0:
                    DatingInvited fragmenttab1 = DatingInvited.newInstance(position, DatingActivity.this);
                    return fragmenttab1;
                case 1:
                    DatingSend fragmenttab2 = DatingSend.newInstance(position, DatingActivity.this);
                    return fragmenttab2;
                case 2:
                    DatingPast fragmenttab3 = DatingPast.newInstance(position, DatingActivity.this);
                    return fragmenttab3;
            }

            return null;
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all three fragments are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved
            return null;
        }
    }
}
