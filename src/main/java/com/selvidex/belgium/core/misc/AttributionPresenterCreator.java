/*
 * Supplies the licences screen with a list adapter over a fixed table of strings, each naming a
 * library and its licence. The factory keeps the caller's Context, and every getAdapter call
 * builds a new adapter over the same static array using the platform's single-line list item
 * layout.
 */
package com.selvidex.belgium.core.misc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

/**
 * Presents the licences of the libraries the app is built with, one line each, for the
 * licences screen's list.
 */
public class AttributionPresenterCreator {

    /**
     * Array order is row order on screen, and each string is shown exactly as written, so adding a
     * library means adding one string here.
     */
    private static final String[] LICENCES = {
            "Android Support Library 28.0.0 - Apache License 2.0",
            "ConstraintLayout 1.1.3 - Apache License 2.0",
            "Volley 1.2.1 - Apache License 2.0",
            "Glide 4.8.0 - Simplified BSD License and Apache License 2.0",
            "CircleImageView 2.2.0 - Apache License 2.0",
            "EasyAdapter 1.5.0 - Apache License 2.0",
            "FloatingActionButton 1.10.1 - Apache License 2.0",
            "AHBottomNavigation 2.1.0 - Apache License 2.0",
    };

    /**
     * Kept for getAdapter, which passes it on to the adapter for inflating rows, so it lives as
     * long as this object and its adapters do.
     */
    private Context context;

    private AttributionPresenterCreator(Context context) {
        this.context = context;
    }

    public static AttributionPresenterCreator create(Context context) {
        return new AttributionPresenterCreator(context);
    }

    /**
     * Every call creates a separate adapter, but all of them read the same static LICENCES array.
     */
    public ListAdapter getAdapter() {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, LICENCES);
    }
}
