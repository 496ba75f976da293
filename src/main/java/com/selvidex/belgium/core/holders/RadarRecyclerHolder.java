/*
 * Caches the views of a radar grid tile for a RecyclerView adapter. These are the same ids
 * RadarHolder binds, plus the card view around them. The fields are public and nothing is set
 * here, so the binding code decides text, visibility and image.
 */
package com.selvidex.belgium.core.holders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.utils.SquareImageView;

public class RadarRecyclerHolder extends RecyclerView.ViewHolder {
    public CardView cardview;
    public TextView name;
    public TextView age;
    public TextView location;
    public TextView badge;
    public TextView revealBtn;
    public TextView badge_pir;
    public SquareImageView imageView;
    public AppCompatImageView like;
    public ConstraintLayout relative;

    /**
     * Each view is found once, so rebinding a recycled tile needs no lookups.
     */
    public RadarRecyclerHolder(View v) {
        super(v);
        cardview = v.findViewById(R.id.cardview);
        name = v.findViewById(R.id.user_name);
        age = v.findViewById(R.id.user_age);
        location = v.findViewById(R.id.user_city);
        badge = v.findViewById(R.id.badge_text);
        revealBtn = v.findViewById(R.id.reveal_button);
        badge_pir = v.findViewById(R.id.badge_text_pir);
        imageView = v.findViewById(R.id.user_picture);
        like = v.findViewById(R.id.like_button);
        relative = v.findViewById(R.id.relative);
    }
}
