/*
 * Assembles an about screen in code. The root is a ScrollView holding a single vertical
 * LinearLayout. The image and description views are created up front, hidden, and only shown once
 * their setters run. Every add method appends its row straight into that layout and returns the
 * page, so calls can be chained. Link rows wrap an Intent in an Element and pass it to addItem,
 * which builds the row and decides only at tap time whether to run the element's listener or start
 * its intent.
 */
package com.selvidex.belgium.librairies.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvidex.belgium.R;

/**
 * Builds an "about" screen: an image and a description on top, then the added groups and rows
 * in the order they were added. create() returns the whole page as a scrolling view.
 */
public class AboutPage {

    private Context context;
    private ScrollView page;
    private LinearLayout content;
    private ImageView image;
    private TextView description;
    private int padding;

    public AboutPage(Context context) {
        this.context = context;
        // 16 dp in pixels, the base unit for every padding, margin and icon size on the page; for
        // example 48 px at density 3.
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        page = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView accepts only one direct child, so every other view goes into content.
        page.addView(content);

        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setPadding(padding, padding, padding, padding);
        // GONE means a page without an image takes up no space; setImage is what reveals it.
        image.setVisibility(View.GONE);
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setPadding(padding, 0, padding, padding);
        description.setVisibility(View.GONE);
        content.addView(description);
    }

    /**
     * Set on the root view; child views inherit the direction by default, so rows added afterwards
     * follow it too.
     */
    public AboutPage isRTL(boolean rtl) {
        page.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        return this;
    }

    public AboutPage setImage(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(View.VISIBLE);
        return this;
    }

    public AboutPage setDescription(String text) {
        description.setText(text);
        description.setVisibility(View.VISIBLE);
        return this;
    }

    public AboutPage addGroup(String name) {
        TextView group = new TextView(context);
        group.setText(name);
        group.setTypeface(Typeface.DEFAULT_BOLD);
        group.setPadding(padding, padding, padding, padding / 2);
        content.addView(group);
        return this;
    }

    public AboutPage addEmail(String email) {
        Element element = new Element().setTitle(context.getString(R.string.helpers_about_email))
                .setIconDrawable(android.R.drawable.ic_dialog_email);
        // ACTION_SENDTO with a mailto: URI offers only apps that handle email; the address is
        // appended unescaped.
        element.intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        return addItem(element);
    }

    public AboutPage addWebsite(String url) {
        return addLink(R.string.helpers_about_website, url);
    }

    public AboutPage addFacebook(String id) {
        return addLink(R.string.helpers_about_facebook, "https://www.facebook.com/" + id);
    }

    public AboutPage addTwitter(String id) {
        return addLink(R.string.helpers_about_twitter, "https://twitter.com/" + id);
    }

    public AboutPage addInstagram(String id) {
        return addLink(R.string.helpers_about_instagram, "https://www.instagram.com/" + id);
    }

    /**
     * A row that shares the app's store page through the chooser.
     */
    public AboutPage addShareApp(String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        Element element = new Element().setTitle(context.getString(R.string.helpers_about_share))
                .setIconDrawable(android.R.drawable.ic_menu_share);
        // The chooser takes the row's title as its own title, and it is shown on every tap rather
        // than remembering a default app.
        element.intent = Intent.createChooser(share, element.title);
        return addItem(element);
    }

    /**
     * Rows built here have no icon, because iconDrawable is left at 0.
     */
    private AboutPage addLink(int title, String url) {
        Element element = new Element().setTitle(context.getString(title));
        element.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return addItem(element);
    }

    public AboutPage addItem(final Element element) {
        LinearLayout row = new LinearLayout(context);
        // The element's gravity defaults to START, and vertical centring is always added on top so
        // the icon and title line up.
        row.setGravity(element.gravity | Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        // Uses the theme's selectable background for touch feedback; the TypedArray is recycled
        // once the drawable has been read.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        row.setBackground(attrs.getDrawable(0));
        attrs.recycle();

        if (element.iconDrawable != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(element.iconDrawable);
            // Day or night is read from the configuration at the moment the row is built; rows
            // already built keep their tint until the page is built again.
            boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            int tint = night ? element.iconNightTint : element.iconTint;
            // A tint of 0 leaves the icon's own colours; any other value is treated as a colour
            // resource id and resolved through ContextCompat.
            if (tint != 0) {
                icon.setColorFilter(ContextCompat.getColor(context, tint));
            }
            // The icon is 1.5 base units square, which is 24 dp, for example 72 px at density 3,
            // with one base unit before the title.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding * 3 / 2, padding * 3 / 2);
            params.setMarginEnd(padding);
            row.addView(icon, params);
        }
        TextView title = new TextView(context);
        title.setText(element.title);
        row.addView(title);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener takes priority over the intent; a row with neither does nothing when
                // tapped.
                if (element.onClickListener != null) {
                    element.onClickListener.onClick(v);
                } else if (element.intent != null) {
                    context.startActivity(element.intent);
                }
            }
        });
        content.addView(row);
        return this;
    }

    /**
     * Every call returns the same ScrollView instance, and a view can only have one parent at a
     * time.
     */
    public View create() {
        return page;
    }
}
