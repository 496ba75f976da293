/*
 * Binds a TouristSpot to a swipe card and forwards taps on its four action icons to a
 * MatchListener. EasyAdapter calls onSetListeners to wire the icons and onSetValues for each item.
 * Every click looks up the listener at click time and passes getItem(), the item currently bound,
 * so a recycled card reports the spot it now shows. The constructor does no lookups, so the fields
 * rely on their @ViewId annotations alone.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.TouristSpot;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_tourist_spot_card)
public class MatchHolder extends ItemViewHolder<TouristSpot> {
    @ViewId(R.id.item_tourist_spot_card_name)
    TextView itemName;
    @ViewId(R.id.item_tourist_spot_card_city)
    TextView itemCity;
    @ViewId(R.id.item_tourist_spot_card_image)
    ImageView itemImage;
    @ViewId(R.id.ic_revert)
    ImageView revertIcon;
    @ViewId(R.id.ic_dislike)
    ImageView dislikeIcon;
    @ViewId(R.id.ic_like)
    ImageView likeIcon;
    @ViewId(R.id.ic_message)
    ImageView messageIcon;
    @ViewId(R.id.item_tourist_spot_card_age)
    TextView itemAge;
    /**
     * Only passes the view up; no field is assigned here.
     */
    public MatchHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {
        // getListener yields null when no MatchListener is available, and the tap is then ignored.
        // The same guard appears in all four handlers.
        revertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListener listener = getListener(MatchListener.class);
                if (listener != null) {
                    listener.onRevertClicked(getItem());
                }
            }
        });
        dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListener listener = getListener(MatchListener.class);
                if (listener != null) {
                    listener.onDislikeClicked(getItem());
                }
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListener listener = getListener(MatchListener.class);
                if (listener != null) {
                    listener.onLikeClicked(getItem());
                }

            }
        });
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListener listener = getListener(MatchListener.class);
                if (listener != null) {
                    listener.onMessageClicked(getItem());
                }
            }
        });
    }

    @Override
    public void onSetValues(TouristSpot touristSpot, PositionInfo positionInfo) {
        itemName.setText(touristSpot.getUsername());
        itemCity.setText(touristSpot.getHometown());
        itemAge.setText(touristSpot.getAge());
        // Gender "2" gives the age label the blue button background and "1" the default one. Other
        // codes leave the previous background.
        if (touristSpot.getGender().equals("2")){
            itemAge.setBackgroundResource(R.drawable.background_button_blue);
        } else if (touristSpot.getGender().equals("1")){
            itemAge.setBackgroundResource(R.drawable.background_button);
        }
        Glide.with(getContext())
                .load(touristSpot.getProfile_image())
                .into(itemImage);
    }

    /**
     * Each method receives the item bound to the card whose icon was tapped.
     */
    public interface MatchListener{
        void onRevertClicked(TouristSpot touristSpot);
        void onDislikeClicked(TouristSpot touristSpot);
        void onLikeClicked(TouristSpot touristSpot);
        void onMessageClicked(TouristSpot touristSpot);
    }
}
