/*
 * Lists confirmed matches as avatars with a name and an online marker, and decides from the user's
 * account state whether a chat may be opened. At bind time each row reads the remaining chat count
 * and VIP flag from AppData, together with the match's id, name, did and image. A tap on the
 * avatar opens MessageActivity with those values as extras when the user is VIP or has chats left.
 * Otherwise it shows the VIP purchase dialog from PaymentDialogActivity.
 */
package com.selvidex.belgium.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.MessageActivity;
import com.selvidex.belgium.core.holders.MyMatchHolder;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.MatchComfirm;

import java.util.ArrayList;

public class MyMatchAdapter extends RecyclerView.Adapter<MyMatchHolder> {

    Context context;
    Activity activity;
    private ArrayList<MatchComfirm> matches;

    public MyMatchAdapter(Context context, Activity activity, ArrayList<MatchComfirm> matches) {
        this.context=context;
        this.activity=activity;
        this.matches = matches;
    }

    @Override
    public MyMatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
        MyMatchHolder vh = new MyMatchHolder(v);
        return vh;
    }

    public void onBindViewHolder(final MyMatchHolder holder, final int position) {

        // Read once per bind, so a change in AppData after a row is bound only affects that row's
        // click once it is bound again.
        final int chatCount = AppData.getChat();
        final String vipStatus = AppData.getUserData().getVip();

        final String userId = matches.get(position).getUser_id();
        final String username = matches.get(position).getUsername();
        final String did = matches.get(position).getDid();
        final String profileImage = matches.get(position).getProfile_image();

        // The avatar border colour marks gender: "2" gets blue and "1" gets red-pink.
        if (matches.get(position).getGender().equals("2")){
            holder.imageView.setBorderColor(Color.rgb(41,95,218));
        }else if(matches.get(position).getGender().equals("1")){
            holder.imageView.setBorderColor(Color.rgb(252,83,96));
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A VIP flag of "1" always opens the chat; otherwise chatCount must be at least 1,
                // so a count of 0 falls through to the purchase dialog. Both chat branches put the
                // same four extras under the keys ocid, cname, did and imgurl.
                if (vipStatus.equals("1")) {

                    Intent intent = new Intent(view.getContext(), MessageActivity.class);
                    intent.putExtra("ocid", userId);
                    intent.putExtra("cname", username);
                    intent.putExtra("did", did);
                    intent.putExtra("imgurl", profileImage);
                    view.getContext().startActivity(intent);

                } else if (chatCount > 0) {
                    Intent intent = new Intent(view.getContext(), MessageActivity.class);
                    intent.putExtra("ocid", userId);
                    intent.putExtra("cname", username);
                    intent.putExtra("did", did);
                    intent.putExtra("imgurl", profileImage);
                    view.getContext().startActivity(intent);
                } else {
                    new PaymentDialogActivity(context, activity).showPurchaseVIPDialog();
                }

            }
        });

        holder.firstName.setText(matches.get(position).getUsername());
        Glide.with(context)
                .load(matches.get(position).getProfile_image())
                .into(holder.imageView);

        // An online value of "1" shows the online marker; any other value hides it.
        if (matches.get(position).getOnline().equals("1")) {
            holder.btnOnline.setVisibility(View.VISIBLE);
        } else {
            holder.btnOnline.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }
}
