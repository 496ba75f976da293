/*
 * Pager adapter for the credits benefit slides. Each page is inflated from pager_item and shows
 * its title; positions 0 to 2 also get a fixed icon and description. The inflated view is both
 * added to the container and returned as the page key, which isViewFromObject matches by identity.
 */
package com.selvidex.belgium.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvidex.belgium.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPageAdapterCredits extends PagerAdapter {

    /**
     * The caller's list replaces this initial empty list in the constructor, and the page count
     * equals its size.
     */
    List<String> titles = new ArrayList<>();

    LayoutInflater inflater;
    Context context;



    public CustomPageAdapterCredits(Context context, List<String> titles) {
        this.context=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.titles = titles;

    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        TextView title = itemView.findViewById(R.id.txt_nm);
        TextView txt = itemView.findViewById(R.id.textView41);
        ImageView icon = itemView.findViewById(R.id.imageView12);


        title.setText(titles.get(position));

        // Titles beyond the third still produce pages, but those pages keep the layout's default
        // icon and text.
        if(position==0){
            icon.setImageResource(R.drawable.assets_img_benefits_unlock_likes);
            txt.setText(R.string.gift_desc_one);
        }else if(position == 1){
            icon.setImageResource(R.drawable.assets_img_benefits_unlock_lists);
            txt.setText(R.string.gift_desc_two);

        }else if(position == 2){
            icon.setImageResource(R.drawable.assets_img_benefits_gift_pos);
            txt.setText(R.string.demarque_toi_gift_desc);

        }


        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casting to LinearLayout assumes the root of pager_item is a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
