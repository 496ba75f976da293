package com.selvidex.belgium.librairies.about;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

/**
 * One row of an AboutPage: a title, an optional icon tinted by day or night, the row's gravity,
 * and what a tap does (the click listener, else the intent the page gave the row).
 */
public class Element {
    String title;
    int iconDrawable;
    int iconTint;
    int iconNightTint;
    int gravity = Gravity.START;
    View.OnClickListener onClickListener;
    Intent intent;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public Element setIconTint(int colorRes) {
        this.iconTint = colorRes;
        return this;
    }

    public Element setIconNightTint(int colorRes) {
        this.iconNightTint = colorRes;
        return this;
    }

    public Element setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
