/*
 * Binds a Like as a hidden tile. Every bind hides the like button and the constraint layout
 * holding the details, shows the reveal button and loads only the profile picture with Glide, so
 * no other field of the item is read.
 */
package com.selvidex.belgium.core.holders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Like;
import com.selvidex.belgium.utils.SquareImageView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter)
public class LikedHolder extends ItemViewHolder<Like> {
    @ViewId(R.id.user_picture)
    SquareImageView userPicture;
    @ViewId(R.id.like_button)
    AppCompatImageView likeButton;
    @ViewId(R.id.reveal_button)
    TextView revealButton;
    @ViewId(R.id.relative)
    ConstraintLayout rootLayout;

    /**
     * Caches the four views under the same ids the annotations name.
     */
    public LikedHolder(View view) {
        super(view);
        userPicture = view.findViewById(R.id.user_picture);
        likeButton = view.findViewById(R.id.like_button);
        revealButton = view.findViewById(R.id.reveal_button);
        rootLayout = view.findViewById(R.id.relative);

    }

    @Override
    public void onSetValues(Like user, PositionInfo positionInfo) {

        // Visibility is set on every bind rather than once, so a recycled view always ends in this
        // state.
        likeButton.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        revealButton.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(user.getProfile_image()).into(userPicture);
    }
}
