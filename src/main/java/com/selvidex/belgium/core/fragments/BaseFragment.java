package com.selvidex.belgium.core.fragments;

import android.support.v4.app.Fragment;

import com.selvidex.belgium.librairies.scrollablelayout.ScrollableHelper;

/**
 * Fragments hosted in a ScrollableHelper layout must also supply pull-to-refresh start and
 * completion hooks.
 */
public abstract class BaseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    //Every fragment must implement these methods in order to work
    public abstract void pullToRefresh();
    public abstract void refreshComplete();

}
