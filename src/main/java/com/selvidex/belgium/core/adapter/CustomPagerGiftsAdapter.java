/*
 * Pager adapter over views built by the caller: each page is the view at that index, attached when
 * the pager asks for it and detached when the pager drops it.
 */
package com.selvidex.belgium.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class CustomPagerGiftsAdapter extends PagerAdapter {

    private Context context;
    private Vector<View> views;

    public CustomPagerGiftsAdapter(Context context, Vector<View> views){
        this.context = context;
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.views.get(position);
        // A view can have only one parent, so it must be detached, as destroyItem does, before the
        // pager asks for it again.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }


}
