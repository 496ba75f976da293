/*
 * Binds one Like to a row. EasyAdapter calls onSetValues for each item; it fills in the name, age
 * and hometown, loads the profile picture through Glide, and turns the string codes for gender,
 * orientation and relationship into colours and string resources. The constructor caches every
 * view once, so each rebind only sets values. A code outside the handled sets changes nothing, so
 * a recycled row keeps whatever that view last showed.
 */
package com.selvidex.belgium.core.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Like;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter_bis)
public class LikeHolder extends ItemViewHolder<Like> {
     @ViewId(R.id.name)
     TextView userName;

     @ViewId(R.id.match)
     TextView matchPercent;

     @ViewId(R.id.txt_gender)
     TextView genderText;

     @ViewId(R.id.txt_orientation)
     TextView orientationText;

    @ViewId(R.id.txt_status_rel)
    TextView relationshipText;

    @ViewId(R.id.location)
    TextView locationText;

    @ViewId(R.id.imageView)
    CircleImageView profileImage;

    public LikeHolder(View view) {
        super(view);
        userName = view.findViewById(R.id.name);
        matchPercent = view.findViewById(R.id.match);
        genderText = view.findViewById(R.id.txt_gender);
        orientationText = view.findViewById(R.id.txt_orientation);
        relationshipText = view.findViewById(R.id.txt_status_rel);
        locationText = view.findViewById(R.id.location);
        profileImage = view.findViewById(R.id.imageView);

    }


    @Override
    public void onSetValues(Like user, PositionInfo positionInfo) {

        // The match value is a string, and only the exact text "0" hides the percentage.
        // getMatch_pircent() must not be null, because equals is called on it.
        if (!user.getMatch_pircent().equals("0")) {
            matchPercent.setVisibility(View.VISIBLE);
        }else{
            matchPercent.setVisibility(View.GONE);
        }

        userName.setText(user.getUsername());
        // Joins age and hometown with a dash, e.g. age "27" and hometown "Brugge" give "27 -
        // Brugge".
        locationText.setText(user.getAge() + " - " + user.getHometown());

        // Locked profiles show a blurred picture
        if (user.getLock().equals("0")) {
            // Only a lock value of "0" takes this branch. It blurs with radius 5 and sampling 3,
            // so the image is downscaled by 3 before blurring; every other value loads the picture
            // unchanged.
            Glide.with(getContext())
                    .load(user.getProfile_image())

                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(5, 3)))
                    .into(profileImage);
        } else {
            Glide.with(getContext()).load(user.getProfile_image()).into(profileImage);
        }


        // Gender "2" uses RGB 41,95,218 for both the image border and the percentage text and
        // shows R.string.inter_male. Gender "1" uses 252,83,96 and shows R.string.inter_female.
        if (user.getGender().equals("2")) {
            profileImage.setBorderColor(Color.rgb(41, 95, 218));
            matchPercent.setTextColor(Color.rgb(41, 95, 218));
            genderText.setText(R.string.inter_male);
        } else if (user.getGender().equals("1")) {
            profileImage.setBorderColor(Color.rgb(252, 83, 96));
            matchPercent.setTextColor(Color.rgb(252, 83, 96));
            genderText.setText(R.string.inter_female);
        }
        // The percent sign is appended to the raw value, e.g. "85" becomes "85%". The text is set
        // even when the view was hidden above.
        matchPercent.setText( user.getMatch_pircent() + "%");
        // Orientation codes "1" to "3" and relationship codes "1" to "4" each pick one string
        // resource. Any other code leaves the label's earlier text.
        if (user.getOrientation().equals("1")) {
            orientationText.setText(R.string.orien_straight);
        } else if (user.getOrientation().equals("2")) {
            orientationText.setText(R.string.orien_lesbian);
        } else if (user.getOrientation().equals("3")) {
            orientationText.setText(R.string.orien_bisexual);
        }

        if (user.getRelationship().equals("1")) {
            relationshipText.setText(R.string.single);
        } else if (user.getRelationship().equals("2")) {
            relationshipText.setText(R.string.in_a_relation);
        } else if (user.getRelationship().equals("3")) {
            relationshipText.setText(R.string.married);
        } else if (user.getRelationship().equals("4")) {
            relationshipText.setText(R.string.complicated);
        }

    }
}
