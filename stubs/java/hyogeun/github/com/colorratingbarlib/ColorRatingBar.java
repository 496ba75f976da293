/*
 * Stand-in for ColorRatingBar (hyogeun.github.com.colorratingbarlib), which the registry does not
 * serve. Layout attributes (stubs/res): app:progress_color, app:empty_color, app:half_color.
 */
package hyogeun.github.com.colorratingbarlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * A rating bar whose empty, half and full stars take the colours given in the layout; the full
 * stars default to the theme's accent colour.
 */
public class ColorRatingBar extends AppCompatRatingBar {

    public ColorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorAccent});
        int accent = theme.getColor(0, Color.YELLOW);
        theme.recycle();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRatingBar);
        int progress = a.getColor(R.styleable.ColorRatingBar_progress_color, accent);
        int empty = a.getColor(R.styleable.ColorRatingBar_empty_color, Color.LTGRAY);
        int half = a.getColor(R.styleable.ColorRatingBar_half_color, progress);
        a.recycle();
        // the rating bar's stars: layer 0 empty, 1 half (secondary progress), 2 full
        LayerDrawable stars = (LayerDrawable) getProgressDrawable();
        stars.getDrawable(0).setColorFilter(empty, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(half, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(progress, PorterDuff.Mode.SRC_ATOP);
    }
}
