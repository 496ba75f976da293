/*
 * Shows two swipeable pages, "Liked You" and "Visited You", in a ViewPager kept in step with a
 * MaterialTabHost, and handles in-app billing callbacks. onCreate wires the views, creates the
 * billing processor and builds one tab per adapter page. Swiping moves the tab selection and
 * tapping a tab moves the pager. Billing results arriving through onActivityResult go to the
 * billing processor first. onProductPurchased then maps the bought product ID to a
 * GeneralFunctions call that grants credits, premium or a feature.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.fragments.GlancedMeFragment;
import com.selvidex.belgium.core.fragments.LikeFragment;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.google.android.gms.appinvite.AppInviteInvitation;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.Date;

public class NewsActivity extends DefaultActivity implements BillingProcessor.IBillingHandler, MaterialTabListener {

    private ViewPager pager;
    /**
     * Drives both the adapter's page count and the tab labels, so each title yields one page and
     * one tab; getItem needs a matching case or that page gets a null fragment.
     */
    private final String[] tabTitles = new String[] {"Liked You", "Visited You"};

    MaterialTabHost materialTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_glance_title);
        // Listens for the "BROADCAST_NOTIFICATION" action for as long as this activity is
        // registered.
        registerReceiver(myReceiver,new IntentFilter("BROADCAST_NOTIFICATION"));

        ((AppCompatTextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.news));

        AppCompatImageView back_btn = findViewById(R.id.backBtn);
        AppCompatImageView right_btn = findViewById(R.id.rightBtn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passes this activity as the billing handler, so the purchase, error and init callbacks
        // below are invoked on it; initialize starts the connection.
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);
        bp.initialize();

        pager = findViewById(R.id.pager);
        materialTabHost = findViewById(R.id.materialTabHost);

        // init view pager
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // One half of a two-way link: a swipe selects the tab here, and onTabSelected moves the
        // pager when a tab is tapped.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                materialTabHost.setSelectedNavigationItem(position);

            }
        });

        // insert all tabs from pagerAdapter data
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tabs are added in adapter order, so tab i and page i share the same index, which
            // onTabSelected relies on.
            materialTabHost.addTab(
                    materialTabHost.newTab()
                            .setText(tabTitles[i])
                            .setTabListener(this)
            );
        }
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

        /**
         * Returning null hands no saved fragment state back to restoreState, so pages are rebuilt
         * through getItem instead of from stored state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each page fragment receives its position and this activity.
                    fragment = LikeFragment.newInstance(position, NewsActivity.this);
                    break;
                case 1:
                    fragment = GlancedMeFragment.newInstance(position, NewsActivity.this);
                    break;
            }
            return fragment;
        }

        /**
         * Reporting POSITION_NONE makes notifyDataSetChanged destroy and recreate every page
         * rather than keep existing fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to a billing flow; only
        // otherwise does the default handling run.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is treated as an invitation result; RESULT_OK reads the invitation IDs,
        // and any other result code shows the send-failed error toast.
        switch (requestCode) {
            case 0:
                 if (resultCode == RESULT_OK) {
                     String[] ids = AppInviteInvitation.getInvitationIds(resultCode,
                                data);
                     for (String id : ids) {
                            }

                    } else {
                         Toasty.error(this, R.string.send_failed, Toast.LENGTH_SHORT,true).show();
                    }
             break;
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        String transactionId = details.orderId;
        String purchaseToken = details.purchaseToken;
        Date purchaseDate = details.purchaseTime;

        // Product IDs are tested in order, and the first match wins. For example,
        // CREDITS_OPTION_FIVEHUNDRED passes "550" with the label "Purchased Credit". A product
        // matching none of the IDs leaves the purchase unhandled here.
        if(productId.equals(AppData.CREDITS_OPTION_TREEHUNDRED))
        {generalFunctions.Plus_Credit(String.valueOf(300),"Purchased Credit",details,productId);}
        else if(productId.equals(AppData.CREDITS_OPTION_FIVEHUNDRED))
        {generalFunctions.Plus_Credit(String.valueOf(550),"Purchased Credit",details,productId);}
        else if(productId.equals(AppData.CREDITS_OPTION_TWOTHOUSAND))
        {generalFunctions.Plus_Credit(String.valueOf(2500),"Purchased Credit",details,productId);}
        else if(productId.equals(AppData.CREDITS_OPTION_EIGHTTHOUSAND))
        {generalFunctions.Plus_Credit(String.valueOf(8000),"Purchased Credit",details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_ONE))
        {generalFunctions.Become_Premium(String.valueOf(31),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_THREE))
        {generalFunctions.Become_Premium(String.valueOf(92),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_TWELFE))
        {generalFunctions.Become_Premium(String.valueOf(365),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_LIKERS))
        {generalFunctions.Unlock_Likers_Feature(String.valueOf(31),details,productId);}
        else if(productId.equals(AppData.PREMIUM_MONTH_VISITORS))
        {generalFunctions.Unlock_Visitors_Feature(String.valueOf(31),details,productId);}
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Every billing error shows the same purchase-error dialog, whatever errorCode holds.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        generalFunctions.showErrorPurchaseDialog();
    }

    @Override
    public void onBillingInitialized() {

    }


}
