/*
 * Binds a list of Streaming entries to cards that show the room name and profile picture, and
 * turns a tap on a card into joining that stream. The click handler first copies the tapped room's
 * details into static fields on MainActivity. If audio recording is not yet allowed, it then asks
 * for audio, camera and storage permissions; otherwise it hands the room to
 * GeneralFunctions.forwardAsAudiencer. The adapter keeps a reference to the caller's list rather
 * than its own copy, so changes to that list appear after the usual notify calls.
 */
package com.selvidex.belgium.core.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.holders.LiveMarqueeHolder;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.objects.Streaming;

import java.util.ArrayList;

public class LiveMarqueeAdapter extends RecyclerView.Adapter<LiveMarqueeHolder> {

    Context context;
    Activity activity;
    /**
     * Passed to requestPermissions; the activity's onRequestPermissionsResult receives the grant
     * result under this same code, so any handling there has to match 105.
     */
    private final int requestCode = 105;
    private ArrayList<Streaming> streamings;

    public LiveMarqueeAdapter(Context context, Activity activity, ArrayList<Streaming> streamings) {
        this.context = context;
        this.activity = activity;
        this.streamings = streamings;

    }

    @Override
    public LiveMarqueeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_video_radar_item, parent, false);
        LiveMarqueeHolder vh = new LiveMarqueeHolder(v);

        return vh;
    }

    /**
     * position is captured as final by the click listener, so a tap reads whichever item sat at
     * that index when the row was bound.
     */
    public void onBindViewHolder(final LiveMarqueeHolder holder, final int position) {

        holder.user_name.setText(streamings.get(position).getRoom_name());
        Glide.with(context)
                .load(streamings.get(position).getProfil_picture())
                .into(holder.imagePreview);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These static fields are written before the permission check, so they hold the
                // tapped room even when the permission dialog is shown instead of joining.
                MainActivity.live_room_name_new = streamings.get(position).getRoom_name();
                MainActivity.live_room_city_new = streamings.get(position).getCity_name();
                MainActivity.live_room_age_new = streamings.get(position).getUser_age();
                MainActivity.live_room_img_new = streamings.get(position).getProfil_picture();
                MainActivity.live_room_secret_new = streamings.get(position).getSecret_key();

                // only audio permission is checked, but camera and storage are requested along with it
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                } else {

                    // With audio already granted the room is joined straight away; the value 2 and
                    // the item's favorites flag are passed through as they are.
                    new GeneralFunctions(context).forwardAsAudiencer(2, streamings.get(position).getRoom_name(),
                            streamings.get(position).getCity_name(), streamings.get(position).getUser_age(),
                            streamings.get(position).getProfil_picture(), streamings.get(position).getSecret_key(),
                            streamings.get(position).getIs_favorites());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return streamings.size();
    }


}
