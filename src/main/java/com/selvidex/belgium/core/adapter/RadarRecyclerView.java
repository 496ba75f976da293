/*
 * Binds Radar entries to cards showing a photo, gender-coloured badges, name, age, distance, like
 * state, a match marker and a match percentage. Accounts flagged as new are shown masked, with a
 * reveal button in place of the name and like icon. A tap on a new account by a non-VIP user opens
 * the VIP purchase dialog instead of the profile. Every other tap starts UserProfileActivity with
 * the user's id under "u_id".
 */
package com.selvidex.belgium.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.holders.RadarRecyclerHolder;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.Radar;

import java.util.ArrayList;

public class RadarRecyclerView extends RecyclerView.Adapter<RadarRecyclerHolder> {

    Context context;
    Activity activity;
    private ArrayList<Radar>  radars;

    public RadarRecyclerView(Context context, Activity activity, ArrayList<Radar> radars) {
      this.context = context;
      this.activity = activity;
      this.radars=radars;
    }

    @Override
    public RadarRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter, parent, false);
        RadarRecyclerHolder vh = new RadarRecyclerHolder(v);
        return vh;
    }

    /**
     * Each view's visibility is set in both the new-account and normal branches, so a recycled
     * holder does not keep the masked or unmasked state of the row it showed before.
     */
    public void onBindViewHolder(final RadarRecyclerHolder holder, final int position) {

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VIP flag is read from AppData at tap time, not at bind time, so a purchase
                // takes effect on the next tap without rebinding.
                if (radars.get(position).getNew_account().equals("1") && AppData.getUserData().getVip().equals("0")) {
                    new PaymentDialogActivity(context, activity).showPurchaseVIPDialog();
                } else {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("u_id", radars.get(position).getUser_id());
                    context.startActivity(intent);
                }
            }
        });

        Glide.with(context)
                .load(radars.get(position).getProfile_image())
                .into(holder.imageView);

        // Gender "2" gives both badges the blue background, and "1" gives both the default one.
        if (radars.get(position).getGender().equals("2")){
            holder.badge.setBackgroundResource(R.drawable.background_button_blue);
            holder.badge_pir.setBackgroundResource(R.drawable.background_button_blue);
        }else if(radars.get(position).getGender().equals("1")){
            holder.badge.setBackgroundResource(R.drawable.background_button);
            holder.badge_pir.setBackgroundResource(R.drawable.background_button);
        }

        if (radars.get(position).getNew_account().equals("1")) {
            holder.relative.setVisibility(View.GONE);
            holder.like.setVisibility(View.GONE);
            holder.revealBtn.setVisibility(View.VISIBLE);
            holder.badge.setText(R.string.radar_new_account_badge);
            holder.badge.setVisibility(View.VISIBLE);

        } else {
            holder.revealBtn.setVisibility(View.GONE);
            holder.relative.setVisibility(View.VISIBLE);
            holder.like.setVisibility(View.VISIBLE);
            // The location line joins distance and hometown; for example, distance "3" and
            // hometown "X" give "3 (X)".
            holder.name.setText(radars.get(position).getUsername() + ", ");
            holder.age.setText(radars.get(position).getAge());
            holder.location.setText(radars.get(position).getDistance() + " (" + radars.get(position).getHometown() + ")");

            // The like icon uses image level 1 when liked and 0 otherwise, so the drawable can
            // switch its picture by level.
            if (radars.get(position).getLiked().equals("1")){
                holder.like.setImageLevel(1);
            }else {
                holder.like.setImageLevel(0);
            }

            if (radars.get(position).getMatched().equals("1")) {
                holder.badge.setText(R.string.label_user_connection_match);
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }

        // The percentage badge is hidden only for the exact string "0"; for example, "75" is shown
        // as "75%".
        if (!radars.get(position).getMatch_pircent().equals("0")){
            holder.badge_pir.setText(radars.get(position).getMatch_pircent()+"%");
            holder.badge_pir.setVisibility(View.VISIBLE);
        }else {
            holder.badge_pir.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return radars.size();
    }
}
