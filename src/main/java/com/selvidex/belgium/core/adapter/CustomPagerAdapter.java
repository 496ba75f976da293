/*
 * Pager adapter for the premium benefit slides, using the same pager_item layout as the credits
 * pager. Each page shows its title, and positions 0 to 8 pair a fixed icon with one of the
 * premium_a to premium_i descriptions in order. The page view is added to the container, returned
 * as its own key and removed again when the pager destroys it.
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

public class CustomPagerAdapter extends PagerAdapter {

    /**
     * The caller's list replaces this one in the constructor, and its size sets the number of
     * pages. Titles beyond the ninth yield pages with no mapped icon or text.
     */
    List<String> titles = new ArrayList<>();

    LayoutInflater inflater;
    Context context;


    public CustomPagerAdapter(Context context, List<String> titles) {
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

        // The description follows the position: 0 uses premium_a, 1 uses premium_b, and so on up
        // to 8 with premium_i. The icons are assigned alongside and are not in the same order as
        // in the credits pager.
        if(position==0){
            icon.setImageResource(R.drawable.assets_img_benefits_ib);
            txt.setText(R.string.premium_a);
        }else if(position == 1){
            icon.setImageResource(R.drawable.assets_img_benefits_unlimited_likes);
            txt.setText(R.string.premium_b);

        }else if(position == 2){
            icon.setImageResource(R.drawable.assets_img_benefits_unlock_lists);
            txt.setText(R.string.premium_c);

        }else if(position == 3){
            icon.setImageResource(R.drawable.assets_img_benefits_unlock_likes);
            txt.setText(R.string.premium_d);
        }else if(position == 4){
            icon.setImageResource(R.drawable.assets_img_benefits_ghost_mode);
            txt.setText(R.string.premium_e);
        }else if(position == 5){
            icon.setImageResource(R.drawable.assets_img_benefits_profile);
            txt.setText(R.string.premium_f);
        }else if(position == 6){
            icon.setImageResource(R.drawable.assets_img_benefits_match_rewind);
            txt.setText(R.string.premium_g);
        }else if(position == 7){
            icon.setImageResource(R.drawable.assets_img_benefits_new_user);
            txt.setText(R.string.premium_h);
        }else if(position == 8){
            icon.setImageResource(R.drawable.assets_img_benefits_ad_blocker);
            txt.setText(R.string.premium_i);
        }




        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of pager_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
