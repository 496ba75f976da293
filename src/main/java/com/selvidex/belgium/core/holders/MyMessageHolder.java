/*
 * Caches the views of one live video chat row, which has two parts. The user part holds an avatar,
 * a name, the message text and a gift icon; the system part holds its own icon and message text.
 * All eight views are looked up once and left public, and nothing here fills them or shows or
 * hides either part.
 */
package com.selvidex.belgium.core.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvidex.belgium.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyMessageHolder extends RecyclerView.ViewHolder {
    public RelativeLayout userRel;
    public CircleImageView userImg;
    public TextView userName;
    public TextView tv;
    public ImageView gftIcon;
    public RelativeLayout sysRel;
    public CircleImageView sysImg;
    public TextView tv_sys;

    public MyMessageHolder(View view) {
        super(view);
        userRel = view.findViewById(R.id.live_video_chat_user);
        userImg = view.findViewById(R.id.live_video_user_icon);
        userName = view.findViewById(R.id.live_video_user_name);
        tv = view.findViewById(R.id.live_video_chat);
        gftIcon = view.findViewById(R.id.gift_img);
        sysRel = view.findViewById(R.id.live_video_chat_system);
        sysImg = view.findViewById(R.id.live_video_system_icon);
        tv_sys = view.findViewById(R.id.live_video_system_message);

    }
}
