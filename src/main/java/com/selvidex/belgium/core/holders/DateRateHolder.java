/*
 * Shows one past date: avatar, name and sent day, plus either a read-only star bar, a tappable
 * rating text, or a cancellation or no-place message. The choice comes from string flags on the
 * DateRate item. Taps on the avatar and on the rating text go to a RateListener with the bound
 * item.
 */
package com.selvidex.belgium.core.holders;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.DateRate;

import de.hdodenhof.circleimageview.CircleImageView;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter_date_rate)
public class DateRateHolder extends ItemViewHolder<DateRate> {

    @ViewId(R.id.user_picture_imageview) CircleImageView userPicture;

    @ViewId(R.id.rating) AppCompatTextView rating;

    @ViewId(R.id.rating_1) ColorRatingBar ratingBar;

    @ViewId(R.id.date_time) AppCompatTextView dateTime;

    @ViewId(R.id.name_textview) AppCompatTextView name;

    @ViewId(R.id.place_txt) AppCompatTextView placeText;

    public DateRateHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {
        // Set once per holder; getItem() at click time gives the item currently bound, and a
        // missing listener makes the tap do nothing.
        userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateListener rateListener = getListener(RateListener.class);
                if (rateListener != null) {
                    rateListener.onProfilClicked(getItem());
                }
            }
        });

        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateListener rateListener = getListener(RateListener.class);
                if (rateListener != null) {
                    rateListener.onRateClicked(getItem());
                }
            }
        });

    }

    @Override
    public void onSetValues(DateRate dateRate, PositionInfo positionInfo) {

        name.setText(dateRate.getUsername());
        Glide.with(getContext())
                .load(dateRate.getProfile_image())
                .into(userPicture);

        // The send time is treated as seconds and scaled to milliseconds in long arithmetic. The
        // day is shown in the default locale's "MMM d, yyyy" form, with no check for today.
        Date sentAt = new Date(dateRate.getSend_time() * 1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

        dateTime.setText(dateFormat.format(sentAt));

        // With rate_cancel "0", a final score other than "0" shows the star bar, and otherwise
        // isdeclined picks the view. Any rate_cancel other than "0" hides both rating views and
        // shows the no-place text.
        if (dateRate.getRate_cancel().equals("0")) {
            if (!dateRate.getFinal_score().equals("0")) {
                rating.setVisibility(View.GONE);
                // Indicator mode makes the bar display-only. The score string is parsed as a
                // float, so "3.5" shows 3.5 stars and a non-numeric string throws
                // NumberFormatException.
                ratingBar.setIsIndicator(true);
                ratingBar.setRating(Float.valueOf(dateRate.getFinal_score()));
                ratingBar.setVisibility(View.VISIBLE);
                placeText.setText(dateRate.getDate_place());
            } else {
                // "1" shows the rating text and the place, and "-1" hides both rating views and
                // fills the cancelled-by string with getCancelled_by(). Other values set nothing,
                // so the recycled row's views stay as they were.
                if (dateRate.getIsdeclined().equals("1")) {
                    ratingBar.setVisibility(View.GONE);
                    rating.setVisibility(View.VISIBLE);
                    placeText.setText(dateRate.getDate_place());
                } else if (dateRate.getIsdeclined().equals("-1")) {
                    ratingBar.setVisibility(View.GONE);
                    rating.setVisibility(View.GONE);
                    placeText.setText(String.format(getContext().getString(R.string.dating_new_cancelled_by), dateRate.getCancelled_by()));
                }
            }
        } else {
            ratingBar.setVisibility(View.GONE);
            rating.setVisibility(View.GONE);
            placeText.setText(getContext().getString(R.string.dating_new_no_place));
        }
    }

    public interface RateListener {
        void onProfilClicked(DateRate model);
        void onRateClicked(DateRate model);
    }

}
