/*
 * Holds the round profile image, an online indicator and a first-name label for a RecyclerView
 * row, looked up once in the constructor and left public for the code that binds the row.
 */
package com.selvidex.belgium.core.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvidex.belgium.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyMatchHolder extends RecyclerView.ViewHolder {
    public CircleImageView imageView;
    public ImageView btnOnline;
    public TextView firstName;

    public MyMatchHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.imageView);
        btnOnline = view.findViewById(R.id.btn_online);
        firstName = view.findViewById(R.id.first_name);
    }
}
