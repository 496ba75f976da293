/*
 * Pager adapter for the login slides. It builds one page per title, each inflated from
 * pager_item_login and given its title; the first three positions also get a fixed picture. Pages
 * are added to the container when created and removed when destroyed, and the page view itself
 * serves as the key the pager tracks.
 */
package com.selvidex.belgium.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvidex.belgium.R;

import java.util.ArrayList;
import java.util.List;

public class CustomLoginAdapter extends PagerAdapter {

    List<String> titles = new ArrayList<>();

    LayoutInflater inflater;
    Context context;

    public CustomLoginAdapter(Context context, List<String> titles) {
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
        View itemView = inflater.inflate(R.layout.pager_item_login, container, false);

        TextView title = itemView.findViewById(R.id.txt_title);
        ImageView imageView = itemView.findViewById(R.id.image);


        title.setText(titles.get(position));

        // Positions 0 to 2 get fixed pictures; any later position keeps the layout's default
        // image.
        if(position == 0){
            imageView.setImageResource(R.drawable.man_woman_login);

        }else if(position == 1){
            imageView.setImageResource(R.drawable.blue_bird_login);

        }else if(position == 2){
            imageView.setImageResource(R.drawable.hand_flowers_login);

        }


        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of pager_item_login to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
