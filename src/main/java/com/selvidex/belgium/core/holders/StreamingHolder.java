/*
 * Binds one Streaming entry to a live video grid tile. It shows the room name with an optional
 * age, the city or a fallback string, and the viewer count, and loads the profile picture through
 * Glide.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Streaming;
import com.selvidex.belgium.utils.SquareImageView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.live_video_item_grid)
public class StreamingHolder extends ItemViewHolder<Streaming> {
    @ViewId(R.id.media_image)
    SquareImageView mediaImage;
    TextView topStreamerBadge;
    TextView viewCountBadge;
    TextView userName;
    TextView userLocation;


    /**
     * All five views are looked up once here, so onSetValues only sets values.
     */
    public StreamingHolder(View view) {
        super(view);
        mediaImage = view.findViewById(R.id.user_picture);
        topStreamerBadge = view.findViewById(R.id.top_streamer_badge);
        viewCountBadge = view.findViewById(R.id.view_count_badge);
        userName = view.findViewById(R.id.user_name);
        userLocation = view.findViewById(R.id.user_location);
    }

    @Override
    public void onSetValues(Streaming streaming, PositionInfo positionInfo) {

        // An age of "0" is left out. For example, room "Ana" with age "24" shows "Ana, 24", and
        // with age "0" shows just "Ana".
        if (streaming.getUser_age().equals("0")) {
            userName.setText(streaming.getRoom_name());
        } else {
            userName.setText(streaming.getRoom_name() + ", " + streaming.getUser_age());
        }

        // An empty city name falls back to R.string.unknown_title. getCity_name() must not be
        // null, because equals is called on it.
        if (!streaming.getCity_name().equals("")) {
            userLocation.setText(streaming.getCity_name());
        } else {
            userLocation.setText(R.string.unknown_title);
        }
        // The top streamer badge is hidden on every bind, and the viewer count text comes straight
        // from getViewers().
        topStreamerBadge.setVisibility(View.GONE);
        viewCountBadge.setText(streaming.getViewers());

        Glide.with(getContext())
                .load(streaming.getProfil_picture())
                .into(mediaImage);
    }
}
