/*
 * Binds one Radar user to a grid tile in one of two modes, chosen by the new-account flag. A new
 * account shows only the picture, a reveal button and a badge. Any other account shows name, age,
 * distance and like state, plus a badge when matched. The picture, the gender colour of both
 * badges and the match percentage are set in both modes.
 */
package com.selvidex.belgium.core.holders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Radar;
import com.selvidex.belgium.utils.SquareImageView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter)
public class RadarHolder extends ItemViewHolder<Radar> {
    @ViewId(R.id.user_name)
    TextView userName;
    @ViewId(R.id.user_age)
    TextView userAge;
    @ViewId(R.id.user_city)
    TextView userCity;
    @ViewId(R.id.badge_text)
    TextView badgeText;
    @ViewId(R.id.reveal_button)
    TextView revealButton;
    @ViewId(R.id.badge_text_pir)
    TextView badgePirText;
    @ViewId(R.id.user_picture)
    SquareImageView userPicture;
    @ViewId(R.id.like_button)
    AppCompatImageView likeButton;
    @ViewId(R.id.relative)
    ConstraintLayout rootLayout;

    public RadarHolder(View view) {
        super(view);
        userName = view.findViewById(R.id.user_name);
        userAge = view.findViewById(R.id.user_age);
        userCity = view.findViewById(R.id.user_city);
        badgeText = view.findViewById(R.id.badge_text);
        revealButton = view.findViewById(R.id.reveal_button);
        badgePirText = view.findViewById(R.id.badge_text_pir);
        userPicture = view.findViewById(R.id.user_picture);
        likeButton = view.findViewById(R.id.like_button);
        rootLayout = view.findViewById(R.id.relative);
    }

    @Override
    public void onSetValues(Radar radar, PositionInfo positionInfo) {
        // Gender "2" uses the blue background for both badges and "1" the default one. Other codes
        // leave the backgrounds as they were.
        Glide.with(getContext()).load(radar.getProfile_image()).into(userPicture);
        if (radar.getGender().equals("2")) {
            badgeText.setBackgroundResource(R.drawable.background_button_blue);
            badgePirText.setBackgroundResource(R.drawable.background_button_blue);
        } else if (radar.getGender().equals("1")) {
            badgeText.setBackgroundResource(R.drawable.background_button);
            badgePirText.setBackgroundResource(R.drawable.background_button);
        }
        // Only the exact string "1" counts as new. The badge then carries the new-account text,
        // and name, age and city are not set inside the hidden layout.
        if (radar.getNew_account().equals("1")) {
            rootLayout.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            revealButton.setVisibility(View.VISIBLE);
            badgeText.setText(R.string.radar_new_account_badge);
            badgeText.setVisibility(View.VISIBLE);
        } else {
            revealButton.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            // The trailing ", " lets the age view read on from the name, e.g. "Ana, " followed by
            // "24".
            userName.setText(radar.getUsername() + ", ");
            userAge.setText(radar.getAge());
            // Distance and hometown are joined as text, e.g. distance "5" and hometown "Gent" give
            // "5 (Gent)".
            userCity.setText(radar.getDistance() + " (" + radar.getHometown() + ")");
            // setImageLevel picks level 1 for a liked user and 0 otherwise; how each level looks
            // is up to the button's drawable.
            if (radar.getLiked().equals("1")) {
                likeButton.setImageLevel(1);
            } else {
                likeButton.setImageLevel(0);
            }
            if (radar.getMatched().equals("1")) {
                badgeText.setText(R.string.label_user_connection_match);
                badgeText.setVisibility(View.VISIBLE);
            } else {
                badgeText.setVisibility(View.GONE);
            }

        }
        // Runs in both modes, e.g. "72" shows "72%" and "0" hides the badge.
        if (!radar.getMatch_pircent().equals("0")) {
            badgePirText.setText(radar.getMatch_pircent() + "%");
            badgePirText.setVisibility(View.VISIBLE);
        } else {
            badgePirText.setVisibility(View.GONE);
        }
    }
}
