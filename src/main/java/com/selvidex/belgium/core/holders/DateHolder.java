/*
 * Shows one incoming date request: the sender's avatar and online dot, the day it was sent, the
 * proposed place and time, and action buttons. Which buttons appear depends on the item's
 * isdeclined flag. Each button tap goes, with the bound item, to a DateListener given to the
 * adapter. Taps on either picture bypass the listener and open UserProfileActivity for the
 * sender's user id.
 */
package com.selvidex.belgium.core.holders;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.objects.DateSend;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.adapter_date_send)
public class DateHolder extends ItemViewHolder<DateSend> {

    @ViewId(R.id.user_icon) CircleImageView userIcon;

    @ViewId(R.id.online_state_view) View onlineState;

    @ViewId(R.id.user_name) AppCompatTextView userName;

    @ViewId(R.id.date_request) AppCompatTextView dateRequest;

    @ViewId(R.id.user_pic) ImageView userPic;

    @ViewId(R.id.date_txt) TextView dateText;

    @ViewId(R.id.date_place) TextView datePlace;

    @ViewId(R.id.date_time) TextView dateTime;

    @ViewId(R.id.btn_confirm) Button confirmButton;

    @ViewId(R.id.btn_reschedul) Button rescheduleButton;

    @ViewId(R.id.btn_reject) Button rejectButton;

    @ViewId(R.id.btn_start) Button startButton;


    public DateHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {
        // These handlers are set once per holder and call getItem() at click time, so they report
        // the item currently bound. A null listener makes the tap do nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateListener dateListener = getListener(DateListener.class);
                if (dateListener != null) {
                    dateListener.onDateConfirmed(getItem());
                }
            }
        });
        rescheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateListener dateListener = getListener(DateListener.class);
                if (dateListener != null) {
                    dateListener.onDateRescheduled(getItem());
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateListener dateListener = getListener(DateListener.class);
                if (dateListener != null) {
                    dateListener.onDateCancelled(getItem());
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateListener dateListener = getListener(DateListener.class);
                if (dateListener != null) {
                    dateListener.onDateStarted(getItem());
                }
            }
        });
    }

    @Override
    public void onSetValues(final DateSend dateSend, PositionInfo positionInfo) {

        // Flag "0" shows confirm, reschedule and reject and hides start, while "1" shows only
        // start. Any other value changes no button, so the row keeps the state a previously bound
        // item left. The flag must not be null.
        if(dateSend.getIsdeclined().equals("0")){
            startButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        } else if(dateSend.getIsdeclined().equals("1")){
            confirmButton.setVisibility(View.GONE);
            rescheduleButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);

        }

        Glide.with(getContext())
                .load(dateSend.getProfile_image())
                .into(userIcon);

        if(dateSend.getOnline().equals("1")){
            onlineState.setVisibility(View.VISIBLE);
        } else {
            onlineState.setVisibility(View.GONE);
        }

        userName.setText(dateSend.getUsername());

        // Date takes milliseconds, so the send time is treated as seconds and multiplied by the
        // long 1000L. The arithmetic is then done in long, and 1,000,000,000 seconds become
        // 1,000,000,000,000 ms without int overflow.
        Date sentAt = new Date(dateSend.getSend_time() * 1000L);
        String sentDay = new SimpleDateFormat("MMM d, yyyy").format(sentAt);

        // Both days use the same pattern in the default locale and time zone, so equal strings
        // mean the request was sent on the current calendar day. In that case the today string
        // resource replaces the date.
        Date now = new Date();
        String today = new SimpleDateFormat("MMM d, yyyy").format(now);
        if (sentDay.equals(today)) {
            dateRequest.setText(R.string.time_show_today);
        } else {
            dateRequest.setText(sentDay);
        }

        Glide.with(getContext())
                .load(dateSend.getProfile_image())
                .into(userPic);

        // String.format fills the resource string's placeholder with the sender's username.
        dateText.setText(String.format(getContext().getString(R.string.dating_new_date_recieven), dateSend.getUsername()));
        datePlace.setText(dateSend.getDate_place());
        dateTime.setText(dateSend.getDate_time());

        // These listeners are set here, not in onSetListeners, because they capture this bind's
        // dateSend. Each rebind replaces them, so a recycled row opens the right profile.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newPersonalIntent = new Intent(v.getContext(), UserProfileActivity.class);
                newPersonalIntent.putExtra("u_id", dateSend.getUser_id());
                v.getContext().startActivity(newPersonalIntent);
            }
        });

        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newPersonalIntent = new Intent(v.getContext(), UserProfileActivity.class);
                newPersonalIntent.putExtra("u_id", dateSend.getUser_id());
                v.getContext().startActivity(newPersonalIntent);
            }
        });

    }

    /**
     * Callbacks the hosting screen implements for the four buttons; each receives the DateSend
     * bound to the tapped row.
     */
    public interface DateListener {
        void onDateConfirmed(DateSend model);
        void onDateRescheduled(DateSend model);
        void onDateCancelled(DateSend model);
        void onDateStarted(DateSend model);
    }
}
