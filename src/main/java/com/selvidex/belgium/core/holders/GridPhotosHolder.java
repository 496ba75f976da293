/*
 * Shows one photo tile in a grid, loading the GridPhotos item's image into the tile's ImageView
 * through Glide each time the holder is bound.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.GridPhotos;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.grid_photos_holder)
public class GridPhotosHolder extends ItemViewHolder<GridPhotos> {

    @ViewId(R.id.imageView)
    ImageView image;

    public GridPhotosHolder(View view) {
        super(view);
        image = view.findViewById(R.id.imageView);
    }

    @Override
    public void onSetListeners() {

    }

    @Override
    public void onSetValues(GridPhotos photo, PositionInfo positionInfo) {
        // Glide loads asynchronously and replaces any pending load for this view, so fast
        // scrolling does not leave an earlier photo in a reused tile.
        Glide.with(getContext())
                .load(photo.getImage())
                .into(image);
    }

    public interface PersonListener {
        void onButtonClicked(GridPhotos model);
    }
}
