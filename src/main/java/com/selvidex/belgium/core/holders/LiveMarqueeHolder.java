/*
 * Caches a preview image, a viewer name and the tile's card view for a RecyclerView row; the
 * fields are public and nothing here binds data to them.
 */
package com.selvidex.belgium.core.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvidex.belgium.R;

public class LiveMarqueeHolder extends RecyclerView.ViewHolder {
    public ImageView imagePreview;
    public TextView user_name;
    public CardView cardView;

    public LiveMarqueeHolder(View view) {
        super(view);
        imagePreview = view.findViewById(R.id.sns_broadcast_preview);
        user_name = view.findViewById(R.id.sns_viewer_name);
        cardView = view.findViewById(R.id.live_marquee_tile);
    }
}
