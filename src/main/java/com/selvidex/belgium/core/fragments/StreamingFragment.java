/*
 * Holds three stream tabs, "Trendy", "Nearby" and "Favorites", in a ViewPager kept in step with a
 * MaterialTabHost. Tapping a tab moves the pager, and swiping the pager selects the matching tab.
 * The app's worker thread is started only when audio recording is already allowed. This is a
 * framework Fragment, but its pages are support fragments. It therefore takes the host activity,
 * captured in onAttach(Activity), and uses that activity's support FragmentManager, which must be
 * set before onCreateView.
 */
package com.selvidex.belgium.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppController;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class StreamingFragment extends Fragment implements MaterialTabListener {

    /**
     * These titles set both the number of pages and their order, which must match the cases in
     * getItem.
     */
    private final String[] tabsTitle = new String[]{"Trendy", "Nearby", "Favorites"};

    private String argument1;
    private String argument2;

    private OnFragmentInteractionListener listener;
    ViewPager viewPager;
    MaterialTabHost tabHost;
    /**
     * Set in onAttach(Activity); onCreateView takes the pager's fragment manager from it.
     */
    private FragmentActivity fragmentActivity;


    public StreamingFragment() {
        // Required empty public constructor
    }


    public static StreamingFragment newInstance(String argument1, String argument2) {
        StreamingFragment fragment = new StreamingFragment();
        Bundle args = new Bundle();
        args.putString("param1", argument1);
        args.putString("param2", argument2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_stream, container, false);

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            AppController appController = ((AppController) getActivity().getApplication());
            // Started here only when RECORD_AUDIO is already granted; otherwise nothing in this
            // file starts it.
            appController.initWorkerThread();
        }

        viewPager = view.findViewById(R.id.pager);
        tabHost = view.findViewById(R.id.materialTabHost);

        // init view pager
        MyPagerAdapter adapter = new MyPagerAdapter(fragmentActivity.getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // insert all tabs from pagerAdapter data
        for (int x = 0; x < adapter.getCount(); x++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(tabsTitle[x])
                            .setTabListener(this)
            );
        }

        return view;
    }

    @SuppressWarnings("EmptyMethod")
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // when the tab is clicked the pager swipe content to the tab position
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        fragmentActivity = (FragmentActivity) activity;

        super.onAttach(activity);
    }

    @SuppressWarnings("EmptyMethod")
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means the pager keeps no page state to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle[position];
        }


        @Override
        public int getCount() {
            return tabsTitle.length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The Context passed to each page's newInstance is this outer fragment's activity.
            switch (position) {
                case 0:
                    return StreamingTrendy.newInstance(position, getActivity());
                case 1:
                    return StreamingNearby.newInstance(position, getActivity());
                case 2:
                    return StreamingFavorites.newInstance(position, getActivity());
                default:
                    // Unreachable while getCount is 3.
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }
    }
}
