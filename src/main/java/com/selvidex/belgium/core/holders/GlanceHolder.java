/*
 * Fills one profile card from a Glance item: name, age and hometown, a match percentage, and
 * gender, orientation and relationship labels, each picked from a string code. The picture is
 * blurred or sharp depending on the lock flag. The gender code also sets the color of the picture
 * border and the match text.
 */
package com.selvidex.belgium.core.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Glance;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter_bis)
public class GlanceHolder extends ItemViewHolder<Glance> {

    @ViewId(R.id.name) TextView name;

    @ViewId(R.id.match) TextView match;

    @ViewId(R.id.txt_gender) TextView gender;

    @ViewId(R.id.txt_orientation) TextView orientation;

    @ViewId(R.id.txt_status_rel) TextView relationship;

    @ViewId(R.id.location) TextView location;

    @ViewId(R.id.imageView) CircleImageView image;


    public GlanceHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(Glance glance, PositionInfo positionInfo) {
        // A match of "0" hides the percentage view, though its text is still set further down.
        if (!glance.getMatch_pircent().equals("0")) {
            match.setVisibility(View.VISIBLE);
        } else {
            match.setVisibility(View.GONE);
        }

        name.setText(glance.getUsername());
        location.setText(glance.getAge() + " - " + glance.getHometown());

        // Lock "0" applies BlurTransformation with radius 5 and sampling 3. Any other lock value
        // loads the picture unchanged.
        if (glance.getLock().equals("0")) {
            Glide.with(getContext())
                    .load(glance.getProfile_image())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(5, 3)))
                    .into(image);
        } else {
            Glide.with(getContext())
                    .load(glance.getProfile_image())
                    .into(image);
        }

        // Codes "2" and "1" each set one border color, one text color and one label. Any other
        // code changes none of them, so a recycled card keeps the previous colors and label.
        if (glance.getGender().equals("2")) {
            image.setBorderColor(Color.rgb(41, 95, 218));
            match.setTextColor(Color.rgb(41, 95, 218));
            gender.setText(R.string.inter_male);
        } else if (glance.getGender().equals("1")) {
            image.setBorderColor(Color.rgb(252, 83, 96));
            match.setTextColor(Color.rgb(252, 83, 96));
            gender.setText(R.string.inter_female);
        }

        match.setText(glance.getMatch_pircent() + "%");

        // Orientation codes "1" to "3" and relationship codes "1" to "4" map to string resources,
        // and unmatched codes leave the old text. None of these getters may return null, since
        // equals is called on them.
        if (glance.getOrientation().equals("1")) {
            orientation.setText(R.string.orien_straight);
        } else if (glance.getOrientation().equals("2")) {
            orientation.setText(R.string.orien_lesbian);
        } else if (glance.getOrientation().equals("3")) {
            orientation.setText(R.string.orien_bisexual);
        }

        if (glance.getRelationship().equals("1")) {
            relationship.setText(R.string.single);
        } else if (glance.getRelationship().equals("2")) {
            relationship.setText(R.string.in_a_relation);
        } else if (glance.getRelationship().equals("3")) {
            relationship.setText(R.string.married);
        } else if (glance.getRelationship().equals("4")) {
            relationship.setText(R.string.complicated);
        }
    }

}
